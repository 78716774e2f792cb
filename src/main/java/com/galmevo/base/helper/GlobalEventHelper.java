/*
 * Routes kit events from the shared dispatcher to one listener per integer action ID, lets a
 * dialog mute a listener for a while, and keeps string-keyed hook objects plus an
 * app-version-too-low flag. register stores the listener in mPool and subscribes this object with
 * the dispatcher. onKitEventReceived later looks the action up in mPool and skips any listener
 * currently in mInterceptEventList. The constructor installs listeners for actions 10001 and
 * 10002, both refreshing the network state of the top fragment. Hook objects are reached only by
 * key through setExtraImplAction and onHookEventReceived, never through the dispatcher.
 */
package com.galmevo.base.helper;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalEventHelper implements KitEventHandler {
    /**
     * Volatile so a thread that skips the lock in getInstance sees the fully built object.
     */
    private static volatile GlobalEventHelper sInstance; // 单例对象

    private boolean mAppVersionLow = false; // 标记当前APP版本是否过低

    /**
     * Keyed by a caller-chosen string; registering an existing key replaces the earlier hook.
     */
    private Map<String, HookEventInterface> mExtraImplList = new HashMap<String, HookEventInterface>();

    /**
     * One listener per action; registering the same action again overwrites the previous listener.
     */
    private SparseArrayCompat<GlobalEvent> mPool = new SparseArrayCompat<GlobalEvent>(); // 缓存当前监听的所有全局事件
    /**
     * Matched with contains, so a listener is muted by object equality, not by action ID; while
     * muted it is skipped for every action it is registered under.
     */
    private List<GlobalEvent> mInterceptEventList = new ArrayList<GlobalEvent>(); // 缓存当前所有拦截的事件

    /**
     * 获取单例对象
     * @return GlobalEventHelper
     */
    public static GlobalEventHelper getInstance() {
        // Double-checked locking: the outer test avoids locking once the instance exists, and the
        // inner test stops two threads that both saw null from building two instances.
        if (sInstance == null) {
            synchronized (GlobalEventHelper.class) {
                if(sInstance == null) {
                    sInstance = new GlobalEventHelper();
                }
            }
        }

        return sInstance;
    }

    private GlobalEventHelper() {
        // Runs inside the constructor, so the default listeners and their dispatcher subscriptions
        // exist as soon as getInstance first returns.
        initDefaultHandler();
    }

    /**
     * 初始化默认的handler
     */
    private void initDefaultHandler() {
        /* 设备联网状态更新 */
        register(10001, new GlobalEvent() {
            @Override
            public void onEventReceived(@NonNull GlobalEventHelper helper, int action, int param) {
                // Does nothing when ActivityManager reports no top fragment.
                BaseFragment fragment = getTopFragment();
                if (fragment != null) {
                    fragment.refreshNetWorkStat();
                }
            }
        });

        /* 局域网状态更新 */
        register(10002, new GlobalEvent() {
            @Override
            public void onEventReceived(@NonNull GlobalEventHelper helper, int action, int param) {
                BaseFragment fragment = getTopFragment();
                if (fragment != null) {
                    fragment.refreshNetWorkStat();
                }
            }
        });
    }

    /**
     * 注册一个全局事件监听器
     * @param action 事件ID
     * @param eventInf 回调接口
     */
    public void register(int action, GlobalEvent eventInf) {
        mPool.put(action, eventInf);
        // Subscribes this helper, not eventInf, so every dispatched action arrives in
        // onKitEventReceived and is resolved through mPool.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, action);
    }

    /**
     * 取消一个全局事件的监听
     * @param action 事件ID
     */
    public void unregister(int action) {
        mPool.remove(action);
        // The pool entry is removed first, so an event for this action that still arrives finds
        // null in onKitEventReceived and is ignored.
        ShareData.sKitEventDispatcher.unRegisterEvent(this, 0, action, action + 1);
    }

    /**
     * 注册一个特定的拓展事件接口
     * @param key 这个拓展事件接口的key
     * @param eventInf 回调接口
     */
    public void registerExtraImpl(@NonNull String key, @NonNull HookEventInterface eventInf) {
        mExtraImplList.put(key, eventInf);
    }

    /**
     * 设置这个拓展事件接口的上一次操作
     * @param key 拓展事件接口的key
     * @param action 操作
     */
    public void setExtraImplAction(@NonNull String key, int action) {
        HookEventInterface eventInf = mExtraImplList.get(key);
        // Unknown keys are ignored without error.
        if (eventInf != null) {
            eventInf.setLastAction(action);
        }
    }

    @Override
    public void onKitEventReceived(int action, int param, int serial_no) {
        // Actions with no listener, or whose listener is muted by interceptEvent, are dropped;
        // param reaches the listener as its second argument and serial_no as its third.
        GlobalEvent eventInf = mPool.get(action);
        if (eventInf != null && !mInterceptEventList.contains(eventInf)) {
            eventInf.onEventReceived(this, param, serial_no);
        }
    }

    /**
     * 触发某个拓展事件
     * @param key 拓展事件接口的key
     * @param action 事件
     * @param param 参数
     */
    public void onHookEventReceived(@NonNull String key, int action, int param) {
        HookEventInterface eventInf = mExtraImplList.get(key);
        if (eventInf != null) {
            eventInf.onEventReceived(action, param);
        }
    }

    /**
     * 标记当前程序版本过低
     */
    public void setAppVersionLow() {
        mAppVersionLow = true;
    }

    /**
     * 当前程序是否被标记为版本过低
     */
    public boolean isAppVersionLow() {
        return mAppVersionLow;
    }

    /**
     * 申请拦截一个全局事件(需要传入一个Dialog)
     * Dialog被dismiss时会自动释放这个拦截事件
     * @param eventInf 全局事件
     * @param dialog 如果在当前Activity/Fragment需要拦截事件,则需要传入一个Dialog
     */
    public void interceptEvent(@NonNull final GlobalEvent eventInf, @NonNull BaseDialogFragment dialog) {
        // A listener that is already muted is left as is, so a second dialog gets no release hook
        // and only the first dialog's dismissal unmutes it.
        if (mInterceptEventList.contains(eventInf))
            return;

        mInterceptEventList.add(eventInf);
        // Release is tied to dismissal: until this dialog is dismissed, the listener stays in
        // mInterceptEventList and receives no events.
        dialog.setOnDialogListener(new OnDefaultDialogListener() {
            @Override
            public void onDismiss(BaseDialogFragment fragment, boolean neg) {
                super.onDismiss(fragment, neg);
                mInterceptEventList.remove(eventInf);
                fragment.setOnDialogListener(null);
            }
        });
    }

    @Nullable
    public static BaseFragment getTopFragment() {
        return ActivityManager.getInstance().getTopFragment();
    }

    /**
     * 显示App版本过低提示框
     * @param fragment BaseFragment
     */
    public static void showAppVersionLowDialog(@NonNull BaseFragment fragment) {
        // Inserts the app name into the low-version tip; back and outside touch are disabled
        // below, leaving the positive button to close the dialog.
        final MsgDialogFragment dialog = DialogFactory.buildMsgDialog(String.format(ThemeManager.getString(R.string.bsvw_version_app_low_tip), ThemeManager.getString(R.string.app_name)), 0);
        dialog.setTitle(R.string.bsvw_comm_new_msg);
        dialog.setCancelable(false);
        dialog.setTouchCancelEnable(false);
        // 点击按钮退出应用
        dialog.setPositiveMsg(R.string.bsvw_comm_well, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().appExit();
                dialog.dismiss();
            }
        });
        dialog.show(fragment);
    }

    /**
     * 拓展事件接口抽象类
     */
    public static abstract class HookEventInterface {
        public abstract void onEventReceived(int action, int param);

        /** 默认值(没有进行过任何触发情况) */
        public static final int DEF_ACTION = 0;
        /** 判为执行超时的间隔时间 */
        private static final long DEF_ACTION_OVER_TIME = 5000;

        /** 记录最后一次操作 */
        private int mLastAction = DEF_ACTION;
        /** 最后一次操作时的系统时间 */
        private long mLastActionTime;

        /**
         * 设置最后一次操作
         * @param action 操作
         */
        public synchronized void setLastAction(int action) {
            mLastAction = action;
            // elapsedRealtime counts from boot and does not jump when the wall clock is changed,
            // so isOverTime is not affected by clock changes.
            mLastActionTime = SystemClock.elapsedRealtime();
        }

        /**
         * 获取最后一次操作
         */
        public synchronized int getLastAction() {
            return mLastAction;
        }

        public synchronized boolean isOverTime() {
            // True when more than 5000 ms separate now from the last setLastAction; set at 10000
            // and checked at 16000 gives 6000 > 5000. Before any setLastAction the stamp is 0, so
            // this is true once the device has been up for more than 5 seconds.
            return Math.abs(SystemClock.elapsedRealtime() - mLastActionTime) > DEF_ACTION_OVER_TIME;
        }
    }

    /**
     * 自定义全局事件接口
     */
    public interface GlobalEvent {
        /**
         * The helper passes itself as the first argument, so a listener can call interceptEvent or
         * other helper methods from inside the callback.
         */
        void onEventReceived(@NonNull GlobalEventHelper helper, int action, int param_serial_no);
    }
}
