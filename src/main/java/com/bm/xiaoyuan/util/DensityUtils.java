/*
 * Converts between dp or sp and pixels using display metrics, either from Resources passed in or
 * from the application reached through App.getInstance(). Conversions to px cut the fraction with
 * an int cast, while conversions back to dp or sp divide by density or scaledDensity and keep it.
 */
package com.bm.xiaoyuan.util;

import android.content.res.Resources;
import android.util.TypedValue;

import com.bm.xiaoyuan.app.App;

/**
 * 获得屏幕相关的辅助类
 */
public class DensityUtils
{
    private DensityUtils()
    {
        /** cannot be instantiated **/
        throw new UnsupportedOperationException("cannot be instantiated");
    }
    
    /**
     * 按给定资源的屏幕参数把dp换算为px
     */
    public static int dpToPx(float dpVal, Resources resources)
    {
        float fpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, resources.getDisplayMetrics());
        // The cast truncates rather than rounds: 1.5 dp at density 1.5 is 2.25 px, which becomes
        // 2.
        return (int)fpx;
    }
    
    public static int dp2px(float dpVal)
    {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
            App.getInstance().getResources().getDisplayMetrics());
    }
    
    public static int sp2px(float spVal)
    {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal,
            App.getInstance().getResources().getDisplayMetrics());
    }
    
    /**
     * Example: 30 px at density 2.0 gives 15.0 dp.
     */
    public static float px2dp(float pxVal)
    {
        final float scale = App.getInstance().getResources().getDisplayMetrics().density;
        return (pxVal / scale);
    }
    
    public static float px2sp(float pxVal)
    {
        return (pxVal / App.getInstance().getResources().getDisplayMetrics().scaledDensity);
    }
    
}
