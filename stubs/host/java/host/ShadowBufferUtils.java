// A stand-in for libGDX's native library, under Robolectric (the Android host of the game, see
// Device): the BufferUtils natives that the game runs done in Java. The C code allocates with
// malloc and copies with memcpy into the memory of direct buffers; here direct buffers are
// allocated by Java and filled through the buffer objects. The other natives (only reached through
// BufferUtils methods that neither the game nor the libGDX 0.9.9 code it runs calls) fail loudly.
package host;

import com.badlogic.gdx.utils.BufferUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

@Implements(BufferUtils.class)
public class ShadowBufferUtils {

    /** malloc(numBytes) as a direct buffer (newUnsafeByteBuffer: vertex and index data). */
    @Implementation
    protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
        // allocateDirect hands out zeroed memory, whereas malloc in the native library leaves the
        // bytes as it finds them.
        return ByteBuffer.allocateDirect(numBytes);
    }

    /** free(): the memory goes with the buffer object, so there is nothing left to do. */
    @Implementation
    protected static void freeMemory(ByteBuffer buffer) {
    }

    /**
     * memcpy(dst, src + offset, numFloats * 4): numFloats floats from src[offset] to the start of
     * dst's memory (position and limit do not matter; BufferUtils.copy sets them afterwards).
     * dst is a direct ByteBuffer or FloatBuffer (vertex data); floats go as the machine keeps them.
     */
    @Implementation
    protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
        FloatBuffer floats;
        if (dst instanceof ByteBuffer) {
            ByteBuffer bytes = ((ByteBuffer) dst).duplicate();
            bytes.clear();
            floats = bytes.order(ByteOrder.nativeOrder()).asFloatBuffer();
        } else if (dst instanceof FloatBuffer) {
            floats = ((FloatBuffer) dst).duplicate();
            floats.clear();
            if (floats.order() != ByteOrder.nativeOrder()) {
                // memcpy copies into any FloatBuffer; put on a view in the other byte order would
                // store swapped bytes, so such a buffer is refused.
                throw new IllegalArgumentException("a FloatBuffer not in the machine's byte order");
            }
        } else {
            throw new IllegalArgumentException("cannot copy floats into a " + dst.getClass().getName());
        }
        floats.put(src, offset, numFloats);
    }

    @Implementation
    protected static long getBufferAddress(Buffer buffer) {
        throw Natives.notDone("BufferUtils.getBufferAddress");
    }

    @Implementation
    protected static void clear(ByteBuffer buffer, int numBytes) {
        throw Natives.notDone("BufferUtils.clear");
    }

    @Implementation
    protected static void copyJni(byte[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        throw Natives.notDone("BufferUtils.copyJni(byte[], ...)");
    }

    @Implementation
    protected static void copyJni(char[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        throw Natives.notDone("BufferUtils.copyJni(char[], ...)");
    }

    @Implementation
    protected static void copyJni(short[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        throw Natives.notDone("BufferUtils.copyJni(short[], ...)");
    }

    @Implementation
    protected static void copyJni(int[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        throw Natives.notDone("BufferUtils.copyJni(int[], ...)");
    }

    @Implementation
    protected static void copyJni(long[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        throw Natives.notDone("BufferUtils.copyJni(long[], ...)");
    }

    @Implementation
    protected static void copyJni(float[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        throw Natives.notDone("BufferUtils.copyJni(float[], int, ...)");
    }

    @Implementation
    protected static void copyJni(double[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        throw Natives.notDone("BufferUtils.copyJni(double[], ...)");
    }

    @Implementation
    protected static void copyJni(Buffer src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        throw Natives.notDone("BufferUtils.copyJni(Buffer, ...)");
    }
}
