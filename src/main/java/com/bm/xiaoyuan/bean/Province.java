package com.bm.xiaoyuan.bean;

public class Province {

    /**
     * proId : PROVINCE0000000001
     * proName : 北京市
     * proRemark :
     */

    public String proId;
    /**
     * proId is a prefixed string id, as in the sample, not a number.
     */
    public String proName;
    public String proRemark;
}
