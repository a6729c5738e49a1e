/*
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics. The crash-reporting service
 * is reached by no machine here, so this stand-in keeps the report locally: the user id, custom
 * keys and the last log lines are held in memory, and log lines and recorded (non-fatal)
 * exceptions are written to the platform log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    /** Crashlytics keeps the last 64 kB of log; this keeps the last lines up to that count. */
    private static final int MAX_LOG_LINES = 1000;

    private static FirebaseCrashlytics instance;

    private String userId;
    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private final List<String> logLines = new ArrayList<>();
    private final List<Throwable> recordedExceptions = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    /** The instance of the default FirebaseApp, which must have been initialized. */
    public static synchronized FirebaseCrashlytics getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void log(String message) {
        if (logLines.size() == MAX_LOG_LINES) {
            logLines.remove(0);
        }
        logLines.add(message);
        Log.d(TAG, message);
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "A null value was passed to recordException. Ignoring.");
            return;
        }
        recordedExceptions.add(throwable);
        Log.w(TAG, "Non-fatal exception recorded (user " + userId + ", keys " + customKeys + ")", throwable);
    }
}
