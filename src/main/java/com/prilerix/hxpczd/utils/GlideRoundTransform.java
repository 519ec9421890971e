/*
 * Glide bitmap transformation that first centre-crops the image to the requested size and then
 * draws it with rounded corners, using a radius given in dp. Intermediate bitmaps go back to
 * Glide's pool, or are recycled if the pool refuses them, unless they are the input bitmap. The
 * radius is part of getId, so Glide's cache keeps results for different radii apart.
 */
package com.prilerix.hxpczd.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide 圆角：先按目标尺寸居中裁剪，再画成圆角（半径单位 dp）
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final float radius;

    public GlideRoundTransform(Context context, int dp) {
        super(context);
        // dp is converted to pixels with the system display density; for example, 5 dp at density
        // 3 gives 15 px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        // The pooled bitmap, which may be null, is offered to centerCrop as the bitmap to draw
        // into.
        Bitmap toReuse = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Bitmap cropped = TransformationUtils.centerCrop(toReuse, toTransform, outWidth, outHeight);
        // If centerCrop did not use the offered bitmap, hand it back to the pool, or recycle it
        // when the pool refuses it.
        if (toReuse != null && toReuse != cropped && !pool.put(toReuse)) {
            toReuse.recycle();
        }
        int width = cropped.getWidth();
        int height = cropped.getHeight();

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.eraseColor(0);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(cropped, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        // The cropped bitmap is no longer needed once it has been drawn; it is released only when
        // it is a separate copy and not the caller's input bitmap.
        if (cropped != toTransform && !pool.put(cropped)) {
            cropped.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        // The rounded radius is appended to the id, so transforms with different radii get
        // different cache keys; for example, 15.0 px gives the class name followed by 15.
        return getClass().getName() + Math.round(radius);
    }
}
