// A stand-in for libGDX's native library, under Robolectric (the Android host of the game, see
// Device): Gdx2DPixmap's natives (gdx2d.c with stb_image in libGDX 0.9.9) done in Java. Images are
// decoded with javax.imageio into the layout stb_image gives libGDX: rows top to bottom, 1 byte a
// channel, as many channels as the file has (grey = ALPHA, grey+alpha = LUMINANCE_ALPHA,
// RGB888, RGBA8888). RGB565 and RGBA4444 pixels are 16-bit values in the machine's byte order.
// A pixmap's "pointer" is a number that keys the host's table of pixmaps. What the game runs is
// done (load, newPixmap, free, clear, setBlend, setScale, and drawPixmap without scaling, as
// textures are converted to the format asked for); the other natives fail loudly.
package host;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Keeps each pixmap in a static map under a counter-issued handle and gives libGDX a direct
 * ByteBuffer along with the handle, width, height and format in nativeData. Images are decoded
 * through ImageIO, with the channel count read from the PNG header when there is one. Drawing
 * converts every pixel through RGBA8888. Unlike the native library, the handle is a map key rather
 * than the address of a native struct, and no native memory is involved.
 */
@Implements(Gdx2DPixmap.class)
public class ShadowGdx2DPixmap {
    private static final int ALPHA = 1;
    private static final int LUMINANCE_ALPHA = 2;
    private static final int RGB888 = 3;
    private static final int RGBA8888 = 4;
    private static final int RGB565 = 5;
    private static final int RGBA4444 = 6;

    private static final boolean LITTLE_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;

    /** gdx2d's look-up tables: (uint32_t) (i / 15.0f * 255) and so on. */
    private static final int[] LU4 = lookUp(16);
    private static final int[] LU5 = lookUp(32);
    private static final int[] LU6 = lookUp(64);

    /** The pixmaps alive, by "pointer"; textures may be loaded on the AssetManager's thread. */
    private static final Map<Long, Pixmap> PIXMAPS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(0x1000);

    private static volatile int blend = 0;
    private static volatile int scale = 0;
    private static volatile String failureReason = "";

    private static final class Pixmap {
        final ByteBuffer pixels;
        final int width;
        final int height;
        final int format;
        final int bpp;

        Pixmap(ByteBuffer pixels, int width, int height, int format) {
            this.pixels = pixels;
            this.width = width;
            this.height = height;
            this.format = format;
            this.bpp = bytesPerPixel(format);
        }
    }

    // ---- the natives -------------------------------------------------------------------------

    /** gdx2d_load: decodes the image; null (and a failure reason) if it cannot. */
    @Implementation
    protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat) {
        // Gdx2DPixmap.load converts the decoded image to a nonzero requested format; this stub
        // throws instead.
        if (requestedFormat != 0) {
            // libGDX always asks for the file's own format (0).
            throw Natives.notDone("Gdx2DPixmap.load with a requested format");
        }
        Pixmap pixmap;
        try {
            pixmap = decode(buffer, offset, len);
        } catch (IOException | RuntimeException e) {
            // The reason is the Java exception's message, or "null" when it has none, rather than
            // stb_image's failure text. getFailureReason therefore reports different wording from
            // the native library.
            failureReason = String.valueOf(e.getMessage());
            return null;
        }
        return register(nativeData, pixmap);
    }

    /** gdx2d_new: a pixmap of the given size and format (its pixels zeroed). */
    @Implementation
    protected static ByteBuffer newPixmap(long[] nativeData, int width, int height, int format) {
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * bytesPerPixel(format));
        return register(nativeData, new Pixmap(pixels, width, height, format));
    }

    @Implementation
    protected static void free(long pixmap) {
        // Only the map entry is dropped, and an unknown handle is ignored. The native free
        // releases the pixel memory. Here the direct buffer stays readable for as long as
        // something still references it.
        PIXMAPS.remove(pixmap);
    }

    @Implementation
    protected static String getFailureReason() {
        return failureReason;
    }

    @Implementation
    protected static void setBlend(int blend) {
        ShadowGdx2DPixmap.blend = blend;
    }

    @Implementation
    protected static void setScale(int scale) {
        // The scale mode is stored but never read. drawPixmap here only copies at the same size,
        // while the native library applies this mode when a draw changes size.
        ShadowGdx2DPixmap.scale = scale;
    }

    /** gdx2d_clear: every pixel set to the colour (RGBA8888) in the pixmap's format, no blending. */
    @Implementation
    protected static void clear(long handle, int color) {
        Pixmap p = get(handle);
        int col = toFormat(p.format, color);
        for (int i = 0, n = p.width * p.height; i < n; i++) {
            setRaw(p, i * p.bpp, col);
        }
    }

    /**
     * This throws, while the native library reads or writes single pixels. The drawing and filling
     * methods below it behave the same way: they throw instead of drawing.
     */
    @Implementation
    protected static void setPixel(long pixmap, int x, int y, int color) {
        throw Natives.notDone("Gdx2DPixmap.setPixel");
    }

    @Implementation
    protected static int getPixel(long pixmap, int x, int y) {
        throw Natives.notDone("Gdx2DPixmap.getPixel");
    }

    /**
     * gdx2d_draw_pixmap. Only the same-size copy runs in this game (format conversion and the
     * power-of-two copy of textures); a scaled copy fails loudly.
     */
    @Implementation
    protected static void drawPixmap(long src, long dst, int srcX, int srcY, int srcWidth, int srcHeight, int dstX,
            int dstY, int dstWidth, int dstHeight) {
        if (srcWidth != dstWidth || srcHeight != dstHeight) {
            // The native drawPixmap stretches the source into the destination rectangle using the
            // scale mode, but this stub only copies at equal sizes.
            throw Natives.notDone("Gdx2DPixmap.drawPixmap with scaling");
        }
        blitSameSize(get(src), get(dst), srcX, srcY, dstX, dstY, srcWidth, srcHeight);
    }

    @Implementation
    protected static void drawLine(long pixmap, int x, int y, int x2, int y2, int color) {
        throw Natives.notDone("Gdx2DPixmap.drawLine");
    }

    @Implementation
    protected static void drawRect(long pixmap, int x, int y, int width, int height, int color) {
        throw Natives.notDone("Gdx2DPixmap.drawRect");
    }

    @Implementation
    protected static void drawCircle(long pixmap, int x, int y, int radius, int color) {
        throw Natives.notDone("Gdx2DPixmap.drawCircle");
    }

    @Implementation
    protected static void fillRect(long pixmap, int x, int y, int width, int height, int color) {
        throw Natives.notDone("Gdx2DPixmap.fillRect");
    }

    @Implementation
    protected static void fillCircle(long pixmap, int x, int y, int radius, int color) {
        throw Natives.notDone("Gdx2DPixmap.fillCircle");
    }

    @Implementation
    protected static void fillTriangle(long pixmap, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        throw Natives.notDone("Gdx2DPixmap.fillTriangle");
    }

    // ---- gdx2d ---------------------------------------------------------------------------------

    private static ByteBuffer register(long[] nativeData, Pixmap pixmap) {
        long handle = NEXT.getAndIncrement();
        PIXMAPS.put(handle, pixmap);
        nativeData[0] = handle;
        nativeData[1] = pixmap.width;
        nativeData[2] = pixmap.height;
        nativeData[3] = pixmap.format;
        return pixmap.pixels;
    }

    private static Pixmap get(long handle) {
        Pixmap p = PIXMAPS.get(handle);
        if (p == null) {
            throw new IllegalStateException("no pixmap " + handle + " (freed?)");
        }
        return p;
    }

    private static void blitSameSize(Pixmap src, Pixmap dst, int srcX, int srcY, int dstX, int dstY, int width,
            int height) {
        int spitch = src.bpp * src.width;
        int dpitch = dst.bpp * dst.width;
        for (int sy = srcY, dy = dstY; sy < srcY + height; sy++, dy++) {
            if (sy < 0 || dy < 0) {
                continue;
            }
            if (sy >= src.height || dy >= dst.height) {
                break;
            }
            for (int sx = srcX, dx = dstX; sx < srcX + width; sx++, dx++) {
                if (sx < 0 || dx < 0) {
                    continue;
                }
                if (sx >= src.width || dx >= dst.width) {
                    break;
                }
                int srcCol = toRGBA8888(src.format, getRaw(src, sx * src.bpp + sy * spitch));
                int dstAddr = dx * dst.bpp + dy * dpitch;
                if (blend != 0) {
                    // This follows gdx2d's blend: the stored blend value is a global switch set by
                    // setBlend, not a parameter of each draw.
                    int dstCol = toRGBA8888(dst.format, getRaw(dst, dstAddr));
                    srcCol = toFormat(dst.format, blend(srcCol, dstCol));
                } else {
                    srcCol = toFormat(dst.format, srcCol);
                }
                setRaw(dst, dstAddr, srcCol);
            }
        }
    }

    /** gdx2d's source-over blend of two RGBA8888 colours. */
    private static int blend(int src, int dst) {
        int srcR = (src >>> 24) & 0xff;
        int srcG = (src >>> 16) & 0xff;
        int srcB = (src >>> 8) & 0xff;
        int srcA = src & 0xff;
        int dstR = (dst >>> 24) & 0xff;
        int dstG = (dst >>> 16) & 0xff;
        int dstB = (dst >>> 8) & 0xff;
        int dstA = dst & 0xff;
        dstR = dstR + srcA * (srcR - dstR) / 255;
        dstG = dstG + srcA * (srcG - dstG) / 255;
        dstB = dstB + srcA * (srcB - dstB) / 255;
        dstA = (int) ((1.0f - (1.0f - srcA / 255.0f) * (1.0f - dstA / 255.0f)) * 255);
        return (dstR << 24) | (dstG << 16) | (dstB << 8) | dstA;
    }

    /** An RGBA8888 colour as the pixel value of the format. */
    private static int toFormat(int format, int color) {
        int r, g, b, a;
        switch (format) {
            case ALPHA:
                return color & 0xff;
            case LUMINANCE_ALPHA:
                r = (color >>> 24) & 0xff;
                g = (color >>> 16) & 0xff;
                b = (color >>> 8) & 0xff;
                a = color & 0xff;
                int l = ((int) (0.2126f * r + 0.7152 * g + 0.0722 * b) & 0xff) << 8;
                return (l & 0xffffff00) | a;
            case RGB888:
                return color >>> 8;
            case RGBA8888:
                return color;
            case RGB565:
                r = (((color & 0xff000000) >>> 27) << 11) & 0xf800;
                g = (((color & 0xff0000) >>> 18) << 5) & 0x7e0;
                b = ((color & 0xff00) >>> 11) & 0x1f;
                return r | g | b;
            case RGBA4444:
                r = (((color & 0xff000000) >>> 28) << 12) & 0xf000;
                g = (((color & 0xff0000) >>> 20) << 8) & 0xf00;
                b = (((color & 0xff00) >>> 12) << 4) & 0xf0;
                a = ((color & 0xff) >>> 4) & 0xf;
                return r | g | b | a;
            default:
                return 0;
        }
    }

    /** A pixel value of the format as an RGBA8888 colour. */
    private static int toRGBA8888(int format, int color) {
        switch (format) {
            case ALPHA:
                return (color & 0xff) | 0xffffff00;
            case LUMINANCE_ALPHA:
                return ((color & 0xff00) << 16) | ((color & 0xff00) << 8) | (color & 0xffff);
            case RGB888:
                return (color << 8) | 0x000000ff;
            case RGBA8888:
                return color;
            case RGB565:
                return (LU5[(color & 0xf800) >>> 11] << 24) | (LU6[(color & 0x7e0) >>> 5] << 16)
                        | (LU5[color & 0x1f] << 8) | 0xff;
            case RGBA4444:
                return (LU4[(color & 0xf000) >>> 12] << 24) | (LU4[(color & 0xf00) >>> 8] << 16)
                        | (LU4[(color & 0xf0) >>> 4] << 8) | LU4[color & 0xf];
            default:
                return 0;
        }
    }

    /** The pixel value at byte address addr. */
    private static int getRaw(Pixmap p, int addr) {
        ByteBuffer m = p.pixels;
        switch (p.format) {
            case ALPHA:
                return m.get(addr) & 0xff;
            case LUMINANCE_ALPHA:
                return ((m.get(addr) & 0xff) << 8) | (m.get(addr + 1) & 0xff);
            case RGB888:
                return ((m.get(addr) & 0xff) << 16) | ((m.get(addr + 1) & 0xff) << 8) | (m.get(addr + 2) & 0xff);
            case RGBA8888:
                return ((m.get(addr) & 0xff) << 24) | ((m.get(addr + 1) & 0xff) << 16)
                        | ((m.get(addr + 2) & 0xff) << 8) | (m.get(addr + 3) & 0xff);
            case RGB565:
            case RGBA4444:
                return short16(m.get(addr), m.get(addr + 1));
            default:
                return 0;
        }
    }

    /** Stores the pixel value at byte address addr. */
    private static void setRaw(Pixmap p, int addr, int col) {
        ByteBuffer m = p.pixels;
        switch (p.format) {
            case ALPHA:
                m.put(addr, (byte) col);
                break;
            case LUMINANCE_ALPHA:
                m.put(addr, (byte) (col >>> 8));
                m.put(addr + 1, (byte) col);
                break;
            case RGB888:
                m.put(addr, (byte) (col >>> 16));
                m.put(addr + 1, (byte) (col >>> 8));
                m.put(addr + 2, (byte) col);
                break;
            case RGBA8888:
                m.put(addr, (byte) (col >>> 24));
                m.put(addr + 1, (byte) (col >>> 16));
                m.put(addr + 2, (byte) (col >>> 8));
                m.put(addr + 3, (byte) col);
                break;
            case RGB565:
            case RGBA4444:
                if (LITTLE_ENDIAN) {
                    m.put(addr, (byte) col);
                    m.put(addr + 1, (byte) (col >>> 8));
                } else {
                    m.put(addr, (byte) (col >>> 8));
                    m.put(addr + 1, (byte) col);
                }
                break;
            default:
                break;
        }
    }

    private static int short16(byte first, byte second) {
        return LITTLE_ENDIAN ? ((second & 0xff) << 8) | (first & 0xff) : ((first & 0xff) << 8) | (second & 0xff);
    }

    private static int bytesPerPixel(int format) {
        switch (format) {
            case ALPHA:
                return 1;
            case LUMINANCE_ALPHA:
            case RGB565:
            case RGBA4444:
                return 2;
            case RGB888:
                return 3;
            case RGBA8888:
            default:
                return 4;
        }
    }

    private static int[] lookUp(int size) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            table[i] = (int) (i / (float) (size - 1) * 255);
        }
        return table;
    }

    // ---- decoding, as stb_image gives it ------------------------------------------------------

    private static Pixmap decode(byte[] buffer, int offset, int len) throws IOException {
        // ImageIO decodes the image and may accept or reject files differently from stb_image. A
        // format it cannot read makes load return null here, with "unknown image type" as the
        // reason.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(buffer, offset, len));
        if (image == null) {
            throw new IOException("unknown image type");
        }
        int w = image.getWidth();
        int h = image.getHeight();
        // ImageIO does not report the channel count that stb_image would produce. Reading the PNG
        // colour type and tRNS chunk directly keeps the buffer layout the same as the native
        // loader's.
        Png png = Png.read(buffer, offset, len);
        int comps;
        if (png != null) {
            comps = png.components();
        } else {
            boolean grey = image.getColorModel().getColorSpace().getType() == java.awt.color.ColorSpace.TYPE_GRAY
                    && !(image.getColorModel() instanceof IndexColorModel);
            boolean alpha = image.getColorModel().hasAlpha();
            comps = grey ? (alpha ? 2 : 1) : (alpha ? 4 : 3);
        }
        ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * comps);
        Raster raster = image.getRaster();
        boolean indexed = image.getColorModel() instanceof IndexColorModel;
        int bits = image.getColorModel().getComponentSize(0);
        int bands = raster.getNumBands();
        int[] px = new int[bands];
        int i = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r, g, b, a;
                if (indexed) {
                    IndexColorModel cm = (IndexColorModel) image.getColorModel();
                    int index = raster.getSample(x, y, 0);
                    r = cm.getRed(index);
                    g = cm.getGreen(index);
                    b = cm.getBlue(index);
                    a = cm.getAlpha(index);
                } else if (png == null && comps >= 3) {
                    int argb = image.getRGB(x, y);
                    a = argb >>> 24;
                    r = (argb >> 16) & 0xff;
                    g = (argb >> 8) & 0xff;
                    b = argb & 0xff;
                } else {
                    raster.getPixel(x, y, px);
                    if (bands <= 2) {
                        r = g = b = to8(px[0], bits);
                        a = bands == 2 ? to8(px[1], bits) : 255;
                    } else {
                        r = to8(px[0], bits);
                        g = to8(px[1], bits);
                        b = to8(px[2], bits);
                        a = bands == 4 ? to8(px[3], bits) : 255;
                    }
                    if (png != null && png.hasKey && bands != 2 && bands != 4) {
                        // tRNS key colour of a grey or RGB image that came without an alpha band
                        boolean key = bands == 1 ? px[0] == png.key[0]
                                : px[0] == png.key[0] && px[1] == png.key[1] && px[2] == png.key[2];
                        a = key ? 0 : 255;
                    }
                }
                switch (comps) {
                    case 1:
                        pixels.put(i++, (byte) r);
                        break;
                    case 2:
                        pixels.put(i++, (byte) r);
                        pixels.put(i++, (byte) a);
                        break;
                    case 3:
                        pixels.put(i++, (byte) r);
                        pixels.put(i++, (byte) g);
                        pixels.put(i++, (byte) b);
                        break;
                    default:
                        pixels.put(i++, (byte) r);
                        pixels.put(i++, (byte) g);
                        pixels.put(i++, (byte) b);
                        pixels.put(i++, (byte) a);
                        break;
                }
            }
        }
        return new Pixmap(pixels, w, h, comps);
    }

    /** A sample of the given bit depth as 8 bits: 16-bit keeps the high byte, 1/2/4-bit scale up. */
    private static int to8(int sample, int bits) {
        if (bits == 8) {
            return sample;
        } else if (bits > 8) {
            return (sample >>> (bits - 8)) & 0xff;
        }
        // Low-bit grey samples scale up like this; for example, a 2-bit sample of 1 becomes 1 *
        // 255 / 3 = 85.
        return sample * 255 / ((1 << bits) - 1);
    }

    /** What stb_image reads from a PNG's header: the colour type and any tRNS chunk. */
    private static final class Png {
        int colorType;
        boolean hasTrns;
        boolean hasKey;
        int[] key = new int[3];

        static Png read(byte[] b, int offset, int len) {
            byte[] sig = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
            if (len < 33) {
                return null;
            }
            for (int i = 0; i < 8; i++) {
                if (b[offset + i] != sig[i]) {
                    return null;
                }
            }
            Png png = new Png();
            int pos = offset + 8;
            int end = offset + len;
            while (pos + 8 <= end) {
                int length = ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8)
                        | (b[pos + 3] & 0xff);
                String type = new String(b, pos + 4, 4, java.nio.charset.StandardCharsets.US_ASCII);
                int data = pos + 8;
                if (type.equals("IHDR")) {
                    png.colorType = b[data + 9] & 0xff;
                } else if (type.equals("tRNS")) {
                    png.hasTrns = true;
                    if (png.colorType == 0) {
                        png.hasKey = true;
                        png.key[0] = u16(b, data);
                    } else if (png.colorType == 2) {
                        png.hasKey = true;
                        png.key[0] = u16(b, data);
                        png.key[1] = u16(b, data + 2);
                        png.key[2] = u16(b, data + 4);
                    }
                } else if (type.equals("IDAT") || type.equals("IEND")) {
                    break;
                }
                pos = data + length + 4;
            }
            return png;
        }

        private static int u16(byte[] b, int at) {
            return ((b[at] & 0xff) << 8) | (b[at + 1] & 0xff);
        }

        /** The channels stb_image gives: grey 1, grey+alpha 2, RGB and palette 3, RGBA 4; tRNS adds alpha. */
        int components() {
            switch (colorType) {
                case 0:
                    return hasTrns ? 2 : 1;
                case 2:
                case 3:
                    return hasTrns ? 4 : 3;
                case 4:
                    return 2;
                default:
                    return 4;
            }
        }
    }
}
