/*
 * Robolectric tests of the IR repeater's remote pages against a simulated repeater. Most tests
 * first set up a remote or a channel directly through the McbBldIrtInfo or ClibIrtChannelInfo jni
 * calls. They then open a page with a Bundle holding the slave's handle, plus category, remote id
 * and name, act on its views, and wait until the remote, key or channel lists read back through
 * dev(REPEATER) show the result. Sent keys, sent channels and the air conditioner's state are read
 * from the simulation through ShadowMcbBldIrtInfo and SimIr. Remotes are found by name, and each
 * test gives its remotes names no other test uses.
 */
package com.galmevo.mcbbldirt;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.irrt.IrModulesTest;
import com.galmevo.irrt.SimIr;
import com.galmevo.mcbbldirt.data.ClibBldIrtDev;
import com.galmevo.mcbbldirt.data.ClibIrtvConst;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.data.ShadowMcbBldIrtInfo;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtAirCtrlFragment;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtBrandFragment;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtLearnWaitFragment;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtMatchCodeFragment;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtRemoterEditFragment;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtRemoterFragment;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtRemoterNameFragment;
import com.galmevo.mcbbldirt.ui.fragment.BldRemoterChannelEditFragment;
import com.galmevo.mcbbldirt.ui.fragment.BldRemoterDelayEditFragment;
import com.galmevo.sim.SimModel;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.data.ClibIrtChannelData;
import com.galmevo.wukit.data.ClibIrtChannelInfo;
import com.galmevo.wukit.data.ClibIrtChannelItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The BLD IR repeater: a TV remote matched by brand and a custom (DIY) remote
 * are added under the names given; a remote's key is sent, a key learnt, a remote renamed, a TV
 * channel kept and sent, the channel key delay set and the air conditioner switched on.
 */
public class McbBldIrtTest extends IrModulesTest {
    /**
     * Id by which slave(), dev() and sim() all reach the one simulated repeater.
     */
    private static final long REPEATER = 300000000244L;

    /**
     * Opens the name page in its add-custom-remote mode; the page takes the action and type bytes
     * from its arguments.
     */
    private BldIrtRemoterNameFragment openNamePage(McbBldIrtSlave slave) throws Exception {
        Bundle args = handle(slave);
        args.putByte("action", BldIrtRemoterNameFragment.ACTION_ADD_CUSTOM_DEV);
        args.putByte("type", ClibIrtvConst.CATEGORY_ID_CUSTOM);
        return openPage(BldIrtRemoterNameFragment.class, args);
    }

    /**
     * Counts a remote list, taking a null array as 0 remotes, so the before and after counts can
     * always be compared.
     */
    private static int count(ClibBldIrtDev[] remotes) {
        return remotes == null ? 0 : remotes.length;
    }

    @Test
    public void addsACustomRemoteUnderItsName() throws Exception {
        McbBldIrtSlave slave = (McbBldIrtSlave) slave(REPEATER);
        int before = count(slave.getBldRemoters());
        BldIrtRemoterNameFragment page = openNamePage(slave);
        ClearableLinedEditText name = page.getActivity().findViewById(R.id.clear_edit_name);
        name.setInputText("Projector");
        page.getActivity().findViewById(R.id.btn_edit_ok).performClick();

        // The new remote is read at index before, the slot just past the old list, which relies on
        // new remotes being added at the end.
        waitFor(() -> count(this.<McbBldIrtSlave>dev(REPEATER).getBldRemoters()) == before + 1);
        ClibBldIrtDev remote = this.<McbBldIrtSlave>dev(REPEATER).getBldRemoters()[before];
        assertEquals("Projector", remote.getName());
        assertEquals(ClibIrtvConst.CATEGORY_ID_CUSTOM, remote.getCategoryId());
    }

    @Test
    public void aRemoteNeedsAName() throws Exception {
        McbBldIrtSlave slave = (McbBldIrtSlave) slave(REPEATER);
        int before = count(slave.getBldRemoters());
        BldIrtRemoterNameFragment page = openNamePage(slave);
        // The name box is left empty. After the alert toast, the remote count must be unchanged,
        // so no remote was created.
        page.getActivity().findViewById(R.id.btn_edit_ok).performClick();
        runFor(1000);

        assertEquals(str(R.string.bldirt_remoter_name_alert), toast());
        assertEquals(before, count(this.<McbBldIrtSlave>dev(REPEATER).getBldRemoters()));
    }

    /**
     * Returns the first remote whose name equals the given one, or null when the list is null or
     * no name matches. It reads the device afresh on each call, so it can be polled from waitFor.
     */
    private ClibBldIrtDev remote(String name) {
        ClibBldIrtDev[] remotes = this.<McbBldIrtSlave>dev(REPEATER).getBldRemoters();
        for (int i = 0; remotes != null && i < remotes.length; i++) {
            if (name.equals(remotes[i].getName())) {
                return remotes[i];
            }
        }
        return null;
    }

    /** A remote as the name page adds it. */
    private ClibBldIrtDev addRemote(String name, byte category) throws Exception {
        // Creates the remote without going through the UI. A return of 0 means the call succeeded,
        // and the remote then appears on the device only later, hence the wait.
        assertEquals(0, McbBldIrtInfo.jniCreateIrtDev(slave(REPEATER).getHandle(), category, name));
        waitFor(() -> remote(name) != null);
        return remote(name);
    }

    /**
     * Opens the name page with a given action on an existing remote, which is identified by its
     * category and dev_id.
     */
    private BldIrtRemoterNameFragment namePage(byte action, byte category, byte devId) throws Exception {
        Bundle args = handle(slave(REPEATER));
        args.putByte("action", action);
        args.putByte("type", category);
        args.putByte("dev_id", devId);
        return openPage(BldIrtRemoterNameFragment.class, args);
    }

    /**
     * Types the name into the page's box and confirms it with OK, as a user would.
     */
    private static void name(BldIrtRemoterNameFragment page, String name) {
        ((ClearableLinedEditText) page.getActivity().findViewById(R.id.clear_edit_name)).setInputText(name);
        page.getActivity().findViewById(R.id.btn_edit_ok).performClick();
    }

    /** The brand's code that works makes a TV remote under its name. */
    @Test
    public void aTvRemoteIsMatchedByItsBrand() throws Exception {
        Bundle args = handle(slave(REPEATER));
        args.putByte("type", ClibIrtvConst.CATEGORY_ID_TV);
        args.putString("brand", "LG");
        BldIrtMatchCodeFragment page = openPage(BldIrtMatchCodeFragment.class, args);
        // Simulated time is advanced before and after the match key, so that both the page and the
        // device have answered before the dialogs are checked.
        runFor(2000);
        page.getActivity().findViewById(R.id.btn_match_key).performClick();
        runFor(1000);
        // the device answered before the wait was due: no wait dialog over the yes/no panel
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // Yes accepts the tried code and leads on to the name page. The remote is made only once
        // that page is confirmed.
        page.getActivity().findViewById(R.id.btn_match_yes).performClick();
        name(nextPage(BldIrtRemoterNameFragment.class), "Bedroom TV");
        waitFor(() -> remote("Bedroom TV") != null);
        assertEquals(ClibIrtvConst.CATEGORY_ID_TV, remote("Bedroom TV").getCategoryId());
    }

    /** The TV brands, Latin and Chinese, are listed by their letter and lead on to the code match. */
    @Test
    public void theBrandListGroupsTheBrandsByLetter() throws Exception {
        Bundle args = handle(slave(REPEATER));
        args.putByte("type", ClibIrtvConst.CATEGORY_ID_TV);
        BldIrtBrandFragment page = openPage(BldIrtBrandFragment.class, args);
        // Waiting for a brand name shows that the list has loaded; the letter headings are then
        // checked alongside the brand names.
        waitFor(() -> shows(page.getActivity(), "长虹"));
        assertTrue(shows(page.getActivity(), "C") && shows(page.getActivity(), "L") && shows(page.getActivity(), "LG"));
        tapText(page.getActivity(), "长虹");
        // The tapped brand reaches the match page in its "brand" argument.
        assertEquals("长虹", nextPage(BldIrtMatchCodeFragment.class).getArguments().getString("brand"));
    }

    /** A custom remote's key is learnt under its name. */
    @Test
    public void aKeyIsLearntUnderItsName() throws Exception {
        ClibBldIrtDev fan = addRemote("Fan", ClibIrtvConst.CATEGORY_ID_CUSTOM);
        // ACTION_ADD on the Fan remote's dev_id names a new key, not a new remote. The page moves
        // on to the learn-wait page, and the key then shows up in the Fan remote's key list under
        // the typed name.
        name(namePage(BldIrtRemoterNameFragment.ACTION_ADD, ClibIrtvConst.CATEGORY_ID_CUSTOM, fan.getDevId()), "Swing");
        nextPage(BldIrtLearnWaitFragment.class);
        waitFor(() -> remote("Fan").getKeys() != null && remote("Fan").getKeys().length == 1);
        ClibCmacIrKey key = remote("Fan").getKeys()[0];
        assertEquals("Swing", key.mKeyName);
    }

    /** A learnt key is deleted on the remote's edit page. */
    @Test
    public void aLearntKeyIsDeletedOnTheEditPage() throws Exception {
        ClibBldIrtDev tv = matchedRemote("Den TV", ClibIrtvConst.CATEGORY_ID_TV, 3201);
        // The key id is the position of IV_KEY_POWER in the TvKey enum. One Power key is learnt
        // directly through the jni call, which must return 0.
        byte power = (byte) ClibIrtvConst.TvKey.IV_KEY_POWER.ordinal();
        assertEquals(0, McbBldIrtInfo.jniLearnIrtKey(slave(REPEATER).getHandle(), ClibIrtvConst.CATEGORY_ID_TV,
                tv.getDevId(), power, "Power"));
        waitFor(() -> remote("Den TV").getKeys() != null && remote("Den TV").getKeys().length == 1);
        BldIrtRemoterEditFragment page = openPage(BldIrtRemoterEditFragment.class, remoteArgs(tv));
        // Pressing the learnt Power key on the edit page brings up a delete entry, and tapping it
        // must leave the key list empty.
        page.getActivity().findViewById(R.id.btn_power).performClick();
        runFor(500);
        tapText(page.getActivity(), str(com.galmevo.mcbgw.R.string.bsvw_comm_delete));
        waitFor(() -> remote("Den TV").getKeys().length == 0);
    }

    /** A remote is renamed. */
    @Test
    public void aRemoteIsRenamed() throws Exception {
        ClibBldIrtDev remote = addRemote("Box", ClibIrtvConst.CATEGORY_ID_CUSTOM);
        name(namePage(BldIrtRemoterNameFragment.ACTION_RENAME, ClibIrtvConst.CATEGORY_ID_CUSTOM, remote.getDevId()), "Amplifier");
        waitFor(() -> remote("Amplifier") != null);
        // The remote keeps its dev_id under the new name, so a rename changes the existing remote
        // and does not make a new one.
        assertEquals(remote.getDevId(), remote("Amplifier").getDevId());
    }

    /** A remote of a category made with the brand's code the match tried. */
    private ClibBldIrtDev matchedRemote(String name, byte category, int code) throws Exception {
        // The code is tried first and the remote is created after; both jni calls must return 0.
        assertEquals(0, McbBldIrtInfo.jniTryIrtKey(slave(REPEATER).getHandle(), category, code, (byte) 1));
        return addRemote(name, category);
    }

    /**
     * Builds the arguments the remote pages read: the slave's handle and the remote's category,
     * dev_id and name.
     */
    private Bundle remoteArgs(ClibBldIrtDev remote) throws Exception {
        Bundle args = handle(slave(REPEATER));
        args.putByte("type", remote.getCategoryId());
        args.putByte("dev_id", remote.getDevId());
        args.putString("dev_name", remote.getName());
        return args;
    }

    /** A TV remote's number key is sent; while the gateway is away it fails. */
    @Test
    public void aTvRemotesNumberKeyIsSent() throws Exception {
        ClibBldIrtDev tv = matchedRemote("Hall TV", ClibIrtvConst.CATEGORY_ID_TV, 3201);
        BldIrtRemoterFragment page = openPage(BldIrtRemoterFragment.class, remoteArgs(tv));
        // The value sent for the number key is the ordinal of IV_KEY_NUM_5, read back per remote
        // from the simulation.
        page.getActivity().findViewById(R.id.btn_5).performClick();
        assertEquals(ClibIrtvConst.TvKey.IV_KEY_NUM_5.ordinal(), ShadowMcbBldIrtInfo.lastKey(sim(REPEATER), tv.getDevId()));

        // With the simulated network down, sending the power key fails and the page shows the
        // generic failure toast.
        SimModel.get().setNetUp(false);
        page.getActivity().findViewById(R.id.btn_power).performClick();
        assertEquals(str(R.string.bsvw_comm_fail), toast());
    }

    /** A channel needs a name; one named and numbered is kept and sent from the remote. */
    @Test
    public void aChannelIsKeptAndSent() throws Exception {
        ClibBldIrtDev box = matchedRemote("Set-top box", ClibIrtvConst.CATEGORY_ID_STB, 4120);
        BldRemoterChannelEditFragment edit = openPage(BldRemoterChannelEditFragment.class, remoteArgs(box));
        // Pressing OK with the name still empty only raises the name alert.
        edit.getActivity().findViewById(R.id.btn_edit_ok).performClick();
        runFor(500);
        assertEquals(str(R.string.bldirt_remoter_name_alert), toast());

        ((ClearableLinedEditText) edit.getActivity().findViewById(R.id.clear_edit_name)).setInputText("Weather");
        ((EditText) edit.getActivity().findViewById(R.id.edit_num1)).setText("1");
        ((EditText) edit.getActivity().findViewById(R.id.edit_num2)).setText("3");
        // The two number boxes, 1 and 3, make channel 13: the list then shows "13", and the
        // simulation records 13 as the channel sent.
        edit.getActivity().findViewById(R.id.btn_edit_ok).performClick();
        waitFor(() -> edit.getActivity().isFinishing());

        BldIrtRemoterFragment page = openPage(BldIrtRemoterFragment.class, remoteArgs(box));
        // The remote's channels are reached from its menu tab.
        page.getActivity().findViewById(R.id.btn_tab_menu).performClick();
        // the remote's channel, by its number
        waitFor(() -> shows(page.getActivity(), "13"));
        tapText(page.getActivity(), "Weather");
        assertEquals(13, ShadowMcbBldIrtInfo.lastChannel(sim(REPEATER), box.getDevId()));
    }

    /**
     * Searches every channel list of the repeater in order and returns the first item with the
     * given name, or null when none matches or there are no lists.
     */
    private ClibIrtChannelItem channel(String name) {
        ClibIrtChannelData[] lists = this.<McbBldIrtSlave>dev(REPEATER).getBldSlaveInfo().getChannels();
        for (int i = 0; lists != null && i < lists.length; i++) {
            for (ClibIrtChannelItem item : lists[i].mItems) {
                if (name.equals(item.mName)) {
                    return item;
                }
            }
        }
        return null;
    }

    /** A channel renamed with its number boxes left as shown keeps its number. */
    @Test
    public void aRenamedChannelKeepsItsNumber() throws Exception {
        ClibBldIrtDev box = matchedRemote("Cable box", ClibIrtvConst.CATEGORY_ID_STB, 4120);
        // A list holding one channel, Weather at 13 and bound to the cable box, is written
        // directly to the device.
        ClibIrtChannelData list = new ClibIrtChannelData();
        list.mBindRemoteId = box.getDevId();
        list.mItems = new ClibIrtChannelItem[] {new ClibIrtChannelItem()};
        list.mItems[0].mName = "Weather";
        list.mItems[0].mValue = 13;
        assertEquals(0, ClibIrtChannelInfo.jniConfigChannelList2Dev(slave(REPEATER).getHandle(), null, list));
        waitFor(() -> channel("Weather") != null);

        Bundle args = remoteArgs(box);
        // The arguments open the page on that channel with its id, name and number. Only the name
        // box is changed, and the number read back must still be 13.
        args.putByte("action", (byte) 1);
        args.putByte("channel_id", channel("Weather").mId);
        args.putString("channel_name", "Weather");
        args.putString("channel_value", "13");
        BldRemoterChannelEditFragment edit = openPage(BldRemoterChannelEditFragment.class, args);
        ((ClearableLinedEditText) edit.getActivity().findViewById(R.id.clear_edit_name)).setInputText("News");
        edit.getActivity().findViewById(R.id.btn_edit_ok).performClick();
        waitFor(() -> channel("News") != null);
        assertEquals(13, channel("News").mValue);
    }

    /** The repeater switches its air conditioner on. */
    @Test
    public void theRepeaterSwitchesTheAirConditionerOn() throws Exception {
        BldIrtAirCtrlFragment page = openPage(BldIrtAirCtrlFragment.class, handle(slave(REPEATER)));
        // the grid's "on"
        tapItem(page, R.id.irrt_control_list, 1);
        // mOn is the simulated air conditioner's power state, polled until it turns on.
        waitFor(() -> SimIr.ac(sim(REPEATER)).mOn);
        assertTrue(SimIr.ac(sim(REPEATER)).mOn);
    }

    /** The menu's "match again" matches the repeater's air conditioner anew. */
    @Test
    public void theMenuMatchesTheCodeAgain() throws Exception {
        // frames come as simulated time passes: the match page's loading spin never ends
        ShadowChoreographer.setPaused(true);
        BldIrtAirCtrlFragment page = openPage(BldIrtAirCtrlFragment.class, handle(slave(REPEATER)));
        // The bar's more button, tagged with its drawable id, opens a popup, and the popup
        // content's first child is taken as its item.
        page.getActivity().getWindow().getDecorView().findViewWithTag(R.drawable.fmwk_ic_bar_more).performClick();
        PopupWindow menu = shadowOf(mApp).getLatestPopupWindow();
        // its one item
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        CmacCodeMatchFragment match = nextPage(CmacCodeMatchFragment.class);
        // The match page finishes by itself. After that, the simulated unit's matched code must
        // equal its own code.
        waitFor(() -> match.getActivity().isFinishing());
        assertEquals(str(R.string.cmac_match_success_title), toast());
        assertEquals(SimIr.ac(sim(REPEATER)).mCode, SimIr.ac(sim(REPEATER)).mMatched);
    }

    /** A channel's keys follow each other at 500 ms. */
    @Test
    public void theChannelKeysFollowAt500Ms() throws Exception {
        BldRemoterDelayEditFragment page = openPage(BldRemoterDelayEditFragment.class, handle(slave(REPEATER)));
        // Tapping the delay row opens the wheel dialog after a short run of simulated time.
        page.getActivity().findViewById(R.id.rel_delay).performClick();
        runFor(500);
        WheelDialogFragment wheel = shownDialog(page, WheelDialogFragment.class);
        // 100 ... 900 ms
        wheel.notifyDataChanged(2, 4);
        confirm(wheel);
        // Once confirmed, the wheel's choice must reach the device as a channel delay of 500 ms.
        waitFor(() -> this.<McbBldIrtSlave>dev(REPEATER).getBldSlaveInfo().getChannelDelayMs() == 500);
    }
}
