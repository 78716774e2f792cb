/*
 * Checks the 4-in-1 detector's slave against the simulated sensor MUL4: its starting readings and
 * hourly point counts, where the temperature curve puts its highest point relative to the y-axis
 * labels, and the alarm thresholds set through wheel dialogs on the settings page. Each test gets
 * the slave with sensor(MUL4). Later checks read the device again through dev(MUL4) and poll with
 * waitFor, because a confirmed wheel only shows up in the kept values and alarm state after a
 * while. A refused setter returns nonzero and leaves the stored threshold unchanged.
 */
package com.galmevo.mul4;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.gassensor.SensorPartTest;
import com.galmevo.mul4.data.McbMul4Info;
import com.galmevo.mul4.dev.McbMul4Slave;
import com.galmevo.mul4.ui.McbMul4CtrlFragment;
import com.galmevo.mul4.ui.adapter.Mul4CurveHelper;
import com.galmevo.mul4.ui.view.CurveAdapter;
import com.galmevo.mul4.ui.view.CurvePoint;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.UserConfigHelper;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/** The 4-in-1 detector: values and curves, temperature range, noise and CO2 limits. */
public class McbMul4Test extends SensorPartTest {
    /**
     * Serial of the simulated 4-in-1. The expected values below (27 degrees, 850 ppm, 45 dB) are
     * what the sim reports for it.
     */
    private static final long MUL4 = 300000000294L;

    @Test
    public void showsItsValuesAndHourlyCurves() throws Exception {
        McbMul4Slave mul4 = sensor(MUL4);
        McbMul4Info info = mul4.getMul4Info();
        // mValue and mHourPoint are arrays indexed by the JMDP_ type constants. The noise curve
        // holds 24 hourly points.
        assertEquals(27, info.mValue[McbMul4Info.JMDP_TEMP].mCurValue);
        assertEquals(850, info.mValue[McbMul4Info.JMDP_CO2].mCurValue);
        assertEquals(24, info.mHourPoint[McbMul4Info.JMDP_NOISE].mNum);
        McbMul4CtrlFragment page = openPage(McbMul4CtrlFragment.class, handle(mul4));
        // Only checks that the curve view exists on the control page, not what it draws.
        assertNotNull(page.getActivity().findViewById(R.id.vp_jd_curve));
    }

    @Test
    public void theCurvesPointsSitWhereItsLabelsPutTheirValues() throws Exception {
        McbMul4Slave mul4 = sensor(MUL4);
        // the day's temperatures run 26 to 29
        Mul4CurveHelper helper = new Mul4CurveHelper(mApp, McbMul4Info.JMDP_TEMP);
        helper.updateCurve(mul4.getMul4Info());
        // mAdapter is private to Mul4CurveHelper, so reflection reads it. A rename of that field
        // fails this test at run time with NoSuchFieldException, not at compile time.
        Field adapter = Mul4CurveHelper.class.getDeclaredField("mAdapter");
        adapter.setAccessible(true);
        CurveAdapter curve = (CurveAdapter) adapter.get(helper);
        // label k is drawn at (k + 1) / 5 of the axis
        List<String> labels = curve.getYAxisText();
        // Labels carry a unit, so every non-digit is stripped before parsing. That also strips a
        // minus sign, so this only works for non-negative labels, which the day's 26 to 29 degrees
        // are.
        int first = Integer.parseInt(labels.get(0).replaceAll("\\D", ""));
        int step = Integer.parseInt(labels.get(1).replaceAll("\\D", "")) - first;
        float top = 0;
        // The top point is the largest y among the curve's coordinates, which is where the day's
        // maximum is drawn.
        for (CurvePoint point : curve.getCoordinate()) {
            top = Math.max(top, point.y);
        }
        int max = mul4.getMul4Info().findPointsByType(McbMul4Info.JMDP_TEMP).getMaxValue();
        // Each label slot is posNum / labelCount high, label 0 sits at slot 1, and each step
        // between label values is one slot. For example, with 5 labels starting at 25 with step 1
        // and posNum 500, a max of 29 gives 100 * (1 + 4) = 500.
        assertEquals(curve.getYAxisPosNum() / labels.size() * (1 + (max - first) / (float) step), top, 0.01f);
    }

    @Test
    public void aHighUnderTheTemperatureAlarmsAndALowAboveTheHighIsRefused() throws Exception {
        McbMul4Slave mul4 = sensor(MUL4);
        // the user shows temperatures in °F
        ShareData.sUserConfigHelper.setTempUnit(UserConfigHelper.TempUnit.TEMP_UNIT_FAH);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(mul4));
        // the low wheel ends at the high (35 °C, 95 °F): it cannot pass it
        tapText(page.getActivity(), str(R.string.mul4_temp_low));
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        String unit = UiUtils.TempHum.getTempUnit();
        wheel.notifyDataChanged(2, "96" + unit);
        assertNotEquals("96" + unit, wheel.getSelectedValue(2));
        // 64 °F is 18 °C
        wheel.notifyDataChanged(2, "64" + unit);
        // The conversion rounds rather than truncating: (64 − 32) × 5 / 9 = 17.8 is kept as 18,
        // where truncation would give 17.
        confirm(wheel);
        waitFor(() -> kept(MUL4, "thr.0.low") == 18);

        tapText(page.getActivity(), str(R.string.mul4_temp_high));
        wheel = shownDialog(page, WheelDialogFragment.class);
        wheel.notifyDataChanged(2, "77" + unit);
        confirm(wheel);
        // (77 − 32) × 5 / 9 = 25 exactly, so the high drops below the 27-degree reading.
        waitFor(() -> kept(MUL4, "thr.0.high") == 25);
        // 27 degrees: a high temperature record
        assertEquals(3, lastRecord(MUL4)[0]);
        waitFor(() -> ((McbMul4Slave) dev(MUL4)).getMul4Info().mDetectTemp == McbMul4Info.ALARM_HIGH);

        // Asks the slave directly for a low of 20, which is above the new high of 25. The nonzero
        // return is the refusal, and the kept low stays 18.
        assertNotEquals(0, ((McbMul4Slave) dev(MUL4)).tempDetectSetThreshold(20, 30));
        assertEquals(18, kept(MUL4, "thr.0.low"));
    }

    @Test
    public void noiseAndCo2LimitsUnderTheReadingsAlarmAndACo2LimitOver10000IsRefused() throws Exception {
        McbMul4Slave mul4 = sensor(MUL4);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(mul4));
        tapText(page.getActivity(), str(R.string.mul4_noise_high));
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        wheel.notifyDataChanged(2, "40dB");
        confirm(wheel);
        waitFor(() -> kept(MUL4, "thr.1.high") == 40);
        // 45 dB: a noise record
        assertEquals(2, lastRecord(MUL4)[0]);

        tapText(page.getActivity(), str(R.string.mul4_co2_high));
        wheel = shownDialog(page, WheelDialogFragment.class);
        wheel.notifyDataChanged(2, "800ppm");
        confirm(wheel);
        waitFor(() -> kept(MUL4, "thr.3.high") == 800);
        // 850 ppm: a CO2 record
        assertEquals(1, lastRecord(MUL4)[0]);

        // 10100 ppm is past the 10000 ceiling, so the call fails and the 800 set through the wheel
        // stays.
        assertNotEquals(0, ((McbMul4Slave) dev(MUL4)).co2DetectSetThreshold(10100));
        assertEquals(800, kept(MUL4, "thr.3.high"));
    }
}
