/*
 * Encodes bytes as standard Base64 with the A-Z, a-z, 0-9, "+" and "/" alphabet and "=" padding.
 * The static block fills both lookup tables once, before any call.
 */
package branotia.mobile.game.sdk.utils;

public final class Base64Encoder {

    private static char padChar = '=';

    /**
     * Maps each 7-bit ASCII code to its 6-bit value, with 0xff marking characters outside the
     * alphabet.
     */
    private static byte[] decodeTable = new byte[128];

    private static char[] encodeTable = new char[64];

    static {
        for (int i = 0; i < 128; ++i) {
            decodeTable[i] = (byte) 0xff;
        }
        for (int i = 'Z'; i >= 'A'; --i) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; --i) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; --i) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
        for (int i = 0; i <= 25; ++i) {
            encodeTable[i] = (char) ('A' + i);
        }
        for (int i = 0, j = 26; i + j <= 51; ++i) {
            encodeTable[i + j] = (char) ('a' + i);
        }
        for (int i = 0, j = 52; i + j <= 61; ++i) {
            encodeTable[i + j] = (char) ('0' + i);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * 编码
     *
     * @param data 输入数据
     * @return 编码后的字符串
     */
    public static String encode(byte[] data) {
        // Returns null for null input and "" for an empty array. Otherwise each 3 bytes become 4
        // characters, and the output length is rounded up to a multiple of 4.
        if (data == null) {
            return null;
        }

        int lengthDataBits = data.length * 8;
        if (lengthDataBits == 0) {
            return "";
        }
        int fewerThan24bits = lengthDataBits % 24;
        int numberTriplets = lengthDataBits / 24;
        char encodedData[] = null;
        if (fewerThan24bits != 0) {
            encodedData = new char[(numberTriplets + 1) * 4];
        } else {
            encodedData = new char[numberTriplets * 4];
        }

        byte k = 0;
        byte l = 0;
        byte b1 = 0;
        byte b2 = 0;
        byte b3 = 0;
        int encodedIndex = 0;
        int dataIndex = 0;
        for (int i = 0; i < numberTriplets; ++i) {
            b1 = data[dataIndex++];
            b2 = data[dataIndex++];
            b3 = data[dataIndex++];

            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x03);
            // A Java byte shift keeps the sign, so for negative bytes the XOR clears the copied
            // sign bits: 0x80 >> 2 sign-extends to 0xE0, and ^0xC0 gives 0x20, which is 32.
            byte val1 = ((b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0));
            byte val2 = ((b2 & 0x80) == 0 ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0));
            byte val3 = ((b3 & 0x80) == 0 ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ 0xfc));

            encodedData[encodedIndex++] = encodeTable[val1];
            encodedData[encodedIndex++] = encodeTable[val2 | (k << 4)];
            encodedData[encodedIndex++] = encodeTable[(l << 2) | val3];
            encodedData[encodedIndex++] = encodeTable[b3 & 0x3f];
        }

        // form integral number of 6-bit groups
        if (fewerThan24bits == 8) {
            b1 = data[dataIndex];
            k = (byte) (b1 & 0x03);
            byte val1 = ((b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0));
            encodedData[encodedIndex++] = encodeTable[val1];
            encodedData[encodedIndex++] = encodeTable[k << 4];
            encodedData[encodedIndex++] = padChar;
            encodedData[encodedIndex++] = padChar;
        } else if (fewerThan24bits == 16) {
            b1 = data[dataIndex];
            b2 = data[dataIndex + 1];
            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x03);

            byte val1 = ((b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0));
            byte val2 = ((b2 & 0x80) == 0 ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0));

            // For "Ma" (0x4D 0x61): the top 6 bits of 0x4D give 19, "T"; 0110 | (01 << 4) gives
            // 22, "W"; 0001 << 2 gives 4, "E"; the result is "TWE=".
            encodedData[encodedIndex++] = encodeTable[val1];
            encodedData[encodedIndex++] = encodeTable[val2 | (k << 4)];
            encodedData[encodedIndex++] = encodeTable[l << 2];
            encodedData[encodedIndex++] = padChar;
        }

        return new String(encodedData);
    }
}
