/*
 * Lazily created, process-wide holder for one ScreenReceiver that exposes its registration and
 * listener management and defines the callback interface that receiver drives. Listeners can be
 * added before or after register, and nothing here unregisters the receiver.
 */
package com.galmevo.wukit.receiver;

import android.content.Context;
import android.support.annotation.NonNull;

public final class ScreenHelper {
    
    /**
     * volatile so that the double-checked getHelper never hands another thread a partly built
     * instance.
     */
    private volatile static ScreenHelper sHelper;
    
    private ScreenReceiver mScreenReceiver;
    
    private ScreenHelper() {
        mScreenReceiver = new ScreenReceiver();
    }
    
    public static ScreenHelper getHelper() {
        if (sHelper == null) {
            synchronized (ScreenHelper.class) {
                if (sHelper == null) {
                    sHelper = new ScreenHelper();
                }
            }
        }
        return sHelper;
    }
    
    /**
     * Repeat calls are ignored through the base class's registration flag.
     */
    public void register(Context context) {
        mScreenReceiver.register(context);
    }
    
    public void addScreenListener(@NonNull ScreenListener l) {
        mScreenReceiver.addScreenListener(l);
    }
    
    public void removeScreenListener(@NonNull ScreenListener l) {
        mScreenReceiver.removeScreenListener(l);
    }
    
    public interface ScreenListener {
        void onScreenOn();
        
        void onScreenOff();
        
        void onUserPresent();
    }
}
