/*
 * Plain holder for one key string, used as the data payload of UploadImgRsp.
 */
package com.zalrovo.wenmingcc.entity.response;

public class UploadImgData {

    String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
