package com.galmevo.mcbgw;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.sim.SimGateway;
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

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Base of the gateway's tests: the app as AppTest sets it up, with the gateway part's modules and
 * the BLD lock's (its sub-devices here) joined as module_names lists them. Gateway 300000000205 of
 * the simulated network holds BLD lock 300000000231 (bound) and 300000000232/233 (unbound), and can
 * bind 2 sub-devices.
 */
public abstract class GwTestBase extends AppTest {
    private static final String[] PART_MODULES = {
            "com.galmevo.history.HistoryRecordModule",
            "com.galmevo.alarm.CommAlarmModule",
            "com.galmevo.mcbgw.McbGwModule",
            "com.galmevo.hmsensor.HmSensorModule",
            "com.galmevo.bldlock.McbBldLockModule",
    };
    protected static final long GW_SN = 300000000205L;
    protected static final long BOUND_SN = 300000000231L;
    protected static final long UNBOUND_SN = 300000000232L;
    protected static final long UNBOUND_SN2 = 300000000233L;

    private static ModuleManager sJoinedTo;

    @Before
    public void setUpGateway() {
        joinParts();
        // the simulated gateway as gateway.txt starts it
        SimGateway.restart(GW_SN);
    }

    private static void joinParts() {
        if (sJoinedTo == ModuleManager.getInstance()) {
            return;
        }
        sJoinedTo = ModuleManager.getInstance();
        List<String> loaded = ModuleManager.getInstance().getModuleNames();
        List<ModuleInterface> modules = new ArrayList<>();
        for (String name : PART_MODULES) {
            try {
                ModuleInterface module = (ModuleInterface) Class.forName(name).newInstance();
                if (!loaded.contains(module.moduleName())) {
                    modules.add(module);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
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

    /** Adds the gateway as the user does and returns it once its sub-devices are read. */
    protected McbGwDev addGateway() {
        return (McbGwDev) addDevice(GW_SN);
    }

    protected McbGwDev gateway() {
        return (McbGwDev) com.galmevo.base.api.UiShareData.sApiFactory.getDev(GW_SN);
    }

    /** Extras that open a page on the device of the handle. */
    protected static Bundle handle(int handle) {
        Bundle extras = new Bundle();
        extras.putInt("bf.k.handle", handle);
        return extras;
    }

    /** State of a sub-device in the simulated gateway (ClibMcbCommInfo.BMS_*). */
    protected static int slaveState(long sn) {
        return SimGateway.slave(SimModel.get().bySn(sn)).mState;
    }

    protected static SimGateway simGateway() {
        return SimGateway.of(SimModel.get().bySn(GW_SN));
    }

    /** Shown texts of the activity, then of its shown dialogs. */
    protected static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        for (View root : roots(activity)) {
            collect(root, out, null);
        }
        return out;
    }

    /** Clicks the shown view with the text (or its clickable parent), on top of the screen first. */
    protected void click(Activity activity, String text) {
        List<View> roots = roots(activity);
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(roots.get(i), new ArrayList<String>(), text, found);
            if (!found.isEmpty()) {
                View v = found.get(0);
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                assertTrue(text, v.performClick());
                runFor(500);
                return;
            }
        }
        fail("no view shows \"" + text + "\" in " + texts(activity));
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private static void collect(View v, List<String> out, String text) {
        collect(v, out, text, null);
    }

    private static void collect(View v, List<String> out, String text, List<View> found) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
                if (found != null && t.toString().equals(text)) {
                    found.add(v);
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out, text, found);
            }
        }
    }
}
