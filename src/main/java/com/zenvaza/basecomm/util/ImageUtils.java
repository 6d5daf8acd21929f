package com.zenvaza.basecomm.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ImageUtils {

    /**
     * Stacks the bitmaps top to bottom: top first, then each of below, left-aligned.
     */
    public static Bitmap mosaicImage(Bitmap top, Bitmap[] below) {
        int width = top.getWidth();
        int height = top.getHeight();
        for (Bitmap bitmap : below) {
            width = Math.max(width, bitmap.getWidth());
            height += bitmap.getHeight();
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(top, 0, 0, null);
        int y = top.getHeight();
        for (Bitmap bitmap : below) {
            canvas.drawBitmap(bitmap, 0, y, null);
            y += bitmap.getHeight();
        }
        return result;
    }

    /**
     * Captures the strip of the activity's content that starts fromY pixels below its top and is
     * height pixels high.
     */
    public static Bitmap getCutView(Activity activity, int fromY, int height) {
        View content = activity.findViewById(android.R.id.content);
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        return Bitmap.createBitmap(bitmap, 0, fromY, content.getWidth(), height);
    }
}
