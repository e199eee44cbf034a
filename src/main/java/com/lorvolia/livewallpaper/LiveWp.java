/*
 * Live wallpaper service that runs a LibGdxAppPreview scene and logs screen-on and screen-off as
 * analytics events. onCreate registers the screen receiver and onDestroy unregisters it.
 * onCreateApplication, called by the libGDX service base, builds the scene from the
 * STATIC_WP_PREVIEW string in the AAA preferences, or from an empty string when that key is
 * absent.
 */
package com.lorvolia.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvolia.water.LibGdxAppPreview;

public class LiveWp extends AndroidLiveWallpaperService {

    FirebaseAnalytics firebaseAnalytics;

    /**
     * Firebase is fetched on demand because a broadcast may arrive before onCreateApplication sets
     * it. Any exception, including the one a null action causes in the switch, is caught and
     * printed, so logging cannot stop the service.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (firebaseAnalytics == null) {
                    firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                }
                String action = intent.getAction();
                switch (action) {
                    case Intent.ACTION_SCREEN_OFF:
                        firebaseAnalytics.logEvent("屏幕关闭", null);
                        break;
                    case Intent.ACTION_SCREEN_ON:
                        firebaseAnalytics.logEvent("屏幕开启", null);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        Log.d("xxx", "onCreateApplication");
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        SharedPreferences prefs = getSharedPreferences("AAA", MODE_PRIVATE);
        libGdxApp = new LibGdxAppPreview(getApplicationContext(), prefs.getString("STATIC_WP_PREVIEW", ""));
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        initialize(libGdxApp, cfg);
    }

    LibGdxAppPreview libGdxApp;
}
