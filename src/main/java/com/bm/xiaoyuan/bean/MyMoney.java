/*
 * Wraps a single balance value, kept as text, with a getter.
 */
package com.bm.xiaoyuan.bean;

public class MyMoney {

    public String money;

    public String getMoney() {
        return money;
    }
}
