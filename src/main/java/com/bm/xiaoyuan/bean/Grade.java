package com.bm.xiaoyuan.bean;

public class Grade {

    /**
     * className : 不限年级
     * id : 0
     */

    public String className;
    /**
     * id is a string, and the sample uses 0 for the unrestricted grade.
     */
    public String id;
}
