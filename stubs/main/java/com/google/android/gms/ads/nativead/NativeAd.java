// Stand-in for the Google Mobile Ads SDK (AdMob), written for this project: no ad service, no fill unless a test calls MobileAds.setTestFill(true).
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

public class NativeAd {
    final AdListener adListener;

    /** A test ad; clicks on its NativeAdView go to the loader's listener. */
    public NativeAd(AdListener loaderListener) {
        adListener = loaderListener;
    }

    public Image getIcon() {
        return null;
    }

    public String getBody() {
        return "Test ad body";
    }

    public String getAdvertiser() {
        return "Test advertiser";
    }

    public String getHeadline() {
        return "Test ad";
    }

    public String getCallToAction() {
        return "Install";
    }

    public abstract static class Image {
        public abstract Uri getUri();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
