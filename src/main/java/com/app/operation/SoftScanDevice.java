package com.app.operation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The SoftScan device: the phone itself (its camera) offered as a scanner. It keeps the
 * properties set on it and answers every request at once.
 */
class SoftScanDevice extends SessionBase {
    private final ScanApi scanApi;
    private final Map<Integer, Block.Property> properties = new HashMap<>();
    private String guid = "";

    SoftScanDevice(ScanApi scanApi) {
        this.scanApi = scanApi;
        this.deviceInterface = new DeviceInterface(this);
    }

    /** Names the device and gives it a new guid; type is its device type. */
    @Override
    public long initialize(String name, long type) {
        long ret = ResultTrace.check(super.initialize(name, type), "super.Initialize(name,type)");
        if (ret >= 0) {
            guid = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
            state = 0;
        }
        return ret;
    }

    final long getGuid(Block.Visitor out) {
        if (out == null) {
            return -18L;
        }
        if (name == null) {
            return -19L;
        }
        out.visit(guid);
        return 0L;
    }

    final String guid() {
        return guid;
    }

    final ScanApi getScanApi() {
        return scanApi;
    }

    /** Answers with the value last set for that property; -15 for a property never set. */
    @Override
    public synchronized long read(Value cmd, Block.Params immediate, Value[] rets) {
        Block.Property stored = properties.get(cmd.property.id);
        if (stored == null) {
            return -15L;
        }
        Value response = new Value();
        response.message.id = 5;
        response.message.result = 0L;
        response.property.copyValue(stored);
        response.property.context = cmd.property.context;
        rets[0] = response;
        immediate.value = true;
        return 0L;
    }

    /** Keeps the value and answers with a set-complete message. */
    @Override
    public synchronized long write(Value cmd, Block.Params immediate, Value[] rets) {
        Block.Property stored = new Block.Property();
        stored.copyValue(cmd.property);
        properties.put(stored.id, stored);
        Value response = new Value();
        response.message.id = 4;
        response.message.result = 0L;
        response.property.id = cmd.property.id;
        response.property.type = 0;
        response.property.context = cmd.property.context;
        rets[0] = response;
        immediate.value = true;
        return 0L;
    }
}
