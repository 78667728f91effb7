/*
 * Mall product summary. It has both goodsID and goodsId fields, which are distinct because Java
 * names are case-sensitive.
 */
package com.bm.xiaoyuan.bean;

public class MallItem {

    public String goodsID;
    public String name;
    public String imageDefault;
    public String price;
    public String intro;

    public String imageFile;
    public String goodsId;



}
