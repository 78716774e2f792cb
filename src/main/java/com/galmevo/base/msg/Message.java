/*
 * Message is the base type for messages passed between pages. It holds the sending page's class
 * name, fixed at construction, plus an optional target class name, an action, two int arguments
 * and a Bundle. Subclasses choose the level a message travels at and route it to an activity or a
 * fragment.
 */
package com.galmevo.base.msg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.BaseFragment;

/**
 * 消息的抽象
 */
public abstract class Message {

    /**
     * 消息传递到相同的级别的Fragment
     * <p> 即，所有相同父级的Fragment都可以收到
     * <p> 如果是传递到单个Fragment，需要设置from和to
     */
    public static final int SF_MSTYPE_TO_SAME_LEVEL = 0x00;

    /** 消息来源页面的全路径名（包名+类名） */
    String mFrom;
    /**
     * Class name of the single page that should receive the message; null addresses every page at
     * the message's level.
     */
    public String mTo;
    public String mAction;
    public int mArg1, mArg2;
    public Bundle mExtraData;

    /** 消息传递的层级, 参考SF_MSTYPE_TO_* */
    int mType;

    /**
     * The constructor is package-private, so every subclass must live in this package and give the
     * sender's full class name.
     */
    Message(@NonNull String from) {
        mFrom = from;
    }

    /** 判断该消息是不是指定class名的Activity或者Fragment发出的 */
    public final boolean isFromClazz(@NonNull Class clazz) {
        // Compares full class names, so any instance of the class matches, not one particular page
        // object.
        return mFrom.equals(clazz.getName());
    }

    /** 判断该消息是不是发送给了指定class名的Activity或者Fragment */
    public final boolean isToClazz(@NonNull Class clazz) {
        return mTo != null && mTo.equals(clazz.getName());
    }

    public abstract boolean dispatchActivity(BaseActivity activity);
    public abstract boolean dispatchFragment(BaseFragment fragment);
}
