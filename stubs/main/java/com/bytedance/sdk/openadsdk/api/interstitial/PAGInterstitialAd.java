// Stand-in for the Pangle SDK, written for this project: no ad service, no fill unless a test calls PAGSdk.setTestFill(true).
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

public class PAGInterstitialAd {
    private static PAGInterstitialAdInteractionListener shownListener;
    private PAGInterstitialAdInteractionListener listener;

    private PAGInterstitialAd() {
    }

    public static void loadAd(String placementId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        boolean fill = PAGSdk.hasTestFill();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                listener.onAdLoaded(new PAGInterstitialAd());
            } else {
                listener.onError(20001, "No fill");
            }
        });
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    /** No activity: records the listener (see getShownListener) and calls onAdShowed. */
    public void show(Activity activity) {
        shownListener = listener;
        if (listener != null) {
            listener.onAdShowed();
        }
    }

    /** Test hook: the listener of the last shown ad, so a test can click or dismiss it. */
    public static PAGInterstitialAdInteractionListener getShownListener() {
        return shownListener;
    }
}
