/*
 * Holds one keyed event's settings, parameter, listener and occurrence count, and turns start()
 * calls into messages for its group's Handler. The Handler reads the count, key and interval
 * through the package-private accessors and calls callBack with true for a burst's first
 * occurrence and false for its last, which callBack filters by the chosen HappenMode.
 */
package com.galmevo.wukit.tools.common.repeat;

import android.os.Handler;
import android.os.Message;

/**
 * <p>重复控制事件，依赖于所属分组的Handler，线程安全性需要考虑在内，尽量在主线程操作</p>
 */
public final class RepeatItem {
    // 事件的状态描述内部变量
    private Object     itemParam = null;
    private int        interval = DEFAULT_INTERVAL;
    private int        uniqueKey = 0;
    private HappenMode callbackMode = HappenMode.M_ALL;
    private OnHappenListener happenListener = null;
    // 当前事件已触发的次数
    private int happenCount = 0;
    // 弱依赖于主线程的Handler
    private Handler mHandler = null;

    // 默认的间隔600ms
    private static final int DEFAULT_INTERVAL = 600;

    /** 事件外部无需手动创建实例, 参数必传 */
    RepeatItem(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * 事件发生后的合并间隔时长(毫秒)
     * <b>默认600ms, 发生在事件开始触发之前</b>
     */
    public RepeatItem onInterval(int intervalTime) {
        // Negative values are ignored and the previous interval is kept; 0 is accepted.
        if (intervalTime >= 0) {
            interval = intervalTime;
        }
        return this;
    }

    /** 外部自定义参数, 将在事件触发时传递出去 */
    public RepeatItem onParams(Object itemParam) {
        this.itemParam = itemParam;
        return this;
    }

    /** 合并发送点击事件的模式: 默认合并处理并走首尾事件回调 */
    public RepeatItem onMode(HappenMode mode) {
        this.callbackMode = mode;
        return this;
    }

    /** 正式监听事件的触发 */
    public RepeatItem onListener(OnHappenListener listener) {
        this.happenListener = listener;
        return this;
    }

    /** 触发事件 */
    public boolean start() {
        // The count rises even when nothing is posted, and the Handler compares it with 1 to
        // decide whether a start is the first of its burst.
        happenCount++;

        // A missing listener leaves nothing to report, and a null Handler, as after the group was
        // cleared, leaves nothing to post to; both return false.
        if (happenListener != null && mHandler != null) {
            Message msg = mHandler.obtainMessage(Integer.MAX_VALUE);
            msg.arg1 = uniqueKey;
            return mHandler.sendMessage(msg);
        }
        return false;
    }

    // ****************************************************************
    // **************************内部隐藏实现***************************
    // ****************************************************************

    /**
     * 事件的唯一标识，缓存默认值，主要是为了合并时让事件也能找到唯一的标识
     * @param uniqueKey
     */
    RepeatItem onHappen(int uniqueKey) {
        this.uniqueKey = uniqueKey;
        return this;
    }

    /**
     * 事件的唯一标识，缓存默认值，主要是为了合并时让事件也能找到唯一的标识
     * @param uniqueKey
     */
    RepeatItem onHappen(int uniqueKey, Object eventParam) {
        this.uniqueKey = uniqueKey;
        this.itemParam = eventParam;
        return this;
    }

    int happenCount() {
        return happenCount;
    }

    int uniqueKey() {
        return uniqueKey;
    }

    int interval() {
        return interval;
    }

    /** 回调合并后的，事件发生的结果给监听者 */
    boolean callBack(boolean isFirst) {
        if (happenListener == null) {
            return false;
        }

        HappenMode callMode = isFirst ? HappenMode.M_FIRST : HappenMode.M_LAST;
        // M_FIRST passes only the first callback, M_LAST only the last and M_ALL both, while the
        // listener is told M_FIRST or M_LAST so it knows which one it got.
        switch (callbackMode) {
             case M_FIRST:
                 if (isFirst) happenListener.onHappen(callMode, this.itemParam);
                 break;

             case M_LAST:
                 if (!isFirst) happenListener.onHappen(callMode, this.itemParam);
                 break;

             case M_ALL: 
                 happenListener.onHappen(callMode, this.itemParam);
                 break;

             default:
                 break;
        }

        // True whenever a listener is set, even if the mode filtered the call out.
        return true;
    }
}
