/*
 * Holds the string keys under which account, enterprise, update-time and mtu values are stored in
 * preferences; nothing here reads or writes them.
 */
package com.zalrovo.shijingshan.db.sharesprefrence;

/**
 *
 * 需要存储进试用的key集合
 */
public class ComplexPreferencesKey {
	public static final String TIME_STAMP="timestamp";
	public static final String UID="accountid";
	public static final String CUR_ENTERPRISEID="enterpriseid";
	public static final String EMPLOY_UPDATE_TIME="employeeupdatetime";
	public static final String DEPART_UPDATE_TIME="departmentupdatetime";
	
	//mtu
	public static final String MTU_COMPANY_ID="companyid";
	/**
	 * Changing a key string orphans any value already saved under the old one.
	 */
	public static final String MTU_SERIAL_NO="mtuserialno";
	public static final String MTU_ID="mtuid";
	public static final String MTU_TOKEN="mtutoken";
	public static final String MTU_TITLE="mtutitle";
	public static final String MTU_SERVER_INFO="mtuserverinfo";

	//alladdi
	public static final String CHAT_PASS="aladdi";
}
