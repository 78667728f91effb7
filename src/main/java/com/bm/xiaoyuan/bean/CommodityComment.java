/*
 * Holds a list of CommodityCommentItem entries in the private field list, exposed through a getter
 * and a setter.
 */
package com.bm.xiaoyuan.bean;

import java.util.List;

public class CommodityComment {


    private List<CommodityCommentItem> list;



    public List<CommodityCommentItem> getList() {
        return list;
    }

    public void setList(List<CommodityCommentItem> list) {
        this.list = list;
    }
}
