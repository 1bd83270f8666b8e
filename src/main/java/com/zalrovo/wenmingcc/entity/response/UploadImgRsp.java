/*
 * Response wrapper extending BaseRsp whose data payload is one UploadImgData holding a key string.
 */
package com.zalrovo.wenmingcc.entity.response;

public class UploadImgRsp extends BaseRsp {

    UploadImgData data;

    public UploadImgData getData() {
        return data;
    }

    public void setData(UploadImgData data) {
        this.data = data;
    }

}
