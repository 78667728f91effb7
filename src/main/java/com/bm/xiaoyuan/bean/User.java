/*
 * Serializable user profile used in the task user lists. All fields are strings except isPerfect.
 */
package com.bm.xiaoyuan.bean;

import java.io.Serializable;

public class User implements Serializable {


    /**
     * grade : 初一一班
     * date : 2015-11-18 11:17:50
     * isPerfect : true
     * sign :
     */

    public String grade;
    public String nickName;
    public String date;
    public String userkey;
    /**
     * A primitive boolean, so it is false until it is set.
     */
    public boolean isPerfect;
    public String sign;
    public String logo;
}
