package net.zensanix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.test.platform.app.InstrumentationRegistry;

import net.zensanix.app.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's foreground state (ProcessLifecycleOwner, which starts and stops scanning). Android
 * creates the manifest's process-lifecycle provider as the process starts; Robolectric leaves that
 * to the test. The process lifecycle is one for the whole JVM, so a test that calls track() must
 * call leave() at its end: the next test then starts in the background.
 */
public final class Foreground {
    private static final List<Activity> started = new ArrayList<>();

    private Foreground() {
    }

    /** Installs the process-lifecycle provider: the next activity started brings the app to the foreground. */
    public static void track() {
        started.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity activity) { started.add(activity); }
            @Override public void onActivityStopped(Activity activity) { started.remove(activity); }
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    /** track(), then MainActivity from the launcher intent, as AppFlow.launch(). */
    public static MainActivity launch() {
        track();
        return AppFlow.launch();
    }

    /** The user leaves the app: each activity still started is paused and stopped; after the lifecycle's delay the app is in the background. */
    public static void leave() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i);
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
        }
        started.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
