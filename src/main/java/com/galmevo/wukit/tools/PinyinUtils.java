/*
 * Converts Chinese text to Hanyu Pinyin with pinyin4j, lowercase and without tones. The two
 * converter methods write each character's readings, in full or as initials, separated by commas
 * and ended by a space; discountTheChinese splits that into one set of options per character, and
 * parseTheChineseByObject joins every combination into a comma-separated result. getPinyinCount
 * predicts how many combinations a text yields, getFirstPinyinSum adds up the bytes of the first
 * character's reading, and getUpperCasePinYin gives one capitalized reading per character.
 */
package com.galmevo.wukit.tools;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    /**
     * 转换为拼音首字母, 如:拼音(转换为py), 多音字的各种组合以","分隔
     * @param chineseLanguage   汉语
     */
    public static String converterToFirstSpell(String chineseLanguage) {
        StringBuffer pinyinName = new StringBuffer();
        // chineseLanguage must not be null.
        char[] nameChar = chineseLanguage.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            // Only characters above 128 are looked up; anything else, a space or comma included,
            // goes in raw and then acts as a separator when parsed.
            if (nameChar[i] > 128) {
                try {
                    String[] strings = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                    // A null result, as for a character with no reading, appends nothing and
                    // leaves an empty group.
                    if (strings != null) {
                        // Only the first letter of each reading is kept, so a character read zhong
                        // or chong gives "z,c", and repeated letters collapse in
                        // discountTheChinese.
                        for (int j = 0; j < strings.length; j++) {
                            // 多音字
                            pinyinName.append(strings[j].charAt(0));
                            if (j != strings.length - 1) {
                                pinyinName.append(",");
                            }
                        }
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyinName.append(nameChar[i]);
            }
            // Ends this character's group; an ASCII character such as "A" forms a one-option
            // group.
            pinyinName.append(" ");
        }

        // Two characters with options z,c and q give zq and cq, in Hashtable order.
        return parseTheChineseByObject(discountTheChinese(pinyinName.toString()));
    }

    /**
     * 汉字转换为拼音  如： 圆圆(转换为yuanyuan), 多音字的各种组合以","分隔
     * @param chineseLanguage  汉语
     */
    public static String converterToSpell(String chineseLanguage) {
        StringBuffer pinyinName = new StringBuffer();
        char[] nameChar = chineseLanguage.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            if (nameChar[i] > 128) {
                try {
                    String[] strings = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                    if (strings != null) {
                        // Full readings; a character with n readings multiplies the number of
                        // output combinations by n.
                        for (int j = 0; j < strings.length; j++) {
                            // 多音字
                            pinyinName.append(strings[j]);
                            if (j != strings.length - 1) {
                                pinyinName.append(",");
                            }
                        }
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyinName.append(nameChar[i]);
            }
            pinyinName.append(" ");
        }

        return parseTheChineseByObject(discountTheChinese(pinyinName.toString()));
    }

    /**
     * Returns one map per space-separated group; its keys are that character's distinct options.
     * split drops trailing empty strings, and an empty group in the middle yields a single "" key,
     * which adds nothing when joined.
     */
    private static List<Map<String, Integer>> discountTheChinese(String theStr) {
        // 用于统计每个汉字的拼音
        List<Map<String, Integer>> mapList = new ArrayList<Map<String, Integer>>();
        // 多音字处理
        String[] firsts = theStr.split(" ");
        for (String str : firsts) {
            Map<String, Integer> onlyOne = new Hashtable<String, Integer>();
            String[] china = str.split(",");
            for (String s : china) {
                Integer itg = onlyOne.get(s);
                if (itg == null) {
                    onlyOne.put(s, new Integer(1));
                } else {
                    // A repeated option only raises its count, so it appears once among the keys.
                    onlyOne.remove(s);
                    onlyOne.put(s, itg + 1);
                }
            }
            mapList.add(onlyOne);
        }
        return mapList;
    }

    /**
     * Builds the cartesian product group by group: first holds every prefix so far, and each pass
     * pairs each prefix with each option of the next group. E.g. groups {a,b}, {c}, {d,e} give ac,
     * bc, then acd, ace, bcd, bce. An empty list returns "".
     */
    private static String parseTheChineseByObject(List<Map<String, Integer>> list) {
        Map<String, Integer> first = null; // 上一次组合成的拼音集合
        // 遍历每个汉字，将其拼音与之前的组合逐一拼接
        for (int i = 0; i < list.size(); i++) {
            Map<String, Integer> temp = new Hashtable<String, Integer>();
            if (first != null) {
                // 遍历上一次组合成的拼音集合
                for (String str : first.keySet()) {
                    // 遍历当前汉字的拼音集合
                    for (String s : list.get(i).keySet()) {
                        temp.put(str + s, 1);
                    }
                }
                if (temp.size() > 0) {
                    // 清空上次集合
                    first.clear();
                }
            } else {
                // 如果为迭代的第一个汉字
                for (String s : list.get(i).keySet()) {
                    temp.put(s, 1);
                }
            }
            // A group without options leaves the prefixes unchanged.
            if (temp.size() > 0) {
                first = temp;
            }
        }
        String returnValue = "";
        if (first != null) {
            for (String s : first.keySet()) {
                returnValue += s + ",";
            }
        }
        // Drops the trailing comma; the order follows Hashtable iteration, not input order.
        return returnValue.length() > 0 ? returnValue.substring(0, returnValue.length() - 1) : returnValue;
    }

    // 取出第一个字拼音的ASCII码之和 (中文-->首字拼音(第一种读音)-->各字母ASCII码相加)
    public static int getFirstPinyinSum(String chineseName){
        if (chineseName == null || chineseName.isEmpty()) {
            return 0;
        }
        // Only the first character is converted. An ASCII first character stays as is, so "A" sums
        // to 65; a Chinese one takes its first reading.
        String name = "";
        char firstChar = chineseName.charAt(0);
        // At most 128, converterToSpell receives a single character that it keeps raw, so name is
        // that character itself.
        if (firstChar <= 128) {
            name = converterToSpell(chineseName.substring(0, 1));
        } else {
            HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
            defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            try {
                String[] strings = PinyinHelper.toHanyuPinyinStringArray(firstChar, defaultFormat);
                if (strings != null && strings.length > 0) {
                    // Only the first reading pinyin4j lists is used.
                    name = strings[0];
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        }
        // split keeps the first option if commas appear; a character with no reading leaves "" and
        // a sum of 0. Example: "li" sums 108 + 105 = 213.
        byte[] charByte = name.split(",")[0].getBytes();
        int sum = 0;
        for (int i = 0; i < charByte.length; i++) {
            sum += charByte[i];
        }

        return sum;
    }

    /**
     *  中文转换的拼音数量
     * @param chineseLanguage   中文
     * @param maxNum    最大数量
     * @return 中文转换的拼音数量
     */
    public static int getPinyinCount(String chineseLanguage, int maxNum) {
        char[] nameChar = chineseLanguage.toCharArray();
        // Starts at 1, so an empty string or one without any readings returns 1; a null lookup
        // leaves count unchanged.
        int count = 1;
        HanyuPinyinOutputFormat defaultFormat = getDefaultOutputFormat();
        for (int i = 0; i < nameChar.length; i++) {
            try {
                String[] strings = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                if (strings != null) {
                    count *= strings.length;
                    // Multiplying stops once count exceeds maxNum, so the result is exact only up
                    // to maxNum. E.g. reading counts 2, 3, 2 with maxNum 5 return 6.
                    if (count > maxNum) {
                        break;
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * 中文转换为拼音, 每个字的拼音首字母大写
     * @param chineseLanguage 中文
     * @return 转换后的拼音
     * @throws BadHanyuPinyinOutputFormatCombination
     */
    public static String getUpperCasePinYin(String chineseLanguage) throws BadHanyuPinyinOutputFormatCombination {
        char[] nameChar = chineseLanguage.toCharArray();
        String pinyinString = "";
        for (int i = 0; i < nameChar.length; i++) {
            // Every character is looked up here, and the format exception passes to the caller
            // instead of being caught.
            String[] strings = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], getDefaultOutputFormat());
            if (strings != null) {
                StringBuffer stringBuffer = new StringBuffer();
                // First reading with its first letter upper-cased and no separator, e.g. readings
                // zhang and san give ZhangSan.
                stringBuffer.append(String.valueOf(strings[0].charAt(0)).toUpperCase()).append(strings[0].substring(1));
                pinyinString += stringBuffer.toString();
            } else {
                pinyinString += nameChar[i];
            }
        }
        return pinyinString;
    }

    private static HanyuPinyinOutputFormat getDefaultOutputFormat() {
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v; the converter methods and getFirstPinyinSum build their own format
        // without this setting, so they keep pinyin4j's default for ü.
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        return defaultFormat;
    }
}
