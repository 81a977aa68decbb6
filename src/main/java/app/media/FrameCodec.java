package app.media;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The display device protocol's frame: a 12-byte header (byte 0 header info, bytes 2-3 the command
 * id, bytes 6-9 the body length as a big-endian int; the other bytes zero) and then the UTF-8 body.
 */
public final class FrameCodec {

    private FrameCodec() {
    }

    /**
     * One request frame. The command id is four hex digits, so "1005" gives bytes 0x10 0x05.
     */
    public static byte[] buildFrame(String code, String value) {
        byte[] body = value.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(12 + body.length);
        frame.putShort(2, (short) Integer.parseInt(code, 16));
        frame.putInt(6, body.length);
        frame.position(12);
        frame.put(body);
        return frame.array();
    }

    /**
     * Header bytes as hex text, two upper-case digits each: 0x10 0x0C gives "100C".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }
}
