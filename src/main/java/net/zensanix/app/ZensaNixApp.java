/*
 * The Application subclass that starts process-wide services on launch. onCreate initializes
 * Firebase, builds one AppServices component and copies its services into static fields, so every
 * static here is null until onCreate has run. It also keeps Crashlytics' user and server keys in
 * step with login and server events, ties the ScanManager to the app's foreground state through
 * the process lifecycle, and registers bus subscribers that show scanner connect and disconnect
 * toasts and forward scanner events to CompatScanBus.
 */
package net.zensanix.app;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Subscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.security.Security;

import net.zensanix.catalog.ItemIdentifier;
import net.zensanix.data.CrashlyticsLogger;
import net.zensanix.data.DisabledPrinterTracker;
import net.zensanix.data.Logger2;
import net.zensanix.data.PrinterTracker;
import net.zensanix.data.sound.EntryTracker;
import n25c.net.android.RequestFactory;
import net.zensanix.assortment.AssortmentManager;
import net.zensanix.di.component.AppComponent;
import net.zensanix.di.component.ViewModelGenerator;
import net.zensanix.events.EventBus;
import net.zensanix.events.LoginEvent;
import net.zensanix.events.ServerChanged;
import net.zensanix.helpers.DeviceInfoProvider;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.ifaces.SettingsManager;
import net.zensanix.printing.manager.PrinterManager;
import net.zensanix.repo.AppSettings;
import net.zensanix.repository.CustomerRepository;
import net.zensanix.repository.DataStore;
import net.zensanix.scan.ScanManager;
import net.zensanix.scan.ScanResult;
import net.zensanix.scan.SourceAdded;
import net.zensanix.scan.SourceRemoved;

import org.conscrypt.Conscrypt;

public class ZensaNixApp extends androidx.multidex.MultiDexApplication implements LifecycleObserver {

    public static ZensaNixApp instance;
    public static Context getAppContext() {
        // instance is set in onCreate, so a call made before that throws a NullPointerException.
        return instance.getBaseContext();
    }

    public static Context getAppBaseContext() {
        return getAppContext();
    }

    public static ViewModelGenerator viewModelGenerator = new ScreenFactory();

    private final CompositeDisposable disposables = new CompositeDisposable();

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // ProcessLifecycleOwner sends ON_START when the app's first activity starts, so scanning
        // runs only while the app is visible.
        ScanManager.instance.start();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        ScanManager.instance.stop();
    }

    public static AppComponent appComponent, component, Companion;

    /*
     * The parts of appComponent under the names callers reach them by; set once in onCreate.
     */
    public static Context appContext;
    public static SettingsManager settings, settingsManager;
    public static CustomerRepository customerRepository;
    public static PrinterManager printerManager;
    public static AssortmentManager assortmentManager;
    public static DataStore orderRepository;
    public static EntryTracker repository;
    public static DeviceInfoProvider deviceInfo;
    public static RequestFactory requestFactory;

    public static SettingsManager appSettings() {
        return settings;
    }

    public static DataStore dataStore() {
        return orderRepository;
    }

    public static DataStore packagesApi() {
        return orderRepository;
    }

    public static AssortmentManager inventoryApi() {
        return assortmentManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(getApplicationContext());

        instance = this;
        // All three names point to the same AppServices object, as do settings and settingsManager
        // below.
        appComponent = component = Companion = new AppServices(instance.getBaseContext());
        appContext = getBaseContext();
        settings = settingsManager = appComponent.getApiService();
        customerRepository = appComponent.getTimeProvider();
        printerManager = appComponent.getLocalStorage();
        assortmentManager = appComponent.getAssortmentManager();
        orderRepository = appComponent.getLabelRepository();
        repository = appComponent.getSyncManager();
        deviceInfo = appComponent.getDeviceInfo();
        // The lambda asks appComponent for its request factory on every call instead of keeping
        // one.
        requestFactory = url -> appComponent.getRequestFactory().createRequest(url);

        // Older Android versions get Conscrypt as the preferred security provider
        if (Build.VERSION.SDK_INT <= 19) {
            // Position 1 puts Conscrypt ahead of every provider already installed, so it is
            // preferred for TLS and crypto lookups.
            Security.insertProviderAt(Conscrypt.newProvider(), 1);
        }

        // Setup Crashlytics for error reporting
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        // Crashlytics, keep track of the user logging in and out
        AppSettings settings = appComponent.getApiService();
        // Seeds Crashlytics with the stored username and server at launch; the subscription below
        // updates both when they later change.
        crashlytics.setUserId(settings.getUsername());
        crashlytics.setCustomKey("SERVER", settings.getServer());

        // Kept in disposables so the subscription to the event bus stays tied to this application
        // object.
        disposables.add(EventBus.INSTANCE.observe()
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object event) throws Exception {
                        if (event instanceof LoginEvent) {
                            crashlytics.setUserId((((LoginEvent) event).username));
                        } else if (event instanceof ServerChanged) {
                            crashlytics.setCustomKey("SERVER", ((ServerChanged) event).server);
                        }
                    }
                })
        );

        // Setup services

        Logger2.holder.setInstance(new CrashlyticsLogger());
        PrinterTracker.Holder.setInstance(new DisabledPrinterTracker());

        // Track app foreground/background
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        registerActivityLifecycleCallbacks(new ActivityTracker());

        // Scanner Events
        // This sends a toast
        MainThreadBus.register(new Object() {
            @Subscribe
            public void OnScannerConnectedEvent(SourceAdded event) {
                String message = getString(R.string.toast_scannerConnected, event.source.getName());
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
            }

            @Subscribe
            public void OnScannerDisconnectedEvent(SourceRemoved event) {
                String message = getString(R.string.toast_scannerDisconnected, event.source.getName());
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
            }
        });

        // This Broadcasts based off Scancode events from the scanner.
        MainThreadBus.register(new Object() {
            @Subscribe
            public void onScanEvent(ScanResult event) {
                // Sends a "Barcode" event to listeners.
                CompatScanBus.publish(new ItemIdentifier.Barcode(event.label, event.symbology));
            }

            @Subscribe
            public void onScannerConnected(SourceAdded event) {
                // A connect is published as an ItemName and a disconnect as an ItemSku, each
                // carrying the scanner source's name.
                CompatScanBus.publish(new ItemIdentifier.ItemName(event.source.getName()));
            }

            @Subscribe
            public void onScannerDisconnected(SourceRemoved event) {
                CompatScanBus.publish(new ItemIdentifier.ItemSku(event.source.getName()));
             }
        });
    }
}
