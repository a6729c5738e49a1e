/*
 * Connects to one bonded Bluetooth device over RFCOMM and turns its byte stream into scan results.
 * The constructor starts a worker thread that connects and posts SourceAdded on the main-thread
 * bus. The worker then splits incoming bytes into text lines and posts each one as a ScanResult,
 * and finally posts SourceRemoved and closes. close can also be called from
 * BluetoothConnectionManager.stop. It removes the connection from the manager's map and sets
 * closedAt, which the worker checks in order to stop.
 */
package net.zensanix.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.UUID;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.scan.ScanResult;
import net.zensanix.scan.ScanSource;
import net.zensanix.scan.SourceAdded;
import net.zensanix.scan.SourceRemoved;
import net.zensanix.data.Logger2;
import net.zensanix.data.PrinterTracker;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.repo.AppSettings;

public class RfcommConnection implements ScanSource {

    private static final String TAG = "a";

    private final BluetoothDevice device;

    private final BluetoothConnectionManager manager;
    private final String deviceName;

    /**
     * Key under which the manager stores this connection, taken from the device at construction.
     */
    final String address;

    /**
     * Assigned only by the worker thread, and null until the first socket is created.
     */
    private BluetoothSocket socket;

    /**
     * Zero while open and set once by close. The worker reads it before announcing the source and
     * on every pass of its read loop.
     */
    private volatile long closedAt = 0;
    private AppSettings settings;

    private static final UUID SPP_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    RfcommConnection(BluetoothConnectionManager manager, BluetoothDevice device) {
        this.manager = manager;
        this.device = device;
        this.deviceName = device.getName();
        this.address = device.getAddress();
        this.settings = ZensaNixApp.appComponent.getAppContext();

        Thread thread = new Thread(new Runnable() {

            @Override
            public final void run() {
                try {
                    // The first attempt uses the service-record lookup by SPP_UUID. connect blocks
                    // until it succeeds or throws.
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                }
                catch (IOException failedToConnect) {

                    Logger2.holder.getInstance().logInfoWithException(TAG,
                            "Failed to connect to normal socket: IOException.",
                            failedToConnect);
                    Logger2.holder.getInstance().logInfoWithException(TAG,
                            "Attempting use of backup socket.", null);

                    // Closes the failed socket before it is replaced by the fallback.
                    if (socket != null) {
                        try {
                            socket.close();
                        }
                        catch (IOException ignored) { }
                    }

                    try {
                        // Fallback: looks up createRfcommSocket(int) on the device's class by
                        // reflection and opens channel 1 directly. Each failure is logged and ends
                        // the worker through close.
                        socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket",
                                new Class[] { int.class}).invoke(device,1);

                        socket.connect();
                    }
                    catch (NoSuchMethodException e) {

                        Logger2.holder.getInstance().logInfoWithException(TAG,
                                "Failed to connect to back-up socket: NoSuchMethodException.",
                                e);
                        close();
                        return;
                    }
                    catch (IllegalAccessException e) {

                        Logger2.holder.getInstance().logInfoWithException(TAG,
                                "Failed to connect to back-up socket: IllegalAccessException.",
                                e);
                        close();
                        return;
                    }
                    catch (InvocationTargetException e) {

                        Logger2.holder.getInstance().logInfoWithException(TAG,
                                "Failed to connect to back-up socket: InvocationTargetException.",
                                e);
                        close();
                        return;
                    }
                    catch (IOException ex) {

                        Logger2.holder.getInstance().logInfoWithException(TAG,
                                "Failed to connect to back-up socket: IOException.",
                                ex);
                        close();
                        return;
                    }
                }

                InputStream inputStm;

                try {
                    // If the stream cannot be obtained, the worker closes without posting
                    // SourceAdded, so listeners never see this source.
                    inputStm = socket.getInputStream();
                }
                catch (IOException sep) {

                    close();
                    return;
                }

                // A close that arrived while connecting is honoured here, again before SourceAdded
                // is posted.
                if (closedAt != 0) {

                    close();
                    return;
                }

                MainThreadBus.post(new SourceAdded(RfcommConnection.this));

                try {
                    // Example: the bytes '1','2','\r','\n' append "12" and post it at '\r'. The
                    // '\n' is skipped because the builder is then empty, so a CRLF ending yields
                    // one result.
                    byte[] buffer = new byte[32];
                    StringBuilder sb = new StringBuilder();

                    while (closedAt == 0) {

                        // read blocks, so the loop only notices closedAt after a read returns. An
                        // IOException from the stream ends the loop.
                        int read = inputStm.read(buffer);
                        if (read > 0) {

                            byte[] subArray = Arrays.copyOfRange(buffer, 0, read);
                            for (int i=0; i < subArray.length; i++) {

                                // Any byte below 32 counts as a line terminator. Leading or
                                // repeated terminators produce nothing.
                                if ((buffer[i] & 0xFF) < 32) {

                                    if (sb.length() > 0) {

                                        String text = sb.toString();
                                        sb = new StringBuilder();

                                        // Consegna la scansione corrente all'interfaccia utente.
                                        ScanResult result = new ScanResult(text, "SPP input");
                                        MainThreadBus.post(result);
                                        // Every posted scan is also reported to PrinterTracker
                                        // with the tracking id and the device's current name.
                                        PrinterTracker.Holder.getInstance().trackPrinterEvent(settings.getTrackingId(),
                                                "Unitech", device.getName(), result.symbology);
                                    }
                                }
                                else {

                                    // Each byte becomes the char with the same value from 0 to
                                    // 255, one char per byte with no multi-byte decoding.
                                    sb.append((char) (buffer[i] & 0xFF));
                                }
                            }
                        }
                    }
                }
                catch (IOException ignored) { }

                // Only reached after SourceAdded was posted, because every earlier exit returns
                // first.
                MainThreadBus.post(new SourceRemoved(RfcommConnection.this));
                close();
            }
        });

        thread.start();
    }

    @Override
    public final String getName() {
        return deviceName;
    }

    /**
     * A second call returns at once. Removing the address from the map lets the manager's next
     * pass connect to that device again.
     */
    final void close() {

        if (closedAt > 0) return;

        synchronized (manager.connections) {
            manager.connections.remove(this.address);
        }
        closedAt = System.currentTimeMillis();
        try {
            // The catch also covers a null socket, which happens when close runs before the worker
            // has created one.
            socket.close();
        }
        catch (IOException |NullPointerException ignored) {

            StringBuilder sb = new StringBuilder();
            sb.append("Cannot close socket for ").append(deviceName).append("... Ignoring.");
        }
    }
}
