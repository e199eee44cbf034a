// Host stand-in for the phone's GL (not rebuilt): tests hand these GLs to libGDX so that scenes run under Robolectric.
package com.lorvolia.host;

import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import javax.microedition.khronos.opengles.GL10;

/** java.lang.reflect.Proxy stand-ins for GL10 (renderer callbacks) and libGDX's GL20 (Gdx.gl). */
public final class FakeGL {
    private FakeGL() {}

    static final AtomicInteger calls = new AtomicInteger();

    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> {
            if (m.getName().equals("glGetString")) {
                int name = (Integer) a[0];
                return name == GL10.GL_VERSION ? "OpenGL ES 2.0 fake" : "fake";
            }
            return defaultValue(m.getReturnType());
        });
    }

    public static GL20 gl20() {
        AtomicInteger ids = new AtomicInteger(1);
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (p, m, a) -> {
            calls.incrementAndGet();
            String n = m.getName();
            switch (n) {
                case "glGetShaderiv":
                case "glGetProgramiv": {
                    int pname = (Integer) a[1];
                    IntBuffer out = (IntBuffer) a[2];
                    // status queries succeed; counts (ACTIVE_ATTRIBUTES/UNIFORMS, INFO_LOG_LENGTH) are 0
                    boolean status = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS
                        || pname == GL20.GL_VALIDATE_STATUS;
                    out.put(out.position(), status ? 1 : 0);
                    return null;
                }
                case "glGetIntegerv": {
                    IntBuffer out = (IntBuffer) a[1];
                    // Every integer query gets 4096, whatever name is asked, whereas a real GL
                    // gives a value for each name.
                    out.put(out.position(), 4096);
                    return null;
                }
                case "glGetString": return "fake";
                case "glGetShaderInfoLog":
                case "glGetProgramInfoLog": return "";
                case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "glGetUniformLocation":
                // Every name resolves to location 0, so no uniform or attribute ever reads as
                // missing, unlike GL, which gives -1 for unknown names.
                case "glGetAttribLocation": return 0;
                default:
                    if ((n.startsWith("glGen") || n.startsWith("glCreate")) && m.getReturnType() == int.class) {
                        return ids.getAndIncrement();
                    }
                    if (n.startsWith("glGen") && a != null && a.length == 2 && a[1] instanceof IntBuffer) {
                        IntBuffer out = (IntBuffer) a[1];
                        for (int i = 0; i < (Integer) a[0]; i++) out.put(out.position() + i, ids.getAndIncrement());
                        return null;
                    }
                    return defaultValue(m.getReturnType());
            }
        });
    }

    static Object defaultValue(Class<?> t) {
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == String.class) return "";
        return null;
    }
}
