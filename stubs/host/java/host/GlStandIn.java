// A stand-in for the GL device, under Robolectric (the Android host of the game, see Device):
// a do-nothing OpenGL ES 1.x (GL10 + GL11) context. Nothing is drawn; glGetString names the
// stand-in, glGen* hand out increasing names so each texture and buffer gets its own handle,
// every other call returns 0, false or null.
package host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class GlStandIn implements InvocationHandler {
    private static final int GL_VENDOR = 0x1F00;
    private static final int GL_RENDERER = 0x1F01;
    private static final int GL_VERSION = 0x1F02;
    private static final int GL_EXTENSIONS = 0x1F03;

    private final AtomicInteger names = new AtomicInteger();

    private GlStandIn() {
    }

    /** A new context; it implements GL10 and GL11, so libGDX takes its GL11 path. */
    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GlStandIn.class.getClassLoader(),
                new Class<?>[] {GL10.class, GL11.class}, new GlStandIn());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        switch (name) {
            case "glGetString":
                return string((Integer) args[0]);
            case "glGenTextures":
            case "glGenBuffers":
                generate(args);
                return null;
            default:
                // Calls that fill an output array or buffer, such as glGetIntegerv, leave it
                // untouched here, whereas a real GL context writes the values into it.
                return nothing(proxy, method, args, "GL10/GL11 stand-in");
        }
    }

    /** The answer of a stand-in that does nothing: 0, false or null, and Object's own methods. */
    public static Object nothing(Object proxy, Method method, Object[] args, String name) {
        switch (method.getName()) {
            case "toString":
                return name;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            default:
                break;
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == float.class) {
            return 0f;
        }
        return null;
    }

    private static String string(int name) {
        switch (name) {
            case GL_VENDOR:
                return "host";
            case GL_RENDERER:
                return "host GL stand-in (draws nothing)";
            case GL_VERSION:
                return "OpenGL ES-CM 1.1";
            case GL_EXTENSIONS:
                return "";
            default:
                return null;
        }
    }

    /** glGen*(int n, int[] names, int offset) or glGen*(int n, IntBuffer names). */
    private void generate(Object[] args) {
        int n = (Integer) args[0];
        if (args[1] instanceof int[]) {
            int[] out = (int[]) args[1];
            int offset = (Integer) args[2];
            for (int i = 0; i < n; i++) {
                out[offset + i] = names.incrementAndGet();
            }
        } else {
            IntBuffer out = (IntBuffer) args[1];
            int position = out.position();
            for (int i = 0; i < n; i++) {
                out.put(position + i, names.incrementAndGet());
            }
        }
    }
}
