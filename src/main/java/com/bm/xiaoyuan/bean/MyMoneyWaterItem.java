/*
 * One balance entry with its amount, description and creation date, all as text; nothing here
 * parses the amount.
 */
package com.bm.xiaoyuan.bean;

public class MyMoneyWaterItem {

    /**
     * money is text; an entry that is not a number, such as "+5", is shown in red.
     */
    public String money;
    public String content;
    public String createDate;

    public String getMoney() {
        return money;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }
}
