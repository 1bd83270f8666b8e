/*
 * Serializable holder for the eight strings getPingYinResult builds from one input: spellings,
 * initials and keypad digits, each paired with a comma-separated list of source positions.
 */
package com.telsatix.lib.utils.PinYin;

import java.io.Serializable;

public class PinyinResult implements Serializable {

    private static final long serialVersionUID = -2138651156696580828L;


    public String fullspell = "";
    public String fullspellindex = "";
    public String firstspell = "";
    public String firstspellindex = "";
    public String fullmap = "";
    public String fullmapindex = "";
    public String firstmap = "";
    public String firstmapindex = "";

}
