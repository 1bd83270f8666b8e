/*
 * Response wrapper extending BaseRsp whose data payload is a list of AddressTree entries.
 */
package com.zalrovo.wenmingcc.entity.response;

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
