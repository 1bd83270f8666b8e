package com.zalrovo.shijingshan.entity.response;

/**
 * A user as the server sends it; token is only set for the logged-in user.
 */
public class UserInfo {
    String token;
    String name;
    String mobile;
    int role;

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public int getRole() {
        return role;
    }
}
