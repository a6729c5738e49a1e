/*
 * Keeps one RFCOMM connection for each bonded Bluetooth device whose name matches the configured
 * scanner pattern. start launches a polling thread. Every 4 seconds that thread opens a connection
 * to the first bonded device that matches and is not yet connected. stop closes every connection
 * and ends the loop. The connections map is keyed by device address and shared with
 * RfcommConnection, which removes itself from it under the same lock when it closes, so a dropped
 * device can be picked up again on a later pass.
 */
package net.zensanix.connection.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.scan.ScanController;
import net.zensanix.scan.Source;
import net.zensanix.repo.AppSettings;

public class BluetoothConnectionManager implements ScanController {

    private static BluetoothConnectionManager ourInstance = new BluetoothConnectionManager();

    public static BluetoothConnectionManager getInstance() {
        return ourInstance;
    }

    private BluetoothConnectionManager() { }

    /**
     * Each start stamps lastStartTime and each stop stamps lastStopTime. A polling thread keeps
     * running only while its own start is the latest one and came after the last stop.
     */
    long lastStartTime = 0;
    long lastStopTime = 0;
    /**
     * Open connections keyed by device address. Every access in this class and in
     * RfcommConnection.close locks on this map.
     */
    final Map<String, RfcommConnection> connections = new HashMap<>();

    private static final String TAG
            = BluetoothConnectionManager.class.getSimpleName();

    @Override
    public final void start() {

        final AppSettings settings =
                ZensaNixApp.appComponent.getAppContext();

        // The stamp is taken before the permission check, so a start that returns early still ends
        // any earlier polling thread at its next loop test.
        long startTime = lastStartTime = System.currentTimeMillis();

        // On API levels above 30 the BLUETOOTH_CONNECT runtime permission is required; without it
        // no thread is started.
        if (Build.VERSION.SDK_INT > 30 &&
                ActivityCompat.checkSelfPermission(ZensaNixApp.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
            return;

        Thread thread = new Thread(new Runnable() {

            @Override
            public final void run() {

                // Example: a start at t=100 followed by a stop at t=200 makes lastStopTime the
                // larger value, so the loop exits. A second start at t=300 no longer equals the
                // old thread's startTime, so that thread exits too.
                while (lastStartTime == startTime && lastStartTime > lastStopTime) {

                    // The pattern is reread on every pass, so a settings change applies without a
                    // restart.
                    String pattern = settings.getScannerNamePattern();

                    synchronized (connections) {

                        BluetoothAdapter bluetoothAdapter
                                = BluetoothAdapter.getDefaultAdapter();

                        if (bluetoothAdapter != null) {

                            Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                            for (BluetoothDevice device : devices) {

                                if (connections.containsKey(device.getAddress())) {

                                    continue;
                                }

                                String name = device.getName();
                                // String.matches requires the whole name to match the pattern. The
                                // break limits each pass to one new connection.
                                if (name != null && name.matches(pattern)) {

                                    RfcommConnection connection
                                            = new RfcommConnection(BluetoothConnectionManager.this, device);
                                    connections.put(connection.address, connection);
                                    break;
                                }
                            }
                        }
                    }

                    try {

                        Thread.sleep(4000);
                    }
                    catch (Exception ignored) { }
                }
            }
        });

        thread.start();
    }

    @Override
    public final void stop() {

        lastStopTime = System.currentTimeMillis();

        synchronized (connections) {

            // Iterates over a copy because close removes each entry from this map. The lock is
            // reentrant, so that removal does not block.
            List<RfcommConnection> list
                    = new ArrayList<>(connections.values());
            for (RfcommConnection connection : list) {

                connection.close();
            }
            connections.clear();
        }
    }

    @Override
    public final void restart() {
    }

    @Override
    public final List<Source> getSources() {

        // Returns a new list, so callers can iterate it without holding the lock.
        synchronized (connections) {

            ArrayList<Source> sources = new ArrayList<>();
            sources.addAll(connections.values());
            return sources;
        }
    }

}
