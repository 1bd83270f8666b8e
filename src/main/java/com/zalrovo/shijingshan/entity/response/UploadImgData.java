/*
 * Carries one key string, read and written through a getter and setter.
 */
package com.zalrovo.shijingshan.entity.response;

public class UploadImgData {
    String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
