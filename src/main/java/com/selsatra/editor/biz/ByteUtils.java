/*
 * Converts ints to and from little-endian byte sequences, lowest byte first, for boxed Byte[] and
 * primitive byte[] arrays, plus single-byte booleans. Reads go through byteValue, which masks each
 * byte to 0-255 so that sign bits of negative bytes do not spread into higher positions.
 */
package com.selsatra.editor.biz;

public class ByteUtils {

    /**
     * Example: 0x01020304 gives {4, 3, 2, 1}.
     */
    public static Byte[] getBytes4(int value) {
        Byte[] bytes = new Byte[4];
        bytes[3] = (byte) (value >> 24);
        bytes[2] = (byte) (value >> 16);
        bytes[1] = (byte) (value >> 8);
        bytes[0] = (byte) (value);
        return bytes;
    }

    /**
     * Keeps only the low 16 bits of value.
     */
    public static Byte[] getBytes2(int value) {
        return new Byte[]{
                (byte) ((value) & 0xFF),
                (byte) ((value >> 8) & 0xFF)
        };
    }

    public static Byte getByte(boolean value) {
        return (byte) (value ? 1 : 0);
    }

    /**
     * The inverse of getBytes4. Four 0xFF bytes give -1 because bit 31 ends up set.
     */
    public static int getInt4(Byte[] bytes) {
        return (byteValue(bytes[3]) << 24)
                | (byteValue(bytes[2]) << 16)
                | (byteValue(bytes[1]) << 8)
                | (byteValue(bytes[0]) << 0);
    }

    public static int getInt2(Byte[] bytes) {
        return (byteValue(bytes[1]) << 8)
                | (byteValue(bytes[0]) << 0);
    }

    /**
     * Only exactly 1 is true; 2 or any other value is false.
     */
    public static boolean toBool(byte[] bytes, int offset) {
        return bytes[offset] == 1;
    }

    public static boolean toBool(Byte[] bytes, int offset) {
        return bytes[offset] == 1;
    }

    public static int getInt4(Byte[] bytes, int offset) {
        return (byteValue(bytes[offset + 3]) << 24)
                | (byteValue(bytes[offset + 2]) << 16)
                | (byteValue(bytes[offset + 1]) << 8)
                | (byteValue(bytes[offset + 0]) << 0);
    }

    public static int getInt4(byte[] bytes, int offset) {
        return (byteValue(bytes[offset + 3]) << 24)
                | (byteValue(bytes[offset + 2]) << 16)
                | (byteValue(bytes[offset + 1]) << 8)
                | (byteValue(bytes[offset + 0]) << 0);
    }

    public static int getInt2(Byte[] bytes, int offset) {
        return (byteValue(bytes[offset + 1]) << 8)
                | (byteValue(bytes[offset + 0]) << 0);
    }

    public static int getInt2(byte[] bytes, int offset) {
        return (byteValue(bytes[offset + 1]) << 8)
                | (byteValue(bytes[offset + 0]) << 0);
    }

    /**
     * Unboxes the Byte, so a null element throws NullPointerException.
     */
    public static int byteValue(Byte b) {
        return b.byteValue() & 0xFF;
    }

    public static int byteValue(byte b) {
        return b & 0xFF;
    }

}
