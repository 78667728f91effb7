/*
 * Holds a list of MyOrderItem entries in the orderList field, exposed through a getter and a
 * setter.
 */
package com.bm.xiaoyuan.bean;

import java.util.List;

public class MyOrder {


    private List<MyOrderItem> orderList;

    public List<MyOrderItem> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<MyOrderItem> orderList) {
        this.orderList = orderList;
    }
}
