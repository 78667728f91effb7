/*
 * Holds a list of MyMoneyWaterItem entries in the consumeLogs field, exposed through a getter and
 * a setter.
 */
package com.bm.xiaoyuan.bean;

import java.util.List;

public class MyMoneyWater {


    private List<MyMoneyWaterItem> consumeLogs;

    public List<MyMoneyWaterItem> getConsumeLogs() {
        return consumeLogs;
    }

    public void setConsumeLogs(List<MyMoneyWaterItem> consumeLogs) {
        this.consumeLogs = consumeLogs;
    }
}
