/*
 * Maps field classes to shared converter instances, filled once in the static initializer and only
 * read afterwards; TableInfo asks it for each field's type and skips fields whose type has no
 * converter. Lookup is by exact class, so a primitive and its box need separate entries, and a
 * class without an entry, such as double[], gets null.
 */
package com.ixnezo.xutils.converter;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the converter of a field type. Types without one are not stored.
 */
public final class ColumnConverterFactory {

    private static final Map<Class<?>, ColumnConverter<?>> sConverters = new HashMap<>();

    static {
        // A primitive and its wrapper share one instance, so boolean and Boolean fields are read
        // and written the same way.
        put(new BooleanColumnConverter(), boolean.class, Boolean.class);
        put(new ByteColumnConverter(), byte.class, Byte.class);
        put(new ShortColumnConverter(), short.class, Short.class);
        put(new IntegerColumnConverter(), int.class, Integer.class);
        put(new LongColumnConverter(), long.class, Long.class);
        put(new FloatColumnConverter(), float.class, Float.class);
        put(new DoubleColumnConverter(), double.class, Double.class);
        put(new StringColumnConverter(), String.class);
        put(new ByteArrayColumnConverter(), byte[].class);
        put(new IntArrayColumnConverter(), int[].class);
        put(new IntegerArrayColumnConverter(), Integer[].class);
        put(new LongArrayColumnConverter(), long[].class);
        put(new LongObjArrayColumnConverter(), Long[].class);
        put(new ShortArrayColumnConverter(), short[].class);
        put(new ShortObjArrayColumnConverter(), Short[].class);
        put(new FloatObjArrayColumnConverter(), Float[].class);
    }

    private ColumnConverterFactory() {
    }

    /**
     * Registers the one converter under each given class; a later put for the same class would
     * replace the earlier entry.
     */
    private static void put(ColumnConverter<?> converter, Class<?>... types) {
        for (Class<?> type : types) {
            sConverters.put(type, converter);
        }
    }

    /**
     * @return the converter of the type, or null when the type is not supported
     */
    @SuppressWarnings("unchecked")
    public static <T> ColumnConverter<T> getColumnConverter(Class<?> type) {
        // The cast is unchecked, and the caller chooses T, as TableInfo does with Object.
        return (ColumnConverter<T>) sConverters.get(type);
    }
}
