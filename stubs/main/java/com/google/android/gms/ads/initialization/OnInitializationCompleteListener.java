// Stand-in for the Google Mobile Ads SDK (AdMob), written for this project: no ad service, no fill unless a test calls MobileAds.setTestFill(true).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
