/*
 * Null-tolerant helpers for arrays and collections: emptiness checks, copying, list/array
 * conversion in both directions with boxing, number lists and comparisons. Most methods treat null
 * as empty and return an empty list, null, or false as each one documents. The class has no state.
 */
package com.galmevo.wukit.tools.system;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 数组与集合相关的工具类
 */
public final class ArraysUtil {
    private ArraysUtil() {
    }

    static ArraysUtil newInstance() {
        return new ArraysUtil();
    }

    public boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Each isEmpty overload counts null as empty, so callers need no separate null check.
     */
    public <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public boolean isEmpty(long[] array) {
        return array == null || array.length == 0;
    }

    public boolean isEmpty(short[] array) {
        return array == null || array.length == 0;
    }

    public boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    public boolean isEmpty(float[] array) {
        return array == null || array.length == 0;
    }

    public boolean isEmpty(double[] array) {
        return array == null || array.length == 0;
    }

    public boolean isEmpty(boolean[] array) {
        return array == null || array.length == 0;
    }

    public boolean isEmpty(char[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 深拷贝数组: 新数组, 可克隆的元素各自克隆一份
     * @return 新数组, 原数组为null时返回null
     */
    public <T> T[] copy(T[] array) {
        if (array == null) {
            return null;
        }
        // The clone is shallow; the loop then replaces each slot with its own copy where possible.
        T[] result = array.clone();
        for (int i = 0; i < result.length; i++) {
            result[i] = cloneItem(result[i]);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private <T> T cloneItem(T item) {
        // Only Cloneable elements are copied; others, and null elements, stay shared with the
        // source array.
        if (item instanceof Cloneable) {
            try {
                Class<?> type = item.getClass();
                // A nested array is copied only one level deep; for example, for an int[][] each
                // int[] is new, but for a String[][] the inner Strings are still shared.
                if (type.isArray()) {
                    // 数组的 clone 无法反射得到, 按长度复制一份
                    Object copy = Array.newInstance(type.getComponentType(), Array.getLength(item));
                    System.arraycopy(item, 0, copy, 0, Array.getLength(item));
                    return (T) copy;
                }
                // The search always reaches at least Object's protected clone, and setAccessible
                // allows calling a non-public clone.
                Method clone = findClone(type);
                clone.setAccessible(true);
                return (T) clone.invoke(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /** clone 可能是非公开的, 或声明在父类中 */
    private Method findClone(Class<?> type) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod("clone");
            } catch (NoSuchMethodException e) {
                // look in the super class
            }
        }
        throw new NoSuchMethodException("clone");
    }

    /**
     * 数组转为可修改的列表, null 时返回空列表
     */
    public <T> List<T> asList(T[] array) {
        // The list is independent of the array and can be resized, unlike Arrays.asList; the
        // primitive overloads below box each element the same way.
        List<T> list = new ArrayList<>();
        if (array != null) {
            for (T item : array) {
                list.add(item);
            }
        }
        return list;
    }

    public List<Integer> asList(int[] array) {
        List<Integer> list = new ArrayList<>();
        if (array != null) {
            for (int item : array) {
                list.add(item);
            }
        }
        return list;
    }

    public List<Long> asList(long[] array) {
        List<Long> list = new ArrayList<>();
        if (array != null) {
            for (long item : array) {
                list.add(item);
            }
        }
        return list;
    }

    public List<Short> asList(short[] array) {
        List<Short> list = new ArrayList<>();
        if (array != null) {
            for (short item : array) {
                list.add(item);
            }
        }
        return list;
    }

    public List<Byte> asList(byte[] array) {
        List<Byte> list = new ArrayList<>();
        if (array != null) {
            for (byte item : array) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 列表转为数组, 数组类型取元素共同的类
     * @return 数组, 列表为空时返回null(无法得知元素类型)
     */
    @SuppressWarnings("unchecked")
    public <T> T[] toArray(List<T> list) {
        // Null is returned because there is no element to take a type from.
        if (list == null || list.isEmpty()) {
            return null;
        }
        Class<?> type = null;
        for (T item : list) {
            if (item != null) {
                // The type is narrowed to a common superclass; for example, [Integer, Long] gives
                // Number[], and an all-null list falls back to Object[].
                type = type == null ? item.getClass() : commonClass(type, item.getClass());
            }
        }
        T[] array = (T[]) Array.newInstance(type == null ? Object.class : type, list.size());
        // The array already has the exact size, so toArray fills and returns it.
        return list.toArray(array);
    }

    private Class<?> commonClass(Class<?> a, Class<?> b) {
        Class<?> c = a;
        // Only the superclass chain of a is walked, so a shared interface is ignored; the walk
        // stops at Object at the latest.
        while (!c.isAssignableFrom(b)) {
            c = c.getSuperclass();
        }
        return c;
    }

    /**
     * 列表转为指定类型的数组(可为基本类型数组, 如 int[].class)
     * @return 数组, 列表为null时返回空数组
     */
    @SuppressWarnings("unchecked")
    public <A> A toArray(List<?> list, Class<A> arrayType) {
        // arrayType must be an array class. A null list gives an array of length 0.
        int size = list == null ? 0 : list.size();
        Object array = Array.newInstance(arrayType.getComponentType(), size);
        for (int i = 0; i < size; i++) {
            // Array.set unboxes for primitive component types, so a null element in a primitive
            // target makes it throw IllegalArgumentException.
            Array.set(array, i, list.get(i));
        }
        return (A) array;
    }

    public int[] toIntArray(List<Integer> list) {
        return toArray(list, int[].class);
    }

    public long[] toLongArray(List<Long> list) {
        return toArray(list, long[].class);
    }

    /** 集合(如Set)按迭代顺序转为long数组 */
    public long[] toLongArray(Collection<Long> items) {
        // Copies the collection into a list in iteration order, so the array follows that order.
        return toLongArray(items == null ? null : new ArrayList<>(items));
    }

    public byte[] toByteArray(List<Byte> list) {
        return toArray(list, byte[].class);
    }

    /**
     * 生成从 min 到 max(含)、步长为 step 的数值字符串列表
     */
    public List<String> getNumValues(int min, int max, int step) {
        List<String> list = new ArrayList<>();
        // A step of 0 or less yields an empty list; for example, (0, 10, 5) gives "0", "5", "10".
        for (int i = min; step > 0 && i <= max; i += step) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    public boolean isInLongArray(long value, long[] array) {
        if (array != null) {
            for (long item : array) {
                if (item == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 两个数组内容是否一致(顺序相关)
     */
    public boolean compareLongArray(long[] a, long[] b) {
        // Two null arrays count as equal; a null and a non-null array do not.
        return java.util.Arrays.equals(a, b);
    }

    /**
     * 两个列表内容是否一致(顺序相关)
     */
    public boolean compareObjectList(List<?> a, List<?> b) {
        if (a == null || b == null) {
            // Both null gives true; exactly one null gives false.
            return a == b;
        }
        // Otherwise List.equals compares sizes and elements pairwise with equals, in order.
        return a.equals(b);
    }

    /**
     * 两个集合大小是否一致, null 视为空
     */
    public boolean sizeEqual(Collection<?> a, Collection<?> b) {
        // Compares counts only, not contents; for example, null and an empty set are equal in
        // size.
        return (a == null ? 0 : a.size()) == (b == null ? 0 : b.size());
    }
}
