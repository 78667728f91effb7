/*
 * One comment with its text, creation date and grade, all strings, plus the nested CommentUser who
 * wrote it; getters only.
 */
package com.bm.xiaoyuan.bean;

public class MyCommonItem {

    /**
     * grade is the star count as text, such as "4".
     */
    public String content;
    public String createDate;
    public String grade;
    public CommentUser commentUser;

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getGrade() {
        return grade;
    }

    public CommentUser getCommentUser() {
        return commentUser;
    }
}
