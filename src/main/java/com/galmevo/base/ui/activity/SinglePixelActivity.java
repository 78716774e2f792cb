/*
 * Shows an activity whose window is shrunk to one pixel at the top-left corner. It is started when
 * the screen turns off and finished when the screen turns on, when the user unlocks, or on any
 * touch. A single static SinglePixelAlive instance is the screen listener that drives these starts
 * and finishes. The same instance holds a weak reference to the current activity, which onCreate
 * registers.
 */
package com.galmevo.base.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.receiver.ScreenHelper;
import com.galmevo.wukit.tools.Log;

import java.lang.ref.WeakReference;

/**
 * 「1像素」的页面
 *
 * 熄屏时启动，亮屏、解锁或点击时关闭
 *
 */
public class SinglePixelActivity extends Activity {
    /**
     * Static and shared: every created activity attaches to this one instance, replacing any
     * earlier reference.
     */
    public static volatile SinglePixelAlive mSinglePixelAlive = new SinglePixelAlive();

    public static void showThisPage(Context context) {
        Intent intent = new Intent(context, SinglePixelActivity.class);
        // The new-task flag is needed because the page is also started from the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 空的View，布局不用加载，不消耗资源
        setContentView(new View(this));
        // 重置界面大小，不显示
        Window window = getWindow();
        //设置悬浮窗口长宽
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        // A 1 by 1 window at offset 0,0 keeps the page on screen while it covers a single pixel.
        params.width = 1;
        params.height = 1;
        params.x = 0;
        params.y = 0;
        window.setAttributes(params);

        mSinglePixelAlive.attachActivity(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 点击触发finish()
        mSinglePixelAlive.finishActivity();
        // The event is still dispatched normally after the finish has been requested.
        return super.dispatchTouchEvent(ev);
    }

    public static class SinglePixelAlive implements ScreenHelper.ScreenListener {

        // SinglePixelActivity对象
        private WeakReference<Activity> mSinglePixelAct = null;

        /**
         * 持有SinglePixelActivity的弱引用,防止内存泄漏问题
         *
         * @param activity
         */
        private void attachActivity(Activity activity) {
            mSinglePixelAct = new WeakReference<>(activity);
        }

        /**
         * 关闭SinglePixelActivity，并把activity对象复位null
         */
        public void finishActivity() {
            if (mSinglePixelAct != null) {
                Activity activity = mSinglePixelAct.get();
                if (activity != null) {
                    activity.finish();
                    Log.Tools.i("finish to SinglePixelActivity");
                }
                // Cleared even when the activity was already collected, so repeated calls do
                // nothing until the next attach.
                mSinglePixelAct = null;
            }
        }

        @Override
        public void onScreenOn() {
            finishActivity();
        }

        @Override
        public void onScreenOff() {
            // Any earlier page is finished first, so only the newly started one attaches to this
            // holder.
            finishActivity();
            SinglePixelActivity.showThisPage(ShareData.sAppContext);
            Log.Tools.i("start to SinglePixelActivity");
        }

        @Override
        public void onUserPresent() {
            finishActivity();
        }
    }
}
