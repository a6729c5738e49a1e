/*
 * Builds the app's scanner setup from settings. start picks at most one configurable scanner from
 * the scanner type setting, then starts five vendor managers that run whatever the setting is. A
 * started flag makes repeated start calls do nothing until stop clears it. restart is stop
 * followed by start. getSources merges the sources of several managers into one new list.
 */
package net.zensanix.scan;

import java.util.ArrayList;
import java.util.List;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.repo.AppSettings;
import net.zensanix.connection.bluetooth.BluetoothConnectionManager;
import net.zensanix.scan.eltalia.EltaLiaScanner;
import net.zensanix.connection.events.SolvilioScannerManager;
import net.zensanix.datawedge.ScanRegistrar;
import net.zensanix.connection.scanner.BelvoMexScannerManager;
import net.zensanix.connection.scanner.SocketScanner2;
import net.zensanix.scanning.unitech.UnitechScannerManager;

/**
 * Manages the barcode scanner.
 *
 */
public final class ScanManager {
    /**
     * Created when the class loads, and the constructor reads ZensaNixApp.component, so that
     * component must exist before this class is first touched.
     */
    public static final ScanManager instance = new ScanManager();

    private final AppSettings settings;
    private boolean started;
    /**
     * Null until start matches one of the two cases below, and reset to null by stop.
     */
    private ScanController scanner;

    public ScanManager() {
        settings = ZensaNixApp.component.appSettings();
        started = false;
    }

    /**
     * Start this manager.
     */
    public final void start() {
        // Without this guard a second start would start every manager again; only stop sets the
        // flag back to false.
        if (!started) {
            // For example, SOCKET_MOBILE selects SocketScanner2. Any other type leaves scanner
            // null, but the managers below still start.
            switch (settings.getScannerType()) {
                case SOCKET_MOBILE:
                    scanner = SocketScanner2.getInstance();
                    scanner.start();
                    break;
                case SERIAL_PORT_PROFILE:
                    scanner = BluetoothConnectionManager.getInstance();
                    scanner.start();
                    break;
                default:
                    break;
            }

            // Always keep capture API connected
            BelvoMexScannerManager.getInstance().start();
            ScanRegistrar.getInstance().start();
            EltaLiaScanner.getInstance().start();
            SolvilioScannerManager.getInstance().start();
            UnitechScannerManager.getInstance().start();

            started = true;
        }
    }

    /**
     * Stop this manager.
     */
    public final void stop() {
        // Blind release of scanner connections
        BelvoMexScannerManager.getInstance().captureManager.release();
        ScanRegistrar.getInstance().stop();
        EltaLiaScanner.getInstance().stop();
        SolvilioScannerManager.getInstance().stop();
        UnitechScannerManager.getInstance().stop();

        // The vendor managers above are stopped even if start never ran. The configurable scanner
        // is stopped only when start has run and a scanner was chosen.
        if (started && scanner != null) {
            scanner.stop();
            scanner = null;
        }
        started = false;
    }

    /**
     * Restart this manager.
     */
    public final void restart() {
        stop();
        start();
    }

    /**
     * Restart the EltaLia scanner and the active scanner if one is set.
     */
    public final void pause() {
        // Does nothing when no configurable scanner is set. Otherwise EltaLia and the configurable
        // scanner are each restarted.
        if (scanner != null) {
            BelvoMexScannerManager.getInstance();
            ScanRegistrar.getInstance();
            EltaLiaScanner.getInstance().restart();
            SolvilioScannerManager.getInstance();
            UnitechScannerManager.getInstance();

            scanner.restart();
        }
    }

    /**
     * Get currently connected scanner sources.
     *
     * @return Currently connected scanner sources.
     */
    public final List<Source> getSources() {
        // A new list on each call, filled with Belvo, EltaLia and Solvilio sources, then the
        // configurable scanner's sources. ScanRegistrar and Unitech add none.
        List<Source> list = new ArrayList<>();

        list.addAll(BelvoMexScannerManager.getInstance().sources);
        list.addAll(EltaLiaScanner.getInstance().getSources());
        list.addAll(SolvilioScannerManager.getInstance().getSources());
        if (scanner != null) {
            list.addAll(scanner.getSources());
        }

        return list;
    }
}
