// Stand-in for the Pangle SDK, written for this project: no ad service, no fill unless a test calls PAGSdk.setTestFill(true).
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
    void loadAppOpenAd(AdSlot adSlot, AppOpenAdListener listener, int timeout);

    interface AppOpenAdListener {
        void onError(int code, String message);

        void onAppOpenAdLoaded(TTAppOpenAd ad);
    }
}
