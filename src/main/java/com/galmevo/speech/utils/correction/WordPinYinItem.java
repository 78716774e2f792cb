/*
 * Holds one keyword in the form the correction table uses: uppercased with spaces removed, with
 * every pinyin reading of the whole word and the first reading of its first character. The
 * first-character reading picks the hash bucket through getFirstPinyinSum, and startWithThis
 * decides whether input text matches.
 */
package com.galmevo.speech.utils.correction;

import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.PinyinUtils;

import java.util.Arrays;
import java.util.Locale;

public class WordPinYinItem {
    String word; // 中文字符串
    int wordLen; // 字符串长度
    String[] allPinyin; // 拼音字符串
    String firstPinyin; // 首字拼音字符串

    public WordPinYinItem(String wordStr) {
        this.word = wordStr.toUpperCase(Locale.CHINA).replace(" ", "");
        this.wordLen = this.word.length();
        // 全部拼音
        this.allPinyin = PinyinUtils.converterToSpell(this.word).split(",");
        // 首字拼音
        if (this.wordLen > 0) {
            // Only the first reading is kept, so a word is stored in one bucket even when its
            // first character has several readings.
            this.firstPinyin = PinyinUtils.converterToSpell(word.substring(0, 1)).split(",")[0];
        }
    }

    public int getFirstPinyinSum() {
        if (firstPinyin == null) {
            // Reached only for an empty word, which addWordToHashTable rejects before using the
            // sum.
            return 0;
        }

        int pinyinSum = 0;
        byte[] byteArr = firstPinyin.getBytes();

        for (int i = 0; i < byteArr.length; i++) {
            pinyinSum += byteArr[i];
        }

        return pinyinSum;
    }

    public boolean startWithThis(String[] destStrPinyin) {
        String pinyin = null;
        if (destStrPinyin == null) {
            return false;
        }
        // 从当前字符串,判断每一个多音字,若一个匹配即可,否则继续
        for (int i = 0; i < allPinyin.length; i++) {
            // 从拼音数组中取出一个进行比较
            pinyin = allPinyin[i];
            for (String dest : destStrPinyin) {
                // True when any reading of this word is a prefix of any reading of the input text.
                if (dest.startsWith(pinyin)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void dumpInfo() {
        Log.Speech.d(toString());
    }

    @Override
    public String toString() {
        return "WordPinYinItem{" +
                "word='" + word + '\'' +
                ", wordLen=" + wordLen +
                ", allPinyin=" + Arrays.toString(allPinyin) +
                ", firstPinyin='" + firstPinyin + '\'' +
                '}';
    }
}
