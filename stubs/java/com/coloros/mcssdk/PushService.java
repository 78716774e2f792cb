/*
 * Stand-in for the OPPO push SDK (not served by any public registry): the service base class. A
 * start intent carrying a message reaches processMessage.
 */
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;

public class PushService extends Service {
    public static final String EXTRA_MESSAGE = "opush.message";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Object msg = intent == null ? null : intent.getSerializableExtra(EXTRA_MESSAGE);
        if (msg instanceof AppMessage) {
            processMessage(this, (AppMessage) msg);
        } else if (msg instanceof CommandMessage) {
            processMessage(this, (CommandMessage) msg);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, CommandMessage commandMessage) {
    }

    public void processMessage(Context context, AppMessage appMessage) {
    }
}
