package com.bm.xiaoyuan.widget.BlurPicture;

import android.graphics.Color;

/**
 * Blur Factor
 * 模糊处理时， 像素的虚化距离， 颜色
 * 支持定义radius : 使用越大的半径模糊效果越好，但也耗费时间。推荐1～25的范围，但是当radius>10 可以用sampling（抽样）方法提高性能。
 * 支持定义 width 和 height ：处理虚化的范围。
 * 支持定义 sampling ：抽样。使用抽样方法进行模糊处理（处理期间，图片将每个方向缩小sampling倍）
 * 支持定义 color ：在图片上过滤淡彩色（ps：一般是黑色），可以让模糊效果更好。
 *
 */
public class BlurFactor {
    public static final int DEFAULT_RADIUS = 25;//虚化距离
    public static final int DEFAULT_SAMPLING = 1;//抽样值

    public int radius = DEFAULT_RADIUS;//模糊处理时，像素的虚化距离
    /**
     * Left at 0 until the caller sets it; nothing in this class fills it from the source image.
     */
    public int width;//处理虚化的范围宽度
    public int height;//处理虚化的范围高度
    /**
     * Values below 1 make no sense as a shrink factor.
     */
    public int sampling = DEFAULT_SAMPLING;//模糊处理时，采用压缩比例的抽样_eg：sampling = 2 ，说明将图片长宽尺寸各压缩为原来的一半，压缩面积为原图的1/4，以减小计算量
    public int color = Color.TRANSPARENT;//过渡颜色

}
