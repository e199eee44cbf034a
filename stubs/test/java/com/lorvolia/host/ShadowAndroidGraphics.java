// Host stand-in for the phone's EGL (not rebuilt): lets libGDX's AndroidGraphics run under Robolectric, which has no EGL.
package com.lorvolia.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.Display;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureArray;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric has no EGL: javax.microedition.khronos.* is loaded by the parent class loader (never
 * instrumented), so EGLContext.getEGL() -> com.google.android.gles_jni.EGLImpl dies with
 * UnsatisfiedLinkError(_nativeClassInit). Skip libGDX's EGL calls instead.
 * Needs instrumentedPackages=com.badlogic.gdx.backends.android.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @RealObject private AndroidGraphics realGraphics;

    /** GL2.0 probe in the constructor (EGL10.eglChooseConfig). */
    @Implementation protected boolean checkGL20() { return true; }

    /** Reads the EGLConfig attributes through EGL10.eglGetConfigAttrib. */
    @Implementation protected void logConfig(EGLConfig config) { }

    /** Same as libGDX 1.12.1 minus "eglContext = EGLContext.getEGL().eglGetCurrentContext()" and logConfig. */
    @Implementation
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GraphicsReflector r = reflector(GraphicsReflector.class, realGraphics);
        r.setupGL(gl);
        r.updatePpi();
        r.updateSafeAreaInsets();
        Application app = r.getApp();
        Mesh.invalidateAllMeshes(app);
        Texture.invalidateAllTextures(app);
        Cubemap.invalidateAllCubemaps(app);
        TextureArray.invalidateAllTextureArrays(app);
        ShaderProgram.invalidateAllShaderPrograms(app);
        FrameBuffer.invalidateAllFrameBuffers(app);
        Display display = r.getApp().getWindowManager().getDefaultDisplay();
        r.setWidth(display.getWidth());
        r.setHeight(display.getHeight());
        r.setLastFrameTime(System.nanoTime());
        gl.glViewport(0, 0, display.getWidth(), display.getHeight());
    }

    @ForType(className = "com.badlogic.gdx.backends.android.AndroidGraphics")
    interface GraphicsReflector {
        void setupGL(GL10 gl);
        void updatePpi();
        void updateSafeAreaInsets();
        @Accessor("app") AndroidApplicationBase getApp();
        @Accessor("width") void setWidth(int width);
        @Accessor("height") void setHeight(int height);
        @Accessor("lastFrameTime") void setLastFrameTime(long time);
    }
}
