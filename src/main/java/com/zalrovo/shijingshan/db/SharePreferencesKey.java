/*
 * Names the preference keys used by DataController; other keys, such as "apk_id", are written
 * inline there.
 */
package com.zalrovo.shijingshan.db;

public class SharePreferencesKey {

	public static final String SIGN_INFO = "sign_info";
	public static final String VERSION_INFO = "version_info";
	public static final String TIME_OFFSET = "time_offset";
	public static final String TOKEN = "token";
	public static final String USERINFO = "userinfo";
	public static final String USER_ID = "current_user_id";

}
