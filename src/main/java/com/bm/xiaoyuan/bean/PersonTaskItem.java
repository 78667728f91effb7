/*
 * One task's details: name, content, money, and the creation, start and end dates, all strings
 * with getters only; nothing here trims or parses them.
 */
package com.bm.xiaoyuan.bean;

public class PersonTaskItem {

    /**
     * startDate and endDate are "yyyy-MM-dd HH:mm:ss" text; callers keep their first 10 characters.
     */
    public String taskName;
    public String content;
    public String money;
    public String createDate;
    public String startDate;
    public String endDate;

    public String getTaskName() {
        return taskName;
    }

    public String getContent() {
        return content;
    }

    public String getMoney() {
        return money;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
