// Stand-in for Firebase Crashlytics, written for this project: log lines stay in memory and go to Logcat.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final List<String> lines = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String message) {
        lines.add(message);
        Log.d("FirebaseCrashlytics", message);
    }

    /** Test hook: the lines logged so far. */
    public synchronized List<String> getLoggedLines() {
        return new ArrayList<>(lines);
    }
}
