/*
 * Exercises the picture wallpaper: GdxWallpaperPreview opened with a picture path as "videoUri",
 * its LibGdxAppPreview scene, and the LiveWp service. Helpers open the activity, bring up a FakeGL
 * surface and step frames, send accelerometer readings and touches, and read the "WP_CONFIG"
 * preferences. The activity and LiveWp share the picture path, the ball flag and name, and the
 * water flag through those preferences. The tests cover spawning, falling and ripples, sensor and
 * texture release, switches, the ball picker, the set-wallpaper flow against the current
 * component, the wallpaper-changed broadcast, share and back, and LiveWp's screen-off receiver.
 */
package com.lorvolia.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.google.fpl.liquidfun.ParticleDef;
import com.lorvolia.host.FakeGL;
import com.lorvolia.livewallpaper.GdxWallpaperPreview;
import com.lorvolia.livewallpaper.LiveWp;
import com.lorvolia.livewallpaper.R;
import com.lorvolia.livewallpaper.VideoLiveWallpaper;

import com.lorvolia.host.PhoneStart;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import rxhttp.RxHttp;

@RunWith(RobolectricTestRunner.class)
public class ImageWallpaperTest {
    /**
     * A bundled asset used as the picture; the relative path resolves against the working
     * directory.
     */
    static final String PIC = new File("src/main/assets/particle/850826.jpg").getAbsolutePath();
    /**
     * Passed to every surface and frame callback in draw.
     */
    static final GL10 GL = FakeGL.gl10();
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the activity and LiveWp read and write this file.
     */
    SharedPreferences prefs = app.getSharedPreferences("WP_CONFIG", 0);

    /**
     * setup runs the activity through create, start and resume, so the scene and its listeners
     * exist when it returns.
     */
    static ActivityController<GdxWallpaperPreview> open(String uri) {
        return Robolectric.buildActivity(GdxWallpaperPreview.class, new Intent().putExtra("videoUri", uri)).setup();
    }

    /** Brings the GL surface up on the first call, then draws the given number of frames. */
    static LibGdxAppPreview draw(AndroidApplicationBase a, int frames) {
        AndroidGraphics g = (AndroidGraphics) a.getGraphics();
        // A null GL20 marks a surface not yet created. Setting it and calling onSurfaceCreated,
        // then onSurfaceChanged at 480 x 800, plays the GL thread's first callbacks, and after
        // that each onDrawFrame renders one frame.
        if (g.getGL20() == null) {
            g.setGL20(FakeGL.gl20());
            g.onSurfaceCreated(GL, null);
            g.onSurfaceChanged(GL, 480, 800);
        }
        for (int i = 0; i < frames; i++) {
            g.onDrawFrame(GL);
        }
        // The cast holds for both hosts used here, the preview activity and LiveWp.
        return (LibGdxAppPreview) a.getApplicationListener();
    }

    static String path(Texture t) {
        // Works only for file-backed textures and returns the path the texture was loaded from,
        // for example PIC or balls/snow.png.
        return ((FileTextureData) t.getTextureData()).getFileHandle().path();
    }

    void tilt(float x, float y) {
        // Builds an accelerometer event with values (x, y, 0) and hands it to every listener the
        // shadow SensorManager holds.
        shadowOf((SensorManager) app.getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, 0}).build());
    }

    static void touch(View v, int action, float x, float y) {
        // The event has down time, event time and meta state of 0, and it goes through the view's
        // normal touch dispatch.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    String pref(String key) {
        // Returns null when the key is unset, so a missing key can be told apart from the empty
        // string that pause and destroy store.
        return prefs.getString(key, null);
    }

    @Test
    public void pictureIsPreviewedWithFallingBallsAndRipplesWhereTouched() {
        ActivityController<GdxWallpaperPreview> c = open(PIC);
        GdxWallpaperPreview a = c.get();
        // Three frames spawn three particles, one per frame.
        LibGdxAppPreview scene = draw(a, 3);
        assertEquals(PIC, path(scene.background));
        assertEquals(3, scene.particleSystem.getParticleCount());
        float x = scene.particleSystem.getPositionX(0), y = scene.particleSystem.getPositionY(0);
        tilt(0, 9.8f); // upright phone
        draw(a, 5);
        // Upright gravity moves particles only vertically, so x stays within 1e-5 while y drops by
        // more than 0.1.
        assertEquals(x, scene.particleSystem.getPositionX(0), 1e-5);
        assertTrue(scene.particleSystem.getPositionY(0) < y - 0.1f);

        // Flips the water switch; the ripple checks below expect water to be on afterwards.
        a.findViewById(R.id.waterSwitcher).performClick();
        View gl = ((AndroidGraphics) a.getGraphics()).getView();
        touch(gl, MotionEvent.ACTION_DOWN, 120, 200);
        touch(gl, MotionEvent.ACTION_MOVE, 120, 200);
        // 3 + 5 + 1 = 9 frames spawn 9 particles, and the drag adds the 10th.
        draw(a, 1);
        assertEquals(10, scene.particleSystem.getParticleCount()); // one per frame, one for the drag
        // world (1.25, 6.25) of a 40 x 64 cell field over 5 x 8 units
        assertNotEquals(0, scene.waterRipples.curr[50 * 41 + 10], 0);
        assertEquals(0, scene.waterRipples.curr[10 * 41 + 30], 0);

        // While the preview is showing, STATIC_WP_PREVIEW holds the picture; pause and destroy set
        // it to an empty string and resume restores it.
        assertEquals(PIC, pref("STATIC_WP_PREVIEW"));
        c.pause();
        assertEquals("", pref("STATIC_WP_PREVIEW"));
        c.resume();
        assertEquals(PIC, pref("STATIC_WP_PREVIEW"));
        c.destroy();
        assertEquals("", pref("STATIC_WP_PREVIEW"));
    }

    @Test
    public void noSensorWhilePausedAndDisposeFrees() {
        // One frame first, so the scene has created its textures before dispose.
        LibGdxAppPreview scene = draw(open(PIC).get(), 1);
        SensorManager m = app.getSystemService(SensorManager.class);
        scene.pause();
        assertFalse(shadowOf(m).hasListener(scene));
        scene.resume();
        assertTrue(shadowOf(m).hasListener(scene));
        scene.dispose();
        // A disposed libGDX texture reports handle 0.
        assertEquals(0, scene.wallTexture.getTextureObjectHandle());
    }

    @Test
    public void unreadablePictureFallsBackToBundledOne() {
        // A file that cannot be read leads the scene to load intern.jpeg instead.
        assertEquals("intern.jpeg", path(draw(open("/no/such.png").get(), 1).background));
    }

    @Test
    public void ballsSpawnOnePerFrameUpToTheSystemMax() {
        GdxWallpaperPreview a = open(PIC).get();
        LibGdxAppPreview scene = draw(a, 1);
        // Fills the system to 1999 directly, so the next frame's spawn reaches 2000 and the one
        // after that adds nothing.
        while (scene.particleSystem.getParticleCount() < 1999) {
            scene.particleSystem.createParticle(new ParticleDef());
        }
        draw(a, 1);
        assertEquals(2000, scene.particleSystem.getParticleCount());
        draw(a, 1);
        assertEquals(2000, scene.particleSystem.getParticleCount());
    }

    @Test
    public void sidewaysScreenTurnsSideTiltIntoFall() {
        // The rotation is set before the activity opens, so the scene sees it from its first
        // frame.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        GdxWallpaperPreview a = open(PIC).get();
        LibGdxAppPreview scene = draw(a, 1);
        float x = scene.particleSystem.getPositionX(0), y = scene.particleSystem.getPositionY(0);
        // Sideways, a tilt of (9.8, 0) must move particles straight down the screen, just as (0,
        // 9.8) does upright.
        tilt(9.8f, 0);
        draw(a, 5);
        assertEquals(x, scene.particleSystem.getPositionX(0), 1e-5);
        assertTrue(scene.particleSystem.getPositionY(0) < y - 0.1f);
    }

    @Test
    public void switchesRestoreSaveAndSwitchTheSceneAtOnce() {
        // Starting state is balls off and water on; each click below flips one of them.
        prefs.edit().putBoolean("BALL", false).putBoolean("Water", true).commit();
        GdxWallpaperPreview a = open(PIC).get();
        LibGdxAppPreview scene = draw(a, 2);
        // With balls off, two frames spawn nothing.
        assertEquals(0, scene.particleSystem.getParticleCount());
        assertTrue(scene.showWater);
        a.findViewById(R.id.ballSwitcher).performClick();
        a.findViewById(R.id.waterSwitcher).performClick();
        assertTrue(prefs.getBoolean("BALL", false));
        assertFalse(prefs.getBoolean("Water", true));
        // The switch reaches the scene at once, before any frame is drawn.
        assertFalse(scene.showWater);
        draw(a, 1);
        // With balls back on, one frame spawns one particle.
        assertEquals(1, scene.particleSystem.getParticleCount());
    }

    @Test
    public void pickedBallIsSavedAndDrawn() throws Exception {
        GdxWallpaperPreview a = open(PIC).get();
        LibGdxAppPreview scene = draw(a, 1);
        // snow.png is the ball used while BALLNAME is unset.
        assertEquals("balls/snow.png", path(scene.particleTexture));
        RecyclerView list = a.findViewById(R.id.spritesList);
        // The list has one row per file in the balls asset folder.
        assertEquals(app.getAssets().list("balls").length, list.getAdapter().getItemCount());
        // Picking the first row stores balls/ plus that file's name in BALLNAME, and the next
        // frame loads the same path as the particle texture.
        list.getChildAt(0).performClick();
        draw(a, 1);
        assertEquals("balls/" + app.getAssets().list("balls")[0], pref("BALLNAME"));
        assertEquals(pref("BALLNAME"), path(scene.particleTexture));
    }

    void setWallpaper(Class<?> service) throws Exception {
        // Granted first because setWallpaperComponent checks this permission.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, service));
    }

    @Test
    public void setOpensChooserForLiveWpOrRecordsItWhenAlreadySet() throws Exception {
        GdxWallpaperPreview a = open(PIC).get();
        // With no live wallpaper set, and again with VideoLiveWallpaper set, the button saves the
        // picture under both keys and opens the live wallpaper chooser for LiveWp with request
        // code 0.
        for (Class<?> current : new Class<?>[] {null, VideoLiveWallpaper.class}) {
            if (current != null) {
                setWallpaper(current);
            }
            // Cleared on each pass, so the asserts see only what this click wrote.
            prefs.edit().clear().commit();
            a.findViewById(R.id.btnSet).performClick();
            assertEquals(PIC, pref("STATIC_WP"));
            assertEquals(PIC, pref("STATIC_WP_PREVIEW"));
            ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(0, started.requestCode);
            Intent chooser = started.intent;
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
            assertEquals(new ComponentName(a, LiveWp.class),
                    chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        }
        // Once LiveWp is the current wallpaper, the click saves STATIC_WP, empties
        // STATIC_WP_PREVIEW, shows the sssss toast and starts no activity.
        setWallpaper(LiveWp.class);
        prefs.edit().clear().commit();
        a.findViewById(R.id.btnSet).performClick();
        assertEquals(PIC, pref("STATIC_WP"));
        assertEquals("", pref("STATIC_WP_PREVIEW"));
        assertEquals(a.getString(R.string.sssss), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void chooserResultAndWallpaperBroadcastRecordThePicture() throws Exception {
        GdxWallpaperPreview a = open(PIC).get();
        a.findViewById(R.id.btnSet).performClick();
        setWallpaper(LiveWp.class);
        // Even a cancelled chooser result is recorded once LiveWp is current: the picture stays
        // saved and the preview key is emptied.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(PIC, pref("STATIC_WP"));
        assertEquals("", pref("STATIC_WP_PREVIEW"));

        prefs.edit().clear().commit();
        // Idling the main looper delivers the broadcast, which writes both keys again after the
        // clear.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(a.getMainLooper()).idle();
        assertEquals(PIC, pref("STATIC_WP"));
        assertEquals("", pref("STATIC_WP_PREVIEW"));
    }

    @Test
    public void unreachableBackendLeavesTheCallAppButtonHidden() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Errors RxJava cannot deliver are collected here, and the list must stay empty.
        RxJavaPlugins.setErrorHandler(crashes::add);
        // Nothing normally listens on loopback port 1, so the connection should fail.
        RxHttp.setBaseUrl("http://127.0.0.1:1");
        GdxWallpaperPreview a = open(PIC).get();
        Thread.sleep(500);
        PhoneStart.idleUntil(() -> true);
        RxHttp.setBaseUrl(null);
        RxJavaPlugins.reset();
        assertEquals("[]", crashes.toString());
        // With no answer from the backend, the call-app button stays GONE.
        assertEquals(View.GONE, a.findViewById(R.id.btncallapp).getVisibility());
    }

    @Test
    public void shareOffersStoreLinkAndBackCloses() {
        GdxWallpaperPreview a = open(PIC).get();
        // Share starts a chooser whose EXTRA_INTENT is an ACTION_SEND intent carrying the store
        // page for this package as its text.
        a.findViewById(R.id.btnShare).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + a.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        a.findViewById(R.id.btnBack).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void liveWpDrawsSavedPictureAndChoicesAndWatchesTheScreen() {
        // The saved choices LiveWp must pick up: the picture, the apple ball, balls off and water
        // on.
        prefs.edit().putString("STATIC_WP", PIC).putString("BALLNAME", "balls/apple.png")
                .putBoolean("BALL", false).putBoolean("Water", true).commit();
        ServiceController<LiveWp> c = Robolectric.buildService(LiveWp.class).create();
        // The engine callbacks follow the system's order: create, surface created, surface changed
        // to 480 x 800, then visible.
        WallpaperService.Engine e = c.get().onCreateEngine();
        e.onCreate(e.getSurfaceHolder());
        e.onSurfaceCreated(e.getSurfaceHolder());
        e.onSurfaceChanged(e.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
        e.onVisibilityChanged(true);
        // The live wallpaper host's listener is the same LibGdxAppPreview class the activity uses.
        LibGdxAppPreview scene = draw(c.get().getLiveWallpaper(), 2);
        assertEquals(PIC, path(scene.background));
        assertEquals("balls/apple.png", path(scene.particleTexture));
        assertEquals(0, scene.particleSystem.getParticleCount());
        assertTrue(scene.showWater);
        Intent off = new Intent(Intent.ACTION_SCREEN_OFF);
        // Exactly one SCREEN_OFF receiver exists while the service lives, and none after destroy.
        assertEquals(1, shadowOf(app).getReceiversForIntent(off).size());
        c.destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(off).size());
    }
}
