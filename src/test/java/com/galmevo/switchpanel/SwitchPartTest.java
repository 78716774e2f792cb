package com.galmevo.switchpanel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.irrt.IrPartTest;
import com.galmevo.sim.SimCloud;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ModuleManager;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.data.Clib;

import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Base of the tests of the switches, plugs and power parts: the app as AppTest sets it up, with
 * the gateway, community and these parts' modules joined (as module_names lists them); the
 * devices hang on gateway 300000000206 of the simulated network (com.galmevo.switchpanel
 * .SimSwitches keeps their lines) or are Wi-Fi plugs.
 */
public abstract class SwitchPartTest extends IrPartTest {
    private static final String[] PART_MODULES = {
            "com.galmevo.community.CommunityModule",
            "com.galmevo.history.HistoryRecordModule",
            "com.galmevo.timer.TimerModule",
            "com.galmevo.electric.ElectricModule",
            "com.galmevo.alarm.CommAlarmModule",
            "com.galmevo.commonaircon.CommAirconModule",
            "com.galmevo.mcbgw.McbGwModule",
            "com.galmevo.mcbwuneng.McbWunengModule",
            "com.galmevo.mcbwnf1pdx.McbWnF1PdxModule",
            "com.galmevo.mcbctrlbox.McbCtrlBoxModule",
            "com.galmevo.switchpanel.SwitchPanelModule",
            "com.galmevo.smartbox.SmartBoxModule",
            "com.galmevo.wuneng.WunengModule",
            "com.galmevo.mcbbathheater.BathHeaterModule",
            "com.galmevo.heatvalve.McbHeatValveModule",
    };
    /** The gateway of these parts' sub-devices. */
    protected static final long GW = 300000000206L;

    private static ModuleManager sJoinedTo;

    @Before
    public void joinParts() throws Exception {
        // frames come as simulated time passes: an endless animation (the valve's ring) would
        // otherwise keep the looper busy while it idles
        ShadowChoreographer.setPaused(true);
        if (sJoinedTo != ModuleManager.getInstance()) {
            sJoinedTo = ModuleManager.getInstance();
            setUpModules();
        }
        // the library reports the session's homes; devices are added to the current one
        for (int i = 0; i < 10 && !homeReady(); i++) {
            Clib.callback(SimCloud.EV_INFO_ALL, 0, 0);
            runFor(500);
        }
        assertTrue("no current home", homeReady());
    }

    private static boolean homeReady() {
        return UiShareData.sApiFactory instanceof CmntyApiFactory
                && ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyHandle() != 0;
    }

    private static void setUpModules() throws Exception {
        List<String> loaded = ModuleManager.getInstance().getModuleNames();
        List<ModuleInterface> modules = new ArrayList<>();
        for (String name : PART_MODULES) {
            ModuleInterface module = (ModuleInterface) Class.forName(name).newInstance();
            if (!loaded.contains(module.moduleName())) {
                modules.add(module);
            }
        }
        ArrayList<ClassCopyInfo> jniClasses = new ArrayList<>();
        for (ModuleInterface module : modules) {
            module.init();
            if (module.getJniClass() != null) {
                jniClasses.addAll(module.getJniClass());
            }
        }
        if (!modules.isEmpty()) {
            Clib.jniRegesterClass(jniClasses);
        }
        for (ModuleInterface module : modules) {
            module.run();
        }
    }

    /** Adds the gateway (once) and returns its sub-device of this serial number once listed. */
    protected <T extends BaseDev> T sub(long sn) throws Exception {
        if (!sim(GW).mAdded) {
            addDevice(GW);
        }
        return listed(sn);
    }

    /** Adds a Wi-Fi plug as the user does and returns it once its data came. */
    protected <T extends BaseDev> T plug(long sn) throws Exception {
        addDevice(sn);
        return listed(sn);
    }

    /** The device once the home's list holds it with its data (the library reports the home). */
    private <T extends BaseDev> T listed(long sn) throws Exception {
        for (int i = 0; i < 10 && UiShareData.sApiFactory.getDev(sn) == null; i++) {
            Clib.callback(SimCloud.EV_INFO_ALL, 0, 0);
            runFor(500);
        }
        waitFor(() -> UiShareData.sApiFactory.getDev(sn) != null
                && UiShareData.sApiFactory.getDev(sn).checkDataValid());
        return dev(sn);
    }

    /** The device's lines in the stand-in. */
    protected static SimSwitches.State lines(long sn) {
        return SimSwitches.state(sim(sn));
    }

    public interface RowMatcher {
        boolean matches(BaseHolderData data);
    }

    /** Taps the first list row of the page whose data matches, as the user does. */
    protected void tapRow(BaseFragment page, RowMatcher matcher) {
        View row = findRow(page.getActivity().getWindow().getDecorView(), matcher);
        if (row == null) {
            throw new AssertionError("no matching list row");
        }
        row.performClick();
        runFor(500);
    }

    /** The data of the first list row of the page that matches, as bound now. */
    protected static BaseHolderData row(BaseFragment page, RowMatcher matcher) {
        View row = findRow(page.getActivity().getWindow().getDecorView(), matcher);
        if (row == null) {
            throw new AssertionError("no matching list row");
        }
        return ((BaseHolder<?>) ((RecyclerView) row.getParent()).getChildViewHolder(row)).getBindData();
    }

    private static View findRow(View v, RowMatcher matcher) {
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof BaseHolder && ((BaseHolder<?>) holder).getBindData() != null
                        && matcher.matches(((BaseHolder<?>) holder).getBindData())) {
                    return list.getChildAt(i);
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findRow(group.getChildAt(i), matcher);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
