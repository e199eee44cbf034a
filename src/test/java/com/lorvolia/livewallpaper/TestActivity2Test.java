/*
 * Exercises a surface view that moves a stack of rectangles with accelerometer readings and draws
 * them on its own thread. start builds the activity and takes its surface view and Robolectric's
 * fake holder. The tests then fire surface callbacks through that holder and sensor readings
 * through GdxHost, and read the view's vertex list and thread.
 */
package com.lorvolia.livewallpaper;

import static com.lorvolia.host.GdxHost.accelerometer;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TestActivity2Test {
    ActivityController<TestActivity2> c;
    TestActivity2.MySurfaceView view;
    FakeSurfaceHolder surface;

    void start() {
        TestActivity2 a = (c = Robolectric.buildActivity(TestActivity2.class).setup()).get();
        view = (TestActivity2.MySurfaceView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        surface = shadowOf(view).getFakeSurfaceHolder();
    }

    @Test
    public void tiltShiftsRectanglesThreadDrawsThem() throws Exception {
        start();
        // Robolectric's surface has no canvas: this one records a frame, then ends the thread
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        CountDownLatch posted = new CountDownLatch(1);
        // The view draws through its holder field, so replacing it with a proxy hands the thread a
        // bitmap canvas. Any call other than lockCanvas releases the latch and throws ThreadDeath,
        // so the thread stops after one frame.
        view.holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (p, m, args) -> {
                    if (m.getName().equals("lockCanvas")) {
                        return canvas;
                    }
                    posted.countDown();
                    throw new ThreadDeath();
                });
        surface.getCallbacks().forEach(c -> c.surfaceCreated(surface));
        surface.emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        // a reading sent after the thread has run for over a second is still drawn;
        // values[0] moves them, values[1] is not read
        Thread.sleep(1500);
        accelerometer(3, 9.8f, 0);
        // The latch opens only once a frame has been drawn and the holder is called again.
        assertTrue(posted.await(3, SECONDS));
        // speeds 3 * 1.8, then 1 * 2.6
        assertEquals(new Rect(44, 50, 1024, 1870), view.vertex.get(0));
        assertEquals(97, view.vertex.get(1).left);
        ShadowCanvas drawn = shadowOf(canvas);
        // Seven rectangles in the one recorded frame, the first at the shifted left edge.
        assertEquals(7, drawn.getRectPaintHistoryCount());
        assertEquals(44f, drawn.getDrawnRect(0).left, 0f);
        // the label moved 1 px left per rectangle: 540 - 7
        assertEquals(533f, drawn.getDrawnTextEvent(0).x, 0f);
    }

    @Test
    public void rectanglesClampAtTheEdges() {
        start();
        surface.emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        // Sixty readings each way push every rectangle to the edge, where it is held: a positive x
        // reading moves rectangles left until left is 0, and a negative one moves them right until
        // right is the surface width, 1080.
        for (int i = 0; i < 60; i++) {
            accelerometer(3, 0, 0);
        }
        for (Rect r : view.vertex) {
            assertEquals(0, r.left);
        }
        for (int i = 0; i < 60; i++) {
            accelerometer(-3, 0, 0);
        }
        for (Rect r : view.vertex) {
            assertEquals(1080, r.right);
        }
    }

    @Test
    public void surfaceGoneEndsThreadDestroyStopsSensor() throws Exception {
        start();
        surface.getCallbacks().forEach(c -> c.surfaceCreated(surface));
        surface.getCallbacks().forEach(c -> c.surfaceDestroyed(surface));
        // Destroying the surface must end the drawing thread within the join timeout.
        view.thread.join(3000);
        assertFalse(view.thread.isAlive());
        c.destroy();
        // After destroy the view is no longer registered with the sensor manager.
        assertFalse(shadowOf(view.getContext().getSystemService(SensorManager.class)).hasListener(view));
    }
}
