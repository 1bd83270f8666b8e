/*
 * Extends BaseRsp with a single UserInfo in its data field, read and written through a getter and
 * setter.
 */
package com.zalrovo.shijingshan.entity.response;

public class UserInfoRsp extends BaseRsp {
    UserInfo data;

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }


}
