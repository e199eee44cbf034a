/*
 * Lets tests drive libGDX's Android backend without a device. surface gives the graphics object a
 * GL that records each call and then sets up the surface; after that, frames runs render passes,
 * and touch and accelerometer feed input to the app. surface must come before frames, because the
 * draw calls go to the GL it installs.
 */
package com.lorvolia.host;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/** The phone's part in tests: a GL surface for libGDX, frames, touches and sensor readings. */
public final class GdxHost {
    /** The arguments of the last GL20 call of each name. */
    public static final Map<String, Object[]> lastGl = new HashMap<>();

    public static AndroidGraphics surface(Object graphics, int width, int height) {
        AndroidGraphics g = (AndroidGraphics) graphics;
        GL20 fake = FakeGL.gl20();
        // Each call through the proxy overwrites lastGl's entry for its method name, then runs on
        // FakeGL's GL20 and returns that result.
        g.setGL20((GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (p, m, a) -> {
                    lastGl.put(m.getName(), a);
                    return m.invoke(fake, a);
                }));
        GL10 gl = FakeGL.gl10();
        // Created, then changed to the given size, as on a device, so the app sees a width x
        // height screen before its first frame.
        g.onSurfaceCreated(gl, null);
        g.onSurfaceChanged(gl, width, height);
        return g;
    }

    public static void frames(AndroidGraphics g, int n) {
        for (int i = 0; i < n; i++) {
            g.onDrawFrame(null);
        }
    }

    public static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the view's own touch handling gets the
        // event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    public static void accelerometer(float... values) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(values).build());
    }
}
