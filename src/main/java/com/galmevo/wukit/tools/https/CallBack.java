/*
 * Default ICallBack whose start, progress and finish hooks only log through Log.Http and whose
 * error hook prints the stack trace, so subclasses override just the callbacks they need.
 */
package com.galmevo.wukit.tools.https;

import com.galmevo.wukit.tools.Log;

/**
 * tools 层callBack的回调的抽象类
 */
public abstract class CallBack<T> implements ICallBack<T> {
    /**
     * 回调开始
     */
    @Override
    public void onStart() {
        Log.Http.d("Prepare to send network request.");
    }

    /**
     * 回调进度
     */
    @Override
    public void progress(String fileName, long current, long total) {
        // For example, fileName "a.png", current 512 and total 2048 log "Handle the file of a.png,
        // the current progress : 512 / 2048."
        Log.Http.d("Handle the file of %s, the current progress : %d / %d.", fileName, current, total);
    }

    /**
     * 回调异常
     */
    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    /**
     * 获取结果的类型
     */
    @Override
    public ResultType getResultType() {
        // Unless a subclass overrides this, the result type is TEXT_STR.
        return ResultType.TEXT_STR;
    }

    /**
     * 回调结束
     */
    @Override
    public void onFinish() {
        Log.Http.d("Finish the network request.");
    }

    /**
     * 当前的泛型类
     */
    @Override
    public Class<T> getGenericClass() {
        return null;
    }

}
