package com.galmevo.gassensor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galmevo.base.Ui;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.gassensor.sim.SimSensors;
import com.galmevo.history.SimHistory;
import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.sim.SimCloud;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.test.AppTest;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ModuleManager;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.data.Clib;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests of the sensors on the gateway: the app as AppTest sets it up, with the gateway,
 * community and sensor modules joined as module_names lists them. The sensors hang on gateway
 * 300000000207 of the simulated network; their start readings are in mcbgw/sim/gateway.txt and
 * com.galmevo.gassensor.sim.SimSensors keeps them.
 */
public abstract class SensorPartTest extends AppTest {
    private static final String[] PART_MODULES = {
            "com.galmevo.community.CommunityModule",
            "com.galmevo.history.HistoryRecordModule",
            "com.galmevo.timer.TimerModule",
            "com.galmevo.alarm.CommAlarmModule",
            "com.galmevo.mcbgw.McbGwModule",
            "com.galmevo.hmsensor.HmSensorModule",
            "com.galmevo.gassensor.GasSensorModule",
            "com.galmevo.smokesensor.SmokeSensorModule",
            "com.galmevo.cosensor.CoSensorModule",
            "com.galmevo.sos.SosModule",
            "com.galmevo.immersionsensor.ImsnModule",
            "com.galmevo.luminsensor.LuminSensorModule",
            "com.galmevo.temphumisensor.TempHumiSensorModule",
            "com.galmevo.mcbdoormagnet.McbDoorMagnetModule",
            "com.galmevo.mcbbodysensor.BodySensorModule",
            "com.galmevo.ifmt.InfrMagnetModule",
            "com.galmevo.multisensor3.MultiSensor3Module",
            "com.galmevo.mul4.McbMul4Module",
            "com.galmevo.ch2o.McbCh2oModule",
            "com.galmevo.multisensor6.McbMul6Module",
    };
    /** The gateway of the sensors. */
    protected static final long GW = 300000000207L;

    private static ModuleManager sJoinedTo;

    @Before
    public void joinParts() throws Exception {
        if (sJoinedTo != ModuleManager.getInstance()) {
            sJoinedTo = ModuleManager.getInstance();
            List<String> loaded = ModuleManager.getInstance().getModuleNames();
            List<ModuleInterface> modules = new ArrayList<>();
            for (String name : PART_MODULES) {
                ModuleInterface module = (ModuleInterface) Class.forName(name).newInstance();
                if (!loaded.contains(module.moduleName())) {
                    modules.add(module);
                }
            }
            // as ModuleManager.initModules: every init, the classes of all, then every run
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
        // the library reports the session's homes; devices are added to the current one
        for (int i = 0; i < 10 && !homeReady(); i++) {
            Clib.callback(SimCloud.EV_INFO_ALL, 0, 0);
            runFor(500);
        }
        assertTrue("no current home", homeReady());
        // the sensors as gateway.txt starts them
        SimGateway.restart(GW);
        SimSensors.restart(GW);
    }

    private static boolean homeReady() {
        return UiShareData.sApiFactory instanceof CmntyApiFactory
                && ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyHandle() != 0;
    }

    /** Adds the gateway (once) and returns its sensor of this serial number once listed with data. */
    protected <T extends BaseDev> T sensor(long sn) throws Exception {
        if (!sim(GW).mAdded) {
            addDevice(GW);
        }
        for (int i = 0; i < 10 && UiShareData.sApiFactory.getDev(sn) == null; i++) {
            Clib.callback(SimCloud.EV_INFO_ALL, 0, 0);
            runFor(500);
        }
        waitFor(() -> UiShareData.sApiFactory.getDev(sn) != null
                && UiShareData.sApiFactory.getDev(sn).checkDataValid());
        return dev(sn);
    }

    /** The app's device of this serial number as it is now (devices are rebuilt as data comes). */
    @SuppressWarnings("unchecked")
    protected static <T extends BaseDev> T dev(long sn) {
        return (T) UiShareData.sApiFactory.getDev(sn);
    }

    protected static SimDevice sim(long sn) {
        return SimModel.get().bySn(sn);
    }

    /** A reading or setting the simulated sensor keeps. */
    protected static int kept(long sn, String name) {
        return SimSensors.get(sim(sn), name, Integer.MIN_VALUE);
    }

    /** Type and value of the sensor's last history record in the stand-in. */
    protected static int[] lastRecord(long sn) {
        List<SimHistory.Rec> recs = SimHistory.state(sim(sn)).mRecs;
        SimHistory.Rec rec = recs.get(recs.size() - 1);
        return new int[]{rec.mType, rec.mValue};
    }

    protected static Bundle handle(BaseDev dev) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", dev.getHandle());
        args.putBoolean("bf.k.st", true);
        return args;
    }

    /**
     * Lets time pass until the condition holds. Real time passes too: the app merges a repeated
     * library event that comes within 2.5 s of wall-clock time and delivers it after that.
     */
    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String str(int id, Object... args) {
        return mApp.getString(id, args);
    }

    /** Taps the view of this id in the page. */
    protected void tap(BaseFragment page, int id) {
        page.getActivity().findViewById(id).performClick();
        runFor(500);
    }

    /** Taps the shown view with this text (or its clickable parent), in the page, a shown dialog or menu. */
    protected void tapText(Activity activity, String text) {
        View view = Ui.find(laidOut(activity.getWindow().getDecorView()), text);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (view == null && dialog.isShowing()) {
                view = Ui.find(laidOut(dialog.getWindow().getDecorView()), text);
            }
        }
        PopupWindow menu = shadowOf(mApp).getLatestPopupWindow();
        if (view == null && menu != null && menu.isShowing()) {
            view = Ui.find(laidOut(menu.getContentView()), text);
        }
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        runFor(500);
    }

    /**
     * Taps OK in this dialog only: the app's licence check, which refuses, may show its own dialog
     * with an OK that quits the app.
     */
    protected void confirm(DialogFragment dialog) {
        assertNotNull("no dialog", dialog);
        View ok = Ui.find(laidOut(dialog.getDialog().getWindow().getDecorView()), str(R.string.bsvw_comm_ok));
        assertNotNull("no OK in the dialog", ok);
        while (!ok.isClickable() && ok.getParent() instanceof View) {
            ok = (View) ok.getParent();
        }
        ok.performClick();
        runFor(500);
    }

    /** Whether the page, a shown dialog or menu shows this text. */
    protected boolean shows(Activity activity, String text) {
        if (Ui.find(laidOut(activity.getWindow().getDecorView()), text) != null) {
            return true;
        }
        PopupWindow menu = shadowOf(mApp).getLatestPopupWindow();
        if (menu != null && menu.isShowing() && Ui.find(laidOut(menu.getContentView()), text) != null) {
            return true;
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Ui.find(laidOut(dialog.getWindow().getDecorView()), text) != null) {
                return true;
            }
        }
        return false;
    }

    /** Lays out the shown lists: rows added since the last layout pass show once it is laid out. */
    private static View laidOut(View v) {
        if (v instanceof RecyclerView && v.isShown()) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                laidOut(((ViewGroup) v).getChildAt(i));
            }
        }
        return v;
    }
}
