/*
 * Launches the app's launcher activity the way the system would and checks the start sequence: the
 * storage request, the consent dialog from UiShareData.sPrivProvider, the wait before the main
 * page, and the licence refusal. Each test builds the splash from the package's launch intent,
 * moves the clock with runFor, and reads the started main page from the "ba.k.fn" extra of the
 * next started intent. The provider and the consent flag are shared static state, so they are
 * saved before each test and restored after it, and a splash still alive is finished.
 */
package com.galmevo.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultPrivProvider;
import com.galmevo.base.api.PrivProvider;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.permission.PermissionActivity;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.test.AndroidSystem;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.PolicyConfirmDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher's splash asks for storage, shows the privacy consent the app's
 * provider gives, waits for the app's data and at least 3 s, and stops at the licence refusal.
 */
public class StartTest extends CoreJobTest {
    /**
     * Both storage permissions, denied and granted back together, in the same order as the results
     * given at the denial.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * The provider in place before the test, put back afterwards because one test swaps it.
     */
    private PrivProvider mProvider;
    /**
     * The splash built by the last launch, kept so tearDownStart can finish it.
     */
    private Activity mSplash;

    @Before
    public void keepProvider() {
        mProvider = UiShareData.sPrivProvider;
    }

    @After
    public void tearDownStart() {
        UiShareData.sPrivProvider = mProvider;
        // The consent flag is set back to true, the value startStopsAtTheLicenceRefusal also
        // starts from.
        ShareData.sAppConfigHelper.setPolicyConfirm(true);
        // Only a splash that is still alive is finished.
        if (mSplash != null && !mSplash.isDestroyed()) {
            mSplash.finish();
        }
    }

    private Activity launch() throws Exception {
        // The launcher activity is resolved from the package's launch intent rather than named,
        // and setup() takes it through create, start and resume.
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        mSplash = Robolectric.buildActivity(cls, launch).setup().get();
        return mSplash;
    }

    /** A main page started by the splash, if any. */
    private String startedPage() {
        // Peeking leaves the intent in the shadow queue, so later calls still see the same started
        // page.
        Intent next = shadowOf(mApp).peekNextStartedActivity();
        return next != null ? next.getStringExtra("ba.k.fn") : null;
    }

    private static Dialog refusal() {
        // Walks every dialog shown so far and returns only one that is still showing the refusal
        // text; dialogs that have closed are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Ui.find(dialog.getWindow().getDecorView(),
                    "This app is not licensed to use the device service. The app will close.") != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void startStopsAtTheLicenceRefusal() throws Exception {
        ShareData.sAppConfigHelper.setPolicyConfirm(true);
        Activity splash = launch();
        // After 1 s with storage granted, nothing has been started yet.
        runFor(1000);
        // storage is allowed: no request, the app's data is there, the splash waits its 3 s
        assertNull(startedPage());
        // the device library's start checks the app's licence, which it refuses
        assertFalse(BsLogicUtils.Business.checkAppAuth(mApp));
        // Event 10003 is dispatched on the kit event dispatcher with zero arguments; 4 s later the
        // refusal dialog is expected.
        ShareData.sKitEventDispatcher.dispatchEvent(10003, 0, 0);
        runFor(4000);
        Dialog dialog = refusal();
        assertNotNull(dialog);
        // The refusal dialog cannot be cancelled, so it cannot be dismissed to reach the main
        // page.
        assertFalse(shadowOf(dialog).isCancelable());
        // the jump to the main page stays blocked
        assertNull(startedPage());
        assertFalse(splash.isFinishing());
        // Back on the splash does nothing
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
    }

    @Test
    public void withoutTheRefusalTheMainPageFollowsTheConsent() throws Exception {
        ShareData.sAppConfigHelper.setPolicyConfirm(false);
        // A one-element array, because the anonymous provider can only capture final locals; it
        // records the consent dialog the splash asks for.
        final PolicyConfirmDialogFragment[] shown = new PolicyConfirmDialogFragment[1];
        UiShareData.sPrivProvider = new DefaultPrivProvider() {
            @Override
            public PolicyConfirmDialogFragment getPolicyDialog() {
                // The dialog is built from two existing strings, so the test needs no strings of
                // its own.
                shown[0] = DialogFactory.buildPolicyConfirmDialog(
                        R.string.bsvw_permission_message_permission_failed_args, R.string.bsvw_policy_terms_title);
                return shown[0];
            }
        };
        launch();
        // 4 s covers the 3 s wait, yet the main page is still not started because the consent is
        // open.
        runFor(4000);
        // the consent can't be dismissed; the main page waits for it
        assertNotNull(shown[0]);
        assertFalse(shown[0].isCancelable());
        assertNull(startedPage());
        tapText(mSplash, "Got it");
        // After "Got it" the consent is stored, and 3.5 s later the main tab page is started and
        // the splash finishes.
        runFor(3500);
        assertTrue(ShareData.sAppConfigHelper.hasConfirmPolicy());
        assertEquals(CmpgMainTabFragment.class.getName(), startedPage());
        assertTrue(mSplash.isFinishing());
    }

    @Test
    public void deniedStorageOffersSettingsWhoseCancelCloses() throws Exception {
        // Both storage permissions are denied before the launch, so the splash has to ask for
        // them.
        shadowOf(mApp).denyPermissions(STORAGE);
        try {
            launch();
            // The request page is the next started activity, built here so the test can answer its
            // request.
            Activity request = AndroidSystem.launchNextStarted(mApp);
            assertTrue(request instanceof PermissionActivity);
            // The request code is taken from the last request, so the denial answers that same
            // request.
            int code = shadowOf(request).getLastRequestedPermission().requestCode;
            request.onRequestPermissionsResult(code, STORAGE,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            runFor(500);
            assertEquals("Storage permission denied", toast());
            assertTrue(dialogTexts().contains("The app needs storage access to start. Please allow it in Settings."));
            // Cancel on the settings dialog closes the splash.
            tapText(mSplash, "Cancel");
            assertTrue(mSplash.isFinishing());
        } finally {
            // Granted back even when the test fails, so later launches do not hit the request.
            shadowOf(mApp).grantPermissions(STORAGE);
        }
    }
}
