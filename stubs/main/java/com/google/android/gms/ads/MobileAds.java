// Stand-in for the Google Mobile Ads SDK (AdMob), written for this project: no ad service, no fill unless a test calls MobileAds.setTestFill(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static boolean testFill;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /** Test switch: true makes every later AdMob load succeed with a test ad; false (default) gives "No fill". */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public static boolean hasTestFill() {
        return testFill;
    }
}
