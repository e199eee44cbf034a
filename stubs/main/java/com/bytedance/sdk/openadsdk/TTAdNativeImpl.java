// Stand-in for the Pangle SDK, written for this project: no ad service, no fill unless a test calls PAGSdk.setTestFill(true).
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

class TTAdNativeImpl implements TTAdNative {
    /** Answers on the main looper; the timeout is not waited on. */
    @Override
    public void loadAppOpenAd(AdSlot adSlot, AppOpenAdListener listener, int timeout) {
        boolean fill = PAGSdk.hasTestFill();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                listener.onAppOpenAdLoaded(new TTAppOpenAd());
            } else {
                listener.onError(20001, "No fill");
            }
        });
    }
}
