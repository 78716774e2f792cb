/*
 * Drives scenes through the naming, editing and manage pages, and then through the notification
 * bar, a launcher shortcut and the widget. makeScene caches a default scene rule, opens the naming
 * page for one raw slot, and hands it to nameScene. nameScene types the name, saves, and waits
 * until cmnty().getScenes() lists a valid scene with that name. Most tests build on that helper.
 * Results are checked on both sides: the app's scenes and rules, and SimLinkage's home scenes,
 * rules and run log. The editor tests add GATEWAY so its curtains can take part in a scene.
 */
package com.galmevo.lnkg;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.Ui;
import com.galmevo.base.api.BaseDev;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.parse.LnkgSceneRule;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.scene.CmtySceneEditFragment;
import com.galmevo.lnkg.ui.scene.CmtySceneEditNameFragment;
import com.galmevo.lnkg.ui.scene.CmtySceneManageFragment;
import com.galmevo.lnkg.ui.scene.data.SceneNotiBarSetData;
import com.galmevo.lnkg.ui.splash.LnkgSplashLauncherFragment;
import com.galmevo.lnkg.ui.widget.data.WidgetHelper;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.view.recyview.BaseHolder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scenes (make, run, rename, delete), scene notifications, shortcuts and the widget. */
public class LnkgScenesTest extends LnkgTest {

    /** Makes a scene in raw slot rawIndex through the naming page, as the app saves one. */
    private ClibLnkgScene makeScene(int rawIndex, String name) throws Exception {
        Bundle extras = new Bundle();
        // k.sef.ri is 0 in every test here. k.sef.index is the raw slot, which tests later read
        // back as simHome().mScenes[rawIndex].
        extras.putInt("k.sef.ri", 0);
        extras.putInt("k.sef.index", rawIndex);
        extras.putLong("key.linkage.uid", LnkgCacheManager.getManager().cacheLnkgRule(LnkgSceneRule.buildDefaultRule()));
        return nameScene(open(CmtySceneEditNameFragment.class, extras), name);
    }

    /** Names the scene on the naming page and saves it; returns it once the app lists it. */
    private ClibLnkgScene nameScene(CmtySceneEditNameFragment page, String name) throws Exception {
        ClearableLinedEditText edit = page.getActivity().findViewById(R.id.cmty_scene_et_name);
        // Clearing the field first makes the check below meaningful: with no name, the complete
        // button must be disabled.
        edit.getInputEditView().setText("");
        Button ok = page.getActivity().findViewById(R.id.cmty_scene_btn_complete);
        assertFalse(ok.isEnabled());
        edit.getInputEditView().setText(name);
        ok.performClick();
        // The save answers asynchronously. The test waits for the page to close, then for the app
        // to list the named scene.
        waitFor(() -> page.getActivity().isFinishing());
        waitFor(() -> sceneNamed(name) != null);
        return sceneNamed(name);
    }

    private ClibLnkgScene sceneNamed(String name) {
        ClibLnkgScene[] scenes = cmnty().getScenes();
        // getScenes may return null, which gives no match. Only valid slots are compared by name.
        for (int i = 0; scenes != null && i < scenes.length; i++) {
            if (scenes[i].isValid() && name.equals(scenes[i].getName())) {
                return scenes[i];
            }
        }
        return null;
    }

    @Test
    public void sceneEditListsTheHomesSceneDevicesAndNeedsOneChosen() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("k.sef.ri", 0);
        // Before any device is added, the editor for slot 3 shows the no-device text. The page is
        // opened again after addDevice so its list is built with the gateway present.
        extras.putInt("k.sef.index", 3);
        CmtySceneEditFragment page = open(CmtySceneEditFragment.class, extras);
        assertTrue(shows(page.getActivity(), str(R.string.cmty_scene_no_dev_support)));

        // the gateway's curtain can take part in a scene
        addDevice(GATEWAY);
        page = open(CmtySceneEditFragment.class, extras);
        // Next with nothing ticked is refused with the no-selection toast.
        tapText(page.getActivity(), str(R.string.bsvw_comm_next));
        assertEquals(str(R.string.cmty_scene_edit_no_sel_tips), toast());
    }

    @Test
    public void aSceneWithACurtainIsSavedAndListed() throws Exception {
        addDevice(GATEWAY);
        Bundle extras = new Bundle();
        extras.putInt("k.sef.ri", 0);
        extras.putInt("k.sef.index", 3);
        CmtySceneEditFragment page = open(CmtySceneEditFragment.class, extras);
        // the gateway's curtains are one row: its check ticks them both
        View row = Ui.find(page.getActivity(), "Curtain");
        while (row.findViewById(R.id.cmty_scene_iv_group_check) == null) {
            row = (View) row.getParent();
        }
        click(row.findViewById(R.id.cmty_scene_iv_group_check));
        tapText(page.getActivity(), str(R.string.bsvw_comm_next));
        // the naming page opens within the editor's
        ClibLnkgScene scene = nameScene((CmtySceneEditNameFragment) page.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CmtySceneEditNameFragment).findFirst().get(), "Evening");
        assertNotNull(cmnty().getLnkgRule(scene.getRuleId()));
        // The scene's rule must exist in the app, and the JSON the home stores for it must contain
        // the curtain's text.
        assertTrue(simHome().mRules.get(scene.getRuleId()).mJson.contains("ZH curtain"));
    }

    @Test
    public void aCurtainLeftOutOfTheRowStaysOutAfterTheRowIsOpened() throws Exception {
        addDevice(GATEWAY);
        Bundle extras = new Bundle();
        extras.putInt("k.sef.ri", 0);
        extras.putInt("k.sef.index", 3);
        CmtySceneEditFragment page = open(CmtySceneEditFragment.class, extras);
        // Expanding the row shows each of the gateway's curtains as its own child row.
        click(curtainRow(page).findViewById(R.id.cmty_scene_iv_group_expand));
        // of the row's two curtains, only the first is chosen
        RecyclerView list = page.getActivity().findViewById(R.id.fmwk_list_fragment_list);
        // a phone screen's height, so every row is laid out
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        List<View> curtains = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.cmty_scene_iv_child_check) != null) {
                curtains.add(list.getChildAt(i));
            }
        }
        assertEquals(2, curtains.size());
        // The second curtain's serial number comes from the device bound to its holder. This is
        // the curtain left unticked.
        long left = ((BaseDev) ((BaseHolder<?>) list.getChildViewHolder(curtains.get(1))).getBindData().extraObj).getSn();
        // Only the first curtain is ticked.
        click(curtains.get(0).findViewById(R.id.cmty_scene_iv_child_check));
        // the row's action page opens, and is left without a change
        click(curtainRow(page));
        tapText(page.getActivity(), str(R.string.bsvw_comm_next));
        ClibLnkgScene scene = nameScene((CmtySceneEditNameFragment) page.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CmtySceneEditNameFragment).findFirst().get(), "Morning");
        // The left-out curtain's serial number must not appear anywhere in the saved rule JSON.
        assertFalse(simHome().mRules.get(scene.getRuleId()).mJson.contains(String.valueOf(left)));
    }

    private static View curtainRow(CmtySceneEditFragment page) {
        View row = Ui.find(page.getActivity(), "Curtain");
        while (row.findViewById(R.id.cmty_scene_iv_group_check) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void aNamedSceneIsSavedInItsSlotAndRuns() throws Exception {
        ClibLnkgScene scene = makeScene(3, "Movie");
        SimLinkage.Scene slot = simHome().mScenes[3];
        assertEquals("Movie", slot.mName);
        // The scene's rule is stored in the home under the scene module id.
        assertEquals(SimLinkage.MODULE_SCENE, simHome().mRules.get(slot.mRuleId).moduleId());

        // A scene runs like any rule, by its rule id. runFor lets the run reach the home's log.
        assertEquals(0, cmnty().execLnkgRule(scene.getRuleId()));
        runFor(500);
        assertTrue(simHome().mRunLog.contains(scene.getRuleId()));
    }

    @Test
    public void aSceneIsRenamedAndDeleted() throws Exception {
        ClibLnkgScene scene = makeScene(4, "Reading");
        // These calls take 5 for the scene that was saved in raw slot 4. The checks below read
        // slot 4 of the home.
        assertEquals(0, cmnty().modSceneRuleName(5, "Study"));
        waitFor(() -> sceneNamed("Study") != null);

        assertEquals(0, cmnty().delSceneRule(5));
        waitFor(() -> sceneNamed("Study") == null);
        // Deleting the scene empties its slot and also removes its rule from the home.
        assertNull(simHome().mScenes[4]);
        assertNull(simHome().mRules.get(scene.getRuleId()));
    }

    @Test
    public void theManagePageDeletesATappedScene() throws Exception {
        makeScene(3, "Garden");
        CmtySceneManageFragment page = open(CmtySceneManageFragment.class, null);
        // Tapping the scene, then Delete, opens a confirmation dialog. confirmIn presses OK only
        // in the dialog showing that text.
        tapText(page.getActivity(), "Garden");
        tapText(page.getActivity(), str(R.string.bsvw_comm_delete));
        confirmIn(str(R.string.cmty_scene_del_confirm));
        waitFor(() -> sceneNamed("Garden") == null);
        assertNull(simHome().mScenes[3]);
    }

    @Test
    public void aSceneGoesToTheNotificationBarAndBack() throws Exception {
        makeScene(3, "Party");
        // One saved scene gives exactly one entry in the notification settings data.
        List<SceneNotiBarSetData> items = LnkgShareData.sSceneManager.getSceneNotiSetData();
        assertEquals(1, items.size());
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        LnkgShareData.sSceneManager.showSceneNoti(items.get(0));
        assertEquals(1, shadowOf(nm).size());
        // the notification shows the scene's name beside the button that runs it
        View bar = shadowOf(nm).getAllNotifications().get(0).contentView.apply(mApp, null);
        assertEquals("Party", ((TextView) bar.findViewById(R.id.cmty_tv_scene_noti_name)).getText().toString());
        assertTrue(bar.findViewById(R.id.cmty_btn_scene_noti_exec).hasOnClickListeners());
        // Removing the entry cancels the only posted notification.
        LnkgShareData.sSceneManager.removeSceneNoti(items.get(0));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void aShortcutRunsItsSceneThroughTheServerAndABrokenOneIsRefused() throws Exception {
        // A launch without a user, home or rule id is refused with the start-failed toast.
        open(LnkgSplashLauncherFragment.class, new Bundle());
        assertEquals(str(R.string.bsvw_launcher_start_failed), toast());

        ClibLnkgScene scene = makeScene(3, "Dinner");
        Bundle extras = new Bundle();
        // A working shortcut carries the user id, home id and rule id. The run goes through the
        // server to the home's log, and then the success toast shows.
        extras.putInt("lh.sc.userid", cloud().user().mId);
        extras.putInt("lh.sc.homeid", cmnty().getId());
        extras.putInt("lh.sc.ruleid", scene.getRuleId());
        open(LnkgSplashLauncherFragment.class, extras);
        waitFor(() -> simHome().mRunLog.contains(scene.getRuleId()));
        waitFor(() -> str(R.string.cmty_wdgt_btn_execute_success).equals(toast()));
    }

    @Test
    public void theWidgetListsAndRunsScenesAndRenewsAStaleKey() throws Exception {
        ClibLnkgScene scene = makeScene(0, "Welcome");
        WidgetHelper widget = WidgetHelper.getInstance();
        // Widget info is updated before the query. The scene from raw slot 0 must appear as the
        // widget's first item.
        widget.updateWidgetInfo();
        widget.queryWidgetData();
        waitFor(() -> widget.mShellInfo.mItemDatas != null && widget.mShellInfo.mItemDatas[0].isValid);
        assertEquals("Welcome", widget.mShellInfo.mItemDatas[0].mRuleName);

        // Running from the widget uses the scene's rule id.
        widget.excuteWidget(scene.getRuleId());
        waitFor(() -> simHome().mRunLog.contains(scene.getRuleId()));

        // the server changed the key: it answers 1, the app asks the library again (2174)
        SimLinkage.get().expireWidgetKey();
        // The key held before the server changed it. The test waits until the widget holds a
        // different key that equals the server's current one.
        String stale = widget.mWidgetInfo.mKey;
        widget.queryWidgetData();
        // the widget's own update broadcast may ask with the stale key too: the keys meet in the end
        waitFor(() -> !stale.equals(widget.mWidgetInfo.mKey)
                && SimLinkage.get().widgetKey().equals(widget.mWidgetInfo.mKey));
        // The widget still has its shell info after the key is renewed.
        assertNotNull(widget.mShellInfo);
    }
}
