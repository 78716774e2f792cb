/*
 * Recognizes a percentage, either one to three ASCII digits with an optional percent sign or one
 * of the Chinese forms for one hundred. Each match becomes a percent parameter item, and its
 * whole-number value is read back out of the text by getPercentValue.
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
 * 百分比的正则项
 */
public class RegexPercent extends RegexItem {
    public RegexPercent() {
        super("^(\\d{1,3}%?|一百|百分之百|百分之一百){1}$", true);
    }

    @Override
    protected SpeechItem buildSpeechItem(@NonNull String words, @NonNull List<StringMatchResult> results) {
        ParamItem paramItem = ParamItem.buildItem(words, ParamType.PARAM_PERCENT);
        paramItem.setValue(getPercentValue(words));
        return paramItem;
    }

    /**
     * Removes every '%' and then tests suffixes from the whole string inward, stopping at the
     * first one that is a bare number or a hundred form. For example "85%" becomes "85" and gives
     * 85, and "百分之一百" gives 100. Text matching neither stays 0, so the result lies between 0 and
     * 999.
     */
    private int getPercentValue(String word) {
        int value = 0;
        // 去掉百分号
        String wordEx = word.replaceAll("%", "");
        for (int i = 0; i < wordEx.length(); i++) {
            String subStr = wordEx.substring(i, wordEx.length());
            // 匹配数字格式
            if (subStr.matches("^\\d{1,3}$")) {
                try {
                    value = Integer.parseInt(subStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

                // 转换中文
            } else if (subStr.matches("^(一百|百分之百|百分之一百)$")) {
                value = 100;
                break;

                // 0%? 不考虑
            } else if (subStr.matches("^零$")) {
                break;
            }
        }
        return value;
    }
}
