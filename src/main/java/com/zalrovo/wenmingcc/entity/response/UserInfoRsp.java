/*
 * Response wrapper extending BaseRsp whose data payload is a single UserInfo object.
 */
package com.zalrovo.wenmingcc.entity.response;

public class UserInfoRsp extends BaseRsp {

    UserInfo data;

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }
}
