/*
 * A message record in which every field, including the codes, is kept as text, so callers compare
 * against string literals rather than numbers. Each field has a getter and no setter, so values
 * come only from writing the public fields directly.
 */
package com.bm.xiaoyuan.bean;

public class MyMessageItem {

    /**
     * All codes are text: notifType "1" or "2" picks the reply sent, type "2" with isReview "1"
     * asks for agreement. producer is the sender's userkey.
     */
    public String id;
    public String title;
    public String content;
    public String createDate;
    public String type;
    public String isReview;
    public String notifType;
    public String taskId;
    public String taskType;
    public String producer;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getType() {
        return type;
    }

    public String getIsReview() {
        return isReview;
    }

    public String getNotifType() {
        return notifType;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getProducer() {
        return producer;
    }
}
