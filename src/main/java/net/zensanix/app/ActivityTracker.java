package net.zensanix.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import net.zensanix.data.Logger2;
import net.zensanix.helpers.MainThreadBus;

/**
 * Registers each activity on the app's bus while it is resumed (the activities' @Subscribe
 * handlers for scans and changes), and notes each activity's start and end in the app log.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ActivityTracker";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger2.getInstance().logInfo(TAG, "Created " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MainThreadBus.register(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        MainThreadBus.unregister(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger2.getInstance().logInfo(TAG, "Destroyed " + activity.getClass().getSimpleName());
    }
}
