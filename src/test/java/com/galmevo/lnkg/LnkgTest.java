package com.galmevo.lnkg;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.Ui;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgRuleTrigDev;
import com.galmevo.sim.SimCloud;
import com.galmevo.test.AndroidSystem;
import com.galmevo.test.AppTest;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ModuleManager;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.data.Clib;

import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Base of the linkage, scene panel and scene remoter tests: the app as AppTest sets it up, with the
 * community, history, gateway and these parts' modules joined (as module_names lists them), the
 * home's linkage synced (manifests and templates downloaded from the stand-in server); helpers to
 * add rules as the app does, tap texts and read toasts.
 */
public abstract class LnkgTest extends AppTest {
    private static final String[] PART_MODULES = {
            "com.galmevo.community.CommunityModule",
            "com.galmevo.history.HistoryRecordModule",
            "com.galmevo.mcbgw.McbGwModule",
            // the template's action device
            "com.galmevo.curtain.CurtainModule",
            "com.galmevo.lnkg.LnkgModule",
            "com.galmevo.scpn.ScpnModule",
            "com.galmevo.scrm.ScrmModule",
    };
    /** The gateway the scene panels and the remoter hang on. */
    protected static final long GATEWAY = 300000000201L;

    private static ModuleManager sJoinedTo;

    @Before
    public void setUpLinkage() throws Exception {
        // frames come as simulated time passes: an endless animation (a loading dialog's spin)
        // would otherwise move the clock on while the looper idles
        ShadowChoreographer.setPaused(true);
        joinParts();
        // the library reports the session; the linkage sync downloads the manifests
        LnkgShareData.sLnkgMemCache.cleanBySwitchLanguage();
        // a template that arrives before the template manifest is parsed on the next report
        for (int i = 0; i < 10 && !synced(); i++) {
            Clib.callback(2101, 0, 0);
            for (int j = 0; j < 20 && !synced(); j++) {
                runFor(100);
                Thread.sleep(20);
            }
        }
        assertTrue("linkage not synced", synced());
        // each test starts with a home without linkages or scenes
        SimLinkage.get().clearHome(homeHandle());
        waitFor(() -> cmnty().getLnkgRules() == null || cmnty().getLnkgRules().isEmpty());
    }

    private boolean synced() {
        return LnkgShareData.sLnkgMemCache.getManifestV2() != null
                && LnkgShareData.sLnkgMemCache.getManifestV1() != null
                && !LnkgShareData.sLnkgMemCache.getModules().isEmpty()
                && cmnty() != null;
    }

    /** Sets up the parts' modules as the app does, for those module_names does not list. */
    private static void joinParts() throws Exception {
        if (sJoinedTo == ModuleManager.getInstance()) {
            return;
        }
        sJoinedTo = ModuleManager.getInstance();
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

    /** The current home's linkage interface, null while the home is not synced. */
    protected LnkgCmntyInterface cmnty() {
        return LnkgShareData.sLnkgApiFactory.getCmntyInterface();
    }

    /** The current home's linkage state in the stand-in. */
    protected SimLinkage.Home simHome() {
        return SimLinkage.get().home(((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyHandle());
    }

    protected int homeHandle() {
        return ((CmntyApiFactory) UiShareData.sApiFactory).getCurCmntyHandle();
    }

    protected SimCloud cloud() {
        return SimCloud.get();
    }

    /**
     * Adds a custom rule named name with one timer trigger at minute of day, as the timer editor
     * builds it, and waits until the app has it; returns its id.
     */
    protected int addTimerRule(String name, int minute) throws Exception {
        LnkgCustomRule rule = LnkgCustomRule.buildDefaultRule(true);
        rule.setModuleName(name);
        // one time point on the manifest's timer device: [minute of day, week], as the timer page sets it
        LnkgRuleTrigDev timer = new LnkgRuleTrigDev();
        timer.setDevId(cmnty().getCustomLnkgTimer().getDeviceId());
        LnkgManifestCfgItemV2 cfg = cmnty().getCustomLnkgTimerCfg();
        cfg.setArrValue(Arrays.asList(minute, 0x7f));
        timer.setDevConfigs(new ArrayList<LnkgCfgItemBase>(Collections.singletonList(cfg)));
        rule.getIfConditions().addTriggers(timer);
        int before = simHome().mRules.size();
        assertEquals(0, cmnty().addLnkgRule(rule.toJson()));
        waitFor(() -> findRule(name) != null);
        assertEquals(before + 1, simHome().mRules.size());
        LnkgRuleBase added = findRule(name);
        assertNotNull(added);
        return added.getRuleId();
    }

    /** The app's rule of this name, if it has it. */
    protected LnkgRuleBase findRule(String name) {
        LnkgCmntyInterface cmnty = cmnty();
        if (cmnty == null || cmnty.getLnkgRules() == null) {
            return null;
        }
        for (LnkgRuleBase rule : cmnty.getLnkgRules()) {
            if (name.equals(rule.getModuleName())) {
                return rule;
            }
        }
        return null;
    }

    /** The page the last one started, brought up to resumed. */
    protected <T extends BaseFragment> T nextPage(Class<T> page) throws Exception {
        Activity activity = AndroidSystem.launchNextStarted(mApp);
        assertNotNull("no page started", activity);
        runFor(500);
        return page.cast(((BaseActivity) activity).getRootFragment());
    }

    protected <T extends BaseFragment> T open(Class<T> page, Bundle extras) throws Exception {
        return openPage(page, extras);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String str(int id, Object... args) {
        return mApp.getString(id, args);
    }

    /** Taps the shown view with this text in the activity or a shown dialog; fails if none. */
    protected void tapText(Activity activity, String text) {
        View view = Ui.find(activity.getWindow().getDecorView(), text);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (view == null && dialog.isShowing()) {
                view = Ui.find(dialog.getWindow().getDecorView(), text);
            }
        }
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // taps closer than 500 ms are dropped as double taps
        runFor(600);
    }

    /**
     * Taps OK in the shown dialog that has this text, not in another one: the licence check's
     * notice, which may show too, has an OK that quits the app.
     */
    protected void confirmIn(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Ui.find(dialog.getWindow().getDecorView(), text) != null) {
                click(dialog.findViewById(R.id.bsvw_btn_dialog_positive));
                return;
            }
        }
        fail("no dialog shows " + text);
    }

    /** Taps the view, as a user would, and lets the app answer. */
    protected void click(View view) {
        view.performClick();
        runFor(600);
    }

    /** Whether a shown view of the activity or of a shown dialog has this text. */
    protected boolean shows(Activity activity, String text) {
        if (Ui.find(activity.getWindow().getDecorView(), text) != null) {
            return true;
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Ui.find(dialog.getWindow().getDecorView(), text) != null) {
                return true;
            }
        }
        return false;
    }
}
