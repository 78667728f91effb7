/*
 * Holds a list of MyCommonItem entries in the comments field, exposed through a getter and a
 * setter.
 */
package com.bm.xiaoyuan.bean;

import java.util.List;

public class MyCommon {

    private List<MyCommonItem> comments;
    public List<MyCommonItem> getComments() {
        return comments;
    }

    public void setComments(List<MyCommonItem> comments) {
        this.comments = comments;
    }
}
