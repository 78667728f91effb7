/*
 * Reads the screen width in pixels from the App instance's display metrics.
 */
package com.bm.xiaoyuan.util;

import com.bm.xiaoyuan.app.App;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {
    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth() {
        return App.getInstance().getResources().getDisplayMetrics().widthPixels;
    }
}
