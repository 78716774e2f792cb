/*
 * Drives the gateway's light pages under Robolectric against a simulated network. Each test plugs
 * the gateway in through addGateway, acts through page clicks, touches, fragment calls or JNI
 * calls, then waits until the simulated lamps, groups and remotes or the app's device objects show
 * the effect. lamp, group and remote look the objects up again by serial or id on every call, so
 * each check sees the objects current at that moment. The private helpers walk view trees
 * depth-first: click and find go by text or predicate, holder lays out a RecyclerView so its rows
 * exist, and checkBox climbs to a list row.
 */
package com.galmevo.mcblight;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.dev.McbLightRgbWcSlave;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.ui.group.GroupCreateListFragment;
import com.galmevo.mcblight.ui.group.GroupCreateNameFragment;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.comm.light.SimLights;
import com.galmevo.comm.light.data.LightRgbWcInfo;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.ui.CommLightPictureFragment;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.view.custom.CustomPictureScanView;
import com.galmevo.mcblight.impl.McbLightDelayPowerHelper;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.comm.light.ui.CommLightSceneFragment;
import com.galmevo.comm.light.ui.SmartSwitchFragment;
import com.galmevo.mcblight.data.ClibMcbRmtInfo;
import com.galmevo.mcblight.dev.McbLightBindRmtDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.mcblight.dev.McbSmartSwitchSlave;
import com.galmevo.mcblight.dev.McbLightGroup;
import com.galmevo.mcblight.dev.SimLightGroups;
import com.galmevo.mcblight.ui.data.LightGroupHolderData;
import com.galmevo.mcblight.ui.group.GroupLookFragment;
import com.galmevo.mcblight.ui.rmt.McbLightRemoteFragment;
import com.galmevo.mcblight.ui.rmt.McbRmtKeyItemData;
import com.galmevo.mcblight.ui.rmt.McbRmtSearchFragment;
import com.galmevo.mcbgw.ui.rmt.RmtHolderData;
import com.galmevo.mcblight.ui.opt.McbOptRmtCtrlFragment;
import com.galmevo.sim.SimModel;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.mcbgw.ui.McbGwTabFragment;
import com.galmevo.view.recyview.data.SimpleProgressData;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import com.galmevo.mcblight.ui.opt.McbOptRmtFragment;
import com.galmevo.mcblight.ui.rmt.McbLightRemoteSetFragment;
import com.galmevo.sim.SimCloud;
import com.galmevo.view.dialog.fragment.WaitDialogFragment;
import com.galmevo.switchpanel.SwitchPartTest;
import com.galmevo.wukit.data.Clib;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Gateway lights (power, groups, remote keys) on gateway 300000000208 of the simulated network,
 * which holds an RGB + warm/cold lamp, a warm/cold lamp, a light strip and a smart switch: delay
 * and power-off memory, the smart switch, groups, light remotes, the gateway's virtual remote.
 */
public class McbLightTest extends SwitchPartTest {
    /**
     * Serial numbers of the simulated gateway and three of its devices; the tests look everything
     * up by these numbers.
     */
    private static final long GW_SN = 300000000208L;
    private static final long LAMP_SN = 300000000252L;
    private static final long WC_LAMP_SN = 300000000253L;
    private static final long SWITCH_SN = 300000000255L;

    /**
     * Returns null until the gateway's device list has reached the app, which addGateway polls
     * for. Any device that is not a McbLightSlave fails on the cast.
     */
    private static McbLightSlave lamp(long sn) {
        return (McbLightSlave) UiShareData.sApiFactory.getDev(sn);
    }

    /**
     * Adds the gateway to the current home once the app no longer merges the last test's events of
     * it (2.5 s, real time), and waits for its lamps in the home's list.
     */
    private McbGwDev addGateway() throws Exception {
        // Thread.sleep passes real time, which the doc comment says the merging counts. 2600 ms
        // leaves 100 ms over the 2.5 s window.
        Thread.sleep(2600);
        McbGwDev gw = plug(GW_SN);
        // At most 10 rounds, each firing SimCloud.EV_INFO_ALL and running 500 ms, so up to 5 s.
        // The loop stops as soon as both lamps resolve.
        for (int i = 0; i < 10 && (lamp(LAMP_SN) == null || lamp(WC_LAMP_SN) == null); i++) {
            Clib.callback(SimCloud.EV_INFO_ALL, 0, 0);
            runFor(500);
        }
        // If ten rounds were not enough, this wait gives one more chance and fails the test there.
        waitFor(() -> lamp(LAMP_SN) != null && lamp(WC_LAMP_SN) != null);
        return gw;
    }

    /**
     * Pages read the device handle from "bf.k.handle"; tests add their own extras to this bundle.
     */
    private static Bundle handle(int handle) {
        Bundle extras = new Bundle();
        extras.putInt("bf.k.handle", handle);
        return extras;
    }

    /** Clicks the first shown view with the text, or its clickable parent. */
    private static boolean click(View view, String text) {
        // contentEquals compares text of any CharSequence type, styled or not. On a match the
        // search climbs to the first clickable ancestor, since row labels are often not clickable
        // themselves.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            // If performClick handles nothing and returns false, the caller's loop goes on to
            // later siblings, so a later view with the same text can still be clicked.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches start at the activity's decor view, so the whole activity window is searched, not
     * only the fragment's own view.
     */
    private static View root(BaseFragment page) {
        return page.getActivity().getWindow().getDecorView();
    }

    @Test
    public void switchesALampOffAndOn() throws Exception {
        addGateway();
        // The later tests cast this lamp's simulated state to LightRgbWcInfo, which relies on its
        // being this RGB + warm/cold kind.
        assertTrue(lamp(LAMP_SN) instanceof McbLightRgbWcSlave);

        // 0 only means the command was taken; getPower changes once the simulator reports back,
        // hence the wait.
        assertEquals(0, lamp(LAMP_SN).setPower(true));
        waitFor(() -> lamp(LAMP_SN).getPower());
        assertEquals(0, lamp(LAMP_SN).setPower(false));
        waitFor(() -> !lamp(LAMP_SN).getPower());
    }

    /** The lamp's scenes tab lists its scenes; a tapped one is sent to the lamp. */
    @Test
    public void aSceneTappedInTheScenesTabIsSentToTheLamp() throws Exception {
        addGateway();
        Bundle extras = handle(lamp(LAMP_SN).getHandle());
        // The scene page drives the lamp through this serialised helper; mLight stays null until
        // the simulated lamp gets its first command.
        extras.putSerializable("key.light.ctrl.helper", new McbLightCtrlHelper(lamp(LAMP_SN)));
        CommLightSceneFragment page = openPage(CommLightSceneFragment.class, extras);
        assertTrue(click(root(page), mApp.getString(R.string.cmlt_scene_cool)));
        waitFor(() -> SimLights.state(SimModel.get().bySn(LAMP_SN)).mLight != null
                && SimLights.state(SimModel.get().bySn(LAMP_SN)).mLight.getModeId() == 65);
    }

    /** A scene tapped goes to the lamp with the brightness and power-on delay it has. */
    @Test
    public void aSceneKeepsTheLampsBrightnessAndDelay() throws Exception {
        addGateway();
        // Unlike the test above, no handle goes in; only the helper is passed.
        Bundle extras = new Bundle();
        extras.putSerializable("key.light.ctrl.helper", new McbLightCtrlHelper(lamp(LAMP_SN)));
        CommLightSceneFragment page = openPage(CommLightSceneFragment.class, extras);
        // meanwhile the lamp is given a power-on delay and the colour panel dims it to 42
        int delay = McbLightDelayPowerHelper.getInstance().indexToValue(2);
        McbLightDelayPowerHelper.getInstance().saveDelayValue(LAMP_SN, delay);
        // The power command after saving the delay carries it to the lamp, which the wait on
        // mPowerDelay confirms.
        assertEquals(0, lamp(LAMP_SN).setPower(true));
        waitFor(() -> lamp(LAMP_SN).getMcbLight().mPowerDelay == delay);
        // A new helper is built for each call, so the brightness is read back from the lamp's
        // current state rather than from a helper kept from earlier.
        assertEquals(0, new McbLightCtrlHelper(lamp(LAMP_SN)).getLightImpl(LightRgbInterface.class).setRgbAndLight(0x0000ff, (byte) 42));
        waitFor(() -> new McbLightCtrlHelper(lamp(LAMP_SN)).getLightImpl(LightRgbInterface.class).getRgbLight() == 42);

        assertTrue(click(root(page), mApp.getString(R.string.cmlt_scene_cool)));
        // Read right after the click, without waiting. The scene command must carry the brightness
        // 42 and the delay set beforehand, not defaults.
        LightRgbWcInfo sent = (LightRgbWcInfo) SimLights.state(SimModel.get().bySn(LAMP_SN)).mLight;
        assertEquals(42, sent.mLightRgb.getLightValue());
        assertEquals(delay, sent.mPowerDelay);
    }

    /** A colour touched on the picture goes to the lamp with the brightness it has. */
    @Test
    public void aPictureColourKeepsTheLampsBrightness() throws Exception {
        addGateway();
        Bundle args = new Bundle();
        args.putSerializable(LightControlHelper.KEY_LIGHT_HELPER, new McbLightCtrlHelper(lamp(LAMP_SN)));
        CommLightPictureFragment page = openPage(CommLightPictureFragment.class, args);
        // meanwhile the colour panel dims the lamp to 40
        LightRgbInterface panel = new McbLightCtrlHelper(lamp(LAMP_SN)).getLightImpl(LightRgbInterface.class);
        assertEquals(0, panel.setRgbAndLight(0x0000ff, (byte) 40));
        waitFor(() -> new McbLightCtrlHelper(lamp(LAMP_SN)).getLightImpl(LightRgbInterface.class).getRgbLight() == 40);

        // The first CustomPictureScanView in the page; the touch goes at its centre, down and up
        // at the same point.
        CustomPictureScanView picture = findView(page.getView(), CustomPictureScanView.class);
        float x = picture.getWidth() / 2f;
        float y = picture.getHeight() / 2f;
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        LightRgbWcInfo sent = (LightRgbWcInfo) SimLights.state(SimModel.get().bySn(LAMP_SN)).mLight;
        // Masking with 0xffffff drops the top byte. The colour sent must differ from the blue set
        // before, showing that the touch sent a new colour, while the brightness 40 stays.
        assertNotEquals(0x0000ff, sent.mLightRgb.getRgb() & 0xffffff);
        assertEquals(40, sent.mLightRgb.getLightValue());
    }

    /** The RGB + warm/cold lamp: its page opens; switched on, a touch on the colour panel colours it. */
    @Test
    public void theLampsPageOpensAndATouchColoursTheLamp() throws Exception {
        McbGwDev gw = addGateway();
        // from the gateway's page, which lists the lamp
        BaseFragment from = openPage(McbGwTabFragment.class, handle(gw.getHandle()));
        // Opened from the gateway page's activity; nextPage then picks up the LightTabFragment it
        // starts.
        assertTrue(lamp(LAMP_SN).gotoControlPage(from.getActivity(), true));
        LightTabFragment page = nextPage(LightTabFragment.class);
        LightControlView panel = findView(root(page), LightControlView.class);
        // The centre tab of the control view switches the lamp's power, and the wait confirms it
        // is on.
        panel.getTabItemView(LightControlView.CtrlTab.CENTER).performClick();
        waitFor(() -> lamp(LAMP_SN).getPower());
        // a lamp in no white mode shows the colour panel
        assertTrue(panel.isCurrentIdx(LightPanelView.IDX_RGB));

        LightPanelView colours = panel.getLightPanelView();
        // The panel is laid out to 600 x 600 so that the touch at (500, 300) falls inside it and
        // maps to a colour.
        colours.layout(0, 0, 600, 600);
        colours.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 300, 0));
        colours.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 300, 0));
        // The panel's own current colour without its top byte; the simulated lamp must reach
        // exactly this value.
        int picked = colours.getCurrentValue() & 0xffffff;
        waitFor(() -> (((LightRgbWcInfo) SimLights.state(SimModel.get().bySn(LAMP_SN)).mLight).mLightRgb.getRgb()
                & 0xffffff) == picked);
    }

    /**
     * Creating a group needs at least one ticked light before naming, and a non-empty name after
     * it.
     */
    @Test
    public void newGroupNeedsALightAndAName() throws Exception {
        McbGwDev gw = addGateway();
        GroupCreateListFragment list = openPage(GroupCreateListFragment.class, handle(gw.getHandle()));
        String next = list.getString(com.galmevo.base.R.string.bsvw_comm_next);

        // nothing ticked: the page says so and stays
        assertTrue(click(root(list), next));
        // Next with nothing ticked shows the check_one_at_least toast and leaves the page open.
        assertEquals(list.getString(R.string.mlgt_check_one_at_least), ShadowToast.getTextOfLatestToast());
        assertFalse(list.getActivity().isFinishing());

        // a lamp ticked: on to naming the group
        assertTrue(click(root(list), UiUtils.Dev.getDevShowName(lamp(WC_LAMP_SN))));
        assertTrue(click(root(list), next));
        runFor(500);
        // The name page is a child fragment of the list page; if several were found, the loop
        // keeps the last one.
        GroupCreateNameFragment name = null;
        for (Fragment f : list.getChildFragmentManager().getFragments()) {
            if (f instanceof GroupCreateNameFragment) {
                name = (GroupCreateNameFragment) f;
            }
        }
        assertNotNull(name);

        // an empty name is ignored, the page stays open
        name.onClickOk("");
        assertTrue(name.isAdded());
        assertFalse(list.getActivity().isFinishing());
    }

    @Test
    public void putsALampOnARemoteKey() throws Exception {
        // The remote id 0x1234 and key 2 go in under the keys the page reads; no handle is passed.
        addGateway();
        Bundle extras = new Bundle();
        extras.putInt("mcb.light.rmt.id", 0x1234);
        extras.putByte("mcb.ligt.key.id", (byte) 2);
        McbLightRemoteSetFragment page = openPage(McbLightRemoteSetFragment.class, extras);
        View save = page.getView().findViewById(R.id.mlgt_btn_save);
        // Save stays disabled until a lamp is ticked.
        assertFalse(save.isEnabled());

        assertTrue(click(root(page), UiUtils.Dev.getDevShowName(lamp(LAMP_SN))));
        assertTrue(save.isEnabled());
        save.performClick();
        waitFor(() -> lamp(LAMP_SN).containRemote(0x1234, (byte) 2));
        // Only the ticked lamp gets the remote; the other lamp has no entry for its id.
        assertFalse(lamp(WC_LAMP_SN).containRemoteId(0x1234));
    }

    @Test
    public void aLampSwitchesAfterTheDelaySetInItsSettings() throws Exception {
        addGateway();
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(lamp(LAMP_SN).getHandle()));
        // the user drags the delay to its third step
        SimpleProgressData.SimpleProgressHolder delay = holder(page.getView(), SimpleProgressData.SimpleProgressHolder.class);
        SeekBar bar = delay.itemView.findViewById(R.id.skb_recv_item_progress);
        bar.setProgress(2);
        // setProgress alone is not a drag, so the holder's stop-tracking callback is called by
        // hand, which is where the value is saved.
        delay.onStopTrackingTouch(bar);
        int value = McbLightDelayPowerHelper.getInstance().indexToValue(2);
        // The helper keeps the delay per lamp serial, as indexToValue(2).
        assertEquals(value, McbLightDelayPowerHelper.getInstance().getDelayValue(LAMP_SN));

        // the delay goes with each power command
        assertEquals(0, lamp(LAMP_SN).setPower(false));
        waitFor(() -> !lamp(LAMP_SN).getPower());
        // The power-off command carried the saved delay, seen in the simulated lamp's mPowerDelay.
        assertEquals(value, SimLights.state(SimModel.get().bySn(LAMP_SN)).mLight.mPowerDelay);
    }

    /** The view holder of this class in the page's list. */
    private static <T extends RecyclerView.ViewHolder> T holder(View view, Class<T> cls) {
        // The list is measured at exactly 1080 px wide and at most 6000 px high, then laid out, so
        // rows up to that height exist as children. Rows beyond it are not searched.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
                if (cls.isInstance(h)) {
                    return cls.cast(h);
                }
            }
        }
        // Also reached for a RecyclerView none of whose rows matched, so nested lists inside rows
        // are searched too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = holder(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The gateway's light group of this name as the app holds it, null if none. */
    private static McbLightGroup group(String name) {
        // getAllGroups may return null, which the loop guard treats as no groups; the first group
        // with a matching nickname wins.
        java.util.List<com.galmevo.base.api.Group> groups = ((McbGwDev) UiShareData.sApiFactory.getDev(GW_SN)).getAllGroups();
        for (int i = 0; groups != null && i < groups.size(); i++) {
            if (name.equals(((McbLightGroup) groups.get(i)).getNickName())) {
                return (McbLightGroup) groups.get(i);
            }
        }
        return null;
    }

    @Test
    public void aGroupIsMadeRenamedAndDeleted() throws Exception {
        McbGwDev gw = addGateway();
        GroupCreateListFragment list = openPage(GroupCreateListFragment.class, handle(gw.getHandle()));
        assertTrue(click(root(list), UiUtils.Dev.getDevShowName(lamp(WC_LAMP_SN))));
        assertTrue(click(root(list), list.getString(com.galmevo.base.R.string.bsvw_comm_next)));
        runFor(500);
        // The name page is a child fragment here as well; every one found is given the name
        // "Hall".
        for (Fragment f : list.getChildFragmentManager().getFragments()) {
            if (f instanceof GroupCreateNameFragment) {
                ((GroupCreateNameFragment) f).onClickOk("Hall");
            }
        }
        waitFor(() -> group("Hall") != null);

        // new members, the name kept
        GroupCreateNameFragment.showThisPage(mApp, gw.getHandle(), group("Hall").getGroupId(), new long[]{LAMP_SN, WC_LAMP_SN});
        // With a group id and two serials, the name page changes the group's members; the same
        // name is kept, and the wait sees two member serials.
        nextPage(GroupCreateNameFragment.class).onClickOk("Hall");
        waitFor(() -> group("Hall").getMcbGwGroup().getSlaveSn().length == 2);

        // With null serials, the page only renames the group.
        GroupCreateNameFragment.showThisPage(mApp, gw.getHandle(), group("Hall").getGroupId(), null);
        GroupCreateNameFragment rename = nextPage(GroupCreateNameFragment.class);
        rename.onClickOk("Kitchen");
        waitFor(() -> group("Kitchen") != null && group("Hall") == null);

        // The call returns 0, and its effect is seen when the group with this name is gone from
        // the gateway's groups.
        assertEquals(0, group("Kitchen").ctrlDevAttr(rename, 128, 0));
        waitFor(() -> group("Kitchen") == null);
    }

    @Test
    public void aGroupSwitchesAllItsLampsOrOneAtATime() throws Exception {
        McbGwDev gw = addGateway();
        // The group is made by a direct JNI call with type 1 and both lamps, without the create
        // pages.
        ClibMcbGwGroup both = new ClibMcbGwGroup();
        both.setName("Both");
        both.setType((byte) 1);
        both.setSlaveSn(new long[]{LAMP_SN, WC_LAMP_SN});
        assertEquals(0, McbGwDev.jniMcbGroupSet(gw.getHandle(), null, both));
        waitFor(() -> group("Both") != null);

        // A freshly opened list page is given as the context. Attribute 1 with value 0 on the
        // group is followed by both lamps being on.
        assertEquals(0, group("Both").ctrlDevAttr(openPage(GroupCreateListFragment.class, handle(gw.getHandle())), 1, 0));
        waitFor(() -> lamp(LAMP_SN).getPower() && lamp(WC_LAMP_SN).getPower());

        Bundle args = handle(gw.getHandle());
        args.putByte("gw.group.id", group("Both").getGroupId());
        GroupLookFragment look = openPage(GroupLookFragment.class, args);
        // The row whose data wraps the warm/cold lamp is tapped; only that lamp goes off and the
        // other stays on.
        tapRow(look, d -> d instanceof LightGroupHolderData && ((McbLightSlave) d.mOriData).getSn() == WC_LAMP_SN);
        waitFor(() -> !lamp(WC_LAMP_SN).getPower());
        assertTrue(lamp(LAMP_SN).getPower());

        // the group's picture tab keeps its button that adds a photo (the page's own bar, not its tabs')
        assertTrue(group("Both").gotoControlPage(look, true));
        LightTabFragment tabs = nextPage(LightTabFragment.class);
        assertTrue(click(root(tabs), tabs.getString(R.string.cmlt_tab_picture)));
        // The bar is found by position: child 1 of the first child of the tab page's view. Its
        // right part must hold exactly one child, the add-photo button.
        View bar = ((ViewGroup) ((ViewGroup) tabs.getView()).getChildAt(0)).getChildAt(1);
        assertEquals(1, ((ViewGroup) bar.findViewById(R.id.fmwk_ll_bar_right)).getChildCount());
        assertEquals(0, group("Both").ctrlDevAttr(look, 128, 0));
        waitFor(() -> group("Both") == null);
    }

    /** Binds a remote pressed while the gateway searches, as the search page does; returns it. */
    private McbLightBindRmtDev bindRemote(McbGwDev gw, int id) throws Exception {
        // The search must be running before pressRemote succeeds; jniMcbRmtAdd then binds the id,
        // and the wait sees it in the device list.
        assertEquals(0, McbGwDev.jniMcbRmtSearch(gw.getHandle(), 30));
        assertTrue(SimLightGroups.pressRemote(GW_SN, id));
        assertEquals(0, McbGwDev.jniMcbRmtAdd(gw.getHandle(), id));
        waitFor(() -> remote(id) != null);
        return remote(id);
    }

    /** The gateway's bound light remote of this id as its device list builds it, null if none. */
    private static McbLightBindRmtDev remote(int id) {
        // Builds a new device object through createDevInterface on every call, so two calls do not
        // return the same instance.
        McbGwDev gw = (McbGwDev) UiShareData.sApiFactory.getDev(GW_SN);
        for (DevInfoInterface info : gw.getMcbGwInfo().getInfoInterfaces()) {
            if (info instanceof ClibMcbRmtInfo && info.getSn() == id) {
                return (McbLightBindRmtDev) info.createDevInterface();
            }
        }
        return null;
    }

    @Test
    public void aRemoteKeySwitchesItsLamps() throws Exception {
        McbGwDev gw = addGateway();
        McbLightBindRmtDev remote = bindRemote(gw, 0x3456);
        // Links the lamp to remote 0x3456, group 0. The lamp is then switched off, so that the key
        // press shows as the lamp coming on.
        assertEquals(0, McbLightSlave.jniMcbLightRmtSetGroup(lamp(LAMP_SN).getHandle(), 0x3456, 0));
        assertEquals(0, lamp(LAMP_SN).setPower(false));
        waitFor(() -> !lamp(LAMP_SN).getPower() && lamp(LAMP_SN).containRemoteId(0x3456));

        McbLightRemoteFragment.showThisPage(mApp, remote(0x3456));
        McbLightRemoteFragment page = nextPage(McbLightRemoteFragment.class);
        // Taps the key row whose action is 6; the lamp must come on.
        tapRow(page, d -> d instanceof McbRmtKeyItemData && ((McbRmtKeyItemData) d).mAction == 6);
        waitFor(() -> lamp(LAMP_SN).getPower());
        assertEquals(0x3456, remote.getRemoteId());
    }

    @Test
    public void aBoundRemoteIsDeleted() throws Exception {
        McbGwDev gw = addGateway();
        McbLightBindRmtDev remote = bindRemote(gw, 0x5678);
        GroupCreateListFragment page = openPage(GroupCreateListFragment.class, handle(gw.getHandle()));
        // Swipe action 17 shows the menu whose delete entry is tapped after 500 ms.
        remote.doSwipeAction(page, 17);
        runFor(500);
        tapText(page.getActivity(), page.getString(R.string.bsvw_swipe_menu_delete));
        waitFor(() -> remote(0x5678) == null);
    }

    @Test
    public void aLampKeepsItsStateAfterAPowerCutIfSoSet() throws Exception {
        addGateway();
        CmpgDeviceSettingFragment page = openPage(CmpgDeviceSettingFragment.class, handle(lamp(LAMP_SN).getHandle()));
        // The lamp starts with isOpenJiyi off; ticking the row's check box turns it on and leaves
        // isOpenFenduan off.
        assertFalse(lamp(LAMP_SN).isOpenJiyi());
        checkBox(page.getView(), page.getString(R.string.mlgt_setting_off_jiyi)).performClick();
        waitFor(() -> lamp(LAMP_SN).isOpenJiyi());
        assertFalse(lamp(LAMP_SN).isOpenFenduan());
    }

    @Test
    public void theSmartSwitchSwitchesFromItsPageAndKeepsItsState() throws Exception {
        McbGwDev gw = addGateway();
        // The device object may first arrive as another type, so the test waits until it is a
        // McbSmartSwitchSlave.
        waitFor(() -> lamp(SWITCH_SN) instanceof McbSmartSwitchSlave);
        // The power before the click is remembered, so the wait holds whichever way it was.
        boolean before = lamp(SWITCH_SN).getPower();
        lamp(SWITCH_SN).gotoControlPage(mApp, true);
        SmartSwitchFragment page = nextPage(SmartSwitchFragment.class);
        page.getView().findViewById(R.id.cmlt_sw_power).performClick();
        waitFor(() -> lamp(SWITCH_SN).getPower() != before);

        CmpgDeviceSettingFragment settings = openPage(CmpgDeviceSettingFragment.class, handle(lamp(SWITCH_SN).getHandle()));
        checkBox(settings.getView(), settings.getString(R.string.mlgt_setting_sw_off_jiyi)).performClick();
        waitFor(() -> lamp(SWITCH_SN).isOpenJiyi());
        assertEquals(GW_SN, gw.getSn());
    }

    @Test
    public void theSearchPageListsAndBindsAPressedRemote() throws Exception {
        McbGwDev gw = addGateway();
        McbRmtSearchFragment page = openPage(McbRmtSearchFragment.class, handle(gw.getHandle()));
        RecyclerView list = page.getView().findViewById(com.galmevo.mcbgw.R.id.rv_rmt_list);
        // no remote pressed in 30 s: the search failed, the user searches again
        runFor(31000);
        TextView title = page.getView().findViewById(com.galmevo.mcbgw.R.id.tv_rmt_title);
        assertEquals(page.getString(com.galmevo.base.R.string.bsvw_comm_search_failed), title.getText().toString());
        page.getView().findViewById(com.galmevo.mcbgw.R.id.btn_rmt_research).performClick();
        runFor(500);

        assertTrue(SimLightGroups.pressRemote(GW_SN, 0x4567));
        // The list shows, with one row, only after the remote is pressed during the new search.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 1);
        tapRow(page, d -> d instanceof RmtHolderData && Integer.valueOf(0x4567).equals(d.mOriData));
        // the success toast: an icon and this text
        String success = page.getString(com.galmevo.mcbgw.R.string.mbgw_rmt_remind_success);
        // The success toast has its own view, so its text is read from the first TextView in that
        // view.
        waitFor(() -> ShadowToast.getLatestToast() != null
                && success.contentEquals(findView(ShadowToast.getLatestToast().getView(), TextView.class).getText()));
        waitFor(() -> remote(0x4567) != null);
    }

    @Test
    public void theVirtualRemotePairsAKeyAndSwitchesItsLamp() throws Exception {
        McbGwDev gw = addGateway();
        // The lamp is switched on first, because coding needs a lamp that is on.
        assertEquals(0, lamp(LAMP_SN).setPower(true));
        waitFor(() -> lamp(LAMP_SN).getPower());
        McbOptRmtFragment keys = openPage(McbOptRmtFragment.class, handle(gw.getHandle()));
        keys.getView().findViewById(R.id.lede_rmt_ctrl_a).performClick();
        McbOptRmtCtrlFragment page = nextPage(McbOptRmtCtrlFragment.class);
        LightControlView panel = findView(page.getView(), LightControlView.class);
        // key A has no code yet: the panel stays off
        assertFalse(panel.isEnabled());

        // "code": the lamp that is on learns key A during the countdown
        assertTrue(click(root(page), page.getString(R.string.mlgt_rmt_virtual_dev_code)));
        // The panel is enabled once key A has a code; its centre tab then switches the lamp off.
        waitFor(panel::isEnabled);
        panel.getTabItemView(LightControlView.CtrlTab.CENTER).performClick();
        waitFor(() -> !lamp(LAMP_SN).getPower());
    }

    /** The coding countdown, cancelled by the user, comes again on the next "code". */
    @Test
    public void aCancelledCodingCountdownComesAgain() throws Exception {
        McbGwDev gw = addGateway();
        McbOptRmtFragment keys = openPage(McbOptRmtFragment.class, handle(gw.getHandle()));
        keys.getView().findViewById(R.id.lede_rmt_ctrl_a).performClick();
        McbOptRmtCtrlFragment page = nextPage(McbOptRmtCtrlFragment.class);
        String code = page.getString(R.string.mlgt_rmt_virtual_dev_code);
        assertTrue(click(root(page), code));
        runFor(500);
        // Cancelling the wait dialog, as a user would, ends the countdown; the next "code" click
        // must show it again.
        shownDialog(page, WaitDialogFragment.class).getDialog().cancel();
        runFor(500);

        assertTrue(click(root(page), code));
        runFor(500);
        assertNotNull(shownDialog(page, WaitDialogFragment.class));
    }

    /** The check box in the list row that shows this title. */
    private static android.widget.CheckBox checkBox(View view, String title) {
        // The title must be shown inside a RecyclerView row. The search climbs to the row that is
        // the list's direct child, then returns the first CheckBox inside it.
        View row = find(view, v -> v instanceof TextView && title.contentEquals(((TextView) v).getText()));
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return (android.widget.CheckBox) find(row, v -> v instanceof android.widget.CheckBox);
    }

    /**
     * Pre-order depth-first: the view itself is tested before its children, and the first match in
     * child order wins.
     */
    private static View find(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
