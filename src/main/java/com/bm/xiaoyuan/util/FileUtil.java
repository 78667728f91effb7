/*
 * Writes a Bitmap into a JPEG file named fileName inside the directory dir.
 */
package com.bm.xiaoyuan.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件保存
 */
public class FileUtil {
    /**
     * 把图片存为JPEG文件，失败时返回null
     */
    public static File saveBitmapToFile(Bitmap bitmap, String dir, String fileName) {
        File file = new File(dir, fileName);
        try {
            // This throws FileNotFoundException, which is an IOException, when dir does not exist.
            // That case ends in the null return.
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90 on the JPEG scale of 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
