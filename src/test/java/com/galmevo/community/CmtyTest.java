package com.galmevo.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.galmevo.base.Ui;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.sim.SimCloud;
import com.galmevo.test.AppTest;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the community part's tests: the app with its modules (CommunityModule among them) and
 * the stand-in cloud service; helpers to sign in, type, tap texts and read toasts.
 */
public abstract class CmtyTest extends AppTest {
    protected static final String PWD = "pass1234";
    /**
     * Simulated time to let after a request: the app's event dispatcher merges a repeat of the
     * same library event within 2.5 s, so requests in a row are spaced by more than that.
     */
    protected static final long SETTLE_MS = 3000;
    private static int sUsers;
    private final List<ActivityController<? extends Activity>> mStarted = new ArrayList<>();

    @Before
    public void pauseFrames() {
        // frames come as simulated time passes: an endless animation (a loading dialog's spin)
        // would otherwise move the clock on while the looper idles
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void closeStartedPages() {
        for (ActivityController<? extends Activity> page : mStarted) {
            if (!page.get().isDestroyed()) {
                page.pause().stop().destroy();
            }
        }
    }

    /** Opens the page as AppTest does and lets the library answer what the page asked at start. */
    @Override
    protected <T extends BaseFragment> T openPage(Class<T> page, android.os.Bundle extras) throws Exception {
        T opened = super.openPage(page, extras);
        settle();
        return opened;
    }

    /** Opens the page the app started last (SimpleActivity with its fragment) and returns it. */
    @SuppressWarnings("unchecked")
    protected <T extends BaseFragment> T openStarted(Class<T> page) throws Exception {
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertNotNull("no page started", next);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
        mStarted.add(controller);
        settle();
        BaseFragment root = ((BaseActivity) controller.get()).getRootFragment();
        assertEquals(page, root.getClass());
        return (T) root;
    }

    protected CmntyApiFactory factory() {
        return (CmntyApiFactory) UiShareData.sApiFactory;
    }

    protected CmntyUserInterface user() {
        return factory().getLnkgInterface();
    }

    /** The current home. */
    protected CmntyInterface home() {
        return factory().getCmntyInterface();
    }

    protected SimCloud cloud() {
        return SimCloud.get();
    }

    /** A user name no test used yet (16 characters at most). */
    protected static String newName() {
        return "u" + (++sUsers) + "t" + (System.nanoTime() / 1000 % 1000000);
    }

    /** Registers an account through the app's user interface and signs in with it; returns its name. */
    protected String signInNewUser() {
        String name = newName();
        assertEquals(0, user().createUser(name, PWD, "Nick " + name));
        settle();
        signIn(name, PWD);
        return name;
    }

    protected void signIn(String name, String pwd) {
        assertEquals(0, user().loginUser(name, pwd));
        settle();
        assertEquals(name, user().getUserName());
        assertNotNull(home());
    }

    /**
     * Lets work on other threads (an HTTP request to a service on this machine, a QR code drawn in
     * the background) finish and its result reach the page.
     */
    protected void waitForWork() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            runFor(100);
        }
    }

    /** Lets the library's answers to a request arrive and the app's pages take them. */
    protected void settle() {
        runFor(SETTLE_MS);
    }

    protected void type(ClearableLinedEditText edit, String text) {
        edit.getInputEditView().setText(text);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String str(int id, Object... args) {
        return mApp.getString(id, args);
    }

    /**
     * Taps the shown view with this text in the activity or a shown dialog, the newest first; fails
     * if none. The licence check's dialog is left alone: its OK ends the process, and the test JVM.
     */
    protected void tapText(Activity activity, String text) {
        View view = Ui.find(activity.getWindow().getDecorView(), text);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        String licence = str(com.galmevo.base.R.string.bsvw_auth_app_local_fail);
        for (int i = dialogs.size() - 1; i >= 0 && view == null; i--) {
            View window = dialogs.get(i).getWindow().getDecorView();
            if (dialogs.get(i).isShowing() && Ui.find(window, licence) == null) {
                view = Ui.find(window, text);
            }
        }
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        runFor(500);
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
