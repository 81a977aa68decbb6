/*
 * Turns a whole GIF byte stream into a list of ARGB_8888 bitmaps plus a display delay for each.
 * read buffers the stream into data, then decode walks the header and block stream with the
 * position cursor. readImage decodes each image through decodePixels, paints it onto the shared
 * canvas, and saves the canvas as one frame. Graphic control values parsed in decode wait in
 * fields until the next image uses and resets them, and the decoder owns the frame bitmaps until
 * release or the next read recycles them.
 */
package com.samsung.player.element.image.view;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes all frames of a GIF at once. Each frame is a full-size bitmap of the whole logical
 * screen, composed over the frames before it as their disposal methods say.
 */
public class GifDecoder {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;
    /**
     * Largest table size for GIF's 12-bit LZW codes; it sizes the prefix, suffix and stack tables
     * in decodePixels.
     */
    private static final int MAX_CODES = 4096;

    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final List<Integer> delays = new ArrayList<Integer>();
    /**
     * Raw file bytes and the read cursor; both are used only while read runs, and data is dropped
     * in its finally block.
     */
    private byte[] data;
    private int position;
    private int width;
    private int height;
    private int[] globalColors;
    /**
     * The composed logical screen, one ARGB int per pixel in row-major order, kept from frame to
     * frame so each image draws over the ones before it.
     */
    private int[] canvas;
    /**
     * Delay, disposal method and transparent index come from the latest graphic control extension
     * and apply to the next image only; readImage resets them afterwards.
     */
    private int delay;
    private int dispose;
    private int transparentIndex = -1;

    /**
     * Reads the whole stream and decodes its frames; a damaged GIF keeps the frames before the
     * damage.
     */
    public int read(InputStream in) {
        // Recycles the previous result first, so bitmaps obtained from getFrame before this call
        // must not be used after it.
        release();
        if (in == null) {
            return STATUS_OPEN_ERROR;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            data = bytes.toByteArray();
            position = 0;
            // Frames decoded before a failure stay in the list even when the status returned is
            // STATUS_FORMAT_ERROR.
            return decode() ? STATUS_OK : STATUS_FORMAT_ERROR;
        } catch (IOException | IndexOutOfBoundsException e) {
            return STATUS_FORMAT_ERROR;
        } finally {
            data = null;
            canvas = null;
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * The display time of frame n in milliseconds, or -1 for no such frame.
     */
    public int getDelay(int n) {
        return n >= 0 && n < delays.size() ? delays.get(n) : -1;
    }

    public Bitmap getFrame(int n) {
        return n >= 0 && n < frames.size() ? frames.get(n) : null;
    }

    /**
     * The stored bitmap is replaced without being recycled; the new one is recycled later by
     * release like the others.
     */
    public void setFrame(Bitmap frame, int n) {
        if (n >= 0 && n < frames.size()) {
            frames.set(n, frame);
        }
    }

    public void release() {
        for (Bitmap frame : frames) {
            if (frame != null && !frame.isRecycled()) {
                frame.recycle();
            }
        }
        frames.clear();
        delays.clear();
    }

    private boolean decode() {
        if (data.length < 13 || !new String(data, 0, 3).equals("GIF")) {
            return false;
        }
        // Skips the six-byte signature and version; the check above only looked at the first three
        // bytes.
        position = 6;
        width = readShort();
        height = readShort();
        int packed = readByte();
        // Skips the background colour index and the pixel aspect ratio.
        position += 2;
        // The table holds 2 << (packed & 7) entries, so a size field of 7 gives 256 colours of
        // three bytes each.
        globalColors = (packed & 0x80) != 0 ? readColors(2 << (packed & 7)) : null;
        canvas = new int[width * height];
        while (position < data.length) {
            int code = readByte();
            // 0x2C starts an image descriptor and 0x21 an extension; any other byte, such as the
            // trailer, ends the loop.
            if (code == 0x2C) {
                readImage();
            } else if (code == 0x21) {
                if (readByte() == 0xF9) {
                    // Skips the block-size byte of the graphic control extension.
                    position++;
                    int flags = readByte();
                    dispose = (flags >> 2) & 7;
                    // GIF stores hundredths of a second, so a stored 10 becomes 100 ms.
                    delay = readShort() * 10;
                    int index = readByte();
                    transparentIndex = (flags & 1) != 0 ? index : -1;
                }
                // Skips the remaining sub-blocks up to and including the zero terminator, for this
                // and every other extension.
                skipBlocks();
            } else {
                break;
            }
        }
        // A stream with a valid header but no image counts as a format error.
        return !frames.isEmpty();
    }

    private void readImage() {
        int left = readShort();
        int top = readShort();
        int w = readShort();
        int h = readShort();
        int packed = readByte();
        // A local colour table replaces the global one for this image only; with neither, colors
        // is null and no pixel is painted.
        int[] colors = (packed & 0x80) != 0 ? readColors(2 << (packed & 7)) : globalColors;
        byte[] pixels = decodePixels(readByte(), w * h);
        // Disposal 3 restores the canvas to its state before this image, so a copy is taken before
        // painting.
        int[] before = dispose == 3 ? canvas.clone() : null;
        boolean interlaced = (packed & 0x40) != 0;
        int pass = 0;
        int step = interlaced ? 8 : 1;
        int row = 0;
        for (int i = 0; i < h; i++) {
            // Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every
            // 4th from 2, then every 2nd from 1. For h = 10 that gives rows 0, 8, 4, 2, 6, 1, 3,
            // 5, 7, 9.
            while (row >= h && interlaced && pass < 3) {
                pass++;
                row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
            }
            int y = top + row;
            row += step;
            for (int x = 0; x < w && y < height; x++) {
                int index = pixels[i * w + x] & 0xff;
                // Transparent pixels leave the canvas unchanged, and indexes past the palette or
                // pixels past the screen's right edge are dropped.
                if (index != transparentIndex && colors != null && index < colors.length && left + x < width) {
                    canvas[y * width + left + x] = colors[index];
                }
            }
        }
        // The frame is captured after painting but before disposal, so disposal only changes what
        // the next image draws over.
        frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
        delays.add(delay);
        // Disposal 2 clears the image's rectangle to fully transparent, clipped to the screen.
        if (dispose == 2) {
            for (int y = top; y < Math.min(top + h, height); y++) {
                for (int x = left; x < Math.min(left + w, width); x++) {
                    canvas[y * width + x] = 0;
                }
            }
        } else if (before != null) {
            canvas = before;
        }
        delay = 0;
        dispose = 0;
        transparentIndex = -1;
    }

    /**
     * LZW decoding of the image's data blocks into colour indexes.
     */
    private byte[] decodePixels(int minCodeSize, int count) {
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        // Joins the length-prefixed sub-blocks into one byte run and consumes the zero terminator.
        for (int size; (size = readByte()) > 0; position += size) {
            blocks.write(data, position, size);
        }
        byte[] codes = blocks.toByteArray();
        byte[] pixels = new byte[count];
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        // For a minimum code size of 8, clear is 256, end-of-information is 257, the first free
        // code is 258 and codes start 9 bits wide.
        int clear = 1 << minCodeSize;
        for (int c = 0; c < clear; c++) {
            suffix[c] = (byte) c;
        }
        int codeSize = minCodeSize + 1;
        int available = clear + 2;
        int old = -1;
        int first = 0;
        int bits = 0;
        int datum = 0;
        int pixel = 0;
        for (int i = 0; pixel < count; ) {
            // Codes are packed least significant bit first, and bytes are added to datum until a
            // whole code is there; if the data runs out, the remaining pixels stay at index 0.
            while (bits < codeSize && i < codes.length) {
                datum |= (codes[i++] & 0xff) << bits;
                bits += 8;
            }
            if (bits < codeSize) {
                break;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                available = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1) {
                break;
            }
            // The first code after a clear is a single root index and adds no table entry.
            if (old == -1) {
                first = suffix[code] & 0xff;
                pixels[pixel++] = (byte) first;
                old = code;
                continue;
            }
            // Keeps the received code, because code is overwritten while the chain is walked.
            int in = code;
            int top = 0;
            // A code not yet in the table must be the previous string plus that string's first
            // index, so the index is pushed and old is expanded instead.
            if (code >= available) {
                stack[top++] = (byte) first;
                code = old;
            }
            // Walks the prefix chain back to a root and pushes suffixes in reverse, so popping the
            // stack yields them in output order.
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            // The new entry is the previous string plus this string's first index. Codes widen
            // when the next code no longer fits, e.g. available reaching 512 at 9 bits gives 10
            // bits, up to 12; a full table stops adding entries.
            if (available < MAX_CODES) {
                prefix[available] = (short) old;
                suffix[available] = (byte) first;
                available++;
                if (available == 1 << codeSize && codeSize < 12) {
                    codeSize++;
                }
            }
            old = in;
            // Stops at count so extra codes cannot overrun pixels.
            while (top > 0 && pixel < count) {
                pixels[pixel++] = stack[--top];
            }
        }
        return pixels;
    }

    private int[] readColors(int count) {
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            // Reads red, green and blue in file order and sets alpha to fully opaque.
            colors[i] = 0xff000000 | readByte() << 16 | readByte() << 8 | readByte();
        }
        return colors;
    }

    private void skipBlocks() {
        for (int size; (size = readByte()) > 0; ) {
            position += size;
        }
    }

    private int readByte() {
        // Unsigned byte; reading past the end throws ArrayIndexOutOfBoundsException, which read
        // reports as a format error.
        return data[position++] & 0xff;
    }

    private int readShort() {
        // Little-endian 16-bit value, the byte order GIF uses for all sizes and offsets.
        return readByte() | readByte() << 8;
    }
}
