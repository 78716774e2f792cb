/*
 * A task contract with no result that may throw any Exception.
 */
package com.galmevo.wukit.thread;

/**
 * 无返回值的线程任务
 */
public interface IRunnable {
    void doTask() throws Exception;
}
