package com.galmevo.irrt;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmevo.base.Ui;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.sim.SimCloud;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.test.AndroidSystem;
import com.galmevo.test.AppTest;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerInterface;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.data.word.ActionItem;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.ParamItem;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
        waitListed(sn, true);
        return UiShareData.sApiFactory.getDev(sn);
    }

    /** Adds a Wi-Fi device and returns it once the app lists it. */
    protected BaseDev wifi(long sn) throws Exception {
        addDevice(sn);
        waitListed(sn, false);
        return UiShareData.sApiFactory.getDev(sn);
    }

    /**
     * Waits until the app lists the device (with its data): the app holds back a library event
     * repeated within 2.5 s of real time (the previous test's adding), so the library reports all
     * again now and then, as it does for the homes.
     */
    private void waitListed(long sn, boolean valid) throws Exception {
        Condition listed = () -> UiShareData.sApiFactory.getDev(sn) != null
                && (!valid || UiShareData.sApiFactory.getDev(sn).checkDataValid());
        for (int i = 1; i <= 15 && !listed.holds(); i++) {
            waitFor(10, listed);
            if (!listed.holds()) {
                Clib.callback(SimCloud.EV_INFO_ALL, 0, 0);
                Thread.sleep(500);
            }
        }
        assertTrue(sn + " not listed", listed.holds());
    }

    /** The app's device of this serial number as it is now (devices are rebuilt as data comes). */
    @SuppressWarnings("unchecked")
    protected <T extends BaseDev> T dev(long sn) {
        return (T) UiShareData.sApiFactory.getDev(sn);
    }

    protected static SimDevice sim(long sn) {
        return SimModel.get().bySn(sn);
    }

    /** The device's timers as its timer pages use them now. */
    protected TimerInterface timers(long sn) {
        return ((TimerDev) dev(sn)).getTimerInterface();
    }

    /** A spoken command as the speech engine hands it to a device: one action, params of a value. */
    protected static SpeechData speech(ExecutorType executor, String action, Object... typeValue) {
        List<ParamItem> params = new ArrayList<>();
        for (int i = 0; i < typeValue.length; i += 2) {
            ParamItem param = ParamItem.buildItem("", (ParamType) typeValue[i]);
            param.setValue(((Number) typeValue[i + 1]).floatValue());
            params.add(param);
        }
        return new SpeechData(ExecutorItem.buildItem("", executor),
                Collections.singletonList(ActionItem.buildItem("", action)), params);
    }

    protected static Bundle handle(BaseDev dev) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", dev.getHandle());
        args.putBoolean("bf.k.st", true);
        return args;
    }

    /**
     * Lets simulated time pass until the condition holds; after 3 s of it real time passes too, as
     * the app holds back a library event repeated within 2.5 s of real time until its timer's
     * next tick.
     */
    private void waitFor(int steps, Condition condition) throws Exception {
        for (int i = 0; i < steps && !condition.holds(); i++) {
            runFor(100);
            if (i >= 30) {
                Thread.sleep(60);
            }
        }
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
        item(page, listId, tag).performClick();
        runFor(500);
    }

    /** The data of the list item whose data carries this tag (mOriData). */
    @SuppressWarnings("unchecked")
    protected <T extends BaseHolderData> T itemData(BaseFragment page, int listId, Object tag) {
        RecyclerView list = page.getActivity().findViewById(listId);
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (tag.equals(adapter.getItemData(i).mOriData)) {
                return (T) adapter.getItemData(i);
            }
        }
        throw new AssertionError("no list item " + tag + " in " + adapter.getItemCount());
    }

    private static View item(BaseFragment page, int listId, Object tag) {
        RecyclerView list = page.getActivity().findViewById(listId);
        // a phone screen's size: grids that share out the list's height need one
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            RecyclerView.ViewHolder holder = list.getChildViewHolder(child);
            if (holder instanceof BaseHolder && ((BaseHolder<?>) holder).getBindData() != null
                    && tag.equals(((BaseHolder<?>) holder).getBindData().mOriData)) {
                return child;
            }
        }
        throw new AssertionError("no list item " + tag + " in " + list.getChildCount() + " of " + list.getAdapter().getItemCount());
    }

    /** Taps the shown view with this text, in the page or a shown dialog. */
    protected void tapText(Activity activity, String text) {
        View view = findInPage(activity, text);
        if (view == null) {
            tapInDialog(activity, text);
            return;
        }
        click(view);
    }

    /** Taps OK in a dialog page. */
    protected void confirm(DialogFragment dialog) {
        assertNotNull("no dialog", dialog);
        View ok = Ui.find(dialog.getDialog().getWindow().getDecorView(), str(R.string.bsvw_comm_ok));
        assertNotNull("no OK in the dialog", ok);
        click(ok);
    }

    /** Types a text into a dialog page's input and taps OK. */
    protected void type(DialogFragment dialog, String text) {
        assertNotNull("no dialog", dialog);
        findView(dialog.getDialog().getWindow().getDecorView(), EditText.class).setText(text);
        confirm(dialog);
    }

    /** The first view of this class in a view tree, null if none. */
    protected static <T extends View> T findView(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findView(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the check box of the page's row that shows this text. */
    protected void tapCheck(Activity activity, String text) {
        View view = findInPage(activity, text);
        assertNotNull("no view shows " + text, view);
        for (View row = view; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            CheckBox box = findView(row, CheckBox.class);
            if (box != null) {
                box.performClick();
                runFor(500);
                return;
            }
        }
        throw new AssertionError("no check box by " + text);
    }


    /** Taps the view with this text in the last dialog of the page that shows it (never another page's). */
    protected void tapInDialog(Activity activity, String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            View view = dialog.isShowing() && dialog.getOwnerActivity() == activity
                    ? Ui.find(dialog.getWindow().getDecorView(), text) : null;
            if (view != null) {
                click(view);
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    private void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        runFor(500);
    }

    /** Whether the page or a shown dialog shows this text. */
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

    /** Lays the page's lists out at a tall screen's size, so rows below the fold are shown too. */
    private static void layOutLists(View v) {
        if (v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            v.layout(v.getLeft(), v.getTop(), v.getLeft() + v.getMeasuredWidth(), v.getTop() + v.getMeasuredHeight());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                layOutLists(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** The view of the page showing this text, looked for again with its lists laid out tall. */
    private static View findInPage(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        View view = Ui.find(decor, text);
        if (view == null) {
            layOutLists(decor);
            view = Ui.find(decor, text);
        }
        return view;
    }
}
