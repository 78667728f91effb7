/*
 * Holds the list of AddressListItem entries under the field name addressList, with a getter and a
 * setter.
 */
package com.bm.xiaoyuan.bean;

import java.util.List;

public class AddressList {


    public List<AddressListItem> addressList;

    public List<AddressListItem> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<AddressListItem> addressList) {
        this.addressList = addressList;
    }
}
