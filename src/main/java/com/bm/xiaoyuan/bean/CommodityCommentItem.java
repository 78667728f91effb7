/*
 * One comment with the commenter's nickname, its time and its text, all strings with plain
 * getters.
 */
package com.bm.xiaoyuan.bean;

public class CommodityCommentItem {

    public String nickName;
    public String time;
    public String comment;

    public String getNickName() {
        return nickName;
    }

    public String getTime() {
        return time;
    }

    public String getComment() {
        return comment;
    }
}
