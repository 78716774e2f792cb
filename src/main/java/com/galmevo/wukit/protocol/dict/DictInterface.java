package com.galmevo.wukit.protocol.dict;

/**
 * 拥有字典数据(如自定义名称)的对象, 用于查询其字典
 */
public interface DictInterface {

    /** 需要查询的字典key */
    String[] getDictKeys();

    /** 字典有效域数量, 大于本地记录时本地字典失效 */
    int getDictValidNum();
}
