/*
 * Extends BaseRsp with a data field holding a list of AddressTree values, exposed through a getter
 * and setter.
 */
package com.zalrovo.shijingshan.entity.response;

import java.util.List;

public class AddressRsp extends BaseRsp {
    List<AddressTree> data;

    public List<AddressTree> getData() {
        return data;
    }

    public void setData(List<AddressTree> data) {
        this.data = data;
    }
}
