/*
 * One order with its id, serial number, time, total amount, shipping name, mobile, area, address
 * and goods lines, all text except the list. It is Serializable so it can be put into an Intent or
 * Bundle, and its fields can be set through setters as well as directly.
 */
package com.bm.xiaoyuan.bean;

import java.io.Serializable;
import java.util.List;

public class MyOrderItem implements Serializable {

    /**
     * orderAmount is text such as "12.50". list holds the order's goods lines.
     */
    public String orderID;
    public String sn;
    public String createTime;
    public String orderAmount;
    public String shipName;
    public String mobile;
    public String area;
    public String address;
    /**
     * Serializing the order also serializes this list, so ShoppingCarItem must be Serializable
     * too, or writing the order throws NotSerializableException.
     */
    public List<ShoppingCarItem> list;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getShipName() {
        return shipName;
    }

    public void setShipName(String shipName) {
        this.shipName = shipName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<ShoppingCarItem> getList() {
        return list;
    }

    public void setList(List<ShoppingCarItem> list) {
        this.list = list;
    }
}
