// A stand-in for libGDX's native library, under Robolectric (the Android host of the game, see
// Device). No native library is loaded, on Arm or x86 alike: the other Shadow* classes in this
// package do the work of libGDX's native methods in Java.
package host;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GdxNativesLoader.class)
public class ShadowGdxNativesLoader {

    /** Nothing to load. */
    @Implementation
    protected static void load() {
    }
}
