/*
 * Android live wallpaper service that, when its application is created, starts a libGDX
 * StairsLiquid built with this service, using a default configuration.
 */
package com.google.fpl.wp;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.lorvolia.water.StairsLiquid;

public class LiquidService extends AndroidLiveWallpaperService {
    @Override
    public void onCreateApplication () {
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        initialize(new StairsLiquid(this), cfg);
    }
}
