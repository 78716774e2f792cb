/*
 * Rewrites Chinese numerals inside a text as Arabic digits, and turns a numeral that directly
 * follows 百分之 into a percentage. toChiString walks the text. At each position, maxMatchStr finds
 * the longest prefix that sReg accepts, and chnStringToNumber parses it using the digit table
 * CHN_NUMBER and the unit table chnNameValue. The parsed value is then spliced back into the
 * string. Runs that fail to parse are left unchanged.
 */
package com.galmevo.speech.utils;

public class NumberToChn {
    /**
     * Each entry's index equals its digit value, which ChnNumToValue relies on.
     */
    private static String[] CHN_NUMBER = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * Units with secUnit true close the current section and multiply it into the result; the
     * others add to the section.
     */
    private static Chn_Name_value[] chnNameValue = {
            new Chn_Name_value("十", 10, false),
            new Chn_Name_value("百", 100, false),
            new Chn_Name_value("千", 1000, false),
            new Chn_Name_value("万", 10000, true),
            new Chn_Name_value("亿", 100000000, true)

    };

    /**
     * Accepts only whole strings of 1 to 10 characters from a fixed set, so maxMatchStr never
     * returns a run longer than 10.
     */
    private static String sReg = "^[\\u96f6\\u4e00\\u4e8c\\u4e09\\u56db\\u4e94\\u516d\\u4e03\\u516b\\u4e5d\\u5341\\u767e]{1,10}$";

    private static class Chn_Name_value {
        String name;
        int value;
        Boolean secUnit;    //是否为高级单位,如万,亿

        public Chn_Name_value(String name, int value, Boolean secUnit) {
            this.name = name;
            this.value = value;
            this.secUnit = secUnit;
        }
    }

    /**
     * Returns the digit value, or -1 for a non-digit, which chnStringToNumber then treats as a
     * possible unit.
     */
    private static int ChnNumToValue(String numMember) {
        for (int i = 0; i < CHN_NUMBER.length; i++) {
            if (numMember.equals(CHN_NUMBER[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the unit's index into chnNameValue, not its value, or -1.
     */
    private static int ChnUnitToValue(String unitMember) {
        for (int i = 0; i < chnNameValue.length; i++) {
            if (unitMember.equals(chnNameValue[i].name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Parses by keeping the pending digit in spareNum, the running sum below the next high unit in
     * section, and the high-unit totals in result. For 五十二: 五 sets spareNum to 5, 十 adds 5*10 to
     * section, and 二 is last, so result = 50 + 2 = 52. Returns -1 when a character is neither a
     * digit nor a unit.
     */
    private static int chnStringToNumber(String chnString) {
        int result = 0;
        int section = 0;
        int spareNum = 0;

        for (int pos = 0; pos < chnString.length(); pos++) {
            // 查找中文数字相对应的值是多少
            int chnNumber;
            // 如果十单独出现，或者在开始出现
            if (chnString.length() == 1 && chnString.equals("十")) {
                // A lone 十 has no digit before it, so its value is set directly.
                chnNumber = 10;
            } else {
                String chnChar = chnString.substring(pos, pos + 1);
                chnNumber = ChnNumToValue(chnChar);
                // 十在开头时按十计入当前节
                if (chnChar.equals("十") && pos == 0) {
                    // The unit branch that follows adds spareNum 0 times 10, so this seeded 10 is
                    // all that 十 contributes; 十二 thus gives 10 + 2 = 12.
                    section = 10;
                }
            }


            // A non-negative value means a digit; a digit in the last position ends the parse by
            // adding section and itself to result.
            if (chnNumber >= 0) {
                // 最后一位
                if (pos + 1 >= chnString.length()) {
                    result = result + section + chnNumber;
                    break;
                }

                // 保存中文数字，等待下一位的单位
                spareNum = chnNumber;
            } else {
                // 从中文单位集合找对应的值
                int chnNameValueIndex = ChnUnitToValue(chnString.substring(pos, pos + 1));
                // 不在集合中 则是错误字符串
                if (chnNameValueIndex == -1) {
                    return -1;
                }

                // 当前值是高级单位 如 (万、亿)
                if (chnNameValue[chnNameValueIndex].secUnit) {
                    // For 三万: 三 stores 3, then 万 adds (0+3)*10000 to result and resets section,
                    // giving 30000.
                    result += (section + spareNum) * chnNameValue[chnNameValueIndex].value;
                    section = 0;
                } else {
                    // 当前位（个十百千等低级位）   乘上中文数字大写数值
                    section += spareNum * chnNameValue[chnNameValueIndex].value;
                }

                // 最后一位
                if (pos + 1 >= chnString.length()) {
                    // 保存最后一次  在所算的section
                    result += section;
                    break;
                }

                // 下一位
                spareNum = 0;
            }
        }
        // A zero total means failure unless the input is exactly 零, so 零 returns 0 while 零零
        // returns -1.
        if (result == 0 && !"零".equals(chnString)) {
            result = -1;
        }

        return result;
    }

    public static void main(String[] args) {
        String[] arr = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "百"};
        for (String str : arr) {
            System.out.print("\\u" + Integer.toHexString(str.charAt(0)));
        }
        System.out.println(" ");

        String Srt = "十二";
        String Srt1 = "五十二";
        String Srt2 = "灯亮度五十x";
        String SrtTest = "灯亮度一百x";
        String Srttt = "温度十五x度 灯亮度百分之五十xx";
        String Srt11 = "温度十五x度 灯亮度百分之一百xx";
        String Srt12 = "温度十五x度 灯亮度百分之零xx";
        String Srt13 = "温度十五x度 灯亮度百分之一xx";
        String Srt14 = "温度十五x度 灯亮度百分之十xx";
        System.out.println(toChiString(Srt));
        System.out.println(toChiString(Srt1));
        System.out.println(toChiString(Srt2));
        System.out.println(toChiString(SrtTest));
        System.out.println(toChiString(Srttt));
        System.out.println(toChiString(Srt11));
        System.out.println(toChiString(Srt12));
        System.out.println(toChiString(Srt13));
        System.out.println(toChiString(Srt14));


    }

    /**
     * 将流程的中文字符串中的诸如 "五十二"、"十五" 等内容转为 "52"、"15"
     */
    public static String toChiString(String listResult) {
        // At each position this takes the longest numeral run and swaps it for Arabic digits.
        for (int i = 0; i < listResult.length(); i++) {
            // Looks only at the text from i onward, so any match starts at i.
            String subQue = maxMatchStr(listResult.substring(i));

            if (subQue == null) {
                continue;
            }

            int chineseNum = chnStringToNumber(subQue);
            // Positions whose run does not parse are skipped unchanged.
            if (chineseNum == -1) {
                continue;
            }

            // Percentage case: the run's first occurrence must begin right after the
            // three-character 百分之. The phrase is removed, and the first occurrence of the run
            // becomes the number followed by %.
            if (listResult.contains("百分之") && listResult.indexOf(subQue) - 3 == listResult.indexOf("百分之")) {
                listResult = listResult.replace("百分之", "").replaceFirst(subQue, chineseNum + "%");
                // Resumes from the inserted number's position; the loop's i++ then moves past its
                // first character.
                i = listResult.indexOf(chineseNum + "%");
            } else {
                // Splices the digits over the run. If 十五 is found at index 2 of 温度十五x度, the text
                // becomes 温度15x度 and i becomes 4, so after i++ the scan resumes at index 5.
                listResult = listResult.substring(0, i) + chineseNum + listResult.substring(i + subQue.length());
                i = i + String.valueOf(chineseNum).length();
            }
        }

        return listResult;
    }

    /**
     * Tries prefixes from longest to shortest and returns the first one the pattern accepts, or
     * null when none match.
     */
    private static String maxMatchStr(String str) {
        // 从前向后匹配最长字符串
        for (int longIndex = str.length(); longIndex > 0; longIndex--) {
            String nstr = str.substring(0, longIndex);
            if (nstr.matches(sReg)) {
                return nstr;
            }
        }
        return null;
    }

}
