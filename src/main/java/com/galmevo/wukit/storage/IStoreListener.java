/*
 * Async storage callbacks, run on the storage thread; StoreThreadHelper calls onStart, then
 * onSuccess or onError, then onFinish.
 */
package com.galmevo.wukit.storage;

/**
 * 异步存储任务的回调, 在存储线程中回调
 */
public interface IStoreListener<T> {
    void onStart();

    void onSuccess(T result);

    void onError(Throwable throwable);

    void onProgress(int progress, int max);

    void onFinish();
}
