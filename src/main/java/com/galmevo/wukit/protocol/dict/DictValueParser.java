package com.galmevo.wukit.protocol.dict;

/**
 * 字典值解析器: 从字典原始值中取出或写入某一项
 */
public interface DictValueParser {

    /** 检查取值参数是否合法 */
    boolean checkGetValueParams(String orgValue, Object... args);

    /** 从原始值中取出参数指定的值 */
    String getValue(String orgValue, Object... args);

    /** 检查设值参数是否合法 */
    boolean checkSetValueParams(String orgValue, Object... args);

    /** 将参数指定的值写入原始值, 返回新的原始值 */
    String setValue(String orgValue, Object... args);
}
