package com.zalrovo.shijingshan.entity.response;

/**
 * Fields every server response carries: code 200 means success, msg says why otherwise.
 */
public class BaseRsp {
    int code;
    String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
