package com.bm.xiaoyuan.bean;

public class Banner {
    public String taskId;
    public String imgUrl;
    /**
     * type keeps the codes listed beside it as strings, not numbers.
     */
    public String type;    // 1 任务  2 商城 3个人任务

}
