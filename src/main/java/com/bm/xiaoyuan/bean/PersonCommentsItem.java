/*
 * One comment: its text, its creation date and the CommentUser who wrote it, each with a getter.
 */
package com.bm.xiaoyuan.bean;

public class PersonCommentsItem {

    public String content;
    public String createDate;
    public CommentUser commentUser;

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public CommentUser getCommentUser() {
        return commentUser;
    }
}
