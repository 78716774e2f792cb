/*
 * Sends lamp commands through the shared light controllers to lamps under a simulated gateway and
 * checks what each lamp received. Each lamp test adds only the gateway, finds the lamp in SimModel
 * by serial, and builds a LightSendCmdInterface lambda that forwards the mode, class and light
 * info to CommLightModule.jniMcbLightCtrl with that lamp's handle. SimLights.State holds the last
 * control mode and light info that lamp took, and it is read after each call. The last test is
 * separate: it checks that a tap on the page showing in an OverViewPager's padding moves the pager
 * to that page.
 */
package com.galmevo.comm.light;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.comm.light.ctrl.LightCLightCmdCtrlImpl;
import com.galmevo.comm.light.ctrl.LightLayerLightCmdCtrlImpl;
import com.galmevo.comm.light.ctrl.LightPowerCmdCtrlImpl;
import com.galmevo.comm.light.ctrl.LightRgbLightCmdCtrlImpl;
import com.galmevo.comm.light.data.LightCOnlyInfo;
import com.galmevo.comm.light.data.LightLayerInfo;
import com.galmevo.comm.light.data.LightRgbWcInfo;
import com.galmevo.comm.light.impl.LightCInterface;
import com.galmevo.comm.light.impl.LightLayerInterface;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.sim.SimModel;
import com.galmevo.test.AppTest;
import com.galmevo.view.widget.OverViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Shared light control (power, colour) on a colour lamp of a gateway of the simulated
 * network: comm.light's controllers send the lamp's state through CommLightModule's native, with
 * the sender the lamp parts give them.
 */
public class CommLightTest extends AppTest {
    /**
     * Only the gateway is added with addDevice; both lamps are then reached by serial through
     * SimModel.
     */
    private static final long GATEWAY_SN = 300000000201L;
    private static final long LAMP_SN = 300000000221L;
    private static final long SINGLE_LAMP_SN = 300000000222L;

    @Test
    public void switchesAndColoursTheLamp() {
        addDevice(GATEWAY_SN);
        // The sim handle is captured by the lambda, so every command a controller sends goes to
        // this lamp.
        final int lamp = SimModel.get().bySn(LAMP_SN).mHandle;
        LightSendCmdInterface sender = (mode, cls, light) -> CommLightModule.jniMcbLightCtrl(lamp, mode, cls, light);
        LightRgbWcInfo light = new LightRgbWcInfo();
        // The state is read after each command, so it shows what the lamp took, not what the
        // controller holds locally.
        SimLights.State state = SimLights.state(SimModel.get().bySn(LAMP_SN));

        // a colour and its brightness switch the lamp on in colour mode
        LightRgbInterface rgb = new LightRgbLightCmdCtrlImpl(sender, light, light.mLightRgb);
        // A return of 0 means the command was sent and taken; the colour is orange and the
        // brightness 0.
        assertEquals(0, rgb.setRgbAndLight(0xff8000, (byte) 0));
        assertEquals(CommLightModule.LIGHT_CTRL_MODE_RGB, state.mLastCtrlMode);
        LightRgbWcInfo sent = (LightRgbWcInfo) state.mLight;
        assertTrue(sent.getPower());
        // Only the low 24 bits, the red, green and blue bytes, are compared.
        assertEquals(0xff8000, sent.mLightRgb.getRgb() & 0xffffff);
        // brightness 0 is sent as the lowest one
        assertEquals(1, sent.mLightRgb.getLightValue());

        // power off keeps the colour
        LightPowerInterface power = new LightPowerCmdCtrlImpl(sender, light);
        // The power controller is built on the same info object as the colour one, so the
        // power-off command carries the colour set above.
        assertEquals(0, power.setPower(false));
        assertEquals(CommLightModule.LIGHT_CTRL_MODE_POWER_SWITCH, state.mLastCtrlMode);
        assertFalse(state.mLight.getPower());

        // a lamp whose gateway cannot be reached takes nothing
        SimModel.get().setNetUp(false);
        // With the network down the call returns non-zero, and the lamp's power stays off as the
        // check below shows.
        assertNotEquals(0, power.setPower(true));
        assertFalse(state.mLight.getPower());
    }

    @Test
    public void putsTheSingleColourLampInNightMode() {
        addDevice(GATEWAY_SN);
        final int lamp = SimModel.get().bySn(SINGLE_LAMP_SN).mHandle;
        LightSendCmdInterface sender = (mode, cls, light) -> CommLightModule.jniMcbLightCtrl(lamp, mode, cls, light);
        LightCOnlyInfo light = new LightCOnlyInfo();
        SimLights.State state = SimLights.state(SimModel.get().bySn(SINGLE_LAMP_SN));

        // night mode goes out as a single-colour command, at the lowest brightness
        LightCInterface c = new LightCLightCmdCtrlImpl(sender, light, light.mLightC);
        // Night mode needs only the sender and the single-colour info; no brightness is passed in.
        assertEquals(0, c.setNightMode());
        assertEquals(CommLightModule.LIGHT_CTRL_MODE_C_ONLY, state.mLastCtrlMode);
        assertEquals(1, ((LightCOnlyInfo) state.mLight).mLightC.getLightValue());
        assertTrue(c.isNightMode());
    }

    @Test
    public void aColdChangeTakesTheLayerLampOutOfNightMode() {
        addDevice(GATEWAY_SN);
        final int lamp = SimModel.get().bySn(LAMP_SN).mHandle;
        LightSendCmdInterface sender = (mode, cls, light) -> CommLightModule.jniMcbLightCtrl(lamp, mode, cls, light);
        LightLayerInfo light = new LightLayerInfo();
        // The current layer is set before the controller is built, which makes the later cold
        // change go out as the upper layer's mode.
        light.setCurrentLayer(LightLayerInfo.WC_LAYER_UPPER);
        SimLights.State state = SimLights.state(SimModel.get().bySn(LAMP_SN));

        LightLayerInterface layer = new LightLayerLightCmdCtrlImpl(sender, light);
        assertEquals(0, layer.setNightMode());
        // Night mode is mode id 8 on this lamp; the cold change below moves it to 9 and clears
        // night mode.
        assertEquals(8, state.mLight.getModeId());
        // a colour temperature chosen after night mode is sent in cold/warm mode 9
        assertEquals(0, layer.setCold((byte) 30));
        assertEquals(CommLightModule.LIGHT_CTRL_MODE_WC_UPPER, state.mLastCtrlMode);
        assertEquals(9, state.mLight.getModeId());
        assertEquals(30, ((LightLayerInfo) state.mLight).mLightWc1.getCold());
        assertFalse(layer.isNightMode());
    }

    @Test
    public void aTapOnTheNextPageOfAPagerFarAlongOpensThatPage() {
        // the belt page's pager, with pages that carry no position tag, resting on page 5 of 10
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each padding is 10% of the 300 px width, 30 px, so page 5 spans 30 to 270 and the edge
        // of page 6 shows from 270 to 300.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(com.galmevo.base.R.attr.leftPaddingPercentWidth, "10%")
                .addAttribute(com.galmevo.base.R.attr.rightPaddingPercentWidth, "10%").build();
        OverViewPager pager = new OverViewPager(activity, attrs);
        // A bare adapter of ten plain views; instantiateItem sets no tag on them, so the pager
        // cannot learn a page's position from its view.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 10;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set before the pager is laid out, so it rests on page 5 from its first layout.
        pager.setCurrentItem(5);
        activity.setContentView(pager, new ViewGroup.LayoutParams(300, 200));
        // Lets the layout pass run, so the pager has its 300 by 200 size before it is touched.
        runFor(100);

        // a tap on the next page, which shows in the right padding (270 to 300), opens page 6
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 285, 100, 0));
        // The up event comes 10 ms after the down at the same point, with no move between, so the
        // pager sees a tap at x = 285, inside the right padding.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 285, 100, 0));
        assertEquals(6, pager.getCurrentItem());
    }
}
