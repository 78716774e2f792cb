package com.galmevo.test;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.BaseApplication;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.community.data.ClibCmnty;
import com.galmevo.community.event.CmntyDataManager;
import com.galmevo.sim.SimCloud;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.wukit.ModuleManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the application the manifest names is created by Robolectric, the user
 * grants the permissions, the modules are set up as the splash does it and the device library
 * starts (stand-in: com.galmevo.sim). The app's licence check stays in force and refuses, so tests
 * open pages directly with {@link #openPage}.
 * <p>
 * Robolectric keeps static state for all tests of a JVM, as one process: the modules are set up
 * by the first test, each test's pages and added devices are removed after it, and the simulated
 * clock goes on from where the last test left it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    /** The core modules, used while the application loads none itself. */
    private static final String[] CORE_MODULES = {
            "com.galmevo.wukit.WukitModule",
            "com.galmevo.base.BaseUiModule",
            "com.galmevo.umenganalytics.UMengAnalysisModule",
    };

    // the simulated clock at the end of the last test: one process's clock does not run back
    private static long sClockMs;
    // the receivers the app registered at its start
    private static List<ShadowApplication.Wrapper> sReceivers;

    protected Application mApp;
    private final List<ActivityController<? extends BaseActivity>> mPages = new ArrayList<>();

    @Before
    public void setUpApp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        if (SystemClock.uptimeMillis() < sClockMs) {
            ShadowLooper.idleMainLooper(sClockMs - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        }
        AndroidSystem.setUpPhone(mApp);
        AndroidSystem.grantManifestPermissions(mApp);
        boolean firstStart = ModuleManager.getInstance().getModuleNames().isEmpty();
        loadModulesForPlaceholder(mApp);
        // what the splash does once storage is allowed
        if (ShareData.sWuLoader != null) {
            if (firstStart) {
                ShareData.sWuLoader.onLoadInit(mApp);
            }
            ShareData.sWuLoader = null;
        }
        AndroidSystem.runEnqueuedWork(mApp);
        // the app's crash handler ends the process 3 s after a worker's exception, and with it the
        // test run: here such an exception is printed and the test goes on to its assertions
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        runFor(200);
        keepReceivers();
        AndroidSystem.announceNetwork(mApp);
        runFor(1000);
    }

    @After
    public void tearDownApp() {
        for (ActivityController<? extends BaseActivity> page : mPages) {
            if (!page.get().isDestroyed()) {
                page.pause().stop().destroy();
            }
        }
        SimModel model = SimModel.get();
        model.setNetUp(true);
        for (SimDevice dev : model.devices()) {
            // a device the app's list does not hold is removed from the library and its home
            if (dev.mAdded && ShareData.sDataManager.delWifiDev(dev.mSn) != 0) {
                Clib.jniDelWifiDev(dev.mHandle);
                SimCloud.Home home = SimCloud.get().owner(dev.mSn);
                if (home != null) {
                    SimCloud.get().delWifiDev(home.mHandle, dev.mSn);
                }
            }
        }
        // the app's home list drops them before the next test adds them again: a list event that
        // repeats one within the dispatcher's merge window comes only on its real-time tick
        waitFor(() -> !listsRemovedDevice());
        // past ClibEventDispatcher's 2.5 s merge window: the next test's same events are new ones
        runFor(3000);
        sClockMs = SystemClock.uptimeMillis();
    }

    /** Whether the app's current home still lists a device no simulated home holds. */
    private static boolean listsRemovedDevice() {
        if (!(ShareData.sDataManager instanceof CmntyDataManager)) {
            return false;
        }
        CmntyDataManager manager = (CmntyDataManager) ShareData.sDataManager;
        ClibCmnty home = manager.cloneCmnty(manager.getCurCmntyHandle());
        if (home == null || home.getWifiDevDigests() == null) {
            return false;
        }
        for (ClibDevDigest digest : home.getWifiDevDigests()) {
            if (SimCloud.get().owner(digest.getSn()) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The app registers its receivers once a process; Robolectric gives each test a new application
     * without them, so those of the first start are registered again, as they stay in a process.
     */
    private void keepReceivers() {
        if (sReceivers == null) {
            sReceivers = new ArrayList<>(shadowOf(mApp).getRegisteredReceivers());
            return;
        }
        for (ShadowApplication.Wrapper w : sReceivers) {
            mApp.registerReceiver(w.broadcastReceiver, w.intentFilter, w.broadcastPermission, w.scheduler, w.flags);
        }
    }

    /**
     * While the manifest names the placeholder BaseApplication, which loads no modules, loads those
     * of the resources' module_names (else the core modules) once; returns the list loaded or null.
     */
    public static String[] loadModulesForPlaceholder(Application app) {
        if (app.getClass() != BaseApplication.class
                || !ModuleManager.getInstance().getModuleNames().isEmpty()) {
            return null;
        }
        int id = app.getResources().getIdentifier("module_names", "array", app.getPackageName());
        String[] names = id != 0 ? app.getResources().getStringArray(id) : CORE_MODULES;
        ModuleManager.getInstance().initModules(names);
        return names;
    }

    /**
     * Opens a page as the app does (SimpleActivity holding the fragment), lets it settle and returns
     * the page; its activity is getActivity().
     */
    @SuppressWarnings("unchecked")
    protected <T extends BaseFragment> T openPage(Class<T> page, Bundle extras) throws Exception {
        Intent intent = SimpleActivity.buildIntent(mApp, page.getName(), extras);
        Class<? extends BaseActivity> cls = (Class<? extends BaseActivity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends BaseActivity> controller = Robolectric.buildActivity(cls, intent).setup();
        mPages.add(controller);
        runFor(500);
        return (T) controller.get().getRootFragment();
    }

    /** The dialog fragment of this class the page shows now (also inside its fragments), null if none. */
    protected static <T extends Fragment> T shownDialog(BaseFragment page, Class<T> cls) {
        return find(page.getActivity().getSupportFragmentManager().getFragments(), cls);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> cls) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            T inner = find(f.getChildFragmentManager().getFragments(), cls);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Adds a device of the simulated network with its password, as the user does, and returns it. */
    protected BaseDev addDevice(long sn) {
        assertEquals(0, UiShareData.sApiFactory.addDev(sn, SimModel.get().bySn(sn).mPassword));
        runFor(1000);
        // the app builds the device when the library's report comes
        waitFor(() -> UiShareData.sApiFactory.getDev(sn) != null);
        return UiShareData.sApiFactory.getDev(sn);
    }

    /**
     * Lets simulated time pass until the condition holds, for up to 60 s of real time: the app
     * merges repeats of a library event within 2.5 s of real time before it delivers them.
     */
    protected void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.holds() && System.currentTimeMillis() < end) {
                runFor(100);
                Thread.sleep(20);
            }
            assertTrue("condition not met in time", condition.holds());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Lets ms of simulated time pass, with the device library's answers delivered. */
    protected void runFor(long ms) {
        AndroidSystem.runFor(ms);
    }
}
