/*
 * Turns the word 一半 into a percent parameter fixed at 50.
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
 * "一半"的正则项
 */
public class RegexTrend extends RegexItem {
    public RegexTrend() {
        super("^(一半)?$");
    }

    @Override
    public SpeechItem match(@NonNull String words, @NonNull List<StringMatchResult> results) {
        // Skips the pattern entirely: any text that begins with 一半, even with words after it,
        // yields an item built from just those two characters. Any other text gives null.
        if (words.startsWith("一半")) {
            return buildSpeechItem("一半", results);
        }
        return null;
    }

    @Override
    protected SpeechItem buildSpeechItem(@NonNull String words, @NonNull List<StringMatchResult> results) {
        ParamItem paramItem = ParamItem.buildItem(words, ParamType.PARAM_PERCENT);
        paramItem.setValue(50.0F);
        return paramItem;
    }
}
