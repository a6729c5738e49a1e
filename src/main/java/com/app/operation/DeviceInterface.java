package com.app.operation;

import java.util.ArrayList;
import java.util.List;

/**
 * The initialization steps of a device: properties set on it each time it is (re)initialized,
 * for example the data confirmation mode. Each step has the result that counts as success.
 */
final class DeviceInterface {
    private final SessionBase device;
    private final List<Block.Property> steps = new ArrayList<>();
    private final List<Long> expected = new ArrayList<>();

    DeviceInterface(SessionBase device) {
        this.device = device;
    }

    /** Queues a property to set, replacing a queued one with the same id. */
    final synchronized long addInitialization(Block.Property property, long expectedResult) {
        if (property == null) {
            return -18L;
        }
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).id == property.id) {
                steps.remove(i);
                expected.remove(i);
                break;
            }
        }
        Block.Property step = new Block.Property();
        step.copyValue(property);
        steps.add(step);
        expected.add(expectedResult);
        return 0L;
    }

    /**
     * Sets the queued properties on the device, in order; the device is in state 1 meanwhile.
     * Stops at the first step whose result differs from the expected one and returns it.
     * With logSteps each step is written to the trace.
     */
    final synchronized long startInitializing(boolean logSteps) {
        long result = 0L;
        int previousState = device.state;
        device.state = 1;
        for (int i = 0; i < steps.size() && result >= 0; i++) {
            Value request = new Value();
            request.property.copyValue(steps.get(i));
            Block.Params immediate = new Block.Params(false);
            Value[] response = new Value[1];
            long stepResult = device.write(request, immediate, response);
            if (stepResult >= 0 && immediate.value && response[0] != null) {
                stepResult = response[0].message.result;
            }
            if (logSteps) {
                ResultTrace.log(1, "Initialization of property " + request.property.id + ": " + stepResult);
            }
            if (stepResult != expected.get(i)) {
                result = stepResult < 0 ? stepResult : -1L;
            }
        }
        device.state = previousState;
        return result;
    }
}
