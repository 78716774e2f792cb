package com.galmevo.centercontroller;

import android.content.Intent;
import android.os.Bundle;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.data.ClibAcCtrlTimer;
import com.galmevo.centercontroller.help.SubCtrlDevDataHelper;
import com.galmevo.centercontroller.lnkg.LnkgSubDevGenerator;

import com.galmevo.centercontroller.data.ShadowCenterCtrlInfo;
import com.galmevo.centercontroller.dev.McbAcCtrlSlave;
import com.galmevo.centercontroller.dev.McbSubCtrlAirconSlave;
import com.galmevo.centercontroller.ui.AcCtrlControllerFragment;
import com.galmevo.centercontroller.ui.AcCtrlSelectTypeFragment;
import com.galmevo.centercontroller.ui.AcCtrlSetDevShowFragment;
import com.galmevo.centercontroller.ui.SubCtrlControlFragment;
import com.galmevo.centercontroller.ui.SubCtrlTabFragment;
import com.galmevo.commonaircon.ui.holder.CmacCtrlTempHolderData;
import com.galmevo.decouple.lnkg.data.LnkgSubDevInfo;
import com.galmevo.irrt.IrModulesTest;
import com.galmevo.sim.SimModel;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.storage.helper.UserConfigHelper;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The central AC controller: all indoor units on, then "all on" is no longer
 * offered; a unit's temperature wheel keeps to its brand's range; the brand, the energy policy,
 * the units on the main list, a unit's shortcut timer, timers and name; a unit's page opened only
 * with its data (the password of a Wi-Fi unit is not reached: the app builds no Wi-Fi
 * controller); the units in scenes.
 */
public class CenterControllerTest extends IrModulesTest {
    private static final long CONTROLLER = 300000000245L;
    // the unit page's shortcut "on after" and temperature wheel
    private static final int SHORTCUT_ON = 1;
    private static final int TEMP = 7;

    private ShadowCenterCtrlInfo.Ctrl ctrl() {
        return ShadowCenterCtrlInfo.ctrl(sim(CONTROLLER));
    }

    private McbSubCtrlAirconSlave unit(int index) {
        return (McbSubCtrlAirconSlave) this.<McbAcCtrlSlave>dev(CONTROLLER).getSubCtrlDevs().get(index);
    }

    private Bundle unitArgs(byte id) throws Exception {
        Bundle args = handle(slave(CONTROLLER));
        args.putByte("ac.k.subctrl.id", id);
        return args;
    }

    @Test
    public void turnsAllUnitsOnOnce() throws Exception {
        AcCtrlControllerFragment page = openPage(AcCtrlControllerFragment.class, handle(slave(CONTROLLER)));
        page.getActivity().findViewById(R.id.ctrl_rel_all_on).performClick();
        waitFor(() -> {
            for (ShadowCenterCtrlInfo.Unit unit : ShadowCenterCtrlInfo.ctrl(sim(CONTROLLER)).mUnits) {
                if (!unit.mOn) {
                    return false;
                }
            }
            return true;
        });
        runFor(1000);
        assertFalse(page.getActivity().findViewById(R.id.ctrl_rel_all_on).isClickable());
    }

    @Test
    public void aGreeUnitsWheelStopsAt30AndSetsIt() throws Exception {
        SubCtrlControlFragment page = openPage(SubCtrlControlFragment.class, unitArgs((byte) 1));
        CmacCtrlTempHolderData wheel = itemData(page, R.id.ctrl_control_list, TEMP);
        assertEquals(30f, wheel.mMaxTemp, 0f);
        // the wheel turns to 30 and stops there
        wheel.mTempCallBack.onTempValueChaged(30f, false);
        wheel.mTempCallBack.onTempValueChaged(30f, true);
        waitFor(() -> unit(0).getTemp() == 30f);
    }

    /** The air conditioners' brand is chosen and, once confirmed, set. */
    @Test
    public void theBrandIsSetOnceConfirmed() throws Exception {
        McbAcCtrlSlave slave = (McbAcCtrlSlave) slave(CONTROLLER);
        byte brand = ctrl().mBrand;
        byte model = ctrl().mModel;
        try {
            Bundle args = handle(slave);
            args.putBoolean(AcCtrlSelectTypeFragment.KEY_MODIFY_TYPE, true);
            AcCtrlSelectTypeFragment page = openPage(AcCtrlSelectTypeFragment.class, args);
            tapText(page.getActivity(), str(R.string.ctrl_type_dongzhi));
            tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
            assertEquals(brand, ctrl().mBrand);
            tapInDialog(page.getActivity(), str(R.string.bsvw_comm_ok));
            waitFor(() -> ctrl().mBrand == ClibAcCtrlStat.TYPE_BRAND_DONGZHI);
            assertTrue(page.getActivity().isFinishing());
        } finally {
            assertEquals(0, this.<McbAcCtrlSlave>dev(CONTROLLER).ctrlAcCode(brand, model));
        }
    }

    /** The energy policy heats to 18 degrees. */
    @Test
    public void theEnergyPolicyHeatsTo18() throws Exception {
        // the user shows temperatures in °F: the wheel's 64 is 18 °C
        ShareData.sUserConfigHelper.setTempUnit(UserConfigHelper.TempUnit.TEMP_UNIT_FAH);
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(slave(CONTROLLER)));
        tapText(page.getActivity(), str(R.string.ctrl_setting_energy));
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        // mode: cold, dehumidify, fan, heat; temperatures from 16
        wheel.notifyDataChanged(1, 3);
        wheel.notifyDataChanged(3, 2);
        confirm(wheel);
        waitFor(() -> ctrl().mPolicyMode == ClibAcCtrlDev.MODE_HOT && ctrl().mPolicyTemp == 18);
    }

    /** All units are chosen for the main list. */
    @Test
    public void allUnitsAreShownOnTheMainList() throws Exception {
        AcCtrlSetDevShowFragment page = openPage(AcCtrlSetDevShowFragment.class, handle(slave(CONTROLLER)));
        tapText(page.getActivity(), str(R.string.bsvw_comm_select_all));
        for (SubCtrlDevDataHelper.SubCtrlDevDataItem item : SubCtrlDevDataHelper.getHelper().queryItem(CONTROLLER)) {
            assertTrue(item.isShowMain);
        }
        assertEquals(3, SubCtrlDevDataHelper.getHelper().queryItem(CONTROLLER).size());
        assertTrue(unit(2).getIsShowMain());
    }

    /** A unit that is off starts its shortcut timer to switch on. */
    @Test
    public void anOffUnitStartsItsTimerToSwitchOn() throws Exception {
        slave(CONTROLLER);
        if (unit(1).getPower()) {
            assertEquals(0, unit(1).setPower(false));
            waitFor(() -> !unit(1).getPower());
        }
        SubCtrlControlFragment page = openPage(SubCtrlControlFragment.class, unitArgs((byte) 2));
        tapItem(page, R.id.ctrl_control_list, SHORTCUT_ON);
        waitFor(() -> unit(1).getShortcutPower() != null && unit(1).getShortcutPower().mEnable);
        ClibShortcutPower shortcut = unit(1).getShortcutPower();
        assertTrue(shortcut.mOnOff);
        assertTrue(shortcut.mRemainTime > 0);
    }

    /** A unit's timer keeps its unit and the unit's mode. */
    @Test
    public void aUnitsTimerKeepsItsUnit() throws Exception {
        slave(CONTROLLER);
        TimerInterface timers = ((TimerDev) unit(2)).getTimerInterface();
        ClibTimer timer = timers.generateTimer(timers.convertTimerType(1));
        timer.setHour((byte) 9);
        assertEquals(0, timers.timerSet(timer));
        waitFor(() -> ((TimerDev) unit(2)).getTimerInterface().getTimers().size() == 1);
        ClibAcCtrlTimer kept = (ClibAcCtrlTimer) ((TimerDev) unit(2)).getTimerInterface().getTimers().get(0);
        assertEquals(3, kept.getDevId());
        assertEquals(ClibAcCtrlDev.MODE_COLD, kept.getMode());
        assertTrue(((TimerDev) unit(0)).getTimerInterface().getTimers().isEmpty());
    }

    /** A unit opens its page from the controller's list, but not while its data is away. */
    @Test
    public void aUnitOpensItsPageOnlyWithItsData() throws Exception {
        AcCtrlControllerFragment page = openPage(AcCtrlControllerFragment.class, handle(slave(CONTROLLER)));
        String name = UiUtils.Dev.getDevShowName(unit(1));
        tapText(page.getActivity(), name);
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SubCtrlTabFragment.class.getName(), next.getStringExtra("ba.k.fn"));
        assertEquals(2, next.getByteExtra("ac.k.subctrl.id", (byte) 0));

        // the gateway is away
        SimModel.get().setNetUp(false);
        waitFor(() -> !unit(1).checkDataValid());
        tapText(page.getActivity(), name);
        assertEquals(str(R.string.bsvw_comm_obtain_data), toast());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    /** The unit's swipe menu: "modify name", the name typed, OK. */
    private void rename(AcCtrlControllerFragment page, String name) {
        unit(0).doSwipeAction(page, 17);
        runFor(500);
        tapInDialog(page.getActivity(), str(R.string.bsvw_modify_name));
        type(shownDialog(page, TextInputDialogFragment.class), name);
    }

    /** An indoor unit is renamed; an empty name is refused. */
    @Test
    public void aUnitIsRenamed() throws Exception {
        AcCtrlControllerFragment page = openPage(AcCtrlControllerFragment.class, handle(slave(CONTROLLER)));
        rename(page, "");
        assertEquals(str(R.string.bsvw_name_not_empty), toast());
        rename(page, "Study");
        waitFor(() -> "Study".equals(unit(0).getNickName()));
    }

    /** A scene offers the controller's indoor units as targets. */
    @Test
    public void aSceneOffersTheUnits() throws Exception {
        slave(CONTROLLER);
        LnkgSubDevInfo info = (LnkgSubDevInfo) new LnkgSubDevGenerator()
                .generatUiData(Collections.singletonList(CONTROLLER));
        assertEquals(3, info.mAcDevs.size());
        assertEquals(3, info.mAcDevs.get(2).mId);
    }
}
