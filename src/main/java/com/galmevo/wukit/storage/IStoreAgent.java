/*
 * A unit of storage work that StoreThreadHelper runs on its storage thread.
 */
package com.galmevo.wukit.storage;

/**
 * 在存储线程中执行的存储任务
 */
public interface IStoreAgent<T> {
    T doStoreTask();
}
