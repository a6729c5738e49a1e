/*
 * Keeps a single reader connection for the app and turns its events into bus posts. start creates
 * the reader once, registers this object as its listener and, while the reader is disconnected,
 * installs the session whose login opens the link. The status callback then adds a DataManSource
 * when the reader connects and removes it when it disconnects, which stop also does. start, stop,
 * getSources and the status callback synchronize on the instance, which guards reader and source.
 */
package net.zensanix.connection.events;

import com.solvilio.barcode.parse.BarcodeReader;
import com.solvilio.barcode.parse.BarcodeResult;
import com.solvilio.barcode.parse.ParsedResult;
import com.solvilio.dataman.sdk.ConnectionState;

import java.util.ArrayList;
import java.util.List;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.scan.ScanController;
import net.zensanix.scan.ScanResult;
import net.zensanix.scan.Source;
import net.zensanix.scan.SourceAdded;
import net.zensanix.scan.SourceRemoved;

/**
 * Scans from a DataMan reader linked through the MX Connect service. Each good read becomes a
 * ScanResult named after its symbology; the reader is a source while its link is up.
 * Must be started on a thread with a Looper (the main thread): the reader SDK posts its callbacks
 * there.
 */
public final class SolvilioScannerManager implements ScanController, BarcodeReader.ReaderListener {

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to get it.
     */
    private static final SolvilioScannerManager instance = new SolvilioScannerManager();

    private BarcodeReader reader;
    private Source source;

    /** Logs the reader in: opening the link with the reader's credentials. */
    private final BarcodeReader.ReaderSession session = new BarcodeReader.ReaderSession() {
        @Override
        public void login(String user, String password) {
            // Uses the reader field, which start sets before it installs this session.
            reader.connect(user, password);
        }
    };

    public static SolvilioScannerManager getInstance() {
        return instance;
    }

    private SolvilioScannerManager() {
    }

    @Override
    public synchronized void start() {
        if (reader == null) {
            reader = BarcodeReader.create(ZensaNixApp.getAppContext());
            reader.setListener(this);
        }
        // The session is set only while the reader is disconnected, so a repeated start does not
        // log in again over a live link.
        if (reader.getStatus() == ConnectionState.Disconnected) {
            reader.setSession(session);
        }
    }

    @Override
    public synchronized void stop() {
        if (reader != null) {
            reader.stop();
        }
        // The source is removed right away instead of waiting for a status callback.
        sourceGone();
    }

    @Override
    public void restart() {
        stop();
        start();
    }

    @Override
    public synchronized List<Source> getSources() {
        // A new list on each call, holding zero or one source.
        List<Source> list = new ArrayList<>();
        if (source != null) {
            list.add(source);
        }
        return list;
    }

    @Override
    public void onResult(BarcodeResult barcodeResult) {
        for (ParsedResult result : barcodeResult) {
            if (result.isValid() && result.getText() != null && !result.getText().trim().isEmpty()) {
                // A read with no symbology is labelled "DataMan input".
                MainThreadBus.post(new ScanResult(result.getText(), result.getSymbology() != null
                        ? result.getSymbology().getLabel() : "DataMan input"));
            }
        }
    }

    @Override
    public synchronized void onReaderStatusChanged(BarcodeReader changed) {
        if (reader == null) {
            return;
        }
        // Only the first Connected status creates and announces a source; repeats are ignored
        // until a disconnect clears it, and other statuses leave it unchanged.
        if (reader.getStatus() == ConnectionState.Connected) {
            if (source == null) {
                source = new DataManSource();
                MainThreadBus.post(new SourceAdded(source));
            }
        } else if (reader.getStatus() == ConnectionState.Disconnected) {
            sourceGone();
        }
    }

    private void sourceGone() {
        if (source != null) {
            MainThreadBus.post(new SourceRemoved(source));
            // Cleared after the removal is posted, so a later connect announces a fresh source.
            source = null;
        }
    }

    static final class DataManSource implements Source {
        @Override
        public String getName() {
            return "DataMan reader";
        }
    }
}
