/*
 * Extends BaseRsp with a single Case in its data field, read and written through a getter and
 * setter.
 */
package com.zalrovo.shijingshan.entity.response;

public class CaseRsp extends BaseRsp {

    Case data;

    public Case getData() {
        return data;
    }

    public void setData(Case data) {
        this.data = data;
    }

}
