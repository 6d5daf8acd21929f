/*
 * Loads an image file and returns a circular copy of its largest square. It draws a filled circle
 * first, then draws the bitmap with SRC_IN, so only pixels inside the circle keep their colour.
 */
package com.fd036.lidl.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

public class PictureCrop {

	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

	/** 将bitmap切成圆形 */
	public static Bitmap toRoundBitmap(String path) {
		// A null or empty path, or a file BitmapFactory cannot decode, gives null.
		if (path == null || "".equals(path))
			return null;
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dstLeft, dstTop, dstRight, dstBottom;
		// Portrait and square images use their top square, landscape ones the centred square:
		// 400x300 gives clip 50, source x from 50 to 350, and a 300x300 output with radius 150.
		if (width <= height) {
			roundPx = width / 2;
			left = 0;
			top = 0;
			right = width;
			bottom = width;
			height = width;
			dstLeft = 0;
			dstTop = 0;
			dstRight = width;
			dstBottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dstLeft = 0;
			dstTop = 0;
			dstRight = height;
			dstBottom = height;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dstLeft, (int) dstTop, (int) dstRight,
				(int) dstBottom);
		final RectF rectF = new RectF(dst);
		

		paint.setAntiAlias(true);

		// Clears the output to transparent so the corners outside the circle stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the circle was drawn; the paint colour just marks
		// that area.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
