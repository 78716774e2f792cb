package com.galmevo.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.PushInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgDeviceInfoFragment;
import com.galmevo.base.entity.RingItem;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.notification.LocalNotificationManager;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.activity.SplashActivity;
import com.galmevo.sim.SimWifiDev;
import com.galmevo.test.AppTest;
import com.galmevo.wukit.ShareData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Local notifications (the device alarm kinds come with the device parts; here a device
 * module's message for a generic device), the push entry of the launcher (the push part
 * brings the interface).
 */
public class NotifyTest extends AppTest {

    @Test
    public void alarmNotificationOpensItsPageAndUsesTheDeviceRing() throws Exception {
        SimWifiDev.register();
        BaseDev dev = addDevice(250000000001L);
        // the device's ring is stored with the app's data: none from an earlier run
        CommRingHelper.getInstance().removeRingItem(dev.getSn());
        NotificationManager nm = (NotificationManager) ShareData.sAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(nm).getAllNotifications().size();
        // mistake of a module: a message without text is not shown
        assertNull(new NotificationMessage.Builder(dev).create());

        NotificationMessage message = new NotificationMessage.Builder(dev).setMsg("Door opened")
                .setGotoPage(CmpgDeviceInfoFragment.class).create();
        LocalNotificationManager.getInstance().pushNotify(message);
        LocalNotificationManager.getInstance().pushNotify(new NotificationMessage.Builder(dev)
                .setMsg("Door opened").setGotoPage(CmpgDeviceInfoFragment.class).create());
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // one notification per device, counting its messages
        assertEquals(before + 1, all.size());
        Notification shown = all.get(all.size() - 1);
        assertEquals("gwcd.channel_id.alarm", shown.getChannelId());
        // the home's name goes first (community)
        assertEquals("[My home] Door opened", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the tap: the system sends the notification's broadcast to the app (Robolectric would
        // send it from the context of the process's first test)
        mApp.sendBroadcast(shadowOf(shown.contentIntent).getSavedIntent());
        runFor(200);
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(CmpgDeviceInfoFragment.class.getName(), next.getStringExtra("ba.k.fn"));
        assertEquals(dev.getHandle(), next.getIntExtra("bf.k.handle", 0));

        // with a ring chosen for the device, its alarms sound it on a channel of their own
        RingItem ring = CommRingHelper.getInstance().getDefaultRings().get(1);
        ring.sn = dev.getSn();
        CommRingHelper.getInstance().saveRingItem(dev.getSn(), ring);
        LocalNotificationManager.getInstance().pushNotify(message);
        all = shadowOf(nm).getAllNotifications();
        assertEquals(ring.uri, all.get(all.size() - 1).getChannelId());
        assertEquals(ring.uri, nm.getNotificationChannel(ring.uri).getSound().toString());
        CommRingHelper.getInstance().removeRingItem(dev.getSn());
    }

    @Test
    public void pushBundleOfTheLauncherGoesToThePushPart() throws Exception {
        final Bundle[] received = new Bundle[1];
        UiShareData.sPushInterface = new PushInterface() {
            @Override
            public boolean shortcutEnterance(Bundle b) {
                received[0] = b;
                return true;
            }
        };
        Bundle push = new Bundle();
        push.putString("page", "alarm");
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        launch.putExtra("ba.k.push", push);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).create();
        try {
            assertNotNull(received[0]);
            assertEquals("alarm", received[0].getString("page"));
            assertSame(SplashActivity.class, splash.get().getClass());
        } finally {
            UiShareData.sPushInterface = null;
            splash.destroy();
        }
    }
}
