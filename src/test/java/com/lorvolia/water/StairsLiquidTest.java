/*
 * Checks the StairsLiquid scene in three hosts: LiquidService, StairsWpService, and
 * LiquidZoneFragment inside MainActivity. wallpaper drives an engine through its lifecycle, and
 * fragment starts MainActivity against a StubBackend and selects a "Liquid" tab. Both keep the
 * AndroidGraphics from surface in g for frames. pours is the shared check that sixty frames emit
 * sixty particles and that the first lands on the shelf at y = 7. Other tests cover a wall removed
 * and rebuilt on touch up, the sink near (5, 0), sensor release on pause, and gravity that follows
 * display rotation.
 */
package com.lorvolia.water;

import static com.lorvolia.host.GdxHost.accelerometer;
import static com.lorvolia.host.GdxHost.frames;
import static com.lorvolia.host.GdxHost.lastGl;
import static com.lorvolia.host.GdxHost.surface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.google.android.material.tabs.TabLayout;
import com.google.fpl.liquidfun.ParticleDef;
import com.google.fpl.liquidfun.ParticleSystem;
import com.google.fpl.wp.LiquidService;
import com.lorvolia.host.PhoneStart;
import com.lorvolia.host.StubBackend;
import com.lorvolia.livewallpaper.MainActivity;
import com.lorvolia.livewallpaper.MainActivityTest;
import com.lorvolia.livewallpaper.R;
import com.lorvolia.livewallpaper.fragment.LiquidZoneFragment;
import com.lorvolia.livewallpaper.service.StairsWpService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import rxhttp.RxHttp;

@RunWith(RobolectricTestRunner.class)
public class StairsLiquidTest {
    /**
     * Set by wallpaper or fragment and passed to frames.
     */
    AndroidGraphics g;
    /**
     * Only fragment creates it, so tearDown stops it only in that case.
     */
    StubBackend backend;

    StairsLiquid wallpaper(Class<? extends AndroidLiveWallpaperService> type) {
        // Only create is run here; the engine is driven by hand below.
        AndroidLiveWallpaperService s = Robolectric.buildService(type).create().get();
        WallpaperService.Engine e = s.onCreateEngine();
        SurfaceHolder h = e.getSurfaceHolder();
        e.onCreate(h);
        e.onSurfaceCreated(h);
        e.onSurfaceChanged(h, PixelFormat.RGBA_8888, 480, 800);
        // The engine callbacks follow the system's order: create, surface created, a 480 x 800
        // surface, then visible.
        e.onVisibilityChanged(true);
        g = surface(s.getLiveWallpaper().getGraphics(), 480, 800);
        return (StairsLiquid) s.getLiveWallpaper().getApplicationListener();
    }

    @After
    public void tearDown() {
        // Null for tests that never call fragment.
        if (backend != null) {
            backend.stop();
            RxHttp.setBaseUrl(null);
        }
    }

    StairsLiquid fragment() throws Exception {
        backend = new StubBackend(0, StubBackend.DATA);
        RxHttp.setBaseUrl(backend.baseUrl());
        MainActivityTest.installFromStore();
        MainActivity main = MainActivityTest.start();
        // MainActivity adds no such tab itself
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Added with select set to true; the wait below expects MainActivity to respond by putting
        // a LiquidZoneFragment in fragContainer.
        tabs.addTab(tabs.newTab().setText("Liquid").setTag("Liquid"), true);
        PhoneStart.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragContainer) instanceof LiquidZoneFragment);
        LiquidZoneFragment f = (LiquidZoneFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragContainer);
        // The fragment hosts libGDX itself, so its graphics are wired the same way as a
        // wallpaper's.
        g = surface(f.getGraphics(), 480, 800);
        return (StairsLiquid) f.getApplicationListener();
    }

    void pours(StairsLiquid l) {
        frames(g, 60);
        ParticleSystem p = l.particleSystem;
        // one a frame at the top right; the first rests on the JSON's shelf at y = 7
        assertEquals(60, p.getParticleCount());
        // The 60th particle, just emitted, is still at the spawn height of 7.75, within 0.01.
        assertEquals(7.75f, p.getPositionY(59), 0.01f);
        // The first particle has settled at x 4.75 and y 7.03, 0.03 above the shelf.
        assertEquals(4.75f, p.getPositionX(0), 1e-3f);
        assertEquals(7.03f, p.getPositionY(0), 1e-3f);
    }

    @Test
    public void eachStartPoursOntoTheStairs() throws Exception {
        // All three hosts run in turn in one test, and each call replaces g with its own surface.
        pours(wallpaper(LiquidService.class));
        pours(wallpaper(StairsWpService.class));
        pours(fragment());
    }

    @Test
    public void touchUpRebuildsTheWalls() {
        StairsLiquid l = wallpaper(StairsWpService.class);
        frames(g, 60);
        // Takes the y = 7 shelf out of stairs; touchUp then rebuilds the walls from that list, so
        // the first particle falls to the next shelf.
        assertEquals(7f, l.stairs.remove(7).center.y, 0f);
        Gdx.input.getInputProcessor().touchUp(10, 10, 0, 0);
        frames(g, 60);
        // on to the shelf at y = 5
        assertEquals(5.03f, l.particleSystem.getPositionY(0), 1e-3f);
    }

    @Test
    public void sinkRemovesParticles() {
        StairsLiquid l = wallpaper(LiquidService.class);
        ParticleSystem p = l.particleSystem;
        ParticleDef d = new ParticleDef();
        // Two particles at (4.8, 0.2) lie about 0.28 from (5, 0), inside the sink; the one at
        // (4.3, 0.2) lies about 0.73 away, outside it.
        d.setPosition(4.8f, 0.2f);
        p.createParticle(d);
        p.createParticle(d);
        d.setPosition(4.3f, 0.2f);
        p.createParticle(d);
        // Three were created, two sink and this frame spawns one, leaving 2, with the outside one
        // now at index 0.
        frames(g, 1);
        // the sink: within 0.5 of (5, 0)
        assertEquals(2, p.getParticleCount());
        assertEquals(4.3f, p.getPositionX(0), 1e-3f);
        // the sunk are drawn no more
        frames(g, 1);
        assertEquals(12, lastGl.get("glDrawElements")[1]);
        // no sensor while paused
        SensorManager m = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        l.pause();
        assertFalse(shadowOf(m).hasListener(l));
        l.resume();
        assertTrue(shadowOf(m).hasListener(l));
    }

    @Test
    public void gravityFollowsRotation() {
        // (0, -9.8): gravity (0, 98) at ROTATION_0, (-98, 0) at ROTATION_90
        for (int rotation = 0; rotation < 2; rotation++) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
            ParticleSystem p = wallpaper(LiquidService.class).particleSystem;
            // Sixty frames first, so particle 0 rests on its shelf before gravity changes.
            frames(g, 60);
            accelerometer(0, -9.8f, 0);
            frames(g, 10);
            // rises off its shelf, or slides left on it
            assertEquals(rotation == 0, p.getPositionY(0) > 8f);
            assertEquals(rotation == 1, p.getPositionX(0) < 4f);
        }
    }
}
