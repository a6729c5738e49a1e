package net.zensanix.connection.scanner;

import android.content.Context;
import android.util.Log;

import com.belvomex.capture.AppCredentials;
import com.belvomex.capture.NamedHandle;
import com.belvomex.capture.client.CaptureClient;
import com.belvomex.capture.client.ClientState;
import com.belvomex.capture.client.PropertyEvent;
import com.belvomex.capture.client.Session;
import com.belvomex.capture.client.SessionEvent;
import com.belvomex.capture.client.StateCallback;
import com.belvomex.capture.client.Status;
import com.belvomex.capture.model.SymbologyData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.data.PrinterTracker;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.scan.ScanResult;
import net.zensanix.scan.ScanSource;
import net.zensanix.scan.Source;
import net.zensanix.scan.SourceAdded;
import net.zensanix.scan.SourceRemoved;

/**
 * Scanners reached through the Capture service (JSON-RPC on localhost): each device the service
 * reports is opened and listed as a scan source, and its decoded data is posted on the bus as a
 * ScanResult, like the other scanner back ends. The app's Capture credentials come from the
 * capture_* string resources.
 */
public final class BelvoMexScannerManager {
    private static final String TAG = BelvoMexScannerManager.class.getSimpleName();
    private static final BelvoMexScannerManager instance = new BelvoMexScannerManager();

    /** The devices now available through Capture. */
    public final List<Source> sources = Collections.synchronizedList(new ArrayList<Source>());
    /** The connection to the Capture service. */
    public final CaptureManager captureManager = new CaptureManager();

    private final Map<Session, CaptureSource> sourceBySession = new HashMap<>();

    public static BelvoMexScannerManager getInstance() {
        return instance;
    }

    private BelvoMexScannerManager() {
    }

    /** Connects to the Capture service, unless already connected. */
    public void start() {
        Context context = ZensaNixApp.getAppContext();
        AppCredentials credentials = new AppCredentials(
                "android:" + context.getPackageName(),
                context.getString(R.string.capture_developer_id),
                context.getString(R.string.capture_app_key));
        captureManager.connect(credentials, listener);
    }

    private final CaptureClient.Listener listener = new CaptureClient.Listener() {
        @Override
        public void onProperty(PropertyEvent notification) {
            SymbologyData data = notification.getProperty();
            if (data == null) {
                return;
            }
            String symbology = data.symbology.name;
            MainThreadBus.post(new ScanResult(data.dataAsText(), symbology));
            PrinterTracker.Holder.getInstance().trackPrinterEvent(
                    ZensaNixApp.component.appSettings().getTrackingId(), "BelvoMex", deviceName(notification), symbology);
        }

        @Override
        public void onSession(SessionEvent notification) {
            Session session = notification.getSession();
            switch (notification.getStatus().getCode()) {
                case Status.Opening:
                    // A device arrived: open it so its data comes to this app.
                    session.subscribe();
                    break;
                case Status.Initializing:
                case Status.Opened:
                    addSource(session);
                    break;
                case Status.Closed:
                    removeSource(session);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(NamedHandle notification) {
            Log.w(TAG, "Capture error: " + notification);
        }
    };

    private String deviceName(PropertyEvent event) {
        CaptureSource source;
        synchronized (sourceBySession) {
            source = sourceBySession.get(event.getSession());
        }
        return source != null ? source.name : "UNKNOWN MODEL";
    }

    private void addSource(Session session) {
        CaptureSource source;
        synchronized (sourceBySession) {
            if (sourceBySession.containsKey(session)) {
                return;
            }
            source = new CaptureSource(session.getName());
            sourceBySession.put(session, source);
        }
        sources.add(source);
        MainThreadBus.post(new SourceAdded(source));
    }

    private void removeSource(Session session) {
        CaptureSource source;
        synchronized (sourceBySession) {
            source = sourceBySession.remove(session);
        }
        if (source != null) {
            sources.remove(source);
            MainThreadBus.post(new SourceRemoved(source));
        }
    }

    /** A Capture device as a scan source. */
    static final class CaptureSource implements ScanSource {
        final String name;

        CaptureSource(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * Owns the Capture client: connect opens the client with the service, release closes it (the
     * device sessions close with it).
     */
    public static final class CaptureManager implements StateCallback {
        private CaptureClient client;
        private boolean connected;

        synchronized void connect(AppCredentials credentials, CaptureClient.Listener listener) {
            if (connected) {
                return;
            }
            if (client == null) {
                client = new CaptureClient(credentials);
            }
            client.setListener(listener);
            try {
                client.connect(this);
                connected = true;
            } catch (IllegalArgumentException e) {
                // Missing credentials: the client logged what is needed; Capture scanners stay off.
                Log.e(TAG, "Capture service not started: " + e.getMessage());
            }
        }

        /** Closes the connection to the service; safe to call when not connected. */
        public synchronized void release() {
            if (client != null && connected) {
                connected = false;
                client.disconnect();
            }
        }

        /** State 0 is disconnected (after release or a failure): a later start connects again. */
        @Override
        public synchronized void onStateChanged(ClientState state) {
            Log.d(TAG, "Capture client state " + state.getCode());
            if (state.getCode() == 0) {
                connected = false;
            }
        }
    }
}
