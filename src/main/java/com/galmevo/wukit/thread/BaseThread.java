/*
 * Runs a subclass's doTask inside a final run and tracks two volatile flags: isRun while the body
 * executes, and isAdded from submission (setTaskFuture, called by ThreadManager) until the body
 * finishes or the thread is stopped. stopTask reads these flags to decide whether to release
 * blocking through doCloseBlock and then cancel the stored Future or interrupt. It always clears
 * both flags afterwards.
 */
package com.galmevo.wukit.thread;

import java.util.concurrent.Future;

/**
 * 线程操作类，配合线程管理类 {@link ThreadManager} 使用。<p>
 *         该类的使用方法与基本Thread类的使用不同之处，<br>
 *         1. 子类不再重载run方法,改用doTask来执行线程任务
 *         2. 线程的停止通过 {@link #stopTask()} 完成，可重载 {@link #doCloseBlock()}、
 *            {@link #isNeedInterrupt()}、{@link #doFinish()}、{@link #doException(Throwable)}
 *            来实现内部的逻辑细节
 * </p>
 */
public abstract class BaseThread extends Thread implements IRunnable{
    /**
     * 默认线程前缀
     */
    private final static String PREFIX_THREAD_NAME  = "Thread_PM_";
    /**
     * 默认线程名称起始序号
     */
    private static volatile int THREAD_DEFAULT_INDEX       = 0;

    /**
     * 该线程是否处于执行状态
     */
    private volatile boolean isRun   = false;
    /**
     * 是否被加入到管理列表中
     */
    private volatile boolean isAdded = false;

    /**
     * 通过线程池提交线程返回的Future对象
     */
    private Future<?> mTaskFuture = null;

    /**
     * Instances are daemon threads and start out not added; the name is the key ThreadManager uses
     * to find and replace threads.
     */
    public BaseThread(String name) {
        super(name);
        /** 默认设置成守护线程 */
        setDaemon(true);
        isAdded = false;
    }

    /**
     * Each call takes the next default name, e.g. the first two are Thread_PM_0 and Thread_PM_1.
     */
    public BaseThread() {
        this(getDefaultThreadName());
    }

    /**
     * Naming by simple class name lets ThreadManager.terminate(Class) find this thread under that
     * same name.
     */
    public BaseThread(Class<? extends BaseThread> threadClass) {
        this(threadClass.getSimpleName());
    }

    /**
     * 获取run属性的值
     *
     * @return <b>true:</b>线程正在执行;
     * <b>false:</b>线程已经执行完毕或者未执行;
     */
    public boolean isRunning() {
        return isRun;
    }

    /**
     * 是否已提交给{@link ThreadManager}执行。<p>
     *
     * <b>特别注意：</b>该属性不是线程是否在执行的状态，{@link #isRunning()}用于
     * 标记线程是否在执行！
     */
    public boolean isAdded() {
        return isAdded;
    }

    /**
     * 设置对象的Future属性，以便{@link ThreadManager}取消该线程任务
     *
     * @param f 对象实际执行的future
     */
    void setTaskFuture(Future<?> f) {
        mTaskFuture = f;
        isAdded = true;
    }

    /**
     * 生成默认线程名称
     */
    static synchronized String getDefaultThreadName() {
        return PREFIX_THREAD_NAME + THREAD_DEFAULT_INDEX++;
    }

    /**
     * 外界尝试终止任务方法如下：
     * 1. 如果仍在执行或已提交，调用 {@link #doCloseBlock()} 处理释放阻塞
     * 2. 调用 {@link #isNeedInterrupt()} 方法，获取是否需要中断该线程任务
     * 3. 尝试调用该 {@link #mTaskFuture} 的cancel方法,如果为null或已取消则通过调用{@link Thread#interrupt()} 方法
     */
    public void stopTask() {
        try {
            // A thread that was neither submitted nor running gets only the flag reset in finally.
            if(isRun || isAdded) {
                doCloseBlock();

                if(isNeedInterrupt()) {
                    // cancel(true) interrupts the pool worker that is executing run; interrupt()
                    // on this object is used when there is no Future or it was already cancelled.
                    if(mTaskFuture != null && !mTaskFuture.isCancelled()){
                        mTaskFuture.cancel(true);
                    }else {
                        interrupt();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs even if a hook throws, so after stopTask the thread reports neither running nor
            // added.
            isRun   = false;
            isAdded = false;
        }
    }

    /**
     *  内部执行方法,该类的子类不能重载 run() 方法，请直接实现 {@link #doTask()} 方法
     */
    @Override
    final public void run() {
        isRun = true;
        isAdded = true;

        try {
            doTask();
        }
        catch (Throwable e) {
            // Any Throwable from the task, errors included, goes to doException, and doFinish runs
            // afterwards either way.
            doException(e);
        }
        finally {
            doFinish();
        }
        isAdded = false;
        isRun    = false;
    }

    /**
     * 处理执行异常
     */
    protected void doException(Throwable e) {
        if(e != null)
            e.printStackTrace();
    }

    /**
     * 执行结束调用，线程内任务出现异常或者正常执行结束时调用
     */
    protected void doFinish() {
        isAdded = false;
    }

    /**
     * 释放阻塞，子类按需重载
     */
    protected void doCloseBlock() { }

    /**
     * 是否需要中断该线程任务，为true时调用{@link Future#cancel(boolean)},参数为true<p>
     * <b>注意：</b>子类可重载此方法修改是否需要中断的标记
     */
    protected boolean isNeedInterrupt() {
        return true;
    }
}
