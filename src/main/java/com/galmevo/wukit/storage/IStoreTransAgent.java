package com.galmevo.wukit.storage;

/**
 * 在存储线程中执行的存储任务, 其结果经 doTransfer 转换后交给回调
 * @param <O> 存储任务的原始结果类型
 * @param <T> 转换后的结果类型
 */
public interface IStoreTransAgent<O, T> {
    O doStoreTask();

    T doTransfer(O orig);
}
