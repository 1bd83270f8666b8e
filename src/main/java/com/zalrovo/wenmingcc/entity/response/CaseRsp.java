/*
 * Response wrapper extending BaseRsp whose data payload is one Case.
 */
package com.zalrovo.wenmingcc.entity.response;

public class CaseRsp extends BaseRsp {

    Case data;

    public Case getData() {
        return data;
    }

    public void setData(Case data) {
        this.data = data;
    }

}
