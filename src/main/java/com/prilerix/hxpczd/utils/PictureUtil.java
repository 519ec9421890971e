/*
 * Shrinks an image file and re-encodes it as JPEG in three steps. A first decode reads only the
 * image bounds, a power-of-two sample size is chosen from them, and a second decode loads the
 * reduced bitmap, which is then written to the target path. When decoding or writing fails, the
 * caller gets the source path back, so the result can always be used as an image path.
 */
package com.prilerix.hxpczd.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：按采样率缩小后以 JPEG 重新编码
 */
public final class PictureUtil {

    private static final String TAG = "PictureUtil";
    /** 压缩后图片长边不超过的像素 */
    private static final int MAX_SIDE = 1280;

    private PictureUtil() {
    }

    /**
     * 把 srcPath 的图片缩小并以 quality（0-100）写成 JPEG 到 targetPath。
     * 返回压缩后文件的路径；无法解码或无法写出时返回原图路径。
     */
    public static String compressImage(String srcPath, String targetPath, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            Log.w(TAG, "cannot decode " + srcPath);
            return srcPath;
        }
        File target = new File(targetPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is ignored; if the folder cannot be made, the failure shows up
            // as the IOException from FileOutputStream below.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return target.getPath();
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + targetPath, e);
            return srcPath;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // The decoded bitmap is recycled on both the success path and the failed-write path.
            bitmap.recycle();
        }
    }

    /**
     * Doubles the sample size until the long side divided by it is at most MAX_SIDE. For example,
     * a long side of 2600 gives 2600/2 = 1300, which is over 1280, so the result is 4 and the
     * decoded side is 650.
     */
    private static int calculateInSampleSize(int width, int height) {
        int inSampleSize = 1;
        int longSide = Math.max(width, height);
        while (longSide / inSampleSize > MAX_SIDE) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
