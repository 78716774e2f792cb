package com.galmevo.wukit.tools.reflect;

import java.lang.reflect.Field;

/**
 * 反射工具
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * 读取对象的字段值(含私有字段, 沿父类查找)
     * @param obj 对象
     * @param fieldName 字段名
     * @param type 字段值的类型
     * @return 字段值, 为null时返回null
     * @throws NoSuchFieldException 类及父类中都没有该字段
     * @throws IllegalAccessException 无法访问该字段
     */
    public static <T> T getObjectByFieldName(Object obj, String fieldName, Class<T> type)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = findField(obj.getClass(), fieldName);
        field.setAccessible(true);
        return type.cast(field.get(obj));
    }

    private static Field findField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                // 继续在父类中查找
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
