/*
 * String constants naming the preference keys under which DataController stores login info, the
 * token, the current user ID and the server time offset.
 */
package com.zalrovo.wenmingcc.db;

/**
 * 定义一些数据库操作中的常量
 */
public class SharePreferencesKey {

    public static final String USERINFO = "userinfo";
    public static final String TOKEN = "token";
    public static final String USER_ID = "current_user_id";
    public static final String TIME_OFFSET = "time_offset";
    public static final String VERSION_INFO = "version_info";
    public static final String SIGN_INFO = "sign_info";



}
