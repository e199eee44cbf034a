/*
 * Starts three libGDX scenes from their activities under Robolectric and checks what they draw and
 * how they react to touch, tilt, resize and preference changes. It also checks what pause and
 * dispose release. Every test goes through start, which launches the activity with a 64 x 16
 * picture path as "videoUri" and keeps the AndroidGraphics that surface returns in g. frames, drag
 * and lastGl then drive and inspect that surface. listens asks the shadow SensorManager whether a
 * scene is still registered, which is how sensor release is checked.
 */
package com.lorvolia.water;

import static com.lorvolia.host.GdxHost.accelerometer;
import static com.lorvolia.host.GdxHost.frames;
import static com.lorvolia.host.GdxHost.lastGl;
import static com.lorvolia.host.GdxHost.surface;
import static com.lorvolia.host.GdxHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.math.Vector3;
import com.google.fpl.liquidfun.ParticleSystem;
import com.lorvolia.livewallpaper.GdxTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** GridPreview, LibGdxApp and LibGdxAppPreviewTest, each from its activity. */
@RunWith(RobolectricTestRunner.class)
public class GdxScenesTest {
    /**
     * Set by start and used by drag and frames, so start must run before either of them.
     */
    AndroidGraphics g;

    /** With a 64 x 16 picture as "videoUri". */
    ApplicationListener start(Class<? extends Activity> type) {
        // The path is relative, so it resolves against the working directory and the tests must
        // run from the module root.
        Intent intent = new Intent().putExtra("videoUri", new File("src/main/assets/particle/w1.png").getAbsolutePath());
        AndroidApplication a = (AndroidApplication) Robolectric.buildActivity(type, intent).setup().get();
        // The draw and camera assertions below are based on this 480 x 800 surface.
        g = surface(a.getGraphics(), 480, 800);
        return a.getApplicationListener();
    }

    /**
     * True while l is still registered with the application's SensorManager.
     */
    boolean listens(SensorEventListener l) {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).hasListener(l);
    }

    /**
     * A press at (200, 300) and a move 20 pixels to the right, followed by one frame so the scene
     * handles the input.
     */
    void drag() {
        touch(g.getView(), MotionEvent.ACTION_DOWN, 200, 300);
        touch(g.getView(), MotionEvent.ACTION_MOVE, 220, 300);
        frames(g, 1);
    }

    @Test
    public void gdxTestDrawsTheHutAndADragTurnsTheCamera() {
        GridPreview p = (GridPreview) start(GdxTest.class);
        // The scene must render one frame before lastGl holds its draw call.
        frames(g, 1);
        // the g3dj's box: 24 vertices, drawn as 36 indices
        assertEquals(24, p.instanceList.get(0).model.meshes.get(0).getNumVertices());
        // Index 1 of the recorded glDrawElements arguments is the index count.
        assertEquals(36, lastGl.get("glDrawElements")[1]);
        // depths spread (a zero near plane puts all at 1)
        assertNotEquals(1, p.camera.project(new Vector3()).z, 1e-3f);
        drag();
        // from (10, 10, 10)
        assertNotEquals(new Vector3(10, 10, 10), ((CameraInputController) Gdx.input.getInputProcessor()).camera.position);
    }

    @Test
    public void gdxTestFollowsResizeAndDisposeFrees() {
        GridPreview p = (GridPreview) start(GdxTest.class);
        // resize is called directly, without a frame, to show the camera takes the new width at
        // once.
        p.resize(800, 480);
        assertEquals(800, p.camera.viewportWidth, 0);
        p.dispose();
        // the hut unloaded and freed
        assertEquals(0, p.assetManager.getLoadedAssets());
        // The scene counts as released only if it has also stopped listening to sensors.
        assertFalse(listens(p));
    }

    @Test
    public void libGdxAppDrawsWithThePictureAndAddsOnDragWithBalls() {
        LibGdxApp l = (LibGdxApp) start(LibGdxAppActivity.class);
        ParticleSystem p = l.particleSystem;
        // The ten frames here and the one inside drag spawn 11 particles, and the drag itself adds
        // the 12th.
        frames(g, 10);
        drag();
        // a particle a frame, one for the drag
        assertEquals(12, p.getParticleCount());
        // 6 units wide, the live 12 drawn last, with the picture
        assertEquals(6, l.camera.viewportWidth, 0);
        // 72 indices are the 12 particles at 6 indices each.
        assertEquals(72, lastGl.get("glDrawElements")[1]);
        // The 64 x 16 picture from start is 16 high, which shows the texture came from videoUri.
        assertEquals(16, l.texture.getHeight());
        // Index 1 of glBindTexture is the texture name, so the last bind was this texture.
        assertEquals(l.texture.getTextureObjectHandle(), lastGl.get("glBindTexture")[1]);
        // balls off, read on resume: neither frames nor drags add
        RuntimeEnvironment.getApplication().getSharedPreferences("WP_CONFIG", 0).edit().putBoolean("BALL", false).commit();
        l.resume();
        drag();
        assertEquals(12, p.getParticleCount());
    }

    @Test
    public void libGdxAppFallsWithTiltAndPauseAndDisposeRelease() {
        LibGdxApp l = (LibGdxApp) start(LibGdxAppActivity.class);
        frames(g, 1);
        // Particle 0's height after one frame, the baseline for the fall.
        float y = l.particleSystem.getPositionY(0);
        // A y reading of 9.8 means an upright phone, which must pull the particles down the
        // screen.
        accelerometer(0, 9.8f, 0);
        frames(g, 5);
        assertTrue(l.particleSystem.getPositionY(0) < y - 0.1f);
        // too small for a new camera: the old one stays
        l.resize(100, 100);
        // A frame after the ignored resize must still draw.
        frames(g, 1);
        l.pause();
        assertFalse(listens(l));
        l.resume();
        assertTrue(listens(l));
        l.dispose();
        // Disposing the texture deletes it on the GL side and leaves its handle at 0.
        assertEquals(0, l.texture.getTextureObjectHandle());
    }

    @Test
    public void previewTestEmitsUpTo4000AndAddsOnDrag() {
        LibGdxAppPreviewTest l = (LibGdxAppPreviewTest) start(LibGdxAppPreviewTestActivity.class);
        frames(g, 10);
        drag();
        // The ten frames plus drag's frame spawn 11, and the drag adds one more.
        assertEquals(12, l.particleSystem.getParticleCount());
        // the 10 copied last frame
        assertEquals(60, lastGl.get("glDrawElements")[1]);
        // With balls off, a frame adds nothing, so the count stays at 12.
        l.changeBall(false);
        frames(g, 1);
        assertEquals(12, l.particleSystem.getParticleCount());
        l.changeBall(true);
        // 12 + 3987 = 3999 particles, one below the 4000 the next frame reaches.
        for (int i = 0; i < 3987; i++) {
            l.touchDragged(0, 0, 0);
        }
        // 3999 emits one more, 4000 none
        frames(g, 2);
        assertEquals(4000, l.particleSystem.getParticleCount());
        l.dispose();
        // dispose must also unregister the scene from sensors.
        assertFalse(listens(l));
    }
}
