/*
 * Checks which video the live wallpaper engine plays and when. engine(true) is the chooser's
 * preview and engine(false) the set wallpaper; both read their video path from the "AAA"
 * preferences written through prefs.
 */
package com.lorvolia.livewallpaper;

import static org.junit.Assert.*;

import android.content.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.annotation.*;

/** The engine is bound as the system binds it and told its visibility as the system tells it. */
@GraphicsMode(GraphicsMode.Mode.LEGACY) // the engine gets a surface only here
public class VideoLiveWallpaperTest extends BackendTest {

    SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AAA", 0).edit();
    }

    @Test
    public void previewEnginePlaysPreviewAndOnlyResumesWhenShown() throws Exception {
        // commit, not apply, so the engine created next reads both keys; the preview engine takes
        // preview over liveOk.
        prefs().putString("preview", "/p.mp4").putString("liveOk", "/l.mp4").commit();
        VideoLiveWallpaper.VEngine e = engine(true);
        e.onVisibilityChanged(true);
        assertEquals("/p.mp4 true 0.0 2", state(e.player));
        // Being hidden only pauses, and the same video stays loaded.
        e.onVisibilityChanged(false);
        assertEquals("/p.mp4 false 0.0 2", state(e.player));
    }

    @Test
    public void wallpaperEngineReloadsLiveOkWhenShownPausesWhenHiddenAndSwapsVideos() throws Exception {
        prefs().putString("liveOk", "/l.mp4").commit();
        VideoLiveWallpaper.VEngine e = engine(false);
        assertEquals("/l.mp4", uri(e.player));
        // Changed after the engine loaded /l.mp4, so becoming visible must read liveOk again.
        prefs().putString("liveOk", "/m.mp4").commit();
        e.onVisibilityChanged(true);
        assertEquals("/m.mp4 true 0.0 2", state(e.player));
        e.onVisibilityChanged(false);
        assertEquals("/m.mp4 false 0.0 2", state(e.player));
        e.changeVideo("/c.mp4");
        assertEquals("/c.mp4 true 0.0 2", state(e.player));
        wallpaper.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(() -> wallpaper.firebaseAnalytics != null);
        assertNotNull(wallpaper.firebaseAnalytics); // the receiver took the analytics it logs to
    }
}
