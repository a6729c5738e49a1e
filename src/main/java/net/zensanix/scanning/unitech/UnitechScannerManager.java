/*
 * Turns broadcasts from the handheld's scan service into ScanResult events on MainThreadBus. The
 * single instance registers one receiver on the application context for ACTION_DATA while started.
 * start and stop share the registered flag under the instance lock, so repeated calls do nothing,
 * and restart is stop followed by start. It reports no selectable sources.
 */
package net.zensanix.scanning.unitech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.scan.ScanController;
import net.zensanix.scan.ScanResult;
import net.zensanix.scan.Source;

/**
 * Scans from the built-in reader of Unitech handhelds: its scan service broadcasts each decoded
 * code with the text in the "text" extra.
 */
public final class UnitechScannerManager implements ScanController {

    static final String ACTION_DATA = "unitech.scanservice.data";
    static final String EXTRA_TEXT = "text";

    private static final UnitechScannerManager instance = new UnitechScannerManager();

    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text = intent.getStringExtra(EXTRA_TEXT);
            // A missing extra or a text of only whitespace is dropped, so subscribers never see an
            // empty scan.
            if (text != null && !text.trim().isEmpty()) {
                MainThreadBus.post(new ScanResult(text, "Unitech input"));
            }
        }
    };

    public static UnitechScannerManager getInstance() {
        return instance;
    }

    private UnitechScannerManager() {
    }

    @Override
    public synchronized void start() {
        if (!registered) {
            ZensaNixApp.getAppContext().registerReceiver(receiver, new IntentFilter(ACTION_DATA));
            registered = true;
        }
    }

    @Override
    public synchronized void stop() {
        if (registered) {
            // The flag is cleared even when the context no longer knows the receiver, so a later
            // start registers again.
            try {
                ZensaNixApp.getAppContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // not registered
            }
            registered = false;
        }
    }

    @Override
    public void restart() {
        stop();
        start();
    }

    @Override
    public List<Source> getSources() {
        // A new empty list on each call.
        return new ArrayList<>();
    }
}
