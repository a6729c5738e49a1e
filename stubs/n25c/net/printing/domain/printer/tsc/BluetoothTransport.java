/*
 * Stand-in for the TSC printer SDK's Bluetooth transport, which no registry serves, written from this
 * app's caller (BluetoothPrinter): connect(mac) opens a serial-port (RFCOMM) link through
 * android.bluetooth, write(text) sends TSPL text, flush() pushes it out, disconnect() closes the
 * link. currentStatus() is "-1" without a link; with one it asks the printer (ESC !?) and gives
 * "Ready" for status byte 0, else the reported condition (e.g. "Paper Empty").
 */
package n25c.net.printing.domain.printer.tsc;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class BluetoothTransport {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final byte[] STATUS_QUERY = {0x1B, '!', '?'};
    private static final int STATUS_TIMEOUT_MS = 1000;

    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;

    public BluetoothTransport() {
    }

    /** Opens the link to the printer with this MAC address; on failure the transport stays disconnected. */
    @SuppressLint("MissingPermission")
    public synchronized void connect(String macAddress) {
        disconnect();
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) return;
            adapter.cancelDiscovery();
            BluetoothSocket s = adapter.getRemoteDevice(macAddress).createRfcommSocketToServiceRecord(SERIAL_PORT);
            s.connect();
            socket = s;
            input = s.getInputStream();
            output = s.getOutputStream();
        } catch (IOException | RuntimeException e) {
            disconnect();
        }
    }

    public synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // Given up either way.
            }
        }
        socket = null;
        input = null;
        output = null;
    }

    /** Sends the text to the printer. */
    public synchronized void write(String data) throws IOException {
        if (output == null) throw new IOException("Printer is not connected");
        output.write(data.getBytes(StandardCharsets.UTF_8));
    }

    /** Pushes out what the link still holds. */
    public synchronized void flush() throws IOException {
        if (output == null) throw new IOException("Printer is not connected");
        output.flush();
    }

    /** "-1" when not connected, "Ready" when the printer reports no condition, else the condition. */
    public synchronized String currentStatus() {
        if (socket == null) return "-1";
        try {
            output.write(STATUS_QUERY);
            output.flush();
            long deadline = System.currentTimeMillis() + STATUS_TIMEOUT_MS;
            while (input.available() == 0) {
                if (System.currentTimeMillis() >= deadline) return "No Response";
                Thread.sleep(10);
            }
            int status = input.read();
            if (status < 0) {
                disconnect();
                return "-1";
            }
            return describe(status);
        } catch (IOException e) {
            disconnect();
            return "-1";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "No Response";
        }
    }

    /** The TSPL status byte in words. */
    private static String describe(int status) {
        if (status == 0) return "Ready";
        StringBuilder text = new StringBuilder();
        String[] conditions = {"Head Opened", "Paper Jam", "Paper Empty", "Ribbon Empty", "Pause", "Printing"};
        for (int bit = 0; bit < conditions.length; bit++) {
            if ((status & (1 << bit)) != 0) {
                if (text.length() > 0) text.append(", ");
                text.append(conditions[bit]);
            }
        }
        return text.length() > 0 ? text.toString() : "Other Error";
    }
}
