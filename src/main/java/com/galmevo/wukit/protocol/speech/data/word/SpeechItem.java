/*
 * Base for every recognized word. It stores the keyword in normalized form and treats two items as
 * equal when their normalized keywords match. Items sort longest keyword first, and on equal
 * length the lower priority value comes first. It can also produce a variant with Arabic digits
 * and Chinese numerals swapped, which works only when a subclass supplies simpleClone.
 */
package com.galmevo.wukit.protocol.speech.data.word;

import android.support.annotation.NonNull;

import java.util.Locale;

public class SpeechItem implements Comparable<SpeechItem> {
    /**
     * Parallel arrays: index i pairs the digit i with its Chinese numeral.
     */
    private static final char[] NUM = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
    private static final char[] CHINESE_NUM = {
            '零', '一', '二', '三', '四', '五', '六', '七', '八', '九' };

    public static final int SF_PRIORITY_DEF = 0;
    public static final int SF_PRIORITY_EXE = 1000;
    public static final int SF_PRIORITY_EXE_DEV = SF_PRIORITY_EXE / 2;
    public static final int SF_PRIORITY_ACTION = 2000;
    public static final int SF_PRIORITY_PARAM = 3000;

    /**
     * mKeyStr is the keyword upper-cased under Locale.CHINA with spaces removed, while mKeyLength
     * counts the raw keyword with spaces, so "a b" gives "AB" with length 3.
     */
    public String mKeyStr;
    public int mKeyLength;
    public String mOrgKeyStr;

    public SpeechItem(@NonNull String keyword) {
        mKeyStr = keyword.toUpperCase(Locale.CHINA).replace(" ", "");
        mKeyLength = keyword.length();
        mOrgKeyStr = keyword;
    }

    public String getKeyWord() {
        return mKeyStr;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SpeechItem)) {
            return false;
        }
        SpeechItem that = (SpeechItem) o;
        return this.mKeyStr.equals(that.mKeyStr);
    }

    @Override
    public int hashCode() {
        return mKeyStr.hashCode();
    }

    @Override
    public int compareTo(@NonNull SpeechItem o) {
        // With lengths 4 and 2 this gives -2, placing the longer item first. Ties fall to
        // priority: default 0 comes first, then executors (1000s), actions (2000s) and parameters
        // (3000s).
        int lenComp = o.mKeyLength - mKeyLength;
        if(lenComp == 0) {
            return getPriority() - o.getPriority();
        }
        //最长优先，长度越长越靠前
        return lenComp;
    }

    @Override
    public String toString() {
        return mKeyStr;
    }

    public SpeechItem numberSwitchItem() {
        // Overwrites mOrgKeyStr with the normalized key, so the raw keyword is lost even when the
        // method returns null.
        mOrgKeyStr = mKeyStr;
        mKeyStr = mOrgKeyStr.toUpperCase(Locale.CHINA).replace(" ", "");

        StringBuilder sb = new StringBuilder();
        boolean hasSwitch = false;
        char switchChar;
        for (int i = 0; i < mOrgKeyStr.length(); i++) {
            switchChar = switchNumChar(mOrgKeyStr.charAt(i));
            if (switchChar != 0) {// 0 意味着没有对应的数字
                hasSwitch = true;
                sb.append(switchChar);
            } else {
                sb.append(mOrgKeyStr.charAt(i));
            }
        }

        // Returns null when nothing was swapped or when simpleClone is not overridden; otherwise
        // "A2" becomes "A二", and "A二" becomes "A2".
        if (hasSwitch) {
            SpeechItem newItem = simpleClone();
            if (newItem == null) return null;
            newItem.mOrgKeyStr = sb.toString();
            newItem.mKeyStr = newItem.mOrgKeyStr.toUpperCase(Locale.CHINA);
            return newItem;
        }
        return null;
    }

    /**
     * @return 空字符 意味着没有替换
     */
    private char switchNumChar(char ch) {
        for (int i = 0; i < NUM.length; i++) {
            if (NUM[i] == ch) {
                return CHINESE_NUM[i];
            } else if (CHINESE_NUM[i] == ch) {
                return NUM[i];
            }
        }
        return 0;
    }

    protected int getPriority() {
        return SF_PRIORITY_DEF;
    }

    protected SpeechItem simpleClone() {
        return null;
    }
}
