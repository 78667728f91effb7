/*
 * Serializable task record with a company name and logo, text fields, an image list and a
 * participation flag. Most values, including money, dates and counts, are kept as strings.
 */
package com.bm.xiaoyuan.bean;

import java.io.Serializable;
import java.util.List;

public class CompanyTask  implements Serializable {
    /**
     * content : 测试任务111122222资讯内容测试任务11112
     * createDate : 2016-01-18 15:15:00
     * id : 3c7c4ada1cc04e3f9d56b075c}e012fea
     * taskVsUser : true
     * taskVsUserStatus : -1
     * taskName : 111527
     * type : 1
     * money : 10.0
     * startDate : 2016-01-18 15:15:00
     * taskType : 1
     * participationCount : 1
     */

    public String content;
    public String createDate;
    public String id;
    /**
     * Starts as true and stays true unless a value is assigned.
     */
    public boolean taskVsUser =true;
    /**
     * Kept as a string; the sample above shows -1.
     */
    public String taskVsUserStatus;
    public String taskName;
    public String logo;
    public String type;
    public String money;
    public String startDate;
    public String taskType;
    public String participationCount;
    public String companyName;
    public String companyLogo;
    /**
     * Holds image references as plain strings.
     */
    public List<String> images;
    public String taskId;

}
