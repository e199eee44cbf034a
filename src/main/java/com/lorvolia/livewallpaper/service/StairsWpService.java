/*
 * Live wallpaper service: when the application is created, it calls the superclass first, then
 * runs StairsLiquid, given this service, under a default AndroidApplicationConfiguration.
 */
package com.lorvolia.livewallpaper.service;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.lorvolia.water.StairsLiquid;

public class StairsWpService extends AndroidLiveWallpaperService {

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        initialize(new StairsLiquid(this), config);


    }
}
