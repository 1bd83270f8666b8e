/*
 * Extends BaseRsp with a data field holding an UploadImgData, which carries a single key string.
 */
package com.zalrovo.shijingshan.entity.response;

public class UploadImgRsp extends BaseRsp {
    UploadImgData data;

    public UploadImgData getData() {
        return data;
    }

    public void setData(UploadImgData data) {
        this.data = data;
    }


}
