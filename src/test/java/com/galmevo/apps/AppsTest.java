package com.galmevo.apps;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.base.Ui;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.sim.SimCloud;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;
import com.galmevo.test.AndroidSystem;
import com.galmevo.test.AppTest;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleLoopAdapter;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ModuleManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.data.Clib;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests of the app parts aprivate, speech, camera2, padmusic, homeserver and lightmall:
 * the app as AppTest sets it up, with these parts' modules joined (as module_names lists them) and
 * the cloud stand-in serving; helpers to wait for the cloud's answers and to find texts on a page.
 */
public abstract class AppsTest extends AppTest {
    private static final String[] PART_MODULES = {
            "com.galmevo.aprivate.PrivateModule",
            "com.galmevo.speech.SpeechModule",
            "com.galmevo.camera2.Camera2Module",
            "com.galmevo.padmusic.PadMusicAppModule",
            "com.galmevo.homeserver.HomeServerModule",
            "com.galmevo.lightmall.LightMallModule",
    };

    /** The parts are joined once per process, as modules are. */
    private static ModuleManager sJoinedTo;

    protected SimCloud mCloud;

    @Before
    public void setUpParts() throws Exception {
        joinParts();
        mCloud = SimCloud.start();
        runFor(200);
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
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The list items of this kind that the page's lists hold. */
    protected static <T extends BaseHolderData> List<T> items(View view, Class<T> cls) {
        List<T> items = new ArrayList<>();
        collectItems(view, cls, items);
        return items;
    }

    private static <T extends BaseHolderData> void collectItems(View view, Class<T> cls, List<T> items) {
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
                collectItems(group.getChildAt(i), cls, items);
            }
        }
    }

    /** Taps a list item: its row if it is shown, else what the row's tap does. */
    @SuppressWarnings("unchecked")
    protected void tap(BaseHolderData item) {
        if (item.mHolder != null && item.mHolder.getBindData() == item) {
            item.mHolder.itemView.performClick();
        } else {
            item.mItemClickListener.onItemClick(null, item);
        }
        runFor(500);
    }

    /** Taps the text in the dialogs shown (topmost first) or the pop-up menu, else on the page: its first clickable view. */
    protected void tapText(Activity activity, String text) {
        View view = null;
        List<String> seen = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && view == null; i--) {
            if (dialogs.get(i).isShowing()) {
                view = Ui.find(dialogs.get(i).getWindow().getDecorView(), text);
                seen.addAll(texts(dialogs.get(i).getWindow().getDecorView()));
            }
        }
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        if (view == null && popup != null && popup.isShowing()) {
            view = Ui.find(popup.getContentView(), text);
        }
        if (view == null) {
            view = Ui.find(activity.getWindow().getDecorView(), text);
        }
        assertNotNull("no \"" + text + "\" on screen, dialogs show " + seen, view);
        // the first clickable view holding the text
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        runFor(500);
    }
}
