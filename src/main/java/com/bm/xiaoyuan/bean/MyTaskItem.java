/*
 * One task of the user: id, type code, logo, name, start date, content, reward money and order
 * number, all as text with getters only, so values are set by writing the public fields.
 */
package com.bm.xiaoyuan.bean;

public class MyTaskItem {

    /**
     * type "1" is a video task, "2" a task to take on. money must be a plain integer for an
     * unpaid task's payment.
     */
    public String id;
    public String type;
    public String logo;
    public String taskName;
    public String startDate;
    public String content;
    public String money;
    public String orderNo;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getLogo() {
        return logo;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getContent() {
        return content;
    }

    public String getMoney() {
        return money;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
