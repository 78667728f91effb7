/*
 * Order form holding the shipping details, the amount, the user key and the goods being ordered.
 */
package com.bm.xiaoyuan.bean;

import java.util.ArrayList;
import java.util.List;

public class Data {


    public String address;
    public String orderAmount;
    public String area;
    public String mobile;
    public String shipName;
    public String userKey;

    /**
     * Initialised to an empty list, so goods can be added without a null check.
     */
    public List<DataGood> goods =new ArrayList<DataGood>();

}
