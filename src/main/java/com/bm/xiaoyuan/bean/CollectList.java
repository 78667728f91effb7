/*
 * Holds the favorites list. Its accessors are named getList and setList, while the field itself is
 * favoriteList.
 */
package com.bm.xiaoyuan.bean;

import java.util.List;

public class CollectList {


    private List<CollectListItem> favoriteList;

    public List<CollectListItem> getList() {
        return favoriteList;
    }

    public void setList(List<CollectListItem> favoriteList) {
        this.favoriteList = favoriteList;
    }
}
