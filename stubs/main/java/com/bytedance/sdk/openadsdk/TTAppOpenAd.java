// Stand-in for the Pangle SDK, written for this project: no ad service, no fill unless a test calls PAGSdk.setTestFill(true).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTAppOpenAd {
    private static Activity shownIn;
    private AppOpenAdInteractionListener listener;

    TTAppOpenAd() {
    }

    public void setOpenAdInteractionListener(AppOpenAdInteractionListener listener) {
        this.listener = listener;
    }

    /** No ad screen: records the activity (see getShownActivity) and calls onAdShow. */
    public void showAppOpenAd(Activity activity) {
        shownIn = activity;
        if (listener != null) {
            listener.onAdShow();
        }
    }

    /** Test hook: the activity the last app-open ad was shown in. */
    public static Activity getShownActivity() {
        return shownIn;
    }

    public interface AppOpenAdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdSkip();

        void onAdCountdownToZero();
    }
}
