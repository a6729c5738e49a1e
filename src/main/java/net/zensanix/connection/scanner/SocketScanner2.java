package net.zensanix.connection.scanner;

import android.content.Context;
import android.content.IntentFilter;

import com.app.core.ScanApiOwnership;
import com.app.core.LongChecks;
import com.app.core.TextSource;

import java.util.ArrayList;
import java.util.List;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.data.PrinterTracker;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.repo.AppSettings;
import net.zensanix.scan.ScanController;
import net.zensanix.scan.ScanResult;
import net.zensanix.scan.Source;
import net.zensanix.scan.SourceAdded;
import net.zensanix.scan.SourceRemoved;

/**
 * Manages Socket Mobile scanner handsets as scan sources.
 */
public final class SocketScanner2 implements ScanController {

    /**
     * Tracks ScanAPI ownership for this app.
     */
    private ScanApiOwnership scanner;

    /**
     * A synchronisation aid to ensure that a scan never initiates when we are told to stop scanning.
     */
    private ScanGate gate;

    /**
     * The controller class which manages the actual scan operation.
     */
    private SocketScanner controller;

    /**
     * The list of available scan targets for binding.
     */
    private List<Source> targets = new ArrayList<>();

    /**
     * The singleton instance of this class.
     */
    private static SocketScanner2 instance = new SocketScanner2();

    /**
     * Receives events from the scanner controller.
     */
    private SocketScanner.ScannerListener controllerListener = new SocketScanner.ScannerListener() {

        @Override
        public final void onScanFinished() {

            // the previous session is over, so the next one may start.
            gate.unlock();
        }

        @Override
        public final void onProgress(final long result) {

            // On failure, let the next attempt through.
            if (!LongChecks.isNonNegative(result)) {
                // A failed open leaves no session to close, so the gate is reopened here rather
                // than in onClosed. A successful open keeps it locked until onClosed.
                gate.unlock();
                scanner.release();
            }
        }

        @Override
        public final void onDeviceLost(final ScanDevice device) {

            // A device was removed; drop its scan target and announce it.
            ScanTarget next;
            // Removal is followed at once by break, so the iterator is never advanced after the
            // list changes. Only the first target whose key equals the device status is dropped,
            // and targets with a null key never match.
            synchronized (targets) {
                next = null;
                for (Source source : targets) {

                    // Cast to a scan target to ensure we are dealing with a Socket Mobile scanner.
                    if (!(source instanceof ScanTarget)) {
                        continue;
                    }

                    ScanTarget potential = (ScanTarget) source;

                    // The target belongs to this device.
                    if (potential.key != null && potential.key.equals(device.status)) {
                        targets.remove(potential);
                        next = potential;
                        break;
                    }
                }
            }

            // The event is posted after the lock is released, and only when a target was actually
            // removed.
            if (next != null) {
              MainThreadBus.post(new SourceRemoved(next));
            }
        }

        @Override
        public final void onDeviceFound(final long result, final ScanDevice device) {

            // Socket Mobile returned "no error" so register the device.
            if (LongChecks.isNonNegative(result)) {

                // Create a new scan target.
                ScanTarget next = new ScanTarget(device);

                // Synchronize on the target list and add our new scan target to it
                synchronized (targets) {
                    // Arrivals are not checked against existing keys, so a device reported twice
                    // gets two targets.
                    targets.add(next);
                }

                // Then trigger the appropriate bus event to update the UI.
                MainThreadBus.post(new SourceAdded(next));
            }
        }

        @Override
        public final void onDeviceData(final ScanDevice device, final TextSource data) {

            AppSettings settings = ZensaNixApp.appComponent.getSettings();

            // The bytes are decoded with the platform default charset.
            String normalised = new String(data.chars());
            String unique = data.text();
            MainThreadBus.post(new ScanResult(normalised, unique));
            // A null device is tracked as "UNKNOWN MODEL".
            PrinterTracker.Holder.getInstance().trackPrinterEvent(settings.getTrackingId(), "Socket Mobile", device != null ? device.name : "UNKNOWN MODEL", unique);
        }
    };

    /**
     * Suspends or resumes scanning as the ownership state changes.
     */
    private ScanApiOwnership.Listener scanListener = new ScanApiOwnership.Listener() {

        @Override
        public final void onSuspendChanged(final boolean state) {

            // A true state suspends scanning. False resumes it, which can block the calling thread
            // for up to 3000 ms on the gate.
            if (state) {
                suspendScan();
            }
            else {
                waitAndScan();
            }

        }
    };

    private SocketScanner2() {

        // Prevent anyone but us from initialising this class.
    }

    /**
     * Provides access to a singleton instance of this class from which scan devices can be used.
     * @return The device used to scan BelvoMex barcodes.
     */
    public static SocketScanner2 getInstance() {
        return instance;
    }

    @Override
    public final void start() {
        // A fresh, open gate on every start lets the first waitAndScan pass at once.
        gate = new ScanGate();
        // The controller and its listener are created once and reused across restarts, while the i
        // instance is recreated each time.
        if (controller == null) {
            controller = new SocketScanner();
            controller.listener = controllerListener;
        }

        scanner = new ScanApiOwnership(scanListener, "AndroidSocketScan");
        // While the controller is running, neither receiver registration nor scanning happens.
        if (!controller.running) {
            Context context = ZensaNixApp.getAppContext();
            scanner.context = context;

            // Register for the ScanAPI ownership broadcasts once.
            if (scanner.context != null && !scanner.registered) {
                new StringBuilder("About to register ScanAPI ownership for ").append(scanner.name);
                // The same receiver is registered for four actions, so it receives each of them.
                context.registerReceiver(scanner.receiver, new IntentFilter(scanner.claimAction));
                context.registerReceiver(scanner.receiver, new IntentFilter(scanner.suspendedAction));
                context.registerReceiver(scanner.receiver, new IntentFilter(scanner.resumedAction));
                context.registerReceiver(scanner.receiver, new IntentFilter(scanner.releaseAction));
                scanner.registered = true;
                scanner.owner = 0;
            }
            waitAndScan();
        }
    }

    @Override
    public final void stop() {
        if (controller.running) {
            // Scanning is suspended before scanner.close() is called, and nothing happens if the
            // controller is not running.
            suspendScan();
            scanner.close();
        }
    }

    @Override
    public final void restart() {
        // Order matters, because start skips all setup while controller.running is true.
        stop();
        start();
    }

    @Override
    public final List<Source> getSources() {
        // This returns the live list, which the listener callbacks change while synchronized on
        // it, so iterate under the same lock.
        return targets;
    }

    /**
     * Waits up to three seconds for the previous session to close, then starts the controller.
     */
    private void waitAndScan() {

        scanner.claim();
        // If the gate stays closed for 3000 ms, the controller is not started and nothing retries.
        if(gate.awaitOpen(3000)) {
            gate.lock();
            controller.findDevice(null);
            controller.start();
        }
    }

    private void suspendScan() {

        scanner.release();
        controller.stop();
    }

    /***********************************************************************************************
     *                                       INNER CLASSES                                         *
     **********************************************************************************************/

    /**
     * A synchronisation aid to prevent a scan from starting before the handset has properly released the previous one.
     */
    static final class ScanGate {

        /**
         * Whether or not the gate is open.
         */
        private boolean open;

        ScanGate() {
            this.open = true;
        }

        /**
         * Synchronized method to release the lock on the open variable allowing code to continue
         * within the awaitOpen method.
         */
        public final synchronized void unlock() {

            open = true;
            // notify wakes one waiting thread, and awaitOpen returns true once it sees open.
            notify();
        }

        /**
         * Synchronized method which locks the variable.
         */
        public final synchronized void lock() {
            open = false;
        }

        /**
         * Blocking method which will force the thread it is in to wait for either the passed interval to expire or to be explicitly woken by another thread.
         * @param time The maximum amount of time (in ms) that we should wait before continuing execution.
         * @return Whether the gate is open.
         */
        final boolean awaitOpen(final long time) {

            synchronized (this) {
                long remaining = time;
                long now;
                long started;

                // The loop copes with spurious wakeups. The deadline stays at started + remaining,
                // so waking after 1200 ms of a 3000 ms budget with the gate still closed leaves
                // remaining at 1800.
                while(!open) {
                    started = System.currentTimeMillis();
                    try {
                        wait(remaining);
                    }
                    catch(InterruptedException e) {
                        // An interrupt ends the wait early and reports whatever state the gate
                        // has.
                        return open;
                    }

                    now = System.currentTimeMillis();
                    if(open) {
                        return open;
                    }
                    // This exit keeps remaining above zero on the next pass, since wait(0) would
                    // block with no timeout.
                    if (now >= (remaining+started)) {
                        return open;
                    }

                    remaining = (remaining+started) - now;
                }

                return open;
            }
        }
    }
}
