package com.galmevo.hmsensor;

import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.cmpg.CmpgRingChoseFragment;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.gassensor.dev.GasSensorSlave;
import com.galmevo.gassensor.ui.GasSensorControlFragment;
import com.galmevo.smokesensor.dev.SmokeSensorSlave;
import com.galmevo.smokesensor.ui.SmokeSensorControlFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detectors' base pages: the alarm demo, the settings. */
public class HmSensorTest extends SensorPartTest {
    private static final long GAS = 300000000281L;
    private static final long SMOKE = 300000000282L;

    @Test
    public void demoPlaysTheAlarmUnlessTheDetectorAlarms() throws Exception {
        SmokeSensorSlave smoke = sensor(SMOKE);
        SmokeSensorControlFragment page = openPage(SmokeSensorControlFragment.class, handle(smoke));
        tap(page, R.id.hmsr_ctrl_cfv);
        assertEquals(str(R.string.hmsr_ctrl_demo_desc), toast());
        // a second tap while the demo runs starts none
        tap(page, R.id.hmsr_ctrl_cfv);
        assertEquals(1, ShadowToast.shownToastCount());

        // mistake: a detector that alarms now keeps showing its alarm, no demo
        GasSensorSlave gas = sensor(GAS);
        GasSensorControlFragment alarming = openPage(GasSensorControlFragment.class, handle(gas));
        tap(alarming, R.id.hmsr_ctrl_cfv);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** The settings hold the alarm ring, whose volume the volume keys step, and the device info. */
    @Test
    public void settingsRingVolumeFollowsTheKeys() throws Exception {
        SmokeSensorSlave smoke = sensor(SMOKE);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(smoke));
        assertTrue(shows(page.getActivity(), str(com.galmevo.base.R.string.bsvw_dev_setting_alarm_ring)));
        assertTrue(shows(page.getActivity(), str(com.galmevo.base.R.string.bsvw_dev_setting_dev_info)));

        // the app's ring helper keeps the audio service it started with
        CommRingHelper ring = CommRingHelper.getInstance();
        ring.setVolume(AudioManager.STREAM_NOTIFICATION, 3);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(4, ring.getVolume(AudioManager.STREAM_NOTIFICATION));
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(3, ring.getVolume(AudioManager.STREAM_NOTIFICATION));
    }

    /** A tap on the alarm ring row offers the rings; the default ones open in the ring chooser. */
    @Test
    public void theAlarmRingRowOpensTheRingChooser() throws Exception {
        SmokeSensorSlave smoke = sensor(SMOKE);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(smoke));
        tapText(page.getActivity(), str(com.galmevo.base.R.string.bsvw_dev_setting_alarm_ring));
        tapText(page.getActivity(), str(com.galmevo.base.R.string.bsvw_default_ring));
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(CmpgRingChoseFragment.class.getName(), next.getStringExtra("ba.k.fn"));
    }
}
