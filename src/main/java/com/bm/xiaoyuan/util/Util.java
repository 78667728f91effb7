/*
 * Holds small helpers for the device id, input checks for phone numbers, passwords and positive
 * integers, timestamps formatted as text, and PNG encoding of a Bitmap.
 */
package com.bm.xiaoyuan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用工具
 */
public class Util {
    /**
     * 设备标识(ANDROID_ID)，没有时为空串，以免请求参数为null
     */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 11位大陆手机号
     */
    public static boolean isMobileNO(String mobiles) {
        // The pattern is 1, then a digit from 3 to 9, then nine more digits. "13812345678" passes,
        // and "12812345678" fails. A null argument throws NullPointerException.
        return mobiles.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 8-16位，字母和数字都要有
     */
    public static boolean isPassWord(String password) {
        // The two lookaheads reject all-digit and all-letter strings. "abc12345" passes, while
        // "12345678", "abcdefgh" and anything with a symbol fail.
        return password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$");
    }

    /**
     * 当前时间，年:月:日:时:分
     */
    public static String getRefreshTime() {
        // Colons separate every field, and each call builds a new formatter.
        return new SimpleDateFormat("yyyy:MM:dd:HH:mm").format(new Date());
    }

    /**
     * 当前时间，yyyy-MM-dd HH:mm:ss
     */
    public static String getFormatRefreshTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 正整数
     */
    public static boolean checkPositiveInteger(String str) {
        // The first digit must be 1 to 9, so "0" and "012" fail. There is no upper bound, so a
        // passing string can still be too large to parse as an int.
        return str.matches("^[1-9]\\d*$");
    }

    /**
     * Bitmap转PNG字节
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling is safe at this point because the pixels are already encoded into output.
            // The bitmap cannot be drawn afterwards.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
