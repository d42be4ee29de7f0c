/*
 * Renders barcode content to a bitmap with ZXing. The control overload takes the content, format,
 * caption flag and real size from a BarcodeControl. The main overload encodes to a BitMatrix,
 * paints it black on white, trims white edges, resizes to the requested size and can add the
 * content as a caption underneath. Each stage recycles the bitmap it replaces, and any exception
 * yields a placeholder resource image instead of null.
 */
package com.selsatra.editor.biz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.selsatra.editor.CurrentApplication;
import com.selsatra.editor.R;
import com.selsatra.editor.controls.BarcodeControl;
import com.selsatra.editor.parcels.BCParcel;

import java.util.Hashtable;

public class BarcodeUtil {

	public static Bitmap createBarCode(BarcodeControl barcodeCtrl) {
		// The encoded content is the control's name.
		return createBarCode(barcodeCtrl.getName(), BCParcel.map(barcodeCtrl.getBcParcel().getBarcode_type()), barcodeCtrl,
				barcodeCtrl.getBcParcel().isShow_text(), barcodeCtrl.getSizeInReal().x, barcodeCtrl.getSizeInReal().y);
	}

	public static Bitmap createBarCode(String content, BarcodeFormat barcodeFormat, BarcodeControl bc, boolean showValue, int width, int height) {
		try {
			Hashtable hints = new Hashtable();
			// Requests zero quiet-zone margin for these formats; all other formats keep the
			// writer's default margin.
			if ((barcodeFormat == BarcodeFormat.QR_CODE) || (barcodeFormat == BarcodeFormat.PDF_417) || (barcodeFormat == BarcodeFormat.CODE_39) || (barcodeFormat == BarcodeFormat.CODE_93) || (barcodeFormat == BarcodeFormat.CODE_128) || (barcodeFormat == BarcodeFormat.CODABAR) || (barcodeFormat == BarcodeFormat.ITF))
				hints.put(EncodeHintType.MARGIN, 0);

			// -------------------Customize size -------------------------
			if (barcodeFormat == BarcodeFormat.QR_CODE || barcodeFormat == BarcodeFormat.PDF_417 || barcodeFormat == BarcodeFormat.DATA_MATRIX)
				height = width;


			MultiFormatWriter writer = new MultiFormatWriter();
			// QR, PDF417 and Data Matrix were forced to width x width above. The matrix may not
			// match the requested size, so the bitmap follows the matrix's own dimensions.
			BitMatrix bitMatrix = writer.encode(content, barcodeFormat, width, height, hints);
			int matrixWidth = bitMatrix.getWidth();
			int matrixHeight = bitMatrix.getHeight();
			Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
			for (int x = 0; x < matrixWidth; x++)
			{
				for (int y = 0; y < matrixHeight; y++) {
					bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}

			// Removing white edges before scaling to width x height lets the symbol fill the
			// target. The trimmed bitmap is recycled once the resized copy exists.
			bitmap = trimBitmap(bitmap);
			Bitmap bitmapWithFitSize = PictureUtils.getResizedBitmap(bitmap, width, height);


			bitmap.recycle();
			if (showValue) {
				return drawStringOnBitmap(bitmapWithFitSize, content, new Point(0, 0), Color.BLACK, 255, bc);
			}
			return bitmapWithFitSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BitmapFactory.decodeResource(CurrentApplication.getResource(), R.drawable.ban);
	}

	/**
	 * Returns a white bitmap that is textHeight + 8 pixels taller, with the input at the top and
	 * the text centred beneath it, its baseline 2 pixels below the text height. The input is
	 * recycled. When bc is given, its own Paint is used, and its colour and alpha stay changed
	 * afterwards.
	 */
	public static Bitmap drawStringOnBitmap(Bitmap bitmap, String text, Point startPoint, int color, int alpha, BarcodeControl bc)
	{
		Rect bounds = new Rect();
		Paint paint;
		if (bc == null) {
			paint = new Paint();
		} else {
			paint = bc.getPaint();
		}

		paint.getTextBounds(text, 0, text.length(), bounds);
		int textHeight = bounds.height();
		// Example: an image 200 wide with text 120 wide starts the text at x = 40.
		int textPos = (bitmap.getWidth() - bounds.width()) / 2;
		Bitmap resBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + textHeight + 8, bitmap.getConfig());
		Canvas canvas = new Canvas(resBitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
		paint.setColor(color);
		paint.setAlpha(alpha);

		canvas.drawText(text, textPos, bitmap.getHeight() + textHeight + 2, paint);
		bitmap.recycle();
		return resBitmap;
	}

	/**
	 * Finds the first non-white column from each side and the first non-white row from top and
	 * bottom, widening the columns by 2 pixels, then crops. Because 0 means "not found" for left,
	 * a dark pixel in column 0 or 1 makes left negative. An all-white bitmap leaves top at -1.
	 * Either case returns the input uncropped and unrecycled.
	 */
	public static Bitmap trimBitmap(Bitmap bmp) {
		int height = bmp.getHeight();
		int width = bmp.getWidth();

		// each scan stops once a non-white pixel has given a non-zero edge (the top scan, a non-negative one)
		int left = 0;
		for (int x = 0; (x < width) && (left == 0); x++) {
			for (int y = 0; y < height; y++) {
				if (bmp.getPixel(x, y) != Color.WHITE) {
					left = x - 2;
					break;
				}
			}

		}

		int right = 0;
		for (int x = width - 1; (x >= 0) && (right == 0); x--) {
			for (int y = 0; y < height; y++) {
				if (bmp.getPixel(x, y) != Color.WHITE) {
					right = x + 2;
					break;
				}
			}

		}

		int top = -1;
		for (int y = 0; (y < height) && (top == -1); y++) {
			for (int x = 0; x < width; x++) {
				if (bmp.getPixel(x, y) != Color.WHITE) {
					top = y;
					break;
				}
			}

		}

		int bottom = 0;
		for (int y = height - 1; (y >= 0) && (bottom == 0); y--) {
			for (int x = 0; x < width; x++) {
				if (bmp.getPixel(x, y) != Color.WHITE) {
					bottom = y;
					break;
				}
			}

		}

		if ((left >= 0) && (top >= 0)) {
			Bitmap trimmed = Bitmap.createBitmap(bmp, left, top, right - left, bottom - top + 1);
			bmp.recycle();
			return trimmed;
		}
		return bmp;
	}
}
