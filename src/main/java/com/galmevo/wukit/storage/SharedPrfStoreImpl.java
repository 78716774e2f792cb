/*
 * Stores typed key-value settings in one SharedPreferences file, choosing a storage slot by the
 * runtime type of the value: ints for Integer, Short, Byte and Character, native slots for Long,
 * Boolean and Float, strings for Double and String, and fastjson text for any other Serializable.
 * take picks the getter from the type of its default, so a key must be read with the same type it
 * was written with. Byte arrays are kept as charset-decoded strings. The database, file and
 * directory operations throw UnsupportedOperationException.
 */
package com.galmevo.wukit.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.io.File;
import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p><b>Description</b> 基于SharedPreference的配置数据存储，不支持数据库和文件相关操作 </p>
 */
public class SharedPrfStoreImpl extends IStoreInterface {
    /**
     * Preferences file used when the constructor gets a null or empty name.
     */
    private static final String DEF_CONFIG_NAME = "config_def_app";

    private SharedPreferences mSharedPf = null;
    /**
     * One editor, created in the constructor, is shared by every write; each put is followed by
     * its own commit or apply, so no batch spans two calls.
     */
    private SharedPreferences.Editor mEditor = null;

    private boolean mDebug = false;



    /**
     * Going through the application context keeps this instance from holding a shorter-lived
     * context; MODE_PRIVATE limits the file to this app.
     */
    SharedPrfStoreImpl(@NonNull Context cxt, String fileName) {
        mSharedPf = cxt.getApplicationContext()
                .getSharedPreferences(TextUtils.isEmpty(fileName) ? DEF_CONFIG_NAME : fileName, Context.MODE_PRIVATE);
        mEditor = mSharedPf.edit();
    }

    @Override
    public boolean configDebug(boolean debug) {
        this.mDebug = debug;
        return true;
    }

    @Override
    public <T extends Serializable> boolean save(@NonNull String key, @NonNull T value) {
        if(TextUtils.isEmpty(key) || value == null) {
            return false;
        }

        // Narrow integral types and Character widen to int, e.g. the character 'A' is stored as
        // 65, so take needs a Character default to return it as a char.
        if(value instanceof Integer) {
            // commit writes synchronously and its boolean result is returned, unlike the String
            // and JSON branches below.
            return mEditor.putInt(key, (Integer)value).commit();
        } else if(value instanceof Long) {
            return mEditor.putLong(key, (Long)value).commit();
        } else if(value instanceof Short) {
            return mEditor.putInt(key, (Short)value).commit();
        } else if(value instanceof Byte) {
            return mEditor.putInt(key, (Byte)value).commit();
        } else if(value instanceof Character) {
            return mEditor.putInt(key, (Character)value).commit();
        } else if(value instanceof Boolean) {
            return mEditor.putBoolean(key, (Boolean)value).commit();
        } else if(value instanceof Float) {
            return mEditor.putFloat(key, (Float)value).commit();
        } else if(value instanceof Double) {
            // SharedPreferences has no double slot, so 3.5 is kept as the string "3.5" and parsed
            // back by take.
            return mEditor.putString(key, String.valueOf(value)).commit();
        } else if(value instanceof String) {
            // apply queues the write asynchronously, so true here means the value was queued, not
            // that it reached disk.
            mEditor.putString(key, (String)value).apply();
            return true;
        } else {
            // Any other Serializable becomes fastjson text; take parses it back into the class of
            // its default.
            mEditor.putString(key, JSON.toJSONString(value)).apply();
            return true;
        }
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T take( @NonNull String key, @NonNull T defaultValue) {
        // Any exception, such as a ClassCastException when the key holds a value of another type
        // or a failed parse, is printed and the default returned.
        try {
            if (TextUtils.isEmpty(key) || defaultValue == null) {
                return defaultValue;
            }

            if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(mSharedPf.getInt(key, (Integer) defaultValue));
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(mSharedPf.getLong(key, (Long) defaultValue));
            } else if (defaultValue instanceof Short) {
                // The stored int is narrowed through its decimal text, so a stored 40000 makes
                // Short.valueOf("40000") throw and the default comes back.
                Integer prim = Integer.valueOf(defaultValue.toString());
                return (T) Short.valueOf(String.valueOf(mSharedPf.getInt(key, prim)));
            } else if (defaultValue instanceof Byte) {
                Integer prim = Integer.valueOf(defaultValue.toString());
                return (T) Byte.valueOf(String.valueOf(mSharedPf.getInt(key, prim)));
            } else if (defaultValue instanceof Character) {
                // The default char becomes its code as the fallback int, and the int read back is
                // cast to char.
                int prim = Integer.valueOf((Character)defaultValue);
                return (T) Character.valueOf((char) mSharedPf.getInt(key, prim));
            } else if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf(mSharedPf.getBoolean(key, (Boolean) defaultValue));
            } else if (defaultValue instanceof Float) {
                return (T) Float.valueOf(mSharedPf.getFloat(key, (Float) defaultValue));
            } else if (defaultValue instanceof Double) {
                // The default's own text is the fallback, so a missing key parses back to a value
                // equal to the default.
                return (T) Double.valueOf(mSharedPf.getString(key, String.valueOf(defaultValue)));
            } else if (defaultValue instanceof String) {
                return (T) String.valueOf(mSharedPf.getString(key, (String) defaultValue));
            } else if (defaultValue instanceof Serializable) {
                // A missing key parses the default's own JSON, so the result is a new object with
                // the same content, not the default instance.
                return (T) JSON.parseObject(mSharedPf.getString(key, JSON.toJSONString(defaultValue)), defaultValue.getClass());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    @NonNull
    @Override
    public boolean saveBytes(@NonNull String key, @NonNull byte[] date){
        if(TextUtils.isEmpty(key) || date == null) {
            return false;
        }
        // The bytes are kept as text decoded with DEF_BYTE_ARRAY_CHARSET; takeBytes encodes with
        // the same charset to get them back.
        String stringDate = new String(date, DEF_BYTE_ARRAY_CHARSET);

        mEditor.putString(key, stringDate).apply();
        return true;
    }

    @NonNull
    @Override
    public byte[] takeBytes(@NonNull String key){
        // An empty array, never null, is returned for an empty key, a missing key or stored empty
        // text, so a saved empty array reads back the same way.
        byte[] result = new byte[0];
        if(TextUtils.isEmpty(key)) {
            return result;
        }

        String stringBytes = mSharedPf.getString(key, "");
        if (TextUtils.isEmpty(stringBytes)) {
            return result;
        }

        return stringBytes.getBytes(DEF_BYTE_ARRAY_CHARSET);
    }

    @NonNull
    @Override
    public Set<String> takeAllKeys(){
        // Keys are copied into a new set, so the caller can change the result without touching the
        // stored data.
        Set<String> result = new HashSet<String>();
        Map<String, ?> allEntries = mSharedPf.getAll();
        if(allEntries == null || allEntries.isEmpty()) {
            return result;
        }
        result.addAll(allEntries.keySet());

        return result;
    }

    @Override
    public boolean remove(@NonNull String key) {
        if(TextUtils.isEmpty(key)) {
            return false;
        }

        // Applied asynchronously; true is returned whether or not the key existed.
        mEditor.remove(key).apply();
        return true;
    }

    @Override
    public boolean clearAll() {
        // Clears every key in this preferences file only.
        mEditor.clear().apply();
        return true;
    }

    /**
     * From here on each method belongs to database or file storage, which this class does not
     * back, and throws UnsupportedOperationException.
     */
    @Override
    public <T extends Serializable> long count(@NonNull Selector selector) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public boolean setAbsDir(@NonNull String... pathSegments) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public File getCurrentFile() {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public boolean setRootDir(@NonNull StoreDir type) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public boolean changeDir(@NonNull String... pathSegments) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public boolean setRelDir(@NonNull String... pathSegments) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> boolean saveOrUpdate(@NonNull T entity) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> boolean save(@NonNull T entity) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> boolean saveAll(@NonNull List<T> entities) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> boolean saveOrUpdateAll(@NonNull List<T> entities) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> List<T> findAll(@NonNull Class<T> clazz) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> List<T> findAll(@NonNull Selector selector) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> T findFirst(@NonNull Selector selector) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> boolean delete(@NonNull T entity) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> boolean deleteAll(@NonNull Class<T> clazz, @NonNull WhereBuilder builder) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> boolean dropTable(@NonNull Class<T> clazz) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> boolean addColumn(@NonNull Class<T> clazz, @NonNull String columnName, @NonNull Object defaultValue) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    /**
     * Throws for any path, so callers that need a file check must use a file-backed store.
     */
    @Override
    public boolean existFile(@NonNull String filePath) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }
}
