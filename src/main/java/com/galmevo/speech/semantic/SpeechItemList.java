/*
 * Indexes speech items into buckets keyed by the first character's code modulo 256, with executor
 * items and all other items kept in separate maps. Every bucket is kept sorted by the items'
 * compareTo order, and both matchers depend on that order. matchObjectByString uppercases the
 * input and walks it left to right: at each position it tries the executor and object buckets (in
 * an order that flips after a primary executor), then the regex items. It then advances by the
 * match length, or by one character when nothing matched. mMinLength, the shortest key seen, ends
 * the scan once too few characters remain.
 */
package com.galmevo.speech.semantic;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.galmevo.wukit.protocol.speech.data.StringMatchResult;
import com.galmevo.wukit.protocol.speech.data.regex.RegexItem;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @brief 实现语义项目的列表管理
 * 包括语义的加入
 * 语义的语音内容的匹配算法
 *
 */
public final class SpeechItemList {
    /**
     * Short max value as the starting minimum; with no items added, any input shorter than 32767
     * characters ends the scan at once and yields no matches.
     */
    private static final short INIT_MIN_STR_LEN = 32767;
    /**
     * Bucket modulus; characters whose codes differ by a multiple of 256 share a bucket, and the
     * startsWith checks separate them.
     */
    private static final short INIT_HASH_NUM = 256;

    private int mHashNum = INIT_HASH_NUM;
    private int mMinLength = INIT_MIN_STR_LEN;
    private SparseArrayCompat<List<SpeechItem>> mExeList;
    private SparseArrayCompat<List<SpeechItem>> mObjList;
    private RegexItem[] mRegexArray;

    private static Pattern numPattern;
    /**
     * One Matcher reused by every isNum call via reset; the pattern also matches "", which isNum
     * rejects before using it.
     */
    private static Matcher numMatcher;
    private static String checkPattern;
    static {
        numPattern = Pattern.compile("[0-9]*");
        numMatcher = numPattern.matcher("");
        // Whole-string test for text starting with 0–99 or 100, an optional ".5" and a temperature
        // or percent unit, e.g. "25.5℃调高" matches while "101度" does not.
        checkPattern = "^((\\d{1,2}|100)(\\.5)?(%|度|℃|℉|摄氏度|华氏度)){1}.*";
    }
    public SpeechItemList() {
        mExeList = new SparseArrayCompat<>();
        mObjList = new SparseArrayCompat<>();
    }

    /**
     * 添加语义项到内部列表，注意还会添加数字转化
     *
     * @param item 语义项
     */
    public void addItemToList(@NonNull SpeechItem item) {
        // 判断是否空的语义项
        if (SysUtils.Text.isEmpty(item.mKeyStr)) {
            // Items with an empty key are rejected before bucketing, since the bucket key reads
            // the first character.
            Log.Speech.d("invalid speechItem, type is " + item);
            return;
        }
        // 语义中的数字部分转化后若生成新的语义项，则一并添加
        SpeechItem newSpeechItem = item.numberSwitchItem();
        // The original item goes in before its number-converted copy, and both pass through the
        // same bucketing and duplicate check.
        addItemToLocal(item);
        if (newSpeechItem != null) {
            addItemToLocal(newSpeechItem);
        }
    }

    /**
     * Puts the item into the executor or object map under bucket key = first char code % 256, then
     * updates the shortest-key length.
     */
    private void addItemToLocal(@NonNull SpeechItem item) {
        // 找到对应的key,按首个字符的ASCII值
        int key = item.mKeyStr.charAt(0) % mHashNum;

        SparseArrayCompat<List<SpeechItem>> array;
        if (item instanceof ExecutorItem) {
            array = mExeList;
        } else {
            array = mObjList;
        }
        List<SpeechItem> list = array.get(key);
        if(list == null) {
            list = new ArrayList<>();
            list.add(item);
            array.put(key,list);
        } else {
            addItemToList(item, list);
        }
        // 保留字符串的最小长度记录
        if (item.mKeyLength < mMinLength) {
            // The minimum only ever decreases, so removing nothing can raise it back.
            mMinLength = item.mKeyLength;
        }
    }

    private void addItemToList(SpeechItem addItem, List<SpeechItem> addList) {
        // Duplicates by equals are skipped. Re-sorting after each insert keeps same-order items
        // adjacent, which matchStringCache relies on to stop at the first item of a different
        // order.
        if(addList.contains(addItem)) return;
        // 将addItem添加到List
        addList.add(addItem);
        Collections.sort(addList);
    }

    /**
     * 设置正则表达式
     *
     * @param array 表达式数组
     */
    public void setRegexItems(@NonNull RegexItem[] array) {
        // Replaces any earlier array; until it is set, matchRegParams always returns null.
        mRegexArray = array;
    }

    private StringMatchResult matchStringCache(String content, final int startPoint, List<StringMatchResult> result) {
        // content is never empty here because the caller only passes suffixes while pos <
        // totalLength.
        int key = content.charAt(0) % mHashNum;
        List<SpeechItem> list = mObjList.get(key);
        if (list == null) {
            return null;
        }
        SpeechItem currentType = null;
        StringMatchResult mResult = null;
        // 检查所有字符串语义，收集与首个匹配项同类型的语义
        for (int i = 0; i < list.size(); i++) {
            SpeechItem item = list.get(i);
            if (content.startsWith(item.mKeyStr)) {
                if (currentType == null) {
                    mResult = new StringMatchResult(item, startPoint);
                    result.add(mResult);
                    currentType = item;
                } else {
                    if (item.compareTo(currentType) == 0) {
                        result.add(new StringMatchResult(item, startPoint));
                    } else {
                        return mResult;
                    }
                }
            }
        }
        return mResult;
    }

    /**
     * \brief  语义项目的匹配检查缓存项
     * \par 详细描述: 先找到所有能够匹配的语义项目，
     *              再检查最好的匹配项目
     *
     * \param[in] content: string内容
     * \param[in] startPoint 开始的匹配点
     * \param[in] result 匹配的语义项目结果
     * \return 匹配到的语义项目
     * \details 注意这里有个特殊条件： \n
     *       1 数值加单位类型的语句\n
     *
     */
    public StringMatchResult matchExeStringCache(String content, final int startPoint,
                                                   List<StringMatchResult> result) {
        // 找到对应的key,按首个字符的ASCII值
        int key = content.charAt(0) % mHashNum;
        List<SpeechItem> list = mExeList.get(key);
        if (list == null) {
            return null;
        }
        // 判断要匹配的内容是否以数值加单位开头
        boolean isNumber = content.matches(checkPattern);
        SpeechItem currentType = null;
        StringMatchResult mResult = null;
        // Scans from the end, so without a break currentType ends as the lowest-index prefix match
        // in sorted order. A key ending in a digit wins at once if the text after it is a number
        // plus unit, e.g. key "AC2" on "AC226度" leaves "26度".
        for (int i = list.size() - 1; i >= 0; i--) {
            SpeechItem item = list.get(i);
            if (content.startsWith(item.mKeyStr)) {
                if (isNum(item.mKeyStr)) {
                    // 纯数字语义，且内容以数值加单位开头时跳过
                    if (isNumber) {
                        continue;
                    }
                } else if (isNum(item.mKeyStr.substring(item.mKeyStr.length() - 1))) {
                    // 符合数字规则，且匹配对象是两位数数字+特殊语义符号（eg：16℃）
                    String  numStr = content.substring(item.mKeyStr.length());
                    if (numStr.matches(checkPattern)) {
                        // 添加语义，并且退出匹配
                        currentType = item;
                        break;
                    }
                }
                currentType = item;
            }
        }
        if (currentType != null) {
            // 将找到的符合的语义全部塞进结果当中
            for (int i = 0; i < list.size(); i++) {
                SpeechItem item = list.get(i);
                // Every item with the same order and the same key string is reported; the last one
                // added is returned.
                if (currentType.compareTo(item) == 0 && currentType.mKeyStr.equals(item.mKeyStr)) {
                    mResult = new StringMatchResult(item, startPoint);
                    result.add(mResult);
                }
            }
        }
        return mResult;
    }

    /**
     * \brief  匹配输入内容的字符串值，将结果返回到 result 中
     *
     * \param[in] content: string内容
     * \return 匹配成功的语义项目列表
     */
    public List<StringMatchResult> matchObjectByString(String content) {
        List<StringMatchResult> result = new ArrayList<>(32);
        // 数据合法性检测
        if (content == null || content.isEmpty()) {
            return result;
        }
        // 将字符串转化成大写，方便匹配
        String upCaseStr = content.toUpperCase(Locale.CHINA);
        final int totalLength = upCaseStr.length();
        boolean findObj = false;
        StringMatchResult mCurMatchResult = null;
        for (int pos = 0; pos < totalLength; ) {
            // 从 pos 开始，到现在总字符串的结束
            int bytes = totalLength - pos;
            // 剩余长度小于最短语义长度则结束
            if (bytes < mMinLength) {
                break;
            }
            content = upCaseStr.substring(pos);
            // 如果还没找到Obj文件
            if (!findObj) {
                // 匹配总控项, 找不到总控项，再找普通语义
                mCurMatchResult = matchExeStringCache(content, pos, result);
                // With no executor match, object items are tried. After an executor match, findObj
                // takes its primary flag and, once true, stays true for the rest of this call.
                if (mCurMatchResult == null) {
                    // 找到普通语义,说明之前不匹配控制命令中的内容
                    mCurMatchResult = matchStringCache(content, pos, result);
                } else {
                    // 已经匹配了控制命令的话，那么后续匹配就是优先检查字符串命令
                    findObj = mCurMatchResult.isPrimaryExecutor();
                }
            } else {
                // 如果已经找到了obj文件，那么能匹配obj就不找exe文件
                mCurMatchResult = matchStringCache(content, pos, result);
                if (mCurMatchResult == null) {
                    // 未找到Obj配置文件项目
                    mCurMatchResult = matchExeStringCache(content, pos, result);
                }
            }
            if (mCurMatchResult == null) {
                // 到了这里说明Obj和Exe都没找到，查找正则
                // 正则搜索匹配
                mCurMatchResult = matchRegParams(content, pos, result);
            }
            if (mCurMatchResult != null) {
                // 基础语义已经匹配上，那么就从没匹配的语句开始到下一个需要被处理的语句进行循环
                pos += mCurMatchResult.getLength();
            } else {
                // 一个语句都没能匹配给定语义和自定义语义，那么按单词循环
                pos++;
            }
        }
        return result;
    }

    /**
     * 使用正则表达式进行匹配
     *
     * @param content 匹配的字符内容
     * @param pos 当前的遍历角标
     * @param result 找到的匹配列表
     * @return 匹配到的语义项，未找到返回null
     */
    private StringMatchResult matchRegParams(String content, int pos, List<StringMatchResult> result) {
        StringMatchResult mCurMatchResult = null;
        if(mRegexArray == null) {
            return mCurMatchResult;
        }
        // The first regex item returning a non-null item wins; each item also receives the result
        // list built so far.
        for (RegexItem iter : mRegexArray) {
            // 正则搜索匹配
            SpeechItem item = iter.match(content, result);
            if(item != null) {
                mCurMatchResult = new StringMatchResult(item, pos);
                result.add(mCurMatchResult);
                break;
            }
        }
        return mCurMatchResult;
    }

    /**
     * 获取所有初始化过的语义项
     *
     * @return 语义项列表
     */
    public List<SpeechItem> getAllSpeechItem() {
        // Object buckets come first, then executor buckets, each in ascending bucket-key order.
        List<SpeechItem> list = new ArrayList<>();
        for(int i = 0; i < mObjList.size(); i++) {
            List<SpeechItem> speechItems = mObjList.get(mObjList.keyAt(i));
            if(speechItems != null) {
                list.addAll(speechItems);
            }
        }
        for(int i = 0; i < mExeList.size(); i++) {
            List<SpeechItem> speechItems = mExeList.get(mExeList.keyAt(i));
            if(speechItems != null) {
                list.addAll(speechItems);
            }
        }
        return list;
    }

    /**
     * 判断字符串是否是数字
     *
     * @param str 需要判断的字符串
     * @return true：是数字
     */
    private static boolean isNum(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // True only for non-empty all-digit text, e.g. "16" is true and "16A" is false.
        return numMatcher.reset(str).matches();
    }
}
