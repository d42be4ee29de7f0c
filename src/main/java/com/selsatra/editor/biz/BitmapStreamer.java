/*
 * Serialises a bitmap as the pixel array of a 24-bit BMP: rows run bottom to top, and each pixel
 * is written as blue, green and red bytes. Each row is padded with 0xFF bytes to a multiple of
 * four. No header is written, so for an opaque bitmap the output equals the bytes that follow
 * AndroidBmpUtil.extract's 54-byte header.
 */
package com.selsatra.editor.biz;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class BitmapStreamer {
    private static final int BYTE_PER_PIXEL = 3;
    private static final int BMP_WIDTH_OF_TIMES = 4;

    /**
     * A null bitmap gives an empty array rather than null. The input bitmap is not recycled.
     */
    public byte[] stream(Bitmap originalBitmap) {
        long start = System.currentTimeMillis();

        if (originalBitmap == null) {
            return new byte[0];
        }
        boolean isFilledPadding = false;
        byte[] paddingBytes = null;

        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        int transWidth = width * BYTE_PER_PIXEL;
        // Example: width 3 gives 9 bytes with remainder 1, so three padding bytes bring the row to
        // 12.
        int padding = transWidth % BMP_WIDTH_OF_TIMES;
        if (padding > 0) {
            paddingBytes = new byte[BMP_WIDTH_OF_TIMES - padding];
            for (int i = 0; i < paddingBytes.length; i++) {
                paddingBytes[i] = (byte) 0xFF;
            }
            isFilledPadding = true;
        }

        // pixel buffer
        int pixelNum = width * height;
        int[] buffer = new int[pixelNum];
        // width in byte (3 bytes/pixel -> R G B)
        int imageSize = (transWidth + (isFilledPadding ? paddingBytes.length : 0)) * height;
        // Calculate the size of file header(54 bytes for Windows Bitmap)
        int beginBMPFile = 14;
        int beginDIB = 40;
        int fileSize = beginBMPFile + beginDIB + imageSize;

        byte bRed;
        byte bGreen;
        byte bBlue;
        int offsetPosition;

        originalBitmap.getPixels(buffer, 0, width, 0, 0, width, height);

        // only the pixel data is written, without the file header
        ByteBuffer byteBuffer = ByteBuffer.allocate(imageSize);

        // bitmap data bytes BGR BGR BGR BGR ...
        // bitmap pixels from left to right , bottom to top
        offsetPosition = (height - 1) * width;
        // Starts at the first index of the last row and writes one row per pass, stepping back
        // width entries each time.
        for (int row = height; row > 0;  row--) {
            int nextPosition = offsetPosition - width;
            for (int pixel = offsetPosition; pixel < offsetPosition + width; pixel++) {
                // The low byte of an ARGB int is blue, and alpha is dropped.
                bBlue = (byte) (buffer[pixel] & 0xff);
                bGreen = (byte) ((buffer[pixel] & 0xff00) >> 8);
                bRed = (byte) ((buffer[pixel] & 0xff0000) >> 16);
                byteBuffer.put(bBlue);
                byteBuffer.put(bGreen);
                byteBuffer.put(bRed);
            }
            if (isFilledPadding) {
                byteBuffer.put(paddingBytes);
            }
            offsetPosition = nextPosition;
        }

        // The buffer was sized exactly imageSize, so the array holds only the padded rows.
        return byteBuffer.array();
    }

    /**
     * Four bytes, least significant first.
     */
    private static byte[] writeInt(int value) {
        byte[] ret = new byte[4];
        ret[0] = (byte) (value & 0xFF);
        ret[1] = (byte) ((value & 0xFF00) >> 8);
        ret[2] = (byte) ((value & 0xFF0000) >> 16);
        ret[3] = (byte) ((value & 0xFF000000) >> 24);
        return ret;
    }

    private static byte[] writeShort(short value) {
        byte[] ret = new byte[2];
        ret[0] = (byte) (value & 0xFF);
        ret[1] = (byte) ((value & 0xFF00) >> 8);
        return ret;
    }
}
