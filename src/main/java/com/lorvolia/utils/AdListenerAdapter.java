/*
 * Implements every AdListener callback as an empty method, so a subclass overrides only the events
 * it handles.
 */
package com.lorvolia.utils;

public class AdListenerAdapter implements AdListener{
    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdDismissedFullScreenContent() {
    }

    @Override
    public void onAdFailedToLoad() {
    }

    @Override
    public void onAdLoaded() {
    }
}
