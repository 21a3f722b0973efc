package cn.obvifen.sdk.common.utils;

/**
 * The byte coding of HttpHelper.postEncoded: each byte is xor-ed with the key byte at its position.
 * decode(encode(b)) gives b back.
 */
public class ByteCodec {
    /**
     * The key bytes use the platform charset.
     */
    private static final byte[] KEY = "obvifen-sdk".getBytes();

    public static byte[] encode(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats. With a key of n bytes, byte n uses KEY[0] again.
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    public static byte[] decode(byte[] data) {
        return encode(data);
    }
}
