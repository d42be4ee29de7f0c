/*
 * Turns Android bitmaps into byte forms for output. The forms are a complete 24-bit BMP file with
 * header, header-less bottom-up BGR pixel rows (handed to BitmapStreamer), PNG or JPEG bytes,
 * greyscale bitmaps, and packings that reduce each pixel to one light-or-dark value using
 * THRESHOLDS. The private writeInt and writeShort helpers encode the BMP header fields
 * little-endian. Methods recycle the intermediate bitmaps they create, and convertBmpTo01 also
 * recycles the bitmap passed to it.
 */
package com.selsatra.editor.biz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class AndroidBmpUtil {
	/**
	 * Three bytes per pixel (blue, green, red), which gives the 24 written into the header's
	 * bit-count field.
	 */
	private static final int BYTE_PER_PIXEL = 3;
	/**
	 * BMP pixel rows are padded out to a multiple of this many bytes.
	 */
	private static final int BMP_WIDTH_OF_TIMES = 4;
	/**
	 * Zero, written into the header's reserved, compression, resolution and colour-count fields.
	 */
	private static final int BMP_FILTER = 0;

	/**
	 * Returns only the padded pixel rows, without the 54-byte header that extract writes.
	 */
	public static byte[] extractPixelRows(Bitmap bitmap) {
		BitmapStreamer bitmapStreamer = new BitmapStreamer();
		return bitmapStreamer.stream(bitmap);
	}

	/**
	 * Builds a whole BMP in memory. It reads ARGB ints from a white-backed copy, then writes a
	 * 14-byte file header, a 40-byte info header and the rows from the bottom row up. Returns null
	 * for a null bitmap, and the caller's bitmap is not recycled.
	 */
	public static byte[] extract(Bitmap mainBitmap) {
		if (mainBitmap == null) {
			return null;
		}
		boolean isFilledPadding = false;
		byte[] paddingBytes = null;

		{
			// draw onto a white background so transparent pixels come out white
            Bitmap tempBitMap = Bitmap.createBitmap(mainBitmap.getWidth(),
                    mainBitmap.getHeight(), mainBitmap.getConfig());
            // Drawing with a null paint blends the source over opaque white, so the alpha channel,
            // which is dropped when bytes are written, stops mattering.
            tempBitMap.eraseColor(0xFFFFFFFF);
            Canvas canvas = new Canvas(tempBitMap);
            canvas.drawBitmap(mainBitmap, 0, 0, null);
            mainBitmap = tempBitMap;
        }

		int width = mainBitmap.getWidth();
		int height = mainBitmap.getHeight();
		int transWidth = width * BYTE_PER_PIXEL;
		// Example: width 5 gives 15 row bytes with remainder 3, so one 0xFF byte pads the row to
		// 16; width 4 gives 12 bytes and no padding.
		int padding = transWidth % BMP_WIDTH_OF_TIMES;
		if (padding > 0) {
			paddingBytes = new byte[BMP_WIDTH_OF_TIMES - padding];
			for(int i = 0; i < paddingBytes.length; i++) {
				paddingBytes[i] = (byte) 0xFF;
			}
			isFilledPadding = true;
		}

		/* pixel buffer */
		int pixelNumber = width * height;
		int[] buffer = new int[pixelNumber];
		// width in byte (3 bytes/pixel -> R G B)
		int imageSize = (transWidth + (isFilledPadding ? paddingBytes.length : 0)) * height;
		// Calculate the size of file header(54 bytes for Windows Bitmap)
		int beginBMPFile = 14;
		int beginDIB = 40;
		// For a 5x2 bitmap the padded rows take (15+1)*2 = 32 bytes and the file takes 86. The
		// buffer is allocated at exactly this size, so the puts below fill it completely.
		int fileSize = beginBMPFile + beginDIB + imageSize;
		byte bRed;
		byte bGreen;
		byte bBlue;
		int offsetPosition;
		// Fills buffer row-major, top row first, with a stride of width.
		mainBitmap.getPixels(buffer, 0, width, 0, 0, width, height);
		ByteBuffer byteBuffer = ByteBuffer.allocate(fileSize);

		/* header bytes BM -> Windows / BA -> OS/2 bitmap */
		byteBuffer.put((byte) 0x42);// B
		byteBuffer.put((byte) 0x4D);// M
		// Every multi-byte header field is little-endian; for example, 86 is written as the bytes
		// 56 00 00 00 (hex).
		byteBuffer.put(writeInt(fileSize));// file size
		byteBuffer.put(writeShort((short) BMP_FILTER));
		byteBuffer.put(writeShort((short) BMP_FILTER));
		// Pixel data begins right after the two headers at byte 54, since no colour table is
		// written.
		byteBuffer.put(writeInt(beginBMPFile + beginDIB));
		byteBuffer.put(writeInt(beginDIB));
		byteBuffer.put(writeInt(width + (isFilledPadding && paddingBytes.length == 3 ? 1: 0)));
		// A positive height marks bottom-up row order, which is the order the loop below writes.
		byteBuffer.put(writeInt(height));
		// One colour plane, followed by the bit count 3*8 = 24.
		byteBuffer.put(writeShort((short) 1));
		byteBuffer.put(writeShort((short) (BYTE_PER_PIXEL * 8)));
		byteBuffer.put(writeInt(BMP_FILTER));
		byteBuffer.put(writeInt(imageSize));
		byteBuffer.put(writeInt(BMP_FILTER));
		byteBuffer.put(writeInt(BMP_FILTER));
		byteBuffer.put(writeInt(BMP_FILTER));
		byteBuffer.put(writeInt(BMP_FILTER));

		/* mainBitmap data bytes BGR BGR BGR BGR */
		/* mainBitmap pixels from left to right , bottom to top */
		offsetPosition = (height - 1) * width;
		// Starts at the first index of the last row and steps back one row per pass. With width 5
		// and height 2 it visits indices 5..9, then 0..4.
		for (int row = height; row > 0; row--) {
			int nextPosition = offsetPosition - width;
			for (int pixel = offsetPosition; pixel < offsetPosition + width; pixel++) {
				// Android colour ints are ARGB, so the low byte is blue and bits 16-23 are red.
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

		// Only the white-backed copy is recycled. array() returns the whole backing store, which
		// is exactly fileSize bytes.
		mainBitmap.recycle();
		return byteBuffer.array();
	}
	/**
	 * Android ignores the quality argument for lossless PNG, so 0 does not lower the output
	 * quality.
	 */
	public static byte[] getByteOfBitmap(Bitmap bitmap){
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
		return stream.toByteArray();
	}
	/**
	 * The greyscale conversion yields an RGB_565 bitmap, whose pixel rows are then serialised
	 * without a header.
	 */
	public static byte[] getBlackWhitePixelRows(Bitmap bitmap) {

		return extractPixelRows(convertToBlackWhite(bitmap));
	}
	 /** Convert a bitmap to greyscale and return it compressed as PNG or JPEG */ 
	public static byte[] toMonochromeByteArray(Bitmap bmpOriginal) {
	    int width, height;
	    
	    height = bmpOriginal.getHeight();
	    width = bmpOriginal.getWidth();    

	    Bitmap bmpMonochrome = Bitmap.createBitmap(width, height, bmpOriginal.getConfig());
	    Canvas canvas = new Canvas(bmpMonochrome);
	    ColorMatrix colorMatrix = new ColorMatrix();
	    // Saturation 0 maps each colour to its grey luminance and leaves alpha as it is.
	    colorMatrix.setSaturation(0); 
	    Paint paint = new Paint();
	    paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	    canvas.drawBitmap(bmpOriginal, 0, 0, paint);

	    ByteArrayOutputStream baos = new ByteArrayOutputStream();

	    // Bitmaps with alpha are saved as PNG to keep transparency and the rest as JPEG at quality
	    // 100. Only the greyscale copy is recycled.
	    bmpMonochrome.compress(bmpOriginal.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, baos);
	    bmpMonochrome.recycle();
		return baos.toByteArray();
	}
	/**
	 * Produces grey, not two-level, output: each pixel becomes 0.3 R + 0.59 G + 0.11 B, copied
	 * into all three channels with full alpha. Pure red 255 gives 76, since 76.5 is truncated. The
	 * result is a new RGB_565 bitmap, and the input is not recycled.
	 */
	public static Bitmap convertToBlackWhite(Bitmap bmp)
    {
		int width = bmp.getWidth(); // 需要转化的bitmap的宽带
		int height = bmp.getHeight(); // 需要转化的bitamp的高度

		int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组

		// 将位图写入像素点数组中
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);

		for (int i = 0; i < height; i++)
		{
			for (int j = 0; j < width; j++)
			{
				int grey = pixels[width * i + j];

				int red = ((grey & 0x00FF0000) >> 16);
				int green = ((grey & 0x0000FF00) >> 8);
				int blue = (grey & 0x000000FF);

				grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
				grey = 0xFF000000 | (grey << 16) | (grey << 8) | grey;

				pixels[width * i + j] = grey;
			}
		}
		// 新建图片
		bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

		// 设置图片数据
		bmp.setPixels(pixels, 0, width, 0, 0, width, height);

		return bmp;
    }


	private static byte[] writeInt(int value) {
		byte[] ret = new byte[4];
		ret[0] = (byte) (value & 0xFF);
		ret[1] = (byte) ((value & 0xFF00) >> 8);
		ret[2] = (byte) ((value & 0xFF0000) >> 16);
		ret[3] = (byte) ((value & 0xFF000000) >> 24);
		return ret;
	}

	/**
	 * Two bytes, low byte first.
	 */
	private static byte[] writeShort(short value) {
		byte[] ret = new byte[2];
		ret[0] = (byte) (value & 0xFF);
		ret[1] = (byte) ((value & 0xFF00) >> 8);
		return ret;
	}

	
	/**
	 * Drops the first 54 elements, the size of the header that extract writes. Input shorter than
	 * 54 makes the new array size negative, so construction throws.
	 */
	public static Byte[] cropBmpHeader(Byte[] bytes){
		Byte[] newBytes = new Byte[bytes.length-54];

		System.arraycopy(bytes, 54, newBytes, 0, bytes.length-54);
		
		return newBytes;
	}

	/**
	 * Flips the image vertically, then packs pixels eight to a byte, high bit first, setting a bit
	 * when thresholdWhite says the pixel is not light. The array holds size/8 bytes, so a trailing
	 * group of fewer than 8 pixels is never stored.
	 */
	public static byte[] convertBmpToHex(int width, int height,
			Bitmap backgroundImage) {
		backgroundImage = createFlippedBitmap(backgroundImage, false, true);
		int w = backgroundImage.getWidth();

		int h = backgroundImage.getHeight();

		int size = w * h;

		byte data[] = new byte[size / 8];

		final int bfOffBits = 0;

		int pixels[] = new int[size];
		backgroundImage.getPixels(pixels, bfOffBits, w, 0, 0, w, h);

		backgroundImage.recycle();
		int packed = 0;
		int byteIndex = 0;
		int bit = 0;

		for (int i = 0; i < size; i++) {
			// Example: dark pixels at positions 0 and 2 of a group add 128 and 32, giving 0xA0.
			packed += (thresholdWhite(pixels[i], THRESHOLDS)) ? 0
					: (int) Math.pow(2, 7 - bit);// 8个像素组成1byte

			bit++;

			if (bit == 8) {
				data[byteIndex] = (byte) packed;
				byteIndex++;
				packed = 0;
				bit = 0;

			}

		}
		return data;
	}

	/**
	 * Returns one Boolean per pixel of the vertically flipped image, row-major, true when any
	 * channel reaches THRESHOLDS. Both the caller's bitmap and the flipped copy are recycled.
	 */
	public static Boolean[] convertBmpTo01(Bitmap backgroundImage, PaperDrawer.Orientation orientation) {
		Bitmap flipped = createFlippedBitmap(backgroundImage, false, true);

		backgroundImage.recycle();

		int w = flipped.getWidth();

		int h = flipped.getHeight();

		int size = w * h;
		Boolean[] result = new Boolean[size];

		int pixels[] = new int[size];
		flipped.getPixels(pixels, 0, w, 0, 0, w, h);

		flipped.recycle();

		System.out.println(size);

		for (int i = 0; i < size; i++) {

			int colorR = ((byte) pixels[i] & 0x000000FF);
			int grey16=((byte)(pixels[i] >> 16) & 0x000000FF);
			int grey8=((byte)(pixels[i] >> 8) & 0x000000FF);
			result[i] = (colorR >= THRESHOLDS || grey16 >= THRESHOLDS || grey8 >= THRESHOLDS);
		}

		return result;
	}

	/**
	 * Scales by -1 about the centre on each chosen axis and returns the bitmap built with that
	 * matrix, using filtering.
	 */
	public static Bitmap createFlippedBitmap(Bitmap source, boolean xFlip,
			boolean yFlip) {
		Matrix matrix = new Matrix();
		matrix.postScale(xFlip ? -1 : 1, yFlip ? -1 : 1, source.getWidth() / 2f,
				source.getHeight() / 2f);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}

	/***
	 * Packs raw colour bytes into one bit per pixel.
	 * 
	 * @param image_width
	 * @param image_height
	 * @param offset offset of the colour bytes inside gp
	 * @param gp
	 * @return
	 */
	public static byte[] convertBmpToHex(int image_width,
			int image_height, int offset, byte[] gp) {
		// Reads gp in 3-byte groups from offset and sets a bit, high bit first, for each group
		// that passes the test below. Only one byte per eight groups is filled, although the array
		// has one byte per pixel.
		byte data[] = new byte[image_width * image_height];

		final int bfOffBits = 0;
		int column = image_width - 1;
		byte packed = 0;
		int bit = 0;
		int byteIndex = 0;
		for (int i = bfOffBits; i + offset <= gp.length - 3; i += 3) {
			int r = gp[i + offset] >> 3;
			int g = gp[i + 1 + offset] >> 2;
			int b = gp[i + 2 + offset] >> 3;
			byte a = (byte) r;
			byte c = (byte) g;
			byte d = (byte) b;
			int red = (a << 11);
			int green = c << 5;
			int blue = d;
			byte st = (byte) (red | green | blue);
			if (st < -64) {
				packed += (byte) Math.pow(2, 7 - bit);
			}
			bit++;
			if (bit == 8) {
				data[byteIndex] = packed;
				byteIndex++;
				bit = 0;
				packed = 0;
			}
			// at the end of each row skip the padding bytes
			if (--column < 0) {
				// For a 24-bit row, image_width % 4 equals the BMP padding. For example, width 5
				// has 15 data bytes plus 1 padding byte, and 5 % 4 = 1.
				i += image_width % 4;
				column = image_width - 1;
			}
		}
		return data;
	}

	/**
	 * Returns true if at least one channel reaches threshold, so a pixel counts as dark only when
	 * red, green and blue are all below it. With 180, red 0xB4 alone makes 0xFFB40000 count as
	 * white.
	 */
	public static boolean thresholdWhite(int pixel, int threshold) {
		int blue = (byte) pixel & 0xFF;
		int red = (byte) (pixel >> 16) & 0xFF;
		int green = (byte) (pixel >> 8) & 0xFF;

		return blue >= threshold || red >= threshold || green >= threshold;
	}

	/**
	 * The channel level at or above which thresholdWhite and convertBmpTo01 treat a pixel as
	 * light.
	 */
	public static final int THRESHOLDS = 180;

}
