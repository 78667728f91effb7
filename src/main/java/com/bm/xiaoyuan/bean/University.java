package com.bm.xiaoyuan.bean;

import java.io.Serializable;

public class University implements Serializable{


    /**
     * uvId : UNIVERSITY0000000001
     * uvName : 电子科技大学
     * fkCId : CITY0000000001
     */

    public String uvId;
    public String uvName;
    /**
     * fkCId holds a city id string, as in the sample.
     */
    public String fkCId;

}
