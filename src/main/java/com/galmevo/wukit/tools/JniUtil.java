/*
 * Turns Java class names into JNI slash form and builds a ClassCopyInfo for a class. The member
 * names come from the class's public static memberSequence() method. Each name is looked up as a
 * field up the superclass chain, and the field's type is turned into a JNI type signature. Lookup
 * failures are logged rather than thrown, so the member and signature arrays always have the same
 * length and order.
 */
package com.galmevo.wukit.tools;

import com.galmevo.wukit.data.ClassCopyInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * jni 相关的工具: 类名转换及数据类拷贝信息的生成.
 */
public final class JniUtil {
    private static final String MEMBER_SEQUENCE = "memberSequence";

    private JniUtil() {
    }

    /**
     * java 类名转 jni 类名, 如 a.b.C$D -> a/b/C$D
     */
    public static String toJniClassName(String className) {
        return className == null ? null : className.replace('.', '/');
    }

    public static String toJniClassName(Class<?> clazz) {
        return toJniClassName(clazz.getName());
    }

    /**
     * 由类的静态方法 memberSequence() 生成拷贝信息, 没有该方法时成员为空.
     * 找不到的成员会打印错误并以空签名占位.
     */
    public static ClassCopyInfo getCopyInfo(Class<?> clazz) {
        // Starts empty, so a class with no memberSequence, or one whose call fails or returns
        // null, produces an info with no members.
        String[] members = new String[0];
        try {
            Method method = clazz.getMethod(MEMBER_SEQUENCE);
            // The method is invoked with a null receiver, so it must be static; an instance method
            // makes invoke throw, which lands in the general catch below.
            String[] seq = (String[]) method.invoke(null);
            if (seq != null) {
                members = seq;
            }
        } catch (NoSuchMethodException e) {
            Log.Clib.w("class %s has no member sequence.", clazz.getName());
        } catch (Exception e) {
            Log.Clib.e("read member sequence of %s failed: %s", clazz.getName(), e.toString());
        }
        String[] signatures = new String[members.length];
        for (int i = 0; i < members.length; i++) {
            Field field = findField(clazz, members[i]);
            if (field == null) {
                Log.Clib.e("class %s has no member %s.", clazz.getName(), members[i]);
                // The empty string keeps the slot, so signatures[i] still lines up with
                // members[i].
                signatures[i] = "";
            } else {
                signatures[i] = signature(field.getType());
            }
        }
        return new ClassCopyInfo(toJniClassName(clazz), members, signatures);
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                // getDeclaredField finds private fields, but only those declared on c itself, so
                // the loop climbs until a class declares the name or the chain runs out.
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        return null;
    }

    /**
     * jni 类型签名, 如 int -> I, String[] -> [Ljava/lang/String;
     */
    private static String signature(Class<?> type) {
        if (type.isArray()) {
            // Recurses once per dimension; for example, String[][] becomes "[[Ljava/lang/String;".
            return "[" + signature(type.getComponentType());
        }
        if (type == int.class) return "I";
        if (type == long.class) return "J";
        if (type == short.class) return "S";
        if (type == byte.class) return "B";
        if (type == boolean.class) return "Z";
        if (type == char.class) return "C";
        if (type == float.class) return "F";
        if (type == double.class) return "D";
        if (type == void.class) return "V";
        // Every non-primitive type falls through to here; for example, Integer becomes
        // "Ljava/lang/Integer;" and a nested a.b.C$D becomes "La/b/C$D;".
        return "L" + toJniClassName(type) + ";";
    }
}
