package com.bm.xiaoyuan.bean;

import java.io.Serializable;

public class ShoppingCarItem implements Serializable {
    /**
     * intro : 不支持组合的汽车玻璃
     * cartID : CARc8d86956ecb14b099315d0e7606fe6c4
     * name : 金票Bin
     * goodsID : GOOD00f00170310000001
     * price : 5
     * num : 1
     */

    public String intro;
    public String cartID;
    public String name;
    public String goodsID;
    /**
     * price and num are ints, so the price is whole units, as in the sample value 5.
     */
    public int price;
    public String imageDefault;
    public int num;
    public boolean isCheck;
}
