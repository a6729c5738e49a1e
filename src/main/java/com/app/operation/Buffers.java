package com.app.operation;

/**
 * Checks the char/byte conversions the scanner API uses for device data: each char carries one
 * byte (0 to 255) and must survive the round trip.
 */
final class Buffers {
    private Buffers() {
    }

    static char[] toChars(byte[] bytes) {
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return chars;
    }

    static byte[] toBytes(char[] chars) {
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    static boolean selfTest() {
        byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        char[] chars = toChars(bytes);
        boolean ok = chars[255] == 255 && chars[128] == 128 && java.util.Arrays.equals(bytes, toBytes(chars));
        if (ok) {
            ResultTrace.log(1, "SktBuffer Test pass");
        }
        return ok;
    }
}
