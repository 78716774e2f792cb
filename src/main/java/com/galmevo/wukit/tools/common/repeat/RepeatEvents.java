/*
 * Collapses bursts of repeated events into a first and a last callback, grouped by caller. Callers
 * get a RepeatBuilder per group from a static map keyed by the class name of a Context or
 * Fragment, ask it for a RepeatItem per integer key, and call start(). Each start posts a message
 * to the builder's Handler, which reports the first occurrence at once and restarts a delayed
 * timeout for that key. When the timeout passes with no newer start, it reports the last
 * occurrence and drops the item; without() removes a group and cancels its pending messages.
 */
package com.galmevo.wukit.tools.common.repeat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>重复事件分队列收集器</p>
 * <p>以唯一的字符串键值将事件分组</p>
 * <p>拥有详细的关键状态回调标记</p>
 * <p>方便灵活的链式调用</p>
 */
public final class RepeatEvents {
    // 缓存组
    private static Map<String, RepeatBuilder> mCacheEventMaps = new HashMap<String, RepeatBuilder>();
    // 默认不分组key
    private static final String DEF_UNIQUE_KEY = RepeatEvents.class.getName();

    /** 以当前类名为分组依据 */
    public static RepeatBuilder with(Context context) {
        return with(context != null ? context.getClass().getName() : DEF_UNIQUE_KEY);
    }

    /** 以当前类名为分组依据 */
    public static RepeatBuilder with(Fragment fragment) {
        return with(fragment != null ? fragment.getClass().getName() : DEF_UNIQUE_KEY);
    }

    /** 以当前类名为分组依据删除事件组 */
    public static boolean without(Context context) {
        return context != null && without(context.getClass().getName());
    }

    /** 以当前类名为分组依据删除事件组 */
    public static boolean without(Fragment fragment) {
        return fragment != null && without(fragment.getClass().getName());
    }

    /** 
     * 指定分组依据删除事件组
     */
    private static boolean without(String groupKey) {
        RepeatBuilder eventsBuilder = mCacheEventMaps.remove(groupKey);
        return eventsBuilder != null && eventsBuilder.clearAllMsg();
    }

    /** 添加到指定事件组 */
    private static RepeatBuilder with(String groupKey) {
        RepeatBuilder eventsBuilder = mCacheEventMaps.get(groupKey);
        // Created on first use, so repeated with calls for the same class return the same builder
        // and share its items and Handler.
        if (eventsBuilder == null) {
            eventsBuilder = new RepeatBuilder();
            mCacheEventMaps.put(groupKey, eventsBuilder);
        }
        return eventsBuilder;
    }

    /**
     * The Handler is bound to the Looper of the thread that creates the builder, so every listener
     * callback runs on that thread.
     */
    public static class RepeatBuilder {
        // 点击事件的唯一标识：int最大值
        public static final int WHAT_CLICK = Integer.MAX_VALUE;
        // 满足合并要求的事件队列
        private SparseArray<RepeatItem> mEventsMaps = new SparseArray<RepeatItem>();
        // 主控Handler
        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Two kinds of message share this Handler: WHAT_CLICK carries the item key in arg1
                // and marks one start(), while a message whose what is the key itself is the
                // quiet-period timeout.
                if (msg.what != Integer.MAX_VALUE) {
                    final RepeatItem event = mEventsMaps.get(msg.what);
                    if (event == null) {
                        return false;
                    } else {
                        if (event.happenCount() >= 1) {
                            // 间隔内没有新的触发，回调最后一次事件
                            event.callBack(false);
                        }
                        // 队列简单数据管理
                        mEventsMaps.remove(msg.what);
                    }
                } else {
                    // 合并点击事件的回调：仅首尾
                    final RepeatItem event = mEventsMaps.get(msg.arg1);
                    if (event == null) {
                        return false;
                    } else {
                        // With the default 600 ms, starts at 0, 200 and 500 ms give a first
                        // callback at 0 ms and a last one at about 1100 ms; removing the item then
                        // makes the next onHappen build a new one counting from 0.
                        if (event.happenCount() == 1) {
                            // 第一次需要点击事件回调
                            event.callBack(true);
                        }
                        // 清掉之前的倒计数消息
                        mHandler.removeMessages(msg.arg1);
                        // 重新计算触发计时
                        mHandler.sendEmptyMessageDelayed(msg.arg1, event.interval());
                    }
                }
                return false;
            }
        });

        /** 释放资源 */
        private boolean clearAllMsg() {
            synchronized (this) {
                if (mHandler == null) {
                    return false;
                }
                mHandler.removeMessages(Integer.MAX_VALUE);
                for (int index = 0; index < mEventsMaps.size(); index++) {
                    final RepeatItem event = mEventsMaps.valueAt(index);
                    if (event != null) {
                        mHandler.removeMessages(event.uniqueKey());
                    }
                }
                mEventsMaps.clear();
                // Items created from this builder afterwards get a null Handler, so their start()
                // posts nothing and returns false.
                mHandler = null;

                return true;
            }
        }

        /** 指定唯一的触发事件 */
        public RepeatItem onHappen(int uniqueKey) {
            RepeatItem newEvent = mEventsMaps.get(uniqueKey);
            if (newEvent == null) {
                newEvent = new RepeatItem(mHandler);
                mEventsMaps.put(uniqueKey, newEvent);
            }
            return newEvent.onHappen(uniqueKey);
        }

        /** 指定唯一的触发事件并传递事件参数 */
        public RepeatItem onHappen(int uniqueKey, Object eventParam) {
            return onHappen(uniqueKey).onParams(eventParam);
        }
    }
}
