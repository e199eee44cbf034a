/*
 * Callbacks that report an ad's load, load failure, click and full-screen dismissal to a caller.
 */
package com.lorvolia.utils;

public interface AdListener {

    void onAdClicked();

    void onAdDismissedFullScreenContent();

    void onAdFailedToLoad();

    void onAdLoaded();
}
