/*
 * Holds a list of MyMessageItem entries in the notifications field, exposed through a getter and a
 * setter.
 */
package com.bm.xiaoyuan.bean;

import java.util.List;

public class MyMessage {


    private List<MyMessageItem> notifications;

    public List<MyMessageItem> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<MyMessageItem> notifications) {
        this.notifications = notifications;
    }
}
