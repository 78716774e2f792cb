package com.galmevo.base;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.sim.SimCloud;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.sim.SimWifiDev;
import com.galmevo.test.AndroidSystem;
import com.galmevo.test.AppTest;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleLoopAdapter;
import com.galmevo.wukit.ShareData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the core tests: the app as AppTest sets it up, with the stand-in's generic
 * Wi-Fi device type (SimWifiDev, devices.txt 0xfa) supported, as a device module would register
 * its type; helpers to find texts and list rows on a page and to tap them.
 */
public abstract class CoreJobTest extends AppTest {
    /** Generic Wi-Fi devices of devices.txt: password 123456; gen888 and seen on the LAN; linkage. */
    protected static final long DEV_SN = 250000000001L;
    protected static final long LAN_SN = 250000000002L;
    protected static final long LNKG_SN = 250000000003L;

    @Before
    public void setUpCore() {
        SimWifiDev.register();
        ShadowToast.reset();
        // frames come as simulated time passes: an endless animation (e.g. the setup's rings)
        // would otherwise move the clock on while the looper idles
        ShadowChoreographer.setPaused(true);
    }

    /**
     * A device the app could not remove at the end of a test (e.g. its list never held it) leaves
     * the cloud's home too, so the next test can add it again.
     */
    @After
    public void forgetLeftDevices() {
        SimCloud cloud = SimCloud.get();
        for (SimDevice dev : SimModel.get().devices()) {
            SimCloud.Home home = cloud.owner(dev.mSn);
            if (home != null && ShareData.sDataManager.delWifiDev(dev.mSn) != 0) {
                cloud.delWifiDev(home.mHandle, dev.mSn);
            }
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a view, then waits out the pages' guard against quick repeated taps (500 ms). */
    protected void click(View view) {
        view.performClick();
        runFor(600);
    }

    /** The page the last one started, brought up to resumed. */
    protected <T extends BaseFragment> T nextPage(Class<T> page) throws Exception {
        Activity activity = AndroidSystem.launchNextStarted(mApp);
        assertNotNull("no page started", activity);
        runFor(500);
        return page.cast(((BaseActivity) activity).getRootFragment());
    }

    /** Every text shown below the view. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts of the dialog shown last, empty if none shows. */
    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : new ArrayList<String>();
    }

    /** The list rows of this kind that the page's lists hold. */
    protected static <T extends BaseHolderData> List<T> items(View view, Class<T> cls) {
        List<T> items = new ArrayList<>();
        // a banner's loop adapter repeats its few items endlessly: left out
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof BaseRecyclerAdapter
                && !(((RecyclerView) view).getAdapter() instanceof SimpleLoopAdapter)) {
            BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) ((RecyclerView) view).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (cls.isInstance(adapter.getItemData(i))) {
                    items.add(cls.cast(adapter.getItemData(i)));
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                items.addAll(items(group.getChildAt(i), cls));
            }
        }
        return items;
    }

    /** Taps a list row: the row itself if it is shown, else what its tap does. */
    @SuppressWarnings("unchecked")
    protected void tap(BaseHolderData item) {
        if (item.mHolder != null && item.mHolder.getBindData() == item) {
            item.mHolder.itemView.performClick();
        } else {
            item.mItemClickListener.onItemClick(null, item);
        }
        runFor(500);
    }

    /** Taps the text in the dialog or pop-up shown last, else on the page: its first clickable view. */
    protected void tapText(Activity activity, String text) {
        View view = null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            view = Ui.find(dialog.getWindow().getDecorView(), text);
        }
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        if (view == null && popup != null && popup.isShowing()) {
            view = Ui.find(popup.getContentView(), text);
        }
        if (view == null) {
            view = Ui.find(activity.getWindow().getDecorView(), text);
        }
        assertNotNull("no \"" + text + "\" on screen", view);
        // the first clickable view holding the text
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        runFor(500);
    }
}
