/*
 * Converts Chinese text into pinyin spellings and telephone-keypad digit strings. Han characters
 * in U+4E00–U+9FA5, or any char above 128 in getFirstSpell and getFullSpell, are looked up through
 * pinyin4j, and only the first reading of a polyphonic character is used. Other characters pass
 * through. CHARMAP, shared by getPingYinResult and getKeymap, maps uppercase letters and digits to
 * keypad digits, so text must be uppercase before lookup.
 */
package com.telsatix.lib.utils.PinYin;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class PinyinUtils {
    // 字符到电话键盘数字的映射
    private static final Map<Character, String> CHARMAP = new HashMap<>();

    static {

        // Digits map to themselves, so numbers in the input reach the keypad strings unchanged.
        CHARMAP.put('0', "0");
        CHARMAP.put('1', "1");
        CHARMAP.put('2', "2");
        CHARMAP.put('3', "3");
        CHARMAP.put('4', "4");
        CHARMAP.put('5', "5");
        CHARMAP.put('6', "6");
        CHARMAP.put('7', "7");
        CHARMAP.put('8', "8");
        CHARMAP.put('9', "9");

        // Letters follow the standard telephone keypad grouping, with PQRS on 7 and WXYZ on 9.
        // Only uppercase letters are keys, so a lowercase letter finds no digit.
        CHARMAP.put('A', "2");
        CHARMAP.put('B', "2");
        CHARMAP.put('C', "2");
        CHARMAP.put('D', "3");
        CHARMAP.put('E', "3");
        CHARMAP.put('F', "3");
        CHARMAP.put('G', "4");
        CHARMAP.put('H', "4");
        CHARMAP.put('I', "4");
        CHARMAP.put('J', "5");
        CHARMAP.put('K', "5");
        CHARMAP.put('L', "5");
        CHARMAP.put('M', "6");
        CHARMAP.put('N', "6");
        CHARMAP.put('O', "6");
        CHARMAP.put('P', "7");
        CHARMAP.put('Q', "7");
        CHARMAP.put('R', "7");
        CHARMAP.put('S', "7");
        CHARMAP.put('T', "8");
        CHARMAP.put('U', "8");
        CHARMAP.put('V', "8");
        CHARMAP.put('W', "9");
        CHARMAP.put('X', "9");
        CHARMAP.put('Y', "9");
        CHARMAP.put('Z', "9");

    }

    /**
     * Fills all eight fields in one pass. Each index string gets the source position plus a comma
     * once per character appended to its partner field, so fullspellindex and fullmapindex line up
     * character by character with fullspell and fullmap. Example: "张3" gives fullspell "ZHANG3",
     * fullspellindex "0,0,0,0,0,1,", firstspell "Z3", fullmap "942643" and firstmap "93". A null
     * input throws inside the try and yields an all-empty result.
     */
    public static PinyinResult getPingYinResult(String inputString) {
        PinyinResult result = new PinyinResult();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        String[] temp = null;

        try {
            // Positions are counted after trim, so in "  张" the Han character is index 0.
            char[] input = inputString.toUpperCase().trim().toCharArray();

            for (int i = 0; i < input.length; i++) {
                String strI = i + ",";
                String str = Character.toString(input[i]);
                if (str.matches("[\\u4E00-\\u9FA5]+")) {
                    temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                    // A character pinyin4j cannot read adds nothing to any field, though its
                    // position is still used up.
                    if (temp == null) continue;
                    // Only the first reading is taken, so a polyphonic character always gets a
                    // single spelling.
                    String utemp = temp[0].toUpperCase();

                    result.fullspell += utemp;
                    result.firstspell += utemp.charAt(0);
                    result.firstspellindex += strI;

                    for (int j = 0; j < utemp.length(); j++) {
                        result.fullspellindex += strI;

                        String key = CHARMAP.get(utemp.charAt(j));

                        if (key != null) {
                            result.fullmap += key;
                            result.fullmapindex += strI;
                            if (j == 0) {
                                result.firstmap += key;
                                result.firstmapindex += strI;
                            }
                        }

                    }

                } else {

                    // Digits and the already-uppercased letters go into the initial and keypad
                    // fields. Spaces, punctuation and other unmapped characters appear only in
                    // fullspell.
                    String key = CHARMAP.get(input[i]);

                    if (key != null) {
                        result.firstspell += str;
                        result.firstspellindex += strI;
                        result.firstmap += key;
                        result.firstmapindex += strI;
                        result.fullmap += key;
                        result.fullmapindex += strI;
                    }
                    result.fullspell += str;
                    result.fullspellindex += strI;
                }
            }

        } catch (Exception ex) {
        }

        return result;
    }

    // 汉字转换成全拼
    public static String getPingYin(String inputString) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        // Unlike getPingYinResult, this keeps the input's case, and trim sits outside the try, so
        // a null input throws.
        char[] input = inputString.trim().toCharArray();
        String output = "";

        try {
            for (int i = 0; i < input.length; i++) {
                if (Character.toString(input[i]).matches(
                        "[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                    if (temp != null) {
                        output += temp[0];
                    }
                } else {
                    output += Character.toString(input[i]);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return output;
    }

    // 提取每个汉字的首字母
    public static String getFirstSpell(String chinese) {
        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < arr.length; i++) {
            // Any character above 128 is looked up, not only the Han range, and those that
            // pinyin4j returns null for are dropped. No VCharType is set, so ü is spelled the
            // library's default way.
            if (arr[i] > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat);
                    if (temp != null) {
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                pybf.append(arr[i]);
            }
        }
        String str = pybf.toString();
        // 去掉非单词字符
        str = str.replaceAll("\\W", "").trim();
        return str;
    }

    // 提取每个汉字的全拼
    public static String getFullSpell(String chinese) {
        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] > 128) {
                try {
                    // A null lookup makes the index throw. The exception is caught, so a non-Han
                    // character above 128 is dropped with a printed stack trace, while ASCII
                    // spaces and punctuation are kept.
                    pybf.append(PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat)[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                pybf.append(arr[i]);
            }
        }
        return pybf.toString();
    }

    public static String getKeymap(String pinyin) {
        // Null or empty input returns an empty string.
        if (TextUtils.isEmpty(pinyin)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < pinyin.length(); i++) {
            // Characters without a mapping, lowercase letters included, are skipped, e.g. "Ab1"
            // gives "21".
            String key = CHARMAP.get(pinyin.charAt(i));
            if (key == null) {
                key = "";
            }
            sb.append(key);
        }

        return sb.toString();
    }
}
