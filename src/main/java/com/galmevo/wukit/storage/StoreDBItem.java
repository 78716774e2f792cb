/*
 * Holds one key-value row of the t_config table, with the key as primary key column c_key and the
 * value always kept as text in c_value. getTypeValue turns that text back into the type of the
 * caller's default.
 */
package com.galmevo.wukit.storage;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Table;

import java.io.Serializable;

/**
 * <p><b>Description</b> 数据库中保存的键值配置项 </p>
 */
@Table(name = "t_config")
public final class StoreDBItem implements Serializable {
    @Id(column = "c_key")
    public String key = null;
    @Column(column = "c_value")
    public String value = null;


    /**
     * A row with an empty key or an empty value counts as invalid.
     */
    public boolean checkValid() {
        return (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value));
    }

    /**
     * Parsing is not guarded, so a value like "abc" read with an Integer default throws
     * NumberFormatException. Boolean yields true only for "true" in any case; Character keeps the
     * first char, e.g. "xyz" gives 'x'. An empty or null value returns the default.
     */
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T getTypeValue(T defaultValue) {
        if(TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        if(defaultValue instanceof Integer) {
            return (T) Integer.valueOf(value);
        } else if(defaultValue instanceof Long) {
            return (T)Long.valueOf(value);
        } else if(defaultValue instanceof Short) {
            return (T)Short.valueOf(value);
        } else if(defaultValue instanceof Byte) {
            return (T)Byte.valueOf(value);
        } else if(defaultValue instanceof Double) {
            return (T)Double.valueOf(value);
        } else if(defaultValue instanceof Float) {
            return (T)Float.valueOf(value);
        } else if(defaultValue instanceof Boolean) {
            return (T)Boolean.valueOf(value);
        } else if(defaultValue instanceof Character) {
            return (T)Character.valueOf(value.charAt(0));
        } else if (defaultValue instanceof String) {
            return (T)value;
        } else if(defaultValue instanceof Serializable) {
            return JSON.parseObject(value, (Class<T>)defaultValue.getClass());
        }
        return defaultValue;
    }
}
