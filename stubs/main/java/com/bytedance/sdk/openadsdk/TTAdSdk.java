// Stand-in for the Pangle SDK, written for this project: no ad service, no fill unless a test calls PAGSdk.setTestFill(true).
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
