/*
 * init() has an empty body, so every SocketScannerLog.init() call in SocketScanner does nothing.
 */
package net.zensanix.connection.scanner;

public final class SocketScannerLog {

    private static String TAG = "SocketScanner";

    public static void init() {
    }
}
