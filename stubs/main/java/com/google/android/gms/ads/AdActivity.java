// Stand-in for the Google Mobile Ads SDK (AdMob), written for this project: no ad service, no fill unless a test calls MobileAds.setTestFill(true).
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

/** Shows an interstitial: a tap on its content calls onAdClicked, finishing it onAdDismissedFullScreenContent. */
public class AdActivity extends Activity {
    private static FullScreenContentCallback shownCallback;

    public static void show(Activity from, FullScreenContentCallback callback) {
        shownCallback = callback;
        from.startActivity(new Intent(from, AdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setOnClickListener(v -> {
            if (shownCallback != null) {
                shownCallback.onAdClicked();
            }
        });
        setContentView(content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isChangingConfigurations() && shownCallback != null) {
            FullScreenContentCallback callback = shownCallback;
            shownCallback = null;
            callback.onAdDismissedFullScreenContent();
        }
    }
}
