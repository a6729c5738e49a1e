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
import com.squareup.a.h;

import io.reactivex.c.e;

import java.security.Security;

import net.zensanix.catalog.ItemIdentifier;
import net.zensanix.data.CrashlyticsLogger;
import net.zensanix.data.DisabledPrinterTracker;
import net.zensanix.data.Logger2;
import net.zensanix.data.PrinterTracker;
import net.zensanix.di.component.AppComponent;
import net.zensanix.di.component.ViewModelGenerator;
import net.zensanix.events.EventBus;
import net.zensanix.events.LoginEvent;
import net.zensanix.events.ServerChanged;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.repo.AppSettings;
import net.zensanix.scan.ScanManager;
import net.zensanix.scan.ScanResult;
import net.zensanix.scan.SourceAdded;
import net.zensanix.scan.SourceRemoved;

import org.conscrypt.Conscrypt;

/**
 * Application class for the process. It also observes the process lifecycle so that scanning
 * follows the app's foreground state.
 */
public class ZensaNixApp extends androidx.j.b_2 implements LifecycleObserver {

    private static ZensaNixApp instance;
    /**
     * This is valid only after onCreate has assigned instance. Called earlier, it throws a
     * NullPointerException.
     */
    public static Context getAppContext() {
        return instance.getBaseContext();
    }

    public static ViewModelGenerator dataStore = new ScreenFactory();

    private final io.reactivex.b.a_2 disposables = new io.reactivex.b.a_2();

    /**
     * This is registered on ProcessLifecycleOwner in onCreate, so ON_START and ON_STOP fire when
     * the whole app enters or leaves the foreground, not for each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        ScanManager.instance.start();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        ScanManager.instance.stop();
    }

    public static AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        // Firebase must be initialized before FirebaseCrashlytics.getInstance is called below.
        FirebaseApp.initializeApp(getApplicationContext());

        // instance is set before AppServices is built, so getAppContext works from this point on.
        instance = this;
        appComponent = new AppServices(instance.getBaseContext());

        // Older Android versions get Conscrypt as the preferred security provider
        if (Build.VERSION.SDK_INT <= 19) {
            // Position 1 puts Conscrypt first, so provider lookups on SDK 19 and lower use it
            // before the platform providers.
            Security.insertProviderAt(Conscrypt.newProvider(), 1);
        }

        // Setup Crashlytics for error reporting
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        // Crashlytics, keep track of the user logging in and out
        AppSettings settings = appComponent.getApiService();
        // The stored username and server are applied at startup. The subscription below keeps them
        // current as login and server events arrive.
        crashlytics.b(settings.getUsername());
        crashlytics.setCustomKey("SERVER", settings.getServer());

        // The subscription is held in disposables. Events other than LoginEvent and ServerChanged
        // are ignored.
        disposables.a(EventBus.INSTANCE.observe()
                .a(new e() {
                    @Override
                    public void a(Object event) throws Exception {
                        if (event instanceof LoginEvent) {
                            crashlytics.b((((LoginEvent) event).username));
                        } else if (event instanceof ServerChanged) {
                            crashlytics.setCustomKey("SERVER", ((ServerChanged) event).server);
                        }
                    }
                })
        );

        // Setup services

        Logger2.holder.setInstance(new CrashlyticsLogger());
        PrinterTracker.holder.setInstance(new DisabledPrinterTracker());

        // Track app foreground/background
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        registerActivityLifecycleCallbacks(new ActivityTracker());

        // Scanner Events
        // This sends a toast
        MainThreadBus.postAll(new Object() {
            @h
            public void OnScannerConnectedEvent(SourceAdded event) {
                String message = getString(R.string.toast_scannerConnected, event.source.getName());
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
            }

            @h
            public void OnScannerDisconnectedEvent(SourceRemoved event) {
                String message = getString(R.string.toast_scannerDisconnected, event.source.getName());
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
            }
        });

        // This Broadcasts based off Scancode events from the scanner.
        MainThreadBus.postAll(new Object() {
            @h
            public void onScanEvent(ScanResult event) {
                // Sends a "Barcode" event to listeners.
                CompatScanBus.publish(new ItemIdentifier.Barcode(event.label, event.symbology));
            }

            @h
            public void onScannerConnected(SourceAdded event) {
                CompatScanBus.publish(new ItemIdentifier.ItemName(event.source.getName()));
            }

            @h
            public void onScannerDisconnected(SourceRemoved event) {
                CompatScanBus.publish(new ItemIdentifier.ItemSku(event.source.getName()));
             }
        });
    }
}
