/*
 * One address entry with six string fields and their accessors. It implements Serializable, so it
 * can be put into an Intent extra or a Bundle as a whole.
 */
package com.bm.xiaoyuan.bean;

import java.io.Serializable;

public class AddressListItem implements Serializable {

    public String addrID;
    /**
     * The field and its accessors both use the spelling addrress. Any mapping done by field name
     * depends on exactly this spelling.
     */
    public String addrress;
    public String area;
    /**
     * defAddr is kept as a String, not a boolean, so callers compare its text to decide whether
     * this is the default address.
     */
    public String defAddr;
    public String mobile;
    public String name;

    public String getAddrID() {
        return addrID;
    }

    public void setAddrID(String addrID) {
        this.addrID = addrID;
    }

    public String getAddrress() {
        return addrress;
    }

    public void setAddrress(String addrress) {
        this.addrress = addrress;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDefAddr() {
        return defAddr;
    }

    public void setDefAddr(String defAddr) {
        this.defAddr = defAddr;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
