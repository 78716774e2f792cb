package com.galmevo.alarm;

import android.app.NotificationManager;
import android.content.Context;

import com.galmevo.base.api.BaseDev;
import com.galmevo.push.PushManager;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.test.AppTest;

import org.junit.Test;

import java.lang.reflect.Field;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;

/**
 * A device of the simulated network raises an alarm and the phone shows a local
 * notification; with push registered and the device not on the phone's LAN, the server's push is
 * left to tell the user instead.
 */
public class AlarmTest extends AppTest {
    private static final long DEV_SN = 160000000101L;

    private ShadowNotificationManager notifications() {
        return Shadows.shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void deviceFaultShowsANotificationUnlessPushTellsIt() throws Exception {
        BaseDev dev = addDevice(DEV_SN);
        SimDevice simDev = SimModel.get().bySn(DEV_SN);
        int before = notifications().size();
        Field regId = PushManager.class.getDeclaredField("mRegId");
        regId.setAccessible(true);
        try {
            // the phone without push (the start registered it): the alarm is notified locally
            regId.set(PushManager.getInstance(), null);
            SimAlarm.raiseDevErr(simDev, 1, 1, 0);
            runFor(1000);
            assertEquals(before + 1, notifications().size());

            // registered for push, and the device is reached through the server: no local notification
            PushManager.getInstance().registerPush();
            runFor(500);
            int now = notifications().size();
            SimAlarm.raiseDevErr(simDev, 1, 1, 0);
            runFor(1000);
            assertEquals(now, notifications().size());
        } finally {
            // the phone's push registration is process-wide: drop it for the other tests
            regId.set(PushManager.getInstance(), null);
        }
        assertEquals(DEV_SN, dev.getSn());
    }
}
