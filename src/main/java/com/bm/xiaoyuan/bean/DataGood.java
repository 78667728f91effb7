/*
 * One ordered good, with its id, price, name and quantity all kept as strings.
 */
package com.bm.xiaoyuan.bean;

public class DataGood {


    public String goodsID;
    public String price;
    public String name;
    public String num;
}
