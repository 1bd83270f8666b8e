/*
 * Holds string keys and no logic. Changing a value means anything written under the old string is
 * no longer found under the new one.
 */
package com.zalrovo.wenmingcc.db.sharesprefrence;

public class ComplexPreferencesKey {
	/**
	 * user key
	 */
	public static final String UID = "accountid";
	public static final String TIME_STAMP = "timestamp";
	/**
	 * 时间戳
	 */
	public static final String DEPART_UPDATE_TIME = "departmentupdatetime";
	
	public static final String EMPLOY_UPDATE_TIME = "employeeupdatetime";
	
	/**
	 * mtu key
	 */
	public static final String MTU_SERVER_INFO = "mtuserverinfo";
	
	/**
	 * Company id and the current enterprise id use different strings, so they are kept as separate
	 * entries.
	 */
	public static final String MTU_COMPANY_ID = "companyid";
	//mtuid
	public static final String MTU_ID = "mtuid";
	//mtuserialno
	public static final String MTU_SERIAL_NO = "mtuserialno";
	//mtutoken
	public static final String MTU_TOKEN = "mtutoken";
	//mtutitle
	public static final String MTU_TITLE = "mtutitle";
	//enterpriseid
	public static final String CUR_ENTERPRISEID = "enterpriseid";

	//aladdi
	public static final String CHAT_PASS = "aladdi";
}
