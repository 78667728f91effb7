package com.bm.xiaoyuan.bean;

import java.util.List;

public class Task {
    /**
     * taskName : 荨麻疹
     * content : 请问s涉及到
     * money : 2
     * startDate : 2015-12-14 10:46:47
     * type : 2
     * id : 2JBB4LNX
     */

    public String taskName;
    public String logo;
    public String content;
    public String money;
    public String startDate;
    public String type;
    public String id;
    /**
     * tags holds integers, while every other field here is a string.
     */
    public List<Integer> tags;
}
