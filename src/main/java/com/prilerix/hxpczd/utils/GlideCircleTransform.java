/*
 * Glide bitmap transformation that crops the centred square of an image and returns it drawn as a
 * circle on a transparent bitmap. It takes the output bitmap from Glide's pool when one is
 * available. outWidth and outHeight are not used; the result is always as wide and as tall as the
 * shorter edge of the input.
 */
package com.prilerix.hxpczd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆形裁剪：取图片中间的正方形，画成圆形
 */
public class GlideCircleTransform extends BitmapTransformation {

    public GlideCircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        // The square's side is the shorter edge, and x and y centre it; for example, 400x300 gives
        // size 300, x 50 and y 0.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;

        // A pooled bitmap may still hold old pixels, so eraseColor(0) below clears it to
        // transparent and the corners outside the circle stay empty.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        result.eraseColor(0);

        BitmapShader shader = new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifting the shader by -x and -y makes canvas point (0,0) sample source pixel (x,y),
        // which selects the centre square.
        matrix.setTranslate(-x, -y);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        float r = size / 2f;
        Canvas canvas = new Canvas(result);
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        // The id is only the class name, so every instance shares one cache key; this is correct
        // because the output depends on no parameter.
        return getClass().getName();
    }
}
