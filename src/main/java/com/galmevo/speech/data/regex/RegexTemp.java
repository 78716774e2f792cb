/*
 * Recognizes a temperature of one or two digits, an optional .5 and a Celsius or Fahrenheit unit,
 * and builds a temperature parameter holding the value in Celsius. Float.MAX_VALUE is the sentinel
 * for text that cannot be converted, and the item is flagged invalid when the sentinel comes back.
 */
package com.galmevo.speech.data.regex;

import android.support.annotation.NonNull;

import com.galmevo.wukit.protocol.speech.data.StringMatchResult;
import com.galmevo.wukit.protocol.speech.data.regex.RegexItem;
import com.galmevo.wukit.protocol.speech.data.word.ParamItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ParamType;

import java.util.List;

/**
 * 温度的正则项
 */
public class RegexTemp extends RegexItem {
    public RegexTemp() {
        super("^(-|负|零下)?[0-9]{1,2}(\\.5)?(度|℃|℉|摄氏度|华氏度){1}.*$");
    }

    @Override
    protected SpeechItem buildSpeechItem(@NonNull String words, @NonNull List<StringMatchResult> results) {
        ParamItem paramItem = ParamItem.buildItem(words, ParamType.PARAM_TEMP);
        float value = getTempValue(words);
        paramItem.setValue(value);
        paramItem.setInvalid(value == Float.MAX_VALUE);
        return paramItem;
    }

    /**
     * The constructor pattern allows negative forms and text after the unit, but the anchored
     * checks here do not accept them, so such words keep the sentinel.
     */
    private float getTempValue(String word) {
        float value = Float.MAX_VALUE;
        if (word.matches("^(-|负|零下){1}[0-9]{1,2}(\\.5)?(度|℃|℉|摄氏度|华氏度){1}$")) {
            // 负数，不支持
            return value;
        } else if (word.matches("^[0-9]{1,2}(\\.5)?(度|℃|摄氏度){1}$")) {
            // 摄氏度
            String valueStr = getTempValueString(word);
            if (valueStr != null) {
                value = Float.parseFloat(valueStr);
            }
        } else if (word.matches("^[0-9]{1,2}(\\.5)?(℉|华氏度){1}$")) {
            // 华氏度
            String valueStr = getTempValueString(word);
            if (valueStr != null) {
                value = Float.parseFloat(valueStr);
                value = fah2centi(value);
            }
        }
        return value;
    }

    private String getTempValueString(String word) {
        // Tries prefixes from one character shorter than the word down to a single character, so
        // "25摄氏度" loses unit characters until "25" matches. The empty prefix is never tried, and
        // null is returned when no prefix is a number.
        for (int i = word.length() - 1; i > 0 ; i--) {
            String subStr = word.substring(0, i);
            if (subStr.matches("^[0-9]{1,2}(\\.5)?$")) {
                return subStr;
            }
        }
        return null;
    }

    /**
     * Example: 77℉ gives (77 - 32) / 1.8 = 25.
     */
    private float fah2centi(float fah) {
        return (float) ((fah - 32.0) / 1.8);
    }
}
