/*
 * A task contract that returns a value and may throw any Exception.
 */
package com.galmevo.wukit.thread;

/**
 * 有返回值的线程任务
 */
public interface ICallable<T> {
    T doTask() throws Exception;
}
