package com.galmevo.push;

import android.content.Intent;

import com.galmevo.alarm.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.sim.SimModel;
import com.galmevo.test.AndroidSystem;
import com.galmevo.test.AppTest;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukong.ui.WuKongTabFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Push: register this phone, register it with each Wi-Fi device, a tapped notification opens the app, and unregister,
 * through the third-party push the app falls back to on a phone of no known maker.
 */
public class PushTest extends AppTest {

    /** The phone's push registration is process-wide: drop it for the other tests. */
    @After
    public void dropRegistration() throws Exception {
        Field regId = PushManager.class.getDeclaredField("mRegId");
        regId.setAccessible(true);
        regId.set(PushManager.getInstance(), null);
    }

    @Test
    public void registersThisPhoneAndKeepsTheToken() {
        PushManager.getInstance().registerPush();
        runFor(500);

        String token = PushManager.getInstance().getRegId();
        assertNotNull(token);
        assertEquals(PushManager.TYPE_PHONE_JIGUANG, PushManager.getInstance().getmPhoneType());
        assertEquals(token, StoreManager.getInstance().getDefaultSharedPrfInterface()
                .take(PushManager.KEY_PUSH_TOKEN, ""));

        // a token reported for another push type is not taken
        PushManager.getInstance().setRegId("other", PushManager.TYPE_PHONE_MI);
        assertEquals(token, PushManager.getInstance().getRegId());

        // unregistering drops the phone's registration; the next start gets a new token
        PushManager.getInstance().unRegisterPush();
        PushManager.getInstance().registerPush();
        runFor(500);
        assertTrue(!token.equals(PushManager.getInstance().getRegId()));
    }

    @Test
    public void tappedNotificationOpensTheAppForTheDevice() {
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        opened.setPackage(mApp.getPackageName());
        opened.putExtra("cn.jpush.android.EXTRA", "{\"dev_sn\":\"160000000101\",\"dev_master_sn\":\"0\"}");
        mApp.sendBroadcast(opened);
        runFor(200);

        Intent started = Shadows.shadowOf(mApp).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(160000000101L, started.getBundleExtra("ba.k.push").getLong(PushManager.PUSH_DEV_SN));

        // a payload without a device serial opens nothing
        while (Shadows.shadowOf(mApp).getNextStartedActivity() != null) {
            // the app's start of the first tap, once for each receiver the process holds
        }
        Intent broken = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        broken.setPackage(mApp.getPackageName());
        broken.putExtra("cn.jpush.android.EXTRA", "{\"dev_master_sn\":\"0\"}");
        mApp.sendBroadcast(broken);
        runFor(200);
        assertNull(Shadows.shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void aTappedNotificationOpensTheDevicesControlPage() throws Exception {
        BaseDev wukong = addDevice(160000000101L);
        try {
            // the tap starts the app: its splash opens the device's page
            tapNotification(wukong.getSn());
            runFor(200);
            assertNotNull(AndroidSystem.launchNextStarted(mApp));
            runFor(7000);
            assertEquals(wukong.getHandle(), openedPage(WuKongTabFragment.class).getIntExtra("bf.k.handle", 0));

            // while the app runs the tap opens it at once
            tapNotification(wukong.getSn());
            runFor(200);
            assertEquals(wukong.getHandle(), openedPage(WuKongTabFragment.class).getIntExtra("bf.k.handle", 0));
            while (Shadows.shadowOf(mApp).getNextStartedActivity() != null) {
                // the app's start of the first tap, once for each receiver the process holds
            }

            // a serial number no home holds: the toast, and no page of the earlier device
            tapNotification(999900000001L);
            runFor(7000);
            assertEquals(mApp.getString(R.string.bsvw_config_not_found_dev), ShadowToast.getTextOfLatestToast());
            assertNull(Shadows.shadowOf(mApp).getNextStartedActivity());
        } finally {
            ActivityManager.getInstance().finishAllActivity();
        }
    }

    @Test
    public void aSecondTapWhileTheFirstIsLookedUpKeepsTheFirstDevice() throws Exception {
        BaseDev wukong = addDevice(160000000101L);
        try {
            // the tap starts the app for a serial number no home holds: it is looked up for 6 s
            tapNotification(999900000001L);
            runFor(200);
            assertNotNull(AndroidSystem.launchNextStarted(mApp));
            runFor(1000);
            // a tap for another device meanwhile does not take over the first one's lookup
            tapNotification(wukong.getSn());
            runFor(7000);
            assertEquals(mApp.getString(R.string.bsvw_config_not_found_dev), ShadowToast.getTextOfLatestToast());
            for (Intent i; (i = Shadows.shadowOf(mApp).getNextStartedActivity()) != null; ) {
                assertFalse(WuKongTabFragment.class.getName().equals(i.getStringExtra("ba.k.fn")));
            }
        } finally {
            ActivityManager.getInstance().finishAllActivity();
        }
    }

    private void tapNotification(long sn) {
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        opened.setPackage(mApp.getPackageName());
        opened.putExtra("cn.jpush.android.EXTRA", "{\"dev_sn\":\"" + sn + "\",\"dev_master_sn\":\"0\"}");
        mApp.sendBroadcast(opened);
    }

    /** The start of this page among the activities the app started since the last look. */
    private Intent openedPage(Class<?> page) {
        for (Intent i; (i = Shadows.shadowOf(mApp).getNextStartedActivity()) != null; ) {
            if (page.getName().equals(i.getStringExtra("ba.k.fn"))) {
                return i;
            }
        }
        throw new AssertionError("no " + page.getSimpleName() + " opened");
    }

    @Test
    public void aConnectedDeviceRegistersThePhoneOnItsServer() {
        PushManager.getInstance().registerPush();
        runFor(500);
        PushConfigManager configs = PushManager.getInstance().getmPpushConfigManager();
        BaseDev wukong = addDevice(160000000101L);
        BaseDev plain = addDevice(960000000401L);
        assertFalse(plain instanceof CommPushNotifyInterface);

        // the library reports each device connected to its server after its login
        waitFor(() -> configs.getResStatus(wukong.getSn()).mStatus == PushConfigManager.STATUS_REGISTED);
        assertEquals(PushManager.getInstance().getRegId(), SimPush.state(SimModel.get().bySn(wukong.getSn())).mToken);
        assertEquals(SimPush.SERVER_IP, configs.getResStatus(wukong.getSn()).mServerIp);
        // a device without push notices is not registered
        assertEquals(PushConfigManager.STATUS_NA, configs.getResStatus(plain.getSn()).mStatus);
    }
}
