/*
 * Keeps one shared cached thread pool and a map from thread name to the last BaseThread submitted
 * under that name, so threads can be found, replaced and stopped by name. Plain IRunnable tasks
 * are wrapped in a fresh default-named BaseThread, AsyncTasks and blocking ICallable work go
 * straight to the pool, and delayed main-thread work goes through a lazily created Handler. The
 * methods that read or change the map are synchronized on the instance. release stops running
 * threads, shuts the pool down and clears the map; shutdownAllRefresh does the same and then
 * creates a new pool.
 */
package com.galmevo.wukit.thread;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理类
 */
public final class ThreadManager {
    private static volatile ThreadManager sInstance = null;
    /**
     * 线程池，通过 {@link Executors#newCachedThreadPool()} 创建
     */
    private ExecutorService mThreadPools = null;
    /**
     * 以线程名称为键的已提交线程
     */
    private Map<String, BaseThread> mThreadMaps = new HashMap<>();
    /**
     * 主线程Handler，首次使用时创建
     */
    private Handler mMainHandler = null;

    public static ThreadManager getInstance() {
        if (sInstance == null) {
            synchronized (ThreadManager.class) {
                if (sInstance == null) {
                    sInstance = new ThreadManager();
                }
            }
        }
        return sInstance;
    }

    private ThreadManager() {
        mThreadPools = Executors.newCachedThreadPool();
    }

    /**
     * 将任务包装成 {@link BaseThread} 后执行
     */
    public boolean execute(IRunnable task) {
        if (task != null) {
            // The wrapper takes a fresh default name on each call, so wrapped tasks never collide
            // with one another in the map.
            return execute(new BaseThread() {
                @Override
                public void doTask() throws Exception {
                    task.doTask();
                }
            });
        }
        return false;
    }

    /**
     * 在线程池中执行 {@link AsyncTask}
     */
    public <PM, PG, RT> boolean execute(@NonNull AsyncTask<PM, PG, RT> task, PM... params) {
        task.executeOnExecutor(mThreadPools, params);
        return true;
    }

    /**
     * 提交线程执行。同名线程已提交但尚未运行时返回false；同名线程正在运行时先停止它
     */
    public synchronized boolean execute(BaseThread thread) {
        if (thread == null) {
            return false;
        }
        String name = thread.getName();
        // Only the map key falls back to a default name; the thread keeps its own name.
        if (TextUtils.isEmpty(name)) {
            name = BaseThread.getDefaultThreadName();
        }
        BaseThread oldThread = mThreadMaps.get(name);
        if (oldThread != null) {
            // A different thread under the same name that is added but not yet running wins, and
            // the new one is rejected. Resubmitting the same object or replacing a finished thread
            // proceeds.
            if (oldThread != thread && !oldThread.isRunning() && oldThread.isAdded()) {
                return false;
            }
            // Example: if a thread named Sync is still running, it is stopped and dropped before
            // its replacement is stored and submitted.
            if (oldThread.isRunning()) {
                oldThread.stopTask();
                mThreadMaps.remove(name);
            }
        }
        mThreadMaps.put(name, thread);
        // Storing the Future marks the thread as added and lets stopTask cancel it through the
        // pool.
        thread.setTaskFuture(mThreadPools.submit(thread));
        return true;
    }

    /**
     * 在线程池中执行并等待结果，出错时返回null
     */
    public <T> T executeSyn(ICallable<T> callable) {
        try {
            // Blocks the caller until the task finishes; an exception from the task or from
            // waiting yields null, so a null result and a failure look alike.
            return mThreadPools.submit(new Callable<T>() {
                @Override
                public T call() throws Exception {
                    try {
                        return callable.doTask();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 延时在主线程执行任务
     */
    public boolean postMainDelay(IRunnable delayTask, long delayMillis) {
        // The Handler is bound to the main looper, so the task runs on the main thread after
        // delayMillis; exceptions are printed and do not propagate.
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    delayTask.doTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delayMillis);
        return true;
    }

    public boolean terminate(BaseThread thread) {
        if (thread == null) {
            return false;
        }
        return terminate(thread.getName());
    }

    public synchronized boolean terminate(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        BaseThread thread = mThreadMaps.get(name);
        if (thread == null) {
            return false;
        }
        // A thread that is neither running nor added is only removed from the map.
        if (thread.isRunning() || thread.isAdded()) {
            thread.stopTask();
        }
        mThreadMaps.remove(name);
        return true;
    }

    public boolean terminate(Class<? extends BaseThread> threadClass) {
        if (threadClass == null) {
            return false;
        }
        return terminate(threadClass.getSimpleName());
    }

    public boolean isTerminated() {
        return mThreadPools.isTerminated();
    }

    public synchronized List<BaseThread> takeAllThread() {
        List<BaseThread> list = new ArrayList<>(mThreadMaps.size());
        list.addAll(mThreadMaps.values());
        return list;
    }

    public synchronized List<BaseThread> takeAllRunThread() {
        List<BaseThread> list = new ArrayList<>(mThreadMaps.size());
        for (Map.Entry<String, BaseThread> entry : mThreadMaps.entrySet()) {
            BaseThread value = entry.getValue();
            if (value != null && value.isRunning()) {
                list.add(value);
            }
        }
        return list;
    }

    public List<Runnable> shutdownNow() {
        return mThreadPools.shutdownNow();
    }

    /**
     * 释放所有线程后重新创建线程池
     */
    public synchronized void shutdownAllRefresh() {
        release();
        // After shutdownNow the old pool accepts no new work, so a new pool is needed for later
        // execute calls.
        mThreadPools = Executors.newCachedThreadPool();
    }

    public synchronized void release() {
        if (!mThreadMaps.isEmpty()) {
            // Only running threads get stopTask; the rest are left to shutdownNow below.
            for (BaseThread thread : mThreadMaps.values()) {
                if (thread.isRunning()) {
                    thread.stopTask();
                }
            }
        }
        // Interrupts the pool workers; the returned list of never-started tasks is ignored here.
        shutdownNow();
        mThreadMaps.clear();
    }
}
