package com.galmevo.wukit.storage;

import android.support.annotation.NonNull;

import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * 数据库存储接口: 以实体对象为行的表操作
 */
public interface IDBStore {
    <T extends Serializable> boolean save(@NonNull T obj);

    <T extends Serializable> boolean saveAll(@NonNull List<T> list);

    <T extends Serializable> boolean saveOrUpdate(@NonNull T obj);

    <T extends Serializable> boolean saveOrUpdateAll(@NonNull List<T> list);

    <T extends Serializable> List<T> findAll(@NonNull Class<T> clazz);

    <T extends Serializable> List<T> findAll(@NonNull Selector selector);

    <T extends Serializable> T findFirst(@NonNull Selector selector);

    <T extends Serializable> long count(@NonNull Selector selector);

    <T extends Serializable> boolean delete(@NonNull T obj);

    <T extends Serializable> boolean deleteAll(@NonNull Class<T> clazz, @NonNull WhereBuilder builder);

    <T extends Serializable> boolean dropTable(@NonNull Class<T> clazz);

    <T extends Serializable> boolean addColumn(@NonNull Class<T> type, @NonNull String column, @NonNull Object defValue);

    /** 删除整个数据库 */
    boolean clearAll();

    /* 异步方法: 返回任务是否提交, 结果在 listener 中回调 */

    <T extends Serializable> boolean saveAll(@NonNull List<T> list, IStoreListener<Boolean> listener);

    <T extends Serializable> boolean saveOrUpdateAll(@NonNull List<T> list, IStoreListener<Boolean> listener);

    <T extends Serializable> boolean findAll(@NonNull Class<T> clazz, IStoreListener<List<T>> listener);

    <T extends Serializable> boolean findAll(@NonNull Selector selector, IStoreListener<List<T>> listener);

    <T extends Serializable> boolean findFirst(@NonNull Selector selector, IStoreListener<T> listener);

    <T extends Serializable> boolean deleteAll(@NonNull Class<T> clazz, @NonNull WhereBuilder builder,
                                               IStoreListener<Boolean> listener);
}
