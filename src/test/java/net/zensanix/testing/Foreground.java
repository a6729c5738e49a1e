package net.zensanix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.test.platform.app.InstrumentationRegistry;

import net.zensanix.app.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's foreground state (ProcessLifecycleOwner, which starts and stops scanning). Android
 * creates the manifest's process-lifecycle provider as the process starts; Robolectric leaves that
 * to the test. ProcessLifecycleOwner is one for the whole JVM while each test is a new process of
 * the app, so track() first puts it back in the state of a fresh process (app in the background),
 * and a test that tracks calls leave() at its end.
 */
public final class Foreground {
    /** Activities created since track(), the ones the process lifecycle counts. */
    private static final Set<Activity> counted = new LinkedHashSet<>();
    private static final Set<Activity> started = new LinkedHashSet<>();
    private static final Set<Activity> resumed = new LinkedHashSet<>();
    private static Application trackedApp;

    private Foreground() {
    }

    /** Installs the process-lifecycle provider: the next activity started brings the app to the foreground. */
    public static void track() {
        Application app = RuntimeEnvironment.getApplication();
        if (app == trackedApp) {
            return;
        }
        trackedApp = app;
        counted.clear();
        started.clear();
        resumed.clear();
        resetProcessLifecycle();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { counted.add(activity); }
            @Override public void onActivityStarted(Activity activity) { if (counted.contains(activity)) started.add(activity); }
            @Override public void onActivityResumed(Activity activity) { if (counted.contains(activity)) resumed.add(activity); }
            @Override public void onActivityPaused(Activity activity) { resumed.remove(activity); }
            @Override public void onActivityStopped(Activity activity) { started.remove(activity); }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { counted.remove(activity); }
        });
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    /** track(), then MainActivity from the launcher intent, as AppFlow.launch(). */
    public static MainActivity launch() {
        track();
        return AppFlow.launch();
    }

    /**
     * The user leaves the app: each activity still resumed is paused, each one still started is
     * stopped; after the lifecycle's delay the app is in the background.
     */
    public static void leave() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        List<Activity> order = new ArrayList<>(resumed);
        for (int i = order.size() - 1; i >= 0; i--) {
            instrumentation.callActivityOnPause(order.get(i));
        }
        order = new ArrayList<>(started);
        for (int i = order.size() - 1; i >= 0; i--) {
            instrumentation.callActivityOnStop(order.get(i));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** No activity counted, pause and stop sent: as ProcessLifecycleOwner is when a process starts. */
    private static void resetProcessLifecycle() {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        try {
            for (String counter : new String[] {"mStartedCounter", "mResumedCounter"}) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField(counter);
                field.setAccessible(true);
                field.setInt(owner, 0);
            }
            for (String sent : new String[] {"mPauseSent", "mStopSent"}) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField(sent);
                field.setAccessible(true);
                field.setBoolean(owner, true);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        LifecycleRegistry registry = (LifecycleRegistry) owner.getLifecycle();
        if (registry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            registry.setCurrentState(Lifecycle.State.CREATED);
        }
    }
}
