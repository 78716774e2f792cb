/*
 * Checks the comfort-temperature and temperature-curve pages of a simulated air conditioner. Pages
 * are opened with args(dev) and saved by clicking their private save button, found by reflection;
 * results are read through now(dev), which fetches the current device for the same handle from the
 * API factory. The last test feeds raw touch events to one hour's vertical seek bar and compares
 * the temperature label shown beside it.
 */
package com.galmevo.commonaircon;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.ui.CmacSmartTempFragment;
import com.galmevo.commonaircon.ui.CmacTempCurveFragment;
import com.galmevo.test.AppTest;
import com.galmevo.view.progress.CustomVerticalSeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Shared air-conditioner parts (comfort temperature, temperature curve) on an air conditioner of
 * the simulated network.
 */
public class CommAirconTest extends AppTest {
    /**
     * Identifier of the simulated air conditioner every test adds with addDevice.
     */
    private static final long AIRCON_SN = 960000000401L;

    /**
     * The page arguments carry the device handle under "bf.k.handle" and the "bf.k.st" flag set to
     * true.
     */
    private Bundle args(BaseDev dev) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", dev.getHandle());
        args.putBoolean("bf.k.st", true);
        return args;
    }

    /** The app's device as it is now (devices are rebuilt as their data comes). */
    private static ICommonAirconCtrl now(BaseDev dev) {
        return (ICommonAirconCtrl) UiShareData.sApiFactory.getDev(dev.getHandle());
    }

    /**
     * getDeclaredField looks only at the page's own class, so a field declared in a superclass or
     * renamed fails with NoSuchFieldException, and a view left null fails the assertNotNull.
     */
    private static void click(BaseFragment page, String field) throws Exception {
        Field f = page.getClass().getDeclaredField(field);
        f.setAccessible(true);
        View view = (View) f.get(page);
        assertNotNull(view);
        view.performClick();
    }

    @Test
    public void savesTheComfortTemperature() throws Exception {
        BaseDev dev = addDevice(AIRCON_SN);
        ICommonAirconCtrl aircon = (ICommonAirconCtrl) dev;
        // The comfort control starts disabled, so saving the page's default range is what enables
        // it.
        assertFalse(aircon.getCmacInfo().getSmartTempCtrl().isEnable());

        CmacSmartTempFragment page = openPage(CmacSmartTempFragment.class, args(dev));
        click(page, "mBtnSave");
        waitFor(() -> now(dev).getCmacInfo().getSmartTempCtrl().isEnable());

        ClibCmacInfo info = now(dev).getCmacInfo();
        assertTrue(info.getSmartTempCtrl().isEnable());
        // The saved range must have a lower bound below its upper one.
        assertTrue(info.getSmartTempCtrl().getMin() < info.getSmartTempCtrl().getMax());
    }

    @Test
    public void refusesACurveWithEveryHourOff() throws Exception {
        BaseDev dev = addDevice(AIRCON_SN);
        CmacTempCurveFragment page = openPage(CmacTempCurveFragment.class, args(dev));
        // Saving a curve whose hours are all still off is refused with a toast, and the curve
        // stays disabled.
        click(page, "mBtnSave");
        runFor(500);
        assertEquals(mApp.getString(R.string.cmac_temp_curve_temp_min), ShadowToast.getTextOfLatestToast());
        assertFalse(((ICommonAirconCtrl) dev).getCmacInfo().getSmartCurve().isEnable());
    }

    /**
     * Each event has down time and event time 0; only the action and the position change.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aSwipeAwayFromTheThumbAfterACancelledDragChangesNoHour() throws Exception {
        BaseDev dev = addDevice(AIRCON_SN);
        CmacTempCurveFragment page = openPage(CmacTempCurveFragment.class, args(dev));
        // Gives the curve's list time to lay out its items before the first seek bar is looked up.
        runFor(600);
        CustomVerticalSeekBar bar = (CustomVerticalSeekBar) page.getView().findViewById(R.id.cvs_item_seek_bar);
        // The temperature label is a sibling of the seek bar inside the same item, so it is found
        // through the bar's parent.
        TextView temp = (TextView) ((View) bar.getParent()).findViewById(R.id.txt_item_desc_top);
        float x = bar.getWidth() / 2f, mid = bar.getHeight() / 2f;
        // a tap puts the thumb in the middle; a drag of it is then cancelled by the system
        touch(bar, MotionEvent.ACTION_DOWN, x, mid);
        touch(bar, MotionEvent.ACTION_UP, x, mid);
        // The text after the tap is the baseline the final check compares against.
        String shown = temp.getText().toString();
        touch(bar, MotionEvent.ACTION_DOWN, x, mid);
        touch(bar, MotionEvent.ACTION_CANCEL, x, mid);
        // a swipe lower down, away from the thumb
        touch(bar, MotionEvent.ACTION_DOWN, x, mid + bar.getHeight() / 4f);
        touch(bar, MotionEvent.ACTION_MOVE, x, mid + bar.getHeight() / 3f);
        touch(bar, MotionEvent.ACTION_UP, x, mid + bar.getHeight() / 3f);
        assertEquals(shown, temp.getText().toString());
    }
}
