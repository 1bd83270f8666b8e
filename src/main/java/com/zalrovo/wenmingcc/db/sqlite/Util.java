/*
 * Names the columns of a contact table and gives the row positions of many of them; the class has
 * no logic. Each position is a fixed number, so it stays correct only while the table keeps that
 * column at that place. Adding or reordering columns therefore means updating both groups of
 * constants.
 */
package com.zalrovo.wenmingcc.db.sqlite;

public class Util {
    //联系人table中的字段名

    public static final String CONTACT_ID = "cid";
    public static final String CONTACT_NAME = "name";
    public static final String CONTACT_PARENTID = "parentid";
    public static final String CONTACT_PARENTNAME = "parentname";
    public static final String CONTACT_TELEPHONE = "telephone";
    public static final String CONTACT_TYPE = "type";
    public static final String CONTACT_AVATAR = "avatar";

    //联系人table中部分字段的位置下标
    public static final int INDEX_CONTACT_ID = 2;
    public static final int INDEX_CONTACT_NAME = 3;
    public static final int INDEX_CONTACT_PARENTID = 4;
    public static final int INDEX_CONTACT_PARENTNAME = 5;
    public static final int INDEX_CONTACT_TELEPHONE = 6;
    /**
     * Type sits at position 1, ahead of the id at 2, so positions do not follow the order in which
     * the names are declared. No constant uses position 0.
     */
    public static final int INDEX_CONTACT_TYPE = 1;

    //联系人table表中的字段名
    public static final String CONTACT_FIRSTSPELL = "firstspell";
    public static final String CONTACT_FIRSTSPELL_INDEX = "firstspellindex";
    public static final String CONTACT_FIRSTMAP = "firstmap";
    public static final String CONTACT_FIRSTMAP_INDEX = "firstmapindex";
    public static final String CONTACT_FULLSPELL = "fullspell";
    public static final String CONTACT_FULLSPELL_INDEX = "fullspellindex";
    public static final String CONTACT_FULLMAP = "fullmap";
    public static final String CONTACT_FULLMAP_INDEX = "fullmapindex";
    public static final String CONTACT_LETTER = "letter";
    public static final String CONTACT_ONLINE = "online";
    public static final String CONTACT_UID = "uid";
    public static final String CONTACT_NICK_NAME = "nickname";
    public static final String CONTACT_DEPT_NAME = "deptname";
    public static final String CONTACT_USER_TYPE = "usertype";
    public static final String CONTACT_PHONE_BOOK_NAME = "phonebookname";
    //联系人Table 表中部分字段的位置下标
    public static final int INDEX_CONTACT_AVATAR = 7;
    public static final int INDEX_CONTACT_FIRSTSPELL = 8;
    public static final int INDEX_CONTACT_FIRSTSPELL_INDEX = 9;
    public static final int INDEX_CONTACT_FIRSTMAP = 10;
    public static final int INDEX_CONTACT_FIRSTMAP_INDEX = 11;
    public static final int INDEX_CONTACT_FULLSPELL = 12;
    public static final int INDEX_CONTACT_FULLSPELL_INDEX = 13;
    public static final int INDEX_CONTACT_FULLMAP = 14;
    public static final int INDEX_CONTACT_FULLMAP_INDEX = 15;
    /**
     * Online is 16 and letter is 17, the reverse of the order of their name declarations.
     */
    public static final int INDEX_CONTACT_ONLINE = 16;
    public static final int INDEX_CONTACT_LETTER = 17;
    public static final int INDEX_CONTACT_UID = 18;
    public static final int INDEX_CONTACT_LOCAL_NICK = 19;
    /**
     * The isdeleted and isfriends columns, like phonebookname and updatetime, have no position
     * constant.
     */
    public static final String CONTACT_ISDELETED = "isdeleted";
    public static final String CONTACT_IS_FRIENDS = "isfriends";
    public static final int INDEX_CONTACT_USER_TYPE = 20;
    /**
     * Department name takes the last position, 21, one after user type.
     */
    public static final int INDEX_CONTACT_DEPTNAME = 21;

    public static final String CONTACT_UPDATE_TIME = "updatetime";
}
