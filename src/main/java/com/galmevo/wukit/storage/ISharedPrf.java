/*
 * Contract for a preference-style key-value store with the same operations as IFileStore but
 * without directories. Serializable values or raw bytes are saved and read by key, and take
 * returns the given default on failure. Each call also has an asynchronous form that reports only
 * whether it was submitted and delivers its result to an IStoreListener.
 */
package com.galmevo.wukit.storage;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Set;

/**
 * SharedPreference 形式的键值存储接口
 */
public interface ISharedPrf {
    /** 以键值(文件名)保存可序列化对象 */
    <T extends Serializable> boolean save(@NonNull String key, @NonNull T value);

    /** 取出键值(文件名)对应的对象, 失败时返回默认值 */
    @NonNull
    <T extends Serializable> T take(@NonNull String key, @NonNull T defValue);

    boolean saveBytes(@NonNull String key, @NonNull byte[] bytes);

    @NonNull
    byte[] takeBytes(@NonNull String key);

    @NonNull
    Set<String> takeAllKeys();

    boolean remove(@NonNull String key);

    boolean clearAll();

    boolean configDebug(boolean debug);

    /* 异步方法: 返回任务是否提交, 结果在 listener 中回调 */

    <T extends Serializable> boolean save(@NonNull String key, @NonNull T value, IStoreListener<Boolean> listener);

    <T extends Serializable> boolean take(@NonNull String key, @NonNull T defValue, IStoreListener<T> listener);

    boolean saveBytes(@NonNull String key, @NonNull byte[] bytes, IStoreListener<Boolean> listener);

    boolean takeBytes(@NonNull String key, IStoreListener<byte[]> listener);

    boolean takeAllKeys(IStoreListener<Set<String>> listener);

    boolean remove(@NonNull String key, IStoreListener<Boolean> listener);

    boolean clearAll(IStoreListener<Boolean> listener);
}
