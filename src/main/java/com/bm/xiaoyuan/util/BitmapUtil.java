/*
 * Loads or shrinks images so that neither side exceeds 800 pixels, always by a power-of-two
 * factor. getimage reads only the file's size first and then decodes it already subsampled. comp
 * scales a Bitmap that is already in memory.
 */
package com.bm.xiaoyuan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片缩小
 */
public class BitmapUtil {
    // 宽高都不超过800像素
    private static final int MAX_SIZE = 800;

    /**
     * 按路径读取图片，按2的倍数缩小到不超过800像素
     */
    public static Bitmap getimage(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this decode fills outWidth and outHeight and returns no
        // pixels, so the full-size image is never held in memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int be = 1;
        // The factor doubles until both sides fit. For example, 3000x2000 gives factor 2 (1500 is
        // still over 800), then factor 4 (750x500), so inSampleSize is 4.
        while (options.outWidth / be > MAX_SIZE || options.outHeight / be > MAX_SIZE) {
            be *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = be;
        return BitmapFactory.decodeFile(srcPath, options);
    }

    /**
     * 把图片按2的倍数缩小到不超过800像素
     */
    public static Bitmap comp(Bitmap image) {
        int be = 1;
        while (image.getWidth() / be > MAX_SIZE || image.getHeight() / be > MAX_SIZE) {
            be *= 2;
        }
        // When the image is already small enough, the same instance is returned rather than a
        // copy.
        if (be == 1) {
            return image;
        }
        return Bitmap.createScaledBitmap(image, image.getWidth() / be, image.getHeight() / be, true);
    }
}
