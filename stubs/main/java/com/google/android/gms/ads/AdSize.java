// Stand-in for the Google Mobile Ads SDK (AdMob), written for this project: no ad service, no fill unless a test calls MobileAds.setTestFill(true).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
