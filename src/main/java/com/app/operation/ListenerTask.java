package com.app.operation;

/**
 * The listener thread of a ScanApi. It reloads the configuration when a change is signalled on
 * the configuration events, and once the ScanApi is aborted it posts the terminate message and
 * ends.
 */
final class ListenerTask extends WorkerThread.Task {
    private final ScanApi scanApi;

    ListenerTask(ScanApi scanApi) {
        this.scanApi = scanApi;
        scanApi.listenerTask = this;
    }

    @Override
    protected boolean runOnce() {
        if (scanApi.aborted) {
            Value terminate = new Value();
            terminate.message.id = 3;
            terminate.message.device.handle = scanApi.handle;
            if (ResultTrace.check(scanApi.addIntoQueue(terminate), "AddIntoQueue(terminate)") < 0) {
                ScanApi.releaseScanObject(terminate);
            }
            return false;
        }
        if (scanApi.bluetooth == null) {
            scanApi.bluetooth = new SerialPortDevice.Listener(scanApi);
            scanApi.bluetooth.start();
        }
        Session.FlipFlopEvent events = scanApi.configurationEvent;
        if (events.created && (events.flipEvent.waitFor(0L) == 0L || events.flopEvent.waitFor(0L) == 0L)) {
            ResultTrace.check(scanApi.configuration.initialize(), "Configuration.Initialize()");
        }
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }
}
