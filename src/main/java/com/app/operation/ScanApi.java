package com.app.operation;

import com.app.common.Owner;
import com.app.core.Defaults;

/**
 * The core of the scanner API, created by the owner ScanDeviceImpl: the message queue the
 * application reads, the list of device objects, the configuration and its change events, and
 * the listener thread. Device objects announce themselves with notifyNewDeviceArrival; the
 * application opens them by guid through ScanDeviceImpl copies. Results are 0 on success and
 * negative on failure (-11 unknown handle, -17 not found, -18 bad parameter, -25 already open).
 */
final class ScanApi {
    /** Interface version written in data editing exports. */
    static final String interfaceVersion = "1.0";
    /** Device property that sets how decoded data is confirmed (byte value: the mode). */
    static final int PROPERTY_LOCAL_DECODE_ACTION = 0x00020105;

    /** The owner's handle, given as the device of ScanAPI-level messages. */
    final ScanDeviceImpl handle;
    int openCount;
    boolean aborted;
    boolean listenerEnabled;
    final String eventName = "ScanAPIConfigurationChange";
    final Session.FlipFlopEvent configurationEvent = new Session.FlipFlopEvent();
    Session.FlipFlopEvent.State flipFlopState;
    final Configuration configuration = new Configuration();
    Context2 dataEditing;
    /** The data editing profile in use, or null. */
    String currentProfile;
    final Session.LockImpl messageQueueLock = new Session.LockImpl();
    final ObjectQueue messageQueue = new ObjectQueue();
    final Session.LockImpl deviceObjectsLock = new Session.LockImpl();
    final LinkedDeque deviceObjects = new LinkedDeque();
    final WorkerThread listenerThread = new WorkerThread();
    /** The task of the listener thread; it registers itself here so cleanup can stop it. */
    ListenerTask listenerTask;
    /** Accepts the Bluetooth serial scanners that connect; started by the listener thread. */
    SerialPortDevice.Listener bluetooth;

    ScanApi(ScanDeviceImpl owner) {
        this.handle = owner;
    }

    // ---- message queue

    final long addIntoQueue(Value message) {
        if (message == null) {
            return -18L;
        }
        long result = messageQueueLock.lock();
        if (result >= 0) {
            result = messageQueue.addTail(message);
            messageQueueLock.unlock();
        }
        return result;
    }

    final long removeFromQueue(Value[] message) {
        long result = messageQueueLock.lock();
        if (result >= 0) {
            Object[] item = new Object[1];
            result = messageQueue.removeHead(item);
            messageQueueLock.unlock();
            if (result >= 0) {
                message[0] = (Value) item[0];
            }
        }
        return result;
    }

    /** 0 when a message is waiting, 1 when none came within timeout ms. */
    final long waitForQueueNotEmpty(long timeout) {
        return messageQueue.waitForNotEmpty(timeout);
    }

    /** Gives a scan object back once the application is done with it: it drops its references. */
    static long releaseScanObject(Value scanObject) {
        if (scanObject == null) {
            return -18L;
        }
        scanObject.property.context = null;
        scanObject.message.device.handle = null;
        return 0L;
    }

    // ---- device objects

    /** Adds a device object to the list and tells the application it arrived (message 1). */
    final long notifyNewDeviceArrival(SoftScanDevice device) {
        if (device == null) {
            return -18L;
        }
        long result = deviceObjectsLock.lock();
        if (result >= 0) {
            result = deviceObjects.addLast(device);
            deviceObjectsLock.unlock();
        }
        if (result >= 0) {
            Value arrival = new Value();
            arrival.message.id = 1;
            arrival.message.result = 0L;
            arrival.message.device.handle = handle;
            arrival.message.device.name = device.getName();
            arrival.message.device.guid = device.guid();
            arrival.message.device.type = device.getTimeout();
            result = addIntoQueue(arrival);
        }
        return result;
    }

    /**
     * Removes the device objects of a type (state 2). With notify the application gets a removal
     * message (2) for each, addressed to the handle that opened it.
     */
    final long notifyDeviceRemoval(long deviceType, boolean notify) {
        long result = deviceObjectsLock.lock();
        if (result < 0) {
            return result;
        }
        try {
            LinkedDeque.Cursor2 iter = deviceObjects.iterator();
            while (iter.hasNext()) {
                LinkedDeque.Cursor2 current = iter.copy();
                SessionBase device = (SessionBase) iter.next();
                if (device.getTimeout() != deviceType) {
                    continue;
                }
                result = remove(current, device, notify);
            }
        } finally {
            deviceObjectsLock.unlock();
        }
        return result;
    }

    /** Removes one device object (a scanner whose link ended), with a removal message (2). */
    final long notifyDeviceRemoval(SessionBase device) {
        long result = deviceObjectsLock.lock();
        if (result < 0) {
            return result;
        }
        try {
            LinkedDeque.Cursor2 iter = deviceObjects.iterator();
            while (iter.hasNext()) {
                LinkedDeque.Cursor2 current = iter.copy();
                if (iter.next() == device) {
                    result = remove(current, device, true);
                }
            }
        } finally {
            deviceObjectsLock.unlock();
        }
        return result;
    }

    /** Takes the device object at that place out of the list (state 2) and, with notify, queues its removal message. */
    private long remove(LinkedDeque.Cursor2 at, SessionBase device, boolean notify) {
        device.state = 2;
        deviceObjects.removeAt(at, new Object[1]);
        if (!notify) {
            return 0L;
        }
        Value removal = new Value();
        removal.message.id = 2;
        removal.message.result = 0L;
        removal.message.device.handle = device.getOwner() != null ? device.getOwner().handle : null;
        removal.message.device.name = device.getName();
        removal.message.device.guid = device instanceof SoftScanDevice ? ((SoftScanDevice) device).guid() : "";
        removal.message.device.type = device.getTimeout();
        return addIntoQueue(removal);
    }

    /** Opens the device object with that guid for the given handle. */
    final long openDevice(String guid, ScanDeviceImpl device) {
        long result = deviceObjectsLock.lock();
        if (result < 0) {
            return result;
        }
        try {
            SessionBase found = null;
            LinkedDeque.Cursor2 iter = deviceObjects.iterator();
            while (iter.hasNext() && found == null) {
                SessionBase candidate = (SessionBase) iter.next();
                if (candidate instanceof SoftScanDevice && guid.equalsIgnoreCase(((SoftScanDevice) candidate).guid())) {
                    found = candidate;
                }
            }
            if (found == null || found.getState() == 2) {
                return -17L;
            }
            if (found.getOwner() != null) {
                return -25L;
            }
            found.setOwner(new Owner(device));
            return found.addRef();
        } finally {
            deviceObjectsLock.unlock();
        }
    }

    /** Closes the device object the handle opened. */
    final long close(ScanDeviceImpl device) {
        SessionBase[] found = new SessionBase[1];
        long result = retrieveAndLockDeviceObject(device, found);
        if (result >= 0) {
            found[0].setOwner(null);
            result = found[0].releaseRef();
            found[0].unlock();
        }
        return result;
    }

    /** Finds the device object opened by a handle and locks it; -11 when there is none. */
    final long retrieveAndLockDeviceObject(ScanDeviceImpl device, SessionBase[] found) {
        long result = deviceObjectsLock.lock();
        if (result < 0) {
            return result;
        }
        try {
            LinkedDeque.Cursor2 iter = deviceObjects.iterator();
            while (iter.hasNext()) {
                SessionBase candidate = (SessionBase) iter.next();
                if (candidate.getOwner() != null && candidate.getOwner().handle == device) {
                    found[0] = candidate;
                    return candidate.lock();
                }
            }
            return -11L;
        } finally {
            deviceObjectsLock.unlock();
        }
    }

    /** Sets a property on the device the handle opened; the answer goes to the queue. */
    final long setProperty(ScanDeviceImpl device, Value request) {
        SessionBase[] found = new SessionBase[1];
        long result = retrieveAndLockDeviceObject(device, found);
        if (result < 0) {
            return result;
        }
        try {
            if (found[0].getState() != 0) {
                return -32L;
            }
            Block.Params immediate = new Block.Params(false);
            Value[] response = new Value[1];
            result = found[0].write(request, immediate, response);
            if (result >= 0 && immediate.value) {
                response[0].message.device.handle = device;
                result = addIntoQueue(response[0]);
                if (result < 0) {
                    releaseScanObject(response[0]);
                }
            }
            return result;
        } finally {
            found[0].unlock();
        }
    }

    /** Devices added from the configuration: the SoftScan section is put in place when missing. */
    final long addDeviceConfiguration() {
        String[] status = new String[1];
        if (configuration.readSoftscanStatus(status) == -17L) {
            return configuration.insertSoftScanTags();
        }
        return 0L;
    }

    // ---- errors and configuration

    /** Tells the application about an error (event 2 carrying the text), for a device or not. */
    final long notifyError(long error, SessionBase device, String text) {
        Value message = new Value();
        message.message.id = 6;
        message.message.result = error;
        message.message.device.handle = device != null && device.getOwner() != null ? device.getOwner().handle : handle;
        message.message.device.name = device != null ? device.getName() : "";
        message.message.event.id = Block.Event.ERROR;
        message.message.event.decodedData.data = text == null ? new char[0] : text.toCharArray();
        long result = addIntoQueue(message);
        return result < 0 ? result : error;
    }

    /** Chooses the data editing profile applied to decoded data; "" or null for none. */
    final long initializeDataEditingProfile(String profile) {
        if (profile == null || profile.length() == 0) {
            currentProfile = null;
            return 0L;
        }
        if (!configuration.hasProfile(profile)) {
            return -17L;
        }
        currentProfile = profile;
        return 0L;
    }

    /** Writes a "name=value" configuration setting. */
    final long writeConfiguration(String nameAndValue) {
        if (nameAndValue == null) {
            return -18L;
        }
        int equals = nameAndValue.indexOf('=');
        if (equals <= 0) {
            return -18L;
        }
        return configuration.writeValue(nameAndValue.substring(0, equals), nameAndValue.substring(equals + 1));
    }

    /** Builds the get-complete answer ("name=value") for a configuration setting. */
    final long readConfiguration(String name, Value[] response) {
        String[] value = new String[1];
        long result = name == null ? -18L : configuration.readValue(name, value);
        Value answer = new Value();
        answer.message.result = result;
        answer.property.id = -2141913085;
        answer.property.type = 5;
        answer.property.string.value = result >= 0 ? name + "=" + value[0] : "";
        answer.property.string.length = answer.property.string.value.length();
        response[0] = answer;
        return 0L;
    }

    /** Stops the listener, drops the devices and messages; the ScanApi is unusable afterwards. */
    final void cleanup() {
        if (listenerTask != null) {
            listenerTask.stop = true;
        }
        listenerThread.waitForTermination(1000L);
        listenerThread.deleteThread();
        if (bluetooth != null) {
            bluetooth.close();
        }
        if (deviceObjectsLock.lock() >= 0) {
            Object[] item = new Object[1];
            while (deviceObjects.removeFirst(item) >= 0) {
                ((SessionBase) item[0]).state = 2;
                if (item[0] instanceof SerialPortDevice) {
                    ((SerialPortDevice) item[0]).close();
                }
            }
            deviceObjectsLock.unlock();
        }
        Value[] message = new Value[1];
        while (messageQueue.removeHead(message) >= 0) {
            releaseScanObject(message[0]);
        }
        messageQueue.deinitialize();
        messageQueueLock.reset();
        deviceObjectsLock.reset();
    }

    // ---- static helpers

    /** The property that gives a device the data confirmation mode. */
    static long initializePropertyForDataConfirmationMode(char mode, Block.Property property) {
        if (property == null) {
            return -18L;
        }
        property.id = PROPERTY_LOCAL_DECODE_ACTION;
        property.type = 2;
        property.byteValue = mode;
        return 0L;
    }

    static long fillSymbologyName(int id, Block.Visitor name) {
        if (name == null) {
            return -18L;
        }
        name.visit(com.belvomex.capture.model.Symbology.forId(id).name);
        return 0L;
    }

    /** "version.revision.build", the revision taken from a "$Rev: n $" keyword. */
    static long assembleVersion(String version, String revision, String build, String[] out) {
        if (version == null || revision == null || build == null || out == null) {
            return -18L;
        }
        String revisionNumber = revision.replaceAll("[^0-9]", "");
        out[0] = version + "." + (revisionNumber.length() == 0 ? "0" : revisionNumber) + "." + build;
        return 0L;
    }

    /**
     * Splits "major.middle.minor[.build]" into its numbers; without withBuild the build is left 0.
     */
    static long retrieveVersion(String version, boolean withBuild, int[] major, int[] middle, int[] minor, int[] build) {
        if (version == null) {
            return -18L;
        }
        String[] parts = version.split("\\.");
        if (parts.length < 3) {
            return -18L;
        }
        try {
            major[0] = Integer.parseInt(parts[0].trim());
            middle[0] = Integer.parseInt(parts[1].trim());
            minor[0] = Integer.parseInt(parts[2].trim());
            build[0] = withBuild && parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 0;
        } catch (NumberFormatException e) {
            return -18L;
        }
        return 0L;
    }

    /** A date part as the version structure holds it: its decimal digits in BCD (2014 -> 0x2014). */
    static int convertDateValue(int value) {
        int bcd = 0;
        int shift = 0;
        do {
            bcd |= (value % 10) << shift;
            value /= 10;
            shift += 4;
        } while (value > 0 && shift < 32);
        return bcd;
    }

    static boolean selfTest() {
        String[] version = new String[1];
        int[] major = new int[1], middle = new int[1], minor = new int[1], build = new int[1];
        boolean ok = ResultTrace.expect(assembleVersion("10.1", "$Rev: 12578 $", "149", version), "AssembleVersion", 0L)
                && "10.1.12578.149".equals(version[0])
                && ResultTrace.expect(retrieveVersion(version[0], true, major, middle, minor, build), "RetrieveVersion", 0L)
                && major[0] == 10 && middle[0] == 1 && minor[0] == 12578 && build[0] == 149
                && convertDateValue(2014) == 0x2014 && convertDateValue(7) == 7
                && ResultTrace.expect(releaseScanObject(null), "ReleaseScanObject(null)", -18L)
                && Defaults.TIMEOUT == 0L;
        if (ok) {
            ResultTrace.log(1, "ScanAPI Test pass");
        }
        return ok;
    }
}
