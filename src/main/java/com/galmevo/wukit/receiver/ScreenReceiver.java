/*
 * Fans screen-on, screen-off and user-present broadcasts out to a list of ScreenHelper listeners,
 * calling the matching callback on each one in insertion order.
 */
package com.galmevo.wukit.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.galmevo.wukit.tools.Log;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * 屏幕亮灭广播接收器
 *
 */
public class ScreenReceiver extends BaseBroadcastReceiver {
    
    /**
     * Copy-on-write, so listeners may be added or removed from another thread, or from inside a
     * callback, while onReceive iterates. Iteration runs over a snapshot, so a listener removed
     * during dispatch still gets the current event.
     */
    private List<ScreenHelper.ScreenListener> mScreenListeners = new CopyOnWriteArrayList<>();
    
    /**
     * Duplicates are kept and notified once per entry, and remove drops one entry at a time.
     */
    public void addScreenListener(@NonNull ScreenHelper.ScreenListener l) {
        mScreenListeners.add(l);
    }
    
    public void removeScreenListener(@NonNull ScreenHelper.ScreenListener l) {
        mScreenListeners.remove(l);
    }

    /**
     * 用户开锁广播Action ACTION_USER_PRESENT ,以及屏幕亮灭广播 ACTION_SCREEN_ON , ACTION_SCREEN_OFF
     */
    @Override
    @NonNull
    protected String[] takeActions() {
        return new String[]{
                Intent.ACTION_SCREEN_ON,
                Intent.ACTION_SCREEN_OFF,
                Intent.ACTION_USER_PRESENT,
        };
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        
        Log.Tools.i("Receive Action : %s, listener : %s.", intentAction, mScreenListeners);
        
        // The action is checked again for each listener, and an action matching none of the three
        // calls nothing.
        for (ScreenHelper.ScreenListener l : mScreenListeners) {
            // Skips any null entry, which the @NonNull annotation on addScreenListener does not
            // itself prevent.
            if (l == null) {
                continue;
            }

            if (Intent.ACTION_SCREEN_ON.equals(intentAction)) {
                l.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intentAction)) {
                l.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(intentAction)) {
                l.onUserPresent();
            }
        }
    }
}
