/*
 * Runs async storage tasks one at a time, in the order they were submitted, on a single executor
 * thread created lazily and shared by the process. Each task reports to its optional listener on
 * that thread: onStart first, then onSuccess with the result or onError with any Throwable, and
 * onFinish in every case. The transforming variant wraps doStoreTask and doTransfer into one
 * IStoreAgent, so a failure in either step goes to onError.
 */
package com.galmevo.wukit.storage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * 异步存储任务的执行线程(单线程, 任务按提交顺序执行), 回调在该线程中进行
 */
final class StoreThreadHelper {
    /**
     * volatile makes the double-checked lazy creation publish a fully built instance to other
     * threads.
     */
    private static volatile StoreThreadHelper sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private StoreThreadHelper() {
    }

    static StoreThreadHelper getInstance() {
        if (sInstance == null) {
            synchronized (StoreThreadHelper.class) {
                if (sInstance == null) {
                    sInstance = new StoreThreadHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * @return 任务是否已提交
     */
    <T> boolean doAsynTask(final IStoreAgent<T> agent, final IStoreListener<T> listener) {
        // A null agent submits nothing, and the listener is never called.
        if (agent == null) {
            return false;
        }
        return submit(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
                try {
                    T result = agent.doStoreTask();
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                } catch (Throwable e) {
                    if (listener != null) {
                        listener.onError(e);
                    }
                } finally {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            }
        });
    }

    <O, T> boolean doAsynTask(final IStoreTransAgent<O, T> agent, final IStoreListener<T> listener) {
        if (agent == null) {
            return false;
        }
        return doAsynTask(new IStoreAgent<T>() {
            @Override
            public T doStoreTask() {
                return agent.doTransfer(agent.doStoreTask());
            }
        }, listener);
    }

    private boolean submit(Runnable runnable) {
        try {
            mExecutor.execute(runnable);
            return true;
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
        return false;
    }
}
