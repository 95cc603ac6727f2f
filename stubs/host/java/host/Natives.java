// Part of the stand-in for libGDX's native library, under Robolectric (the Android host of the
// game, see Device). An instrumented native method with no shadow would silently return
// 0/false/null, so the natives that the game does not run have shadows that fail loudly instead.
package host;

final class Natives {
    private Natives() {
    }

    static UnsupportedOperationException notDone(String nativeMethod) {
        return new UnsupportedOperationException("libGDX native " + nativeMethod
                + " is not done by the host (stubs/host): the game was not seen to use it");
    }
}
