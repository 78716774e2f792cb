/*
 * Tests a regular expression against prefixes of a search string and passes the matched prefix to
 * a subclass, which turns it into a SpeechItem. The constructor fixes whether the shortest or the
 * longest matching prefix is taken. When no prefix matches, the result is null.
 */
package com.galmevo.wukit.protocol.speech.data.regex;

import android.support.annotation.NonNull;

import com.galmevo.wukit.protocol.speech.data.StringMatchResult;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;

import java.util.List;

public abstract class RegexItem {
    private String mRgStr;
    private boolean mMaxLenMatch;

    public RegexItem(@NonNull String regex) {
        this(regex, false);
    }

    /**
     * 构造函数
     * @param regex 正则表达式
     * @param maxLenMatch true：最大长度的匹配，false：最小长度的匹配
     */
    public RegexItem(@NonNull String regex, boolean maxLenMatch) {
        this.mRgStr = regex;
        this.mMaxLenMatch = maxLenMatch;
    }

    public SpeechItem match(@NonNull String search, @NonNull List<StringMatchResult> result) {
        String match = mMaxLenMatch ? maxMatchStr(search) : minMatchStr(search);

        return match != null ? buildSpeechItem(match, result) : null;
    }

    private String minMatchStr(String search) {
        String match = null;
        // String.matches must match the whole prefix. The loop starts at i = 0, so a pattern that
        // accepts an empty string always yields "". For \d+ on "123ab" this returns "1".
        for (int i = 0; i <= search.length(); i++) {
            if ((match = search.substring(0, i)).matches(mRgStr)) {
                return match;
            }
        }
        return null;
    }

    private String maxMatchStr(String search) {
        String match = null;
        // Walks from the full string down to length 1 and never tries the empty prefix; for \d+ on
        // "123ab" it returns "123".
        for (int i = search.length(); i > 0; i--) {
            if ((match = search.substring(0, i)).matches(mRgStr)) {
                return match;
            }
        }
        return null;
    }

    protected abstract SpeechItem buildSpeechItem(@NonNull String match,
                                                  @NonNull List<StringMatchResult> results);
}
