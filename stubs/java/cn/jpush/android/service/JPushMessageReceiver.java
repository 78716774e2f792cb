/*
 * Stand-in for the JPush SDK (not served by any public registry): the receiver base class for
 * command results; by default it does nothing with them.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
