/*
 * Checks the 6-in-1 sensor slave against the simulated device MUL6, which starts at PM2.5 42 and
 * CO2 720. The tests cover pausing alarms, the AQI text, the beep resuming after the control page
 * returns from the background, the PM2.5 threshold and its switch, and body counting. They also
 * cover the per-tile curve page and the IR remote child that drives a simulated air conditioner.
 * Setters return 0 when accepted and nonzero when refused. After an accepted call the test polls
 * dev(MUL6) until the new state arrives, and the ir helper digs the remote out of the device's UI
 * children.
 */
package com.galmevo.multisensor6;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.irrt.SimIr;
import com.galmevo.irrt.ui.McbIrrtTabFragment;
import com.galmevo.multisensor6.data.McbMul6Stat;
import com.galmevo.multisensor6.dev.McbMul6IrrtSlave;
import com.galmevo.multisensor6.dev.McbMul6Slave;
import com.galmevo.multisensor6.ui.McbMul6ControlFragment;
import com.galmevo.multisensor6.ui.McbMul6CurveFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 6-in-1 sensor: readings, curve page, pause, alarm switches, thresholds, IR. */
public class McbMul6Test extends SensorPartTest {
    private static final long MUL6 = 300000000296L;

    @Test
    public void showsItsReadingsAndPausesItsAlarms() throws Exception {
        McbMul6Slave mul6 = sensor(MUL6);
        McbMul6Stat stat = mul6.getMul6Stat();
        assertEquals(42, stat.mPm25Value);
        assertEquals(720, stat.mCo2Value);
        assertFalse(stat.mPm25IsAlarm);
        openPage(McbMul6ControlFragment.class, handle(mul6));

        // A nonzero argument sets mAlarmPause and 0 clears it.
        assertEquals(0, mul6.ctrlPauseAlarm(600));
        waitFor(() -> ((McbMul6Slave) dev(MUL6)).getMul6Stat().mAlarmPause);
        assertEquals(0, ((McbMul6Slave) dev(MUL6)).ctrlPauseAlarm(0));
        waitFor(() -> !((McbMul6Slave) dev(MUL6)).getMul6Stat().mAlarmPause);
    }

    @Test
    public void anAirQualityOver200ReadsAsTheWorstLevel() throws Exception {
        sensor(MUL6);
        SimSensors.measure(MUL6, "pm25", 250);
        waitFor(() -> ((McbMul6Slave) dev(MUL6)).getMul6Stat().mAQI == 250);
        // The description is the worst-level text, a space, then the AQI number itself.
        assertEquals(str(R.string.mul6_air_worst) + " 250", ((McbMul6Slave) dev(MUL6)).getAirLevelDesc());
    }

    @Test
    public void theAlarmBeepsAgainWhenTheUserComesBackToThePage() throws Exception {
        McbMul6Slave mul6 = sensor(MUL6);
        assertEquals(0, mul6.ctrlPm25Threshold(40));
        waitFor(() -> ((McbMul6Slave) dev(MUL6)).getMul6Stat().mPm25IsAlarm);
        Intent intent = SimpleActivity.buildIntent(mApp, McbMul6ControlFragment.class.getName(), handle(mul6));
        // Built with Robolectric's ActivityController instead of openPage, so the test can drive
        // pause, stop, restart and resume itself. The activity class is taken from the intent
        // SimpleActivity built.
        ActivityController<? extends Activity> page = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        try {
            // mSoundPool is a private field of the CommSoundHelper singleton. Reflection fetches
            // it so ShadowSoundPool can report which sounds were played.
            Field pool = CommSoundHelper.class.getDeclaredField("mSoundPool");
            pool.setAccessible(true);
            ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(CommSoundHelper.getInstance()));
            runFor(3000);
            assertTrue(sounds.wasResourcePlayed(com.galmevo.base.R.raw.bsvw_sound_beep));
            // the user switches to another app while it beeps, and back
            page.pause().stop();
            runFor(3000);
            page.restart().resume();
            // Clearing the played list right after resume means the final assert needs a new beep
            // played after the page came back, not the one from before the pause.
            sounds.clearPlayed();
            runFor(5000);
            assertTrue(sounds.wasResourcePlayed(com.galmevo.base.R.raw.bsvw_sound_beep));
        } finally {
            // Tears the activity down even when an assertion fails, so it does not outlive the
            // test.
            page.pause().stop().destroy();
        }
    }

    @Test
    public void aPm25ThresholdUnderTheReadingAlarmsWhileItsSwitchIsOn() throws Exception {
        McbMul6Slave mul6 = sensor(MUL6);
        assertEquals(0, mul6.ctrlPm25Threshold(40));
        waitFor(() -> ((McbMul6Slave) dev(MUL6)).getMul6Stat().mPm25IsAlarm);
        // Record type 5 is the one the PM2.5 alarm leaves.
        assertEquals(5, lastRecord(MUL6)[0]);
        assertEquals(0, ((McbMul6Slave) dev(MUL6)).ctrlPm25AlarmEnable(false));
        waitFor(() -> !((McbMul6Slave) dev(MUL6)).getMul6Stat().mPm25IsAlarm);

        // thresholds and intervals outside the sensor's ranges are refused
        assertNotEquals(0, ((McbMul6Slave) dev(MUL6)).ctrlPm25Threshold(400));
        // "act." + 0xd5 concatenates the decimal value, so the key is act.213, and act.202 below.
        // The refused 400 leaves the threshold at 40, and the body interval is refused at 2 and
        // kept at 60.
        assertEquals(40, kept(MUL6, "act." + 0xd5));
        assertNotEquals(0, ((McbMul6Slave) dev(MUL6)).ctrlBodySensorFreq(2));
        assertEquals(0, ((McbMul6Slave) dev(MUL6)).ctrlBodySensorFreq(60));
        assertEquals(60, kept(MUL6, "act." + 0xca));
    }

    @Test
    public void countsPeopleOnlyWithTheBodyAlarmOn() throws Exception {
        McbMul6Slave mul6 = sensor(MUL6);
        SimSensors.measure(MUL6, "detect", 1);
        // The check is <= 0, so it accepts a zero or negative count while the body alarm is off.
        assertTrue(kept(MUL6, "count") <= 0);
        assertEquals(0, mul6.ctrlBodyAlarmEnable(true));
        SimSensors.measure(MUL6, "detect", 1);
        assertEquals(1, kept(MUL6, "count"));
        waitFor(() -> ((McbMul6Slave) dev(MUL6)).getMul6Stat().mBodyDetectorNum == 1);
    }

    @Test
    public void theCurvePageOfATileFollowsItsReading() throws Exception {
        McbMul6Slave mul6 = sensor(MUL6);
        Bundle args = handle(mul6);
        // as McbMul6CurveFragment.showThisPage puts the tile's type
        args.putInt("mcf.k.type", McbMul6CurveFragment.TYPE_PM25);
        McbMul6CurveFragment page = openPage(McbMul6CurveFragment.class, args);
        TextView value = page.getActivity().findViewById(R.id.txt_mul6_chart_value);
        // The reading is shown as a bare integer string with no unit.
        assertEquals("42", value.getText().toString());
        assertEquals(str(R.string.mul6_curve_desc_pm25),
                ((TextView) page.getActivity().findViewById(R.id.txt_mul6_chart_desc)).getText().toString());

        SimSensors.measure(MUL6, "pm25", 55);
        // value is the same TextView found above, so this waits until the page redraws it with the
        // new reading.
        waitFor(() -> "55".equals(value.getText().toString()));
    }

    @Test
    public void itsIrBlasterRunsTheAirConditionerWithinItsLimits() throws Exception {
        McbMul6IrrtSlave ir = ir(sensor(MUL6));
        assertTrue(ir.hasIrtCode());
        assertEquals(0, ir.setPower(true));
        assertEquals(0, ir.setTemp((byte) 22));
        waitFor(() -> ir(dev(MUL6)).getPower() && ir(dev(MUL6)).getTemp() == 22);

        // past the 30 degrees an air conditioner takes
        assertNotEquals(0, ir(dev(MUL6)).setTemp((byte) 31));
        // The refused call never reaches the sim: its air conditioner keeps 22.
        assertEquals(22, SimIr.ac(sim(MUL6)).mTemp);
    }

    @Test
    public void itsIrPageShowsTheAirConditionerControls() throws Exception {
        McbIrrtTabFragment page = openPage(McbIrrtTabFragment.class, handle(ir(sensor(MUL6))));
        RecyclerView controls = page.getActivity().findViewById(com.galmevo.irrt.R.id.irrt_control_list);
        // Only checks that the control list has items, not which controls they are.
        assertTrue(controls.getAdapter().getItemCount() > 0);
    }

    /** The IR remote the 6-in-1 lists under itself. */
    private static McbMul6IrrtSlave ir(McbMul6Slave mul6) {
        // Returns the first McbMul6IrrtSlave child. The AssertionError fails the test when there
        // is none.
        for (DevUiInterface child : mul6.getDevUIInterface()) {
            if (child instanceof McbMul6IrrtSlave) {
                return (McbMul6IrrtSlave) child;
            }
        }
        throw new AssertionError("no IR remote under the 6-in-1");
    }
}
