/*
 * Static checks for the storage package. One decides whether a value counts as empty, and the
 * other decides whether a Serializable value is a boxed primitive or a String.
 */
package com.galmevo.wukit.storage;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 存储相关的判断工具
 */
final class StoreUtils {
    private StoreUtils() {
    }

    /**
     * null, 空字符串, 空集合/映射/数组均视为空
     */
    static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        } else if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        } else if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        } else if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        } else if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        // Any other object is not empty, even a zero number or a whitespace-only string such as "
        // ".
        return false;
    }

    /**
     * 是否为基本类型的包装类或字符串(以文本形式保存)
     */
    static boolean checkBasicType(Serializable value) {
        // Any other Serializable, such as a list or a custom object, gives false.
        return value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof String;
    }
}
