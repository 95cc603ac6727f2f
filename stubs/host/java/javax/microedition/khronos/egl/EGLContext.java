// A stand-in for the device's EGL, under Robolectric (the Android host of the game, see host.Device).
// It replaces android-all's class of the same name on the test classpath: Robolectric never
// instruments javax.*, and android-all's EGLContext creates com.google.android.gles_jni.EGLImpl,
// whose static initialiser runs native code. Here getEGL() returns an EGL10 that does nothing.
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, new DoNothing());

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    /**
     * No display, surface or config exists: eglGetCurrentContext gives a plain context, every other
     * call answers false, 0 or null and leaves its output arrays as they are.
     */
    private static final class DoNothing implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("eglGetCurrentContext")) {
                return new com.google.android.gles_jni.EGLContextImpl(0);
            }
            return host.GlStandIn.nothing(proxy, method, args, "EGL10 stand-in");
        }
    }
}
