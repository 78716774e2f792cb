/*
 * Contract for a file-backed key-value store in which each key is a file name in the current
 * directory. The directory is chosen first with setRootDir, changeDir, setRelDir or setAbsDir, and
 * every later call acts on it, so the directory used for a save must be set again before the
 * matching take. Each operation has a synchronous form and an asynchronous one. The asynchronous
 * form returns only whether the task was submitted and reports its result through an
 * IStoreListener.
 */
package com.galmevo.wukit.storage;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.Serializable;
import java.util.Set;

/**
 * 文件存储接口: 在当前目录下以文件名为键存取数据
 */
public interface IFileStore {
    /** 设置根目录并回到根目录 */
    boolean setRootDir(@NonNull StoreDir rootDir);

    /** 以根目录为起点切换到相对目录, 空参数时回到根目录 */
    boolean changeDir(@NonNull String... relPathDir);

    /** 以当前目录为起点进入相对目录 */
    boolean setRelDir(@NonNull String... relPathDir);

    /** 设置绝对目录 */
    boolean setAbsDir(@NonNull String... absPathDir);

    /** 当前目录 */
    File getCurrentFile();

    /**
     * Looks for fileName inside the current directory.
     */
    boolean existFile(@NonNull String fileName);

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
