/*
 * Task category record whose four fields are all kept as strings, including the numeric-looking
 * flag, type and id.
 */
package com.bm.xiaoyuan.bean;

import java.io.Serializable;

public class TaskType implements Serializable {


    /**
     * typeName : 设计类
     * flag : 0
     * type : 1
     * id : 1
     */

    public String typeName;
    public String flag;
    public String type;
    public String id;

}
