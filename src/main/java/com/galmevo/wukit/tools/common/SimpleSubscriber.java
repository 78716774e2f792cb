/*
 * A base RxJava Observer that keeps the Disposable from onSubscribe for later cancelling and
 * ignores onNext items. On error it prints the stack trace and calls onComplete, so a subclass's
 * onComplete runs after errors too.
 */
package com.galmevo.wukit.tools.common;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * <p>Description : {@link SimpleSubscriber }</p>
 * <p>这个订阅者比较简单，实现了基本的方法（不需要每个都重写了）</p>
 */

public abstract class SimpleSubscriber<T> implements Observer<T> {
    protected Disposable mCurrentDisposable = null;// 当前Disposable 用于取消订阅

    @Override
    public void onSubscribe(Disposable d) {
        mCurrentDisposable = d;
    }


    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        onComplete();
    }

    @Override
    public void onNext(T t) {

    }
}
