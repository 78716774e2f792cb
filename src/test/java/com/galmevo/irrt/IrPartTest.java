package com.galmevo.irrt;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.test.AndroidSystem;
import com.galmevo.test.AppTest;
import com.galmevo.view.recyview.BaseHolder;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Base of the tests of the IR remote, air-conditioner, curtain and router parts: devices of the
 * simulated network, their pages opened behind the licence check, taps on what the pages show.
 */
public abstract class IrPartTest extends AppTest {
    /** gateway of the simulated slaves */
    protected static final long GATEWAY = 300000000201L;

    /** Adds the gateway and returns its slave of this serial number once the app lists it. */
    protected BaseDev slave(long sn) throws Exception {
        if (!sim(GATEWAY).mAdded) {
            addDevice(GATEWAY);
        }
        waitFor(() -> UiShareData.sApiFactory.getDev(sn) != null
                && UiShareData.sApiFactory.getDev(sn).checkDataValid());
        return UiShareData.sApiFactory.getDev(sn);
    }

    /** The app's device of this serial number as it is now (devices are rebuilt as data comes). */
    @SuppressWarnings("unchecked")
    protected <T extends BaseDev> T dev(long sn) {
        return (T) UiShareData.sApiFactory.getDev(sn);
    }

    protected static SimDevice sim(long sn) {
        return SimModel.get().bySn(sn);
    }

    protected static Bundle handle(BaseDev dev) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", dev.getHandle());
        args.putBoolean("bf.k.st", true);
        return args;
    }

    /** Lets simulated time pass until the condition holds. */
    protected void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            runFor(100);
        }
        assertTrue("condition not met in time", condition.holds());
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** The page the last one started, brought up to resumed. */
    protected <T extends BaseFragment> T nextPage(Class<T> page) throws Exception {
        Activity activity = AndroidSystem.launchNextStarted(mApp);
        assertNotNull("no page started", activity);
        runFor(500);
        return page.cast(((BaseActivity) activity).getRootFragment());
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String str(int id, Object... args) {
        return mApp.getString(id, args);
    }

    /** Taps the item of a list whose data carries this tag (mOriData), as the user does. */
    protected void tapItem(BaseFragment page, int listId, Object tag) {
        RecyclerView list = page.getActivity().findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            RecyclerView.ViewHolder holder = list.getChildViewHolder(child);
            if (holder instanceof BaseHolder && ((BaseHolder<?>) holder).getBindData() != null
                    && tag.equals(((BaseHolder<?>) holder).getBindData().mOriData)) {
                child.performClick();
                runFor(500);
                return;
            }
        }
        throw new AssertionError("no list item " + tag);
    }

    /** Taps the shown view with this text, in the page or a shown dialog. */
    protected void tapText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (view == null && dialog.isShowing()) {
                view = findText(dialog.getWindow().getDecorView(), text);
            }
        }
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        runFor(500);
    }

    /** Whether the page or a shown dialog shows this text. */
    protected boolean shows(Activity activity, String text) {
        if (findText(activity.getWindow().getDecorView(), text) != null) {
            return true;
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null) {
                return true;
            }
        }
        return false;
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
