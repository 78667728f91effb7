/*
 * A goods entry with its id, name, default image and price, all as text; the fields are public and
 * the getters only read them.
 */
package com.bm.xiaoyuan.bean;

public class CollectListItem {

    public String goodsID;
    public String name;
    public String imageDefault;
    public String price;

    public String getGoodsID() {
        return goodsID;
    }

    public String getName() {
        return name;
    }

    public String getImageDefault() {
        return imageDefault;
    }

    public String getPrice() {
        return price;
    }
}
