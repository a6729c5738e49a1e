/*
 * Drives a scanner session through a PageFinder reader. start clears the device list and runs a
 * ScanThread. If the thread's elapsed value is accepted, a timer polls the reader every 200 ms and
 * the first command is queued. Each poll event is dispatched by its node flags: 1 device found, 2
 * device lost, 4 and 5 completion, 3 finish, 6 data. Outgoing commands wait as ScanRequests in the
 * pending vector and are sent one at a time from its head by processNext, while handleComplete
 * retries or removes them. Polling stops and onScanFinished fires when event 3 arrives or a poll
 * is rejected.
 */
package net.zensanix.connection.scanner;

import com.app.core.Bits;
import com.app.core.Cursor2;
import com.app.core.Defaults;
import com.app.core.Handle;
import com.app.core.LongChecks;
import com.app.core.Page;
import com.app.core.PageFinder;
import com.app.core.TextSource;
import com.app.operation.ScanDeviceImpl;
import com.app.operation.Value;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class SocketScanner {
    /**
     * Known ScanDevices, locked on the vector itself. The placeholder is listed only while it has
     * a non-empty name and no real device is present.
     */
    private Vector devices;
    /**
     * FIFO of ScanRequests; processNext only ever sends the head.
     */
    private Vector pending = new Vector<>();
    PageFinder reader;
    ScannerListener listener;
    private ScanDevice placeholder;
    boolean running;

    public interface ScannerListener {
        void onScanFinished();

        void onDeviceLost(final ScanDevice device);

        void onDeviceData(final ScanDevice device, final TextSource message);

        void onProgress(long pos);

        void onDeviceFound(long error, final ScanDevice device);
    }
    /**
     * Runs on the ScanThread once seek returns. Progress is reported before the value is checked.
     */
    private ScanThread.ElapsedCallback timeListener = new ScanThread.ElapsedCallback() {
        @Override
        public void onElapsed(long elapsed) {
            if (listener != null) {
                listener.onProgress(elapsed);
            }
            // Polling starts only when LongChecks.isNonNegative accepts the elapsed value. Otherwise nothing further
            // happens and onScanFinished is never called.
            if (LongChecks.isNonNegative(elapsed)) {
                //Process messages from scanner
                timer = new Timer();
                // The first run comes after 1 ms and then every 200 ms on the Timer's own thread,
                // so handleEvent, handleComplete and processNext all run there.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        boolean done = false;
                        final long error = reader.findInAll(contexts);
                        if (LongChecks.isNonNegative(error)) {
                            // A poll result of exactly 1 skips event handling. done stays false,
                            // so processNext runs and the timer keeps polling.
                            if (error != 1) {
                                done = handleEvent(contexts[0]);
                                reader.findIn(contexts[0]);
                            }
                            // When handleEvent returns true, or LongChecks.isNonNegative rejects the poll result,
                            // polling ends. reader.position() is called, the timer is cancelled and
                            // onScanFinished fires once.
                            if (!done) {
                                processNext();
                                return;
                            }
                            SocketScannerLog.init();
                            reader.position();
                            SocketScannerLog.init();
                            timer.cancel();
                            SocketScannerLog.init();
                            if (listener != null) {
                                listener.onScanFinished();
                            }
                        } else {
                            SocketScannerLog.init();
                            reader.position();
                            SocketScannerLog.init();
                            timer.cancel();
                            if (listener != null) {
                                listener.onScanFinished();
                            }
                        }
                    }
                }, 1L, 200L);
                // The first command carries the current stage, 1 by default, as its symbol and
                // targets the reader itself. enqueue only appends it; a later poll sends it
                // through processNext. A poll that runs before this line finds the queue empty and
                // sends nothing.
                char channel = stage;
                Handle command = new Value();
                command.cell().setIndex(-2147352572);
                command.cell().setCount(2);
                command.cell().setSymbol(channel);
                enqueue(new ScanRequest(command, SocketScanner.this.reader));
            }
        }
    };
    /**
     * Counts sends, not failures. Because processNext increments attempts on every send, a request
     * is sent at most five times before a failed completion drops it.
     */
    public final int maxRetries = 5;
    /**
     * Symbol of the first command. Only the value 3 makes a data event queue a follow-up request,
     * and this class never assigns stage after initialization.
     */
    char stage = (char) 1;
    /**
     * Created for each accepted elapsed callback and cancelled from inside its own task when
     * polling ends.
     */
    Timer timer;
    /**
     * One-element array. contexts[0] is read after each reader.findInAll(contexts) poll and then passed
     * back to reader.findIn.
     */
    Handle contexts[];

    /**
     * reader is a new ScanDeviceImpl. The placeholder has an empty name, so start does not list
     * it.
     */
    public SocketScanner() {
        this.reader = new ScanDeviceImpl();
        this.listener = null;
        this.contexts = new Handle[1];
        this.devices = new Vector();
        this.placeholder = new ScanDevice("", null, Defaults.TIMEOUT);
        this.running = false;
    }

    /**
     * Clears the devices and starts the ScanThread; polling begins only later, from the elapsed
     * callback.
     */
    public final void start() {
        this.devices.removeAllElements();
        if(this.placeholder.name.length() > 0) this.devices.addElement(this.placeholder);
        (new ScanThread(this.reader, this.timeListener)).start();
        this.running = true;
    }

    /**
     * The index makes enqueue drop every pending request first, so this command becomes the only
     * one. It is not sent here but by the next processNext.
     */
    public final void stop() {
        Handle command = new Value();
        command.cell().setIndex(-2146435072);
        command.cell().setCount(0);
        this.enqueue(new ScanRequest(command, this.reader));
        this.running = false;
    }

    /**
     * Removes pending requests whose target is the sender's address cursor, compared by identity.
     * A null sender or a null address clears the whole queue.
     */
    public final void findDevice(ScanDevice sender) {
        Cursor2 context = null;
        if(sender != null) context = sender.address;
        synchronized(pending) {
            if(context != null) {
                // Iterate over a copy so that removing an element does not skip the next one.
                for(Enumeration e = new Vector(this.pending).elements(); e.hasMoreElements();) {
                    ScanRequest request = (ScanRequest) e.nextElement();
                    if(request.target == context) this.pending.removeElement(request);
                }
            }
            else this.pending.removeAllElements();
        }
    }

    /**
     * A rejected completion with attempts below maxRetries puts the request back in state 1 and
     * resets error to 0, so it is resent. Otherwise the request is marked 3 and removed. The queue
     * advances only if LongChecks.isNonNegative accepts the final error.
     */
    private long handleComplete(Handle info) {
        long error = 0;
        if (info != null) {
            // The node offset is the completion's result code. The request comes back from the
            // payload set by ScanRequest's constructor.
            error = info.node().offset();
            ScanRequest request = (ScanRequest)info.cell().getPayload();
            StringBuilder sb = new StringBuilder().append("Complete event received for Context:").append(request).append("\n");
            SocketScannerLog.init();
            if (request != null) {
                boolean finish = false;
                boolean retry  = false;
                if(!LongChecks.isNonNegative(error)) {
                    // Example: with maxRetries 5, a negative offset at attempts 5 sets state 3 and
                    // removes the request, and the negative error is returned without advancing. A
                    // zero offset also sets state 3, removes the request and sends the next one.
                    if(request.attempts >= this.maxRetries) {
                        finish = true;
                        retry  = true;
                    }
                    else error = 0;
                }
                else {
                    finish = true;
                    retry  = true;
                }
                if(retry) request.state = 3;
                if(finish == true) {
                    synchronized(this.pending) {
                        //Remove request from the processing...
                        SocketScannerLog.init();
                        this.pending.removeElement(request);
                    }
                }
                else request.state = 1;
            }
            // Also runs when the payload is null, so the queue can still advance.
            if(LongChecks.isNonNegative(error)) error = this.processNext();
        }
        return error;
    }

    /**
     * Sends the head only if it is in state 1. A head in state 2 has been sent and is waiting for
     * completion; it blocks the queue, so at most one request is in flight. A null target gives
     * -18 without sending. A send that LongChecks rejects removes the request at once and returns
     * its error. An empty queue, or a head in any state other than 1, returns 0.
     */
    final long processNext() {
        synchronized(this.pending) {
            long error = 0;
            if(this.pending.isEmpty() == false) {
                SocketScannerLog.init();
                ScanRequest request = (ScanRequest)this.pending.firstElement();
                new StringBuilder("And this one has status=").append(request.state).append(" for command: ").append(request.command.cell().getIndex());
                SocketScannerLog.init();
                if(request.state == 1) {
                    if(request.target == null) error = -18;
                    if(LongChecks.isNonNegative(error)) {
                        if(request.retrying == true) error = request.target.end(request.command);
                        else error = request.target.start(request.command);
                    }
                    // attempts is incremented even when the target is null and nothing was sent.
                    request.attempts++;
                    if(LongChecks.isNonNegative(error)) request.state = 2;
                    if(!LongChecks.isNonNegative(error)) {
                        this.pending.removeElement(request);
                        if(error == -15) SocketScannerLog.init();
                        else if(error == -11) SocketScannerLog.init();
                    }
                }
            }
            return error;
        }
    }

    final void enqueue(ScanRequest request) {
        synchronized(this.pending) {
            // A command with index -2146435072, as built by stop, empties the queue before it is
            // appended, discarding even a request already sent.
            if(request.command.cell().getIndex() == -2146435072) {
                SocketScannerLog.init();
                this.pending.removeAllElements();
            }
            this.pending.addElement(request);
            SocketScannerLog.init();

        }
    }

    protected final boolean handleEvent(Handle info) {
        boolean done = false;
        ScanDevice device = null;
        // Flag values not listed below leave done false and change nothing.
        switch(info.node().flags()) {
            case 1                                              :
                String   name    = info.node().name();
                String   address = info.node().path();
                long     timeout = info.node().size();
                long     error;
                // A new ScanDeviceImpl bound to the reader is given the reported address. The device is
                // listed, replacing the placeholder, only if LongChecks.isNonNegative accepts the result. The listener
                // is told either way, with a null device on failure.
                Cursor2 context = new ScanDeviceImpl(this.reader);
                // seek's result is both the success test and the error passed to onDeviceFound.
                error = context.seek(address);
                if (LongChecks.isNonNegative(error)) {
                    device = new ScanDevice(name, context, timeout);
                    synchronized (this.devices) {
                        this.devices.addElement(device);
                        this.devices.removeElement(this.placeholder);
                    }
                }
                // Notify the listener.
                if (this.listener != null) {
                    this.listener.onDeviceFound(error, device);
                }
                break;

            case 2                                              :
                Cursor2 destination = info.node().cursor();
                synchronized(this.devices) {
                    // device is reset to null after each miss, so a search that finds nothing
                    // leaves it null.
                    for(Enumeration e = this.devices.elements(); e.hasMoreElements();) {
                        device = (ScanDevice) e.nextElement();
                        if(device.address == destination) break;
                        device = null;
                    }
                    if(device != null) {
                        //Cancel requests related to this device
                        this.findDevice(device);
                        //Remove the device from the list.
                        this.devices.removeElement(device);
                        if(this.devices.isEmpty() && this.placeholder.name.length() > 0) {
                            this.devices.addElement(this.placeholder);
                        }
                        // Notify the listener.
                        if(this.listener != null) this.listener.onDeviceLost(device);
                    }
                }
                // Called even when no listed device matched the cursor.
                destination.position();
                break;
            //---------------------------
            // Request complete...
            //---------------------------
            case 4                                              :
            case 5                                              :
                // The returned error is discarded; queue advancement happens inside
                // handleComplete.
                this.handleComplete(info);
                break;
            // The only case that returns true, which makes the polling task shut down.
            case 3                                              :
                SocketScannerLog.init();
                done = true;
                break;
            case 6                                              :
                Page page = info.node().page();
                destination = info.node().cursor();
                // Page index 0 is ignored and 1 carries text for the listener. Any other index is
                // dropped with no action.
                switch(page.index()) {
                    case 0:
                        break;
                    case 1:
                        // device is null when the cursor matches no listed device, and the
                        // listener still receives that null.
                        device = findDeviceByAddress(destination);
                        TextSource text = page.content();
                        // Notify the listener.
                        if (this.listener != null) {
                            this.listener.onDeviceData(device, text);
                        }
                        if (this.stage == 3) {
                            //Issue another request
                            Handle command = new Value();
                            command.cell().setIndex(1245450);
                            command.cell().setCount(3);
                            command.cell().setSize((long) Bits.BitOps.pack(0, 1, 1));
                            ScanRequest tag = new ScanRequest(command,
                                    device.address);
                            // With an empty queue the follow-up is appended. Otherwise it is
                            // inserted second only when the head is in state 2; if the head is
                            // still in state 1, the follow-up is dropped.
                            if (this.pending.isEmpty()) this.enqueue(tag);
                            else {
                                //Insert the command as the second in the queue...
                                ScanRequest req = (ScanRequest) this.pending.elementAt(0);
                                if (req.state == 2) {
                                    //The status is sending, insert as second
                                    this.pending.insertElementAt(tag, 1);
                                }
                            }
                            this.processNext();
                        }
                        break;
                } /* End of packet evaluation. */
                break;
        }
        return done;
    }

    /**
     * Compares address cursors by identity. found is needed because device still holds the last
     * element visited when the loop ends without a match.
     */
    private ScanDevice findDeviceByAddress(Cursor2 target) {
        ScanDevice device = null;
        boolean found = false;
        if(target != null) {
            synchronized(this.devices) {
                for(Enumeration e = this.devices.elements(); e.hasMoreElements();) {
                    device = (ScanDevice) e.nextElement();
                    if(device.address == target) {
                        found = true;
                        break;
                    }
                }
                if(!found) device = null;
            }
        }
        return device;
    }
}
