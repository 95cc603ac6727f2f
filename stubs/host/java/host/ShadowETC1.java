// A stand-in for libGDX's native library, under Robolectric (the Android host of the game, see
// Device). The game uses no ETC1-compressed textures: each ETC1 native fails loudly here instead
// of silently answering 0 or null.
package host;

import com.badlogic.gdx.graphics.glutils.ETC1;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(ETC1.class)
public class ShadowETC1 {

    @Implementation
    protected static int getCompressedDataSize(int width, int height) {
        throw Natives.notDone("ETC1.getCompressedDataSize");
    }

    @Implementation
    protected static void formatHeader(ByteBuffer header, int offset, int width, int height) {
        throw Natives.notDone("ETC1.formatHeader");
    }

    @Implementation
    protected static int getWidthPKM(ByteBuffer header, int offset) {
        throw Natives.notDone("ETC1.getWidthPKM");
    }

    @Implementation
    protected static int getHeightPKM(ByteBuffer header, int offset) {
        throw Natives.notDone("ETC1.getHeightPKM");
    }

    @Implementation
    protected static boolean isValidPKM(ByteBuffer header, int offset) {
        throw Natives.notDone("ETC1.isValidPKM");
    }

    @Implementation
    protected static void decodeImage(ByteBuffer compressedData, int offset, ByteBuffer decodedData, int offsetDec,
            int width, int height, int pixelSize) {
        throw Natives.notDone("ETC1.decodeImage");
    }

    @Implementation
    protected static ByteBuffer encodeImage(ByteBuffer imageData, int offset, int width, int height, int pixelSize) {
        throw Natives.notDone("ETC1.encodeImage");
    }

    @Implementation
    protected static ByteBuffer encodeImagePKM(ByteBuffer imageData, int offset, int width, int height, int pixelSize) {
        throw Natives.notDone("ETC1.encodeImagePKM");
    }
}
