/*
 * Corrects recognized speech text by overwriting character runs whose pinyin matches a registered
 * keyword. updateWordItems rebuilds a 256-bucket table keyed by the byte sum of each keyword's
 * first-character reading, and each bucket is kept sorted longest first. doCorrect walks the
 * uppercased input, looks up every reading of the current first character, and replaces the run
 * with the first keyword whose pinyin is a prefix of the run's pinyin.
 */
package com.galmevo.speech.utils.correction;

import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.PinyinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * 文字修正类,采用模糊比较方式进行文本修正
 */
public class TextCorrectUtils {
    private static final short INIT_HASH_NUM = 256; // 这里采用256位Hash表
    private static final short INIT_MIN_STR_LEN = 32767; // 初始化表中最小字符串长度
    private static final int MAXPY_COUNT = 100; // 最大多音字

    /**
     * Lowered by addWordToHashTable to the length of the shortest stored word; its start value of
     * 32767 makes doCorrect's loop stop at once while the table is empty.
     */
    private int minStrlength = INIT_MIN_STR_LEN; // Hash表中最小字符串长度
    private short hashNum = INIT_HASH_NUM; // hash表初始最大值
    // 映射关系
    private List<List<WordPinYinItem>> hashArray;

    public TextCorrectUtils() {
        hashArray = new ArrayList<List<WordPinYinItem>>(hashNum);
        // ArrayList(capacity) starts at size zero, so null slots are added to let get(key) and
        // set(key, …) reach all 256 buckets; a null slot stands for an empty bucket.
        for (int i = 0; i < hashNum; i++) {
            hashArray.add(null);
        }
    }

    /**
     * 更新映射关系
     *
     * @param words SpeechWords object
     * @return TextCorrectUtils object
     */
    public TextCorrectUtils updateWordItems(List<SpeechItem> words) {
        // A null or empty list leaves the current table as it is instead of clearing it; the
        // object itself is returned for chaining.
        if (null != words && !words.isEmpty()) {
            clearHashTable();
            for (SpeechItem word : words) {
                addWordToHashTable(new WordPinYinItem(word.getKeyWord()));
            }
        }
        return this;
    }

    public boolean addWordToHashTable(WordPinYinItem item) {
        // 空数据直接拒绝
        if (item == null || item.wordLen == 0) {
            return false;
        }
        // 获取字符串首字的拼音字节和值
        int firstPinyinSum = item.getFirstPinyinSum();

        // Example: a first reading of "kai" sums to 107+97+105 = 309, and 309 % 256 gives bucket
        // 53.
        int key = firstPinyinSum % hashNum;
        List<WordPinYinItem> itemTable = hashArray.get(key);
        if (itemTable == null) {
            itemTable = new ArrayList<WordPinYinItem>(32);
            hashArray.set(key, itemTable);
        }
        // 按照字符串长度将其插入到数组，实现排序
        addItemToSortedArray(item, itemTable);

        if (item.wordLen < minStrlength) {
            minStrlength = item.wordLen;
        }

        return true;
    }

    /**
     * <p>
     * 根据字符串长度对其进行排序
     *
     * @param item item WordPinYinItem的内容
     * @param list 添加到的列表
     */
    private void addItemToSortedArray(WordPinYinItem item, List<WordPinYinItem> list) {
        // Inserts before the first entry that is not longer than the new one, so buckets run
        // longest first and a new word goes ahead of equal-length ones: lengths [4, 2] plus a
        // length-3 word give [4, 3, 2]. The contains checks keep one object from being added
        // twice.
        int i = 0;
        for (i = 0; i < list.size(); i++) {
            WordPinYinItem innerItem = list.get(i);
            if (innerItem.wordLen < item.wordLen && !list.contains(item)) {
                addItemToArray(list, i, item);
                break;
            } else if (innerItem.wordLen == item.wordLen && !list.contains(item)) {
                addItemToArray(list, i, item);
                break;
            }
        }

        // Reached when no entry was short enough or the list was empty, so the word goes at the
        // end.
        if (i >= list.size() && !list.contains(item)) {
            list.add(item);
        }
    }

    private void addItemToArray(List<WordPinYinItem> dest, int i, WordPinYinItem item) {
        dest.add(i, item);
    }

    /**
     * 计算拼音字符串各字节的加法总和
     */
    private int getPinyinSum(String pinyin) {
        int pinyinSum = 0;

        // Same signed-byte sum as WordPinYinItem.getFirstPinyinSum, so a lookup lands in the
        // bucket the word was stored in.
        byte[] byteArr = pinyin.getBytes();
        for (int i = 0; i < byteArr.length; i++) {
            pinyinSum += byteArr[i];
        }

        return pinyinSum;
    }

    private WordPinYinItem matchStringCache(String srcStr, int fromLen) {
        List<WordPinYinItem> itemTable = null;
        int key;
        String[] srcStrPinyin = PinyinUtils.converterToSpell(srcStr.substring(0, 1)).split(",");

        String[] destStrPinyin = PinyinUtils.converterToSpell(srcStr).split(",");
        Log.Speech.d("destStrPinyin:" + destStrPinyin);

        // 判断每一个多音字,若一个匹配即可,否则继续
        for (String src : srcStrPinyin) {
            // Words are bucketed by their first character's first reading only, so each reading of
            // the input's first character is tried in turn; since buckets run longest first, the
            // longest match in a bucket wins.
            key = getPinyinSum(src) % hashNum;
            itemTable = hashArray.get(key);
            // Each reading's bucket is searched in turn until one holds a match.
            if (itemTable == null)
                continue;

            for (int i = 0; i < itemTable.size(); i++) {
                WordPinYinItem item = itemTable.get(i);
                if (item.startWithThis(destStrPinyin)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * 对语音命令文字进行文本修正
     *
     * @param msrStr 语音命令文字
     * @return 返回修正后的语音命令文字
     */
    public String doCorrect(String msrStr) {
        // 进行非空判断
        if (msrStr == null || msrStr.isEmpty()) {
            return msrStr;
        }

        int curPos = 0;
        WordPinYinItem item = null;
        // 语音太长,计算多音字代价太大,直接返回
        if (PinyinUtils.getPinyinCount(msrStr, MAXPY_COUNT) > MAXPY_COUNT) {
            return msrStr;
        }
        String finalSpeechString = msrStr.toUpperCase(Locale.CHINA);
        String speechString = null;
        int msrStrLen = finalSpeechString.length();
        while (curPos < msrStrLen) {
            // Stops once fewer characters remain than the shortest stored word, since no word
            // could fit.
            if (msrStrLen - curPos < minStrlength) {
                break;
            }
            speechString = finalSpeechString.substring(curPos);
            item = matchStringCache(speechString, curPos);
            if (item != null) {
                // String.replace swaps every occurrence of the run, not only the one at curPos;
                // the keyword has exactly wordLen characters, so the text keeps its length and
                // msrStrLen and later positions stay valid.
                finalSpeechString = finalSpeechString.replace(speechString.substring(0, item.wordLen),
                        item.word);
            }

            // 匹配中的更新，没有抓到的话走一格
            if (item != null) {
                // Example: a three-character match at curPos 2 moves curPos to 5, so matched
                // characters are not scanned again.
                curPos += item.wordLen;
            } else {
                curPos++;
            }
        }

        // 输出最终结果
        Log.Speech.d("final speechString:" + finalSpeechString);
        return finalSpeechString;
    }

    // 输出表格的所有数据
    public void dumpHashTable() {
        List<WordPinYinItem> itemTable = null;
        System.out.println("HashTable all data");
        for (int i = 0; i < hashNum; i++) {
            itemTable = hashArray.get(i);

            if (itemTable == null) {
                Log.Speech.d("Table [" + i + "] has zero item");
            } else {
                Log.Speech.d("Table [" + i + "] has [" + itemTable.size() + "] item");
                for (int j = 0; j < itemTable.size(); j++) {
                    WordPinYinItem item = itemTable.get(j);
                    item.dumpInfo();
                }

            }
        }
    }

    // 清理Hash表
    public void clearHashTable() {
        // Refills the null slots so get and set keep reaching every bucket.
        hashArray.clear();
        for (int i = 0; i < hashNum; i++) {
            hashArray.add(null);
        }
    }
}
