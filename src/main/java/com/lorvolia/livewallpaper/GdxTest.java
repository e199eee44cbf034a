/*
 * Runs the libGDX GridPreview full screen. The window stays on and shows over the lock screen, and
 * the accelerometer is enabled. The game view is added straight onto the window's decor view
 * instead of through setContentView.
 */
package com.lorvolia.livewallpaper;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.lorvolia.water.GridPreview;

public class GdxTest extends AndroidApplication {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before any view is added, which Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // GdxTest extends AndroidApplication, not BaseActivity, so it uses its own copy of the
        // same flag calculation.
        getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Makes accelerometer readings available to GridPreview.
        config.useAccelerometer = true;

        // GridPreview gets the application context rather than this activity.
        View gameView = initializeForView(new GridPreview(getApplicationContext()), config);

        // The decor view is cast to FrameLayout so the game view can be placed over the whole
        // window.
        FrameLayout frameLayout = ((FrameLayout) getWindow().getDecorView());
        frameLayout.addView(gameView);
    }

    /**
     * Immersive sticky fullscreen on KitKat and later, and plain fullscreen with hidden navigation
     * on older versions.
     */
    public static int getSystemUiVisibility() {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            flags = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        return flags;
    }
}
