/*
 * Gives each store implementation listener-based asynchronous forms of its operations. Every
 * wrapper wraps the matching synchronous call in an IStoreAgent task and passes it, with the
 * listener, to the StoreThreadHelper singleton. Each wrapper first checks its arguments and
 * returns false without scheduling anything when the listener or a required argument is missing.
 * Otherwise it returns whatever doAsynTask returns. The task body calls the subclass's synchronous
 * method, so that implementation, and anything it throws, runs inside the task.
 */
package com.galmevo.wukit.storage;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Set;

/**
 * 具体存储实现类的父类
 */

public abstract class IStoreInterface implements IDBStore, IFileStore, ISharedPrf{
    /**
     * ISO-8859-1 maps each byte value 0 to 255 to one char and back, so a byte array turned into a
     * String with it and back is unchanged.
     */
    protected static final Charset DEF_BYTE_ARRAY_CHARSET = Charset.forName("ISO-8859-1");

    @Override
    public <T extends Serializable> boolean save(@NonNull final String fileNameOrKey,
                                                 @NonNull final T value,
                                                 IStoreListener<Boolean> listener) {
        // Checks run on the calling thread, so a bad argument shows up as an immediate false
        // rather than as a listener callback.
        if (TextUtils.isEmpty(fileNameOrKey) || value == null
                || StoreUtils.isEmpty(listener)) return false;

        // The arguments are final so the anonymous task can read them; the task calls the
        // two-argument save, which is the subclass's version, such as the file write in
        // FileStoreImpl.
        IStoreAgent<Boolean> task = new IStoreAgent<Boolean>() {
            @Override
            public Boolean doStoreTask() {
                return save(fileNameOrKey, value);
            }
        };
        // The value returned here is doAsynTask's result, not the Boolean that save yields inside
        // the task.
        return StoreThreadHelper.getInstance().doAsynTask(task, listener);
    }

    @Override
    @NonNull
    public <T extends Serializable> boolean take(@NonNull final String fileNameOrKey,
                                                 @NonNull final T defValue,
                                                 IStoreListener<T> listener) {
        // An empty key or a null default returns false here, rather than the defValue that the
        // synchronous take returns for the same input.
        if (TextUtils.isEmpty(fileNameOrKey) || defValue == null
                || StoreUtils.isEmpty(listener)) return false;

        IStoreAgent<T> task = new IStoreAgent<T>() {
            @Override
            public T doStoreTask() {
                return take(fileNameOrKey, defValue);
            }
        };
        return StoreThreadHelper.getInstance().doAsynTask(task, listener);
    }

    @Override
    public <T extends Serializable> boolean saveAll(@NonNull final List<T> list,
                                                    IStoreListener<Boolean> listener) {
        // An empty list is rejected before scheduling; with FileStoreImpl the scheduled saveAll
        // throws UnsupportedOperationException inside the task.
        if (listener == null || StoreUtils.isEmpty(list)) return false;

        IStoreAgent<Boolean> task = new IStoreAgent<Boolean>() {
            @Override
            public Boolean doStoreTask() {
                return saveAll(list);
            }
        };
        return StoreThreadHelper.getInstance().doAsynTask(task, listener);
    }

    @Override
    public <T extends Serializable> boolean saveOrUpdateAll(@NonNull final List<T> list,
                                                            IStoreListener<Boolean> listener) {
        if (listener == null || StoreUtils.isEmpty(list)) return false;

        IStoreAgent<Boolean> task = new IStoreAgent<Boolean>() {
            @Override
            public Boolean doStoreTask() {
                return saveOrUpdateAll(list);
            }
        };
        return StoreThreadHelper.getInstance().doAsynTask(task, listener);
    }

    @Override
    public <T extends Serializable> boolean findAll(
            @NonNull final Class<T> clazz, IStoreListener<List<T>> listener) {
        // Only the listener is checked; clazz is passed on as it is, so a null class reaches the
        // subclass's findAll inside the task.
        if (listener == null) return false;

        IStoreAgent<List<T>> task = new IStoreAgent<List<T>>() {
            @Override
            public List<T> doStoreTask() {
                return findAll(clazz);
            }
        };
        return StoreThreadHelper.getInstance().doAsynTask(task, listener);
    }

    @Override
    public <T extends Serializable> boolean findAll(@NonNull final Selector selector,
                                                    IStoreListener<List<T>> listener) {
        if (listener == null || StoreUtils.isEmpty(selector)) return false;

        IStoreAgent<List<T>> task = new IStoreAgent<List<T>>() {
            @Override
            public List<T> doStoreTask() {
                return findAll(selector);
            }
        };
        return StoreThreadHelper.getInstance().doAsynTask(task, listener);
    }

    @Override
    public <T extends Serializable> boolean findFirst(@NonNull final Selector selector,
                                                      IStoreListener<T> listener) {
        if (listener == null || StoreUtils.isEmpty(selector)) return false;

        IStoreAgent<T> task = new IStoreAgent<T>() {
            @Override
            public T doStoreTask() {
                return findFirst(selector);
            }
        };
        return StoreThreadHelper.getInstance().doAsynTask(task, listener);
    }

    @Override
    public <T extends Serializable> boolean deleteAll(@NonNull final Class<T> clazz,
                                                      @NonNull final WhereBuilder whereBuilder,
                                                      IStoreListener<Boolean> listener) {
        // clazz is not checked here, only the listener and whereBuilder.
        if (listener == null || StoreUtils.isEmpty(whereBuilder)) return false;

        IStoreAgent<Boolean> task = new IStoreAgent<Boolean>() {
            @Override
            public Boolean doStoreTask() {
                return deleteAll(clazz, whereBuilder);
            }
        };
        return StoreThreadHelper.getInstance().doAsynTask(task, listener);
    }

    @Override
    public boolean saveBytes(@NonNull final String fileNameOrKey, @NonNull final byte[] values,
                             IStoreListener<Boolean> listener) {
        // A zero-length array passes, since only null is rejected, and FileStoreImpl writes it as
        // an empty file.
        if (listener == null || TextUtils.isEmpty(fileNameOrKey) || values == null) {
            return false;
        }

        IStoreAgent<Boolean> task = new IStoreAgent<Boolean>() {
            @Override
            public Boolean doStoreTask() {
                return saveBytes(fileNameOrKey, values);
            }
        };
        return StoreThreadHelper.getInstance().doAsynTask(task, listener);
    }

    @Override
    public boolean takeBytes(@NonNull final String fileNameOrKey,
                             IStoreListener<byte[]> listener) {
        if (listener == null || TextUtils.isEmpty(fileNameOrKey)) {
            return false;
        }

        IStoreAgent<byte[]> task = new IStoreAgent<byte[]>() {
            @Override
            public byte[] doStoreTask() {
                return takeBytes(fileNameOrKey);
            }
        };
        return StoreThreadHelper.getInstance().doAsynTask(task, listener);
    }

    @Override
    public boolean takeAllKeys(IStoreListener<Set<String>> listener) {
        // A listener is the only precondition; the keys come from whatever location the subclass
        // points to when the task runs, not when it is scheduled.
        if (listener == null) return false;

        IStoreAgent<Set<String>> task = new IStoreAgent<Set<String>>() {
            @Override
            public Set<String> doStoreTask() {
                return takeAllKeys();
            }
        };
        return StoreThreadHelper.getInstance().doAsynTask(task, listener);
    }

    @Override
    public boolean remove(@NonNull final String fileNameOrKey, IStoreListener<Boolean> listener) {
        if (listener == null || TextUtils.isEmpty(fileNameOrKey)) return false;

        IStoreAgent<Boolean> task = new IStoreAgent<Boolean>() {
            @Override
            public Boolean doStoreTask() {
                return remove(fileNameOrKey);
            }
        };
        return StoreThreadHelper.getInstance().doAsynTask(task, listener);
    }

    @Override
    public boolean clearAll(IStoreListener<Boolean> listener) {
        // The target is read when the task runs, so a directory change made after this call but
        // before the task runs can change what gets cleared.
        if (listener == null) return false;

        IStoreAgent<Boolean> task = new IStoreAgent<Boolean>() {
            @Override
            public Boolean doStoreTask() {
                return clearAll();
            }
        };
        return StoreThreadHelper.getInstance().doAsynTask(task, listener);
    }
}
