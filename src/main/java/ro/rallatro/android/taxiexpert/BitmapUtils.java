/*
 * Bitmap helpers that each return a new bitmap and leave the source unchanged. One makes a
 * grayscale copy by drawing the source through a zero-saturation colour filter. The four scalers
 * compute float scale factors from the source size and pass the truncated results to
 * Bitmap.createScaledBitmap with filtering off.
 */
package ro.rallatro.android.taxiexpert;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class BitmapUtils {

    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        final int height = bmpOriginal.getHeight();
        // The copy is always ARGB_8888, whatever the source config, so alpha is kept.
        Bitmap bmpGrayScale = Bitmap.createBitmap(bmpOriginal.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayScale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 maps each pixel to its gray level, so drawing through this paint removes
        // all colour.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayScale;
    }

    public static Bitmap scaleToWidth(Bitmap bm, int width)
    {
        // The height follows from the width ratio, which keeps the aspect ratio. For example,
        // 200x100 scaled to width 50 gives factor 0.25 and height 25, and the int cast truncates.
        float scaleFactor = (float)width / (float)bm.getWidth();

        return Bitmap.createScaledBitmap(bm, width, (int)(scaleFactor * bm.getHeight()), false);
    }

    public static Bitmap scaleToFit(Bitmap bm, int width, int height)
    {
        float scaleFactorHeight = (float)height / (float)bm.getHeight();
        float scaleFactorWidth = (float)width / (float)bm.getWidth();
        // The smaller factor wins, so the result fits the box on both axes. For example, 400x200
        // into 100x100 gives factors 0.5 and 0.25, so 0.25 is used and the result is 100x50.
        float scaleFactor = (scaleFactorHeight > scaleFactorWidth) ? scaleFactorWidth : scaleFactorHeight;

        return Bitmap.createScaledBitmap(bm, (int)(scaleFactor * bm.getWidth()), (int)(scaleFactor * bm.getHeight()), false);
    }

    public static Bitmap scaleToHeight(Bitmap bm, int height)
    {
        float scaleFactor = (float)height / (float)bm.getHeight();
        return Bitmap.createScaledBitmap(bm, (int)(scaleFactor * bm.getWidth()), height, false);
    }

    public static Bitmap scaleToSize(Bitmap bm, int width, int height) {

        float scaleFactorY = (float)height / (float)bm.getHeight();
        float scaleFactorX = (float)width / (float)bm.getWidth();

        // Each axis uses its own factor, so the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bm, (int)(scaleFactorX * bm.getWidth()), (int)(scaleFactorY * bm.getHeight()), false);
    }
}
