package com.bm.xiaoyuan.bean;

public class CommodityDetrails {


    /**
     * count : 8
     * favState : 0
     * intro : 不支持组合的汽车玻璃
     * name : 金票Bin
     * price : 5.00
     */

    public String count;
    /**
     * Only favState is an int. count and price stay strings, such as "5.00".
     */
    public int favState;//	商品收藏状态（0否 1是）
    public String imageFile;
    public String intro;
    public String name;
    public String price;
    public String goodsId;

}
