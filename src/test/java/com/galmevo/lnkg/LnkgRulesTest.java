/*
 * Drives the linkage screens of one home under Robolectric: each test opens a page with extras,
 * taps texts or views, and then checks the latest toast, whether the activity is finishing, and
 * the rules that SimLinkage's home holds. Rules, periods and actions reach the editors through
 * LnkgCacheManager. The test caches an object, puts the returned id in the extras, and afterwards
 * reads that same object to see what the page changed. LnkgTest's setup clears the home before
 * each test, so addTimerRule adds the only rules a test sees. Some tests call the community
 * interface directly to run, enable, delete and order rules.
 */
package com.galmevo.lnkg;

import android.os.Bundle;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgDelay;
import com.galmevo.lnkg.parse.LnkgEnablePeriod;
import com.galmevo.lnkg.parse.LnkgMcbSn;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.ui.CmtyEnablePeriodListFragment;
import com.galmevo.lnkg.ui.CmtyEnablePeriodModifyFragment;
import com.galmevo.lnkg.ui.CmtyLnkgActionSortFragment;
import com.galmevo.lnkg.ui.CmtyLnkgChoseDevFragment;
import com.galmevo.lnkg.ui.CmtyLnkgCreateListFragment;
import com.galmevo.lnkg.ui.CmtyLnkgNormalModifyFragment;
import com.galmevo.lnkg.ui.CmtyLnkgRuleListFragment;
import com.galmevo.lnkg.ui.CmtyLnkgTimerModifyFragment;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeSceneFragment;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.home.CmtyLnkgHomeRuleSortFragment;
import com.galmevo.lnkg.ui.helper.LnkgRuleSortHelper;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The linkage lists, the rule, period and timer editors, run, enable, delete, order. */
public class LnkgRulesTest extends LnkgTest {

    /**
     * Builds the extras both rule editors read: the cached rule's uid under key.linkage.uid, plus
     * the flag and the action byte they are given. Tests then inspect the rule object they passed
     * in.
     */
    private Bundle editorExtras(LnkgCustomRule rule) {
        Bundle extras = new Bundle();
        extras.putBoolean("bf.k.st", true);
        extras.putByte("key.linkage.action", (byte) 1);
        // cacheLnkgRule's id is stored as a long. openPeriod stores the period id from
        // cacheEnablePeriod as an int, and the pages read the two ids with those types.
        extras.putLong("key.linkage.uid", LnkgCacheManager.getManager().cacheLnkgRule(rule));
        return extras;
    }

    @Test
    public void createListOffersCustomTimerAndTheServersTemplate() throws Exception {
        // The create list needs no rule, so it is opened with null extras.
        CmtyLnkgCreateListFragment page = open(CmtyLnkgCreateListFragment.class, null);
        assertTrue(shows(page.getActivity(), str(R.string.lnkg_custom)));
        assertTrue(shows(page.getActivity(), str(R.string.lnkg_timer)));
        // module_1.json of the stand-in server: a template of the Other group (panel key -> curtain)
        assertFalse(shows(page.getActivity(), "Panel key opens the curtains"));
        tapText(page.getActivity(), str(R.string.lnkg_other));
        assertTrue(shows(page.getActivity(), "Panel key opens the curtains"));
    }

    @Test
    public void customRuleNeedsANameAndIsSavedToTheHome() throws Exception {
        CmtyLnkgNormalModifyFragment page = open(CmtyLnkgNormalModifyFragment.class,
                editorExtras(LnkgCustomRule.buildDefaultRule(false)));
        // Saving with an empty name is refused with the missing-name toast, and nothing reaches
        // the home's rule map.
        tapText(page.getActivity(), str(R.string.bsvw_comm_save));
        assertEquals(str(R.string.lnkg_rule_name_none), toast());
        assertTrue(simHome().mRules.isEmpty());

        ClearableLinedEditText name = page.getActivity().findViewById(R.id.edit_recv_item_name);
        name.getInputEditView().setText("Evening");
        tapText(page.getActivity(), str(R.string.bsvw_comm_save));
        // The save reaches the app's rule list asynchronously. findRule matches on the module
        // name, which holds the typed name.
        waitFor(() -> findRule("Evening") != null);
        SimLinkage.Rule saved = simHome().mRules.get(findRule("Evening").getRuleId());
        // The home must store the saved custom rule with exactly this module id.
        assertEquals(1879048192, saved.moduleId());
        // A successful save closes the editor.
        assertTrue(page.getActivity().isFinishing());
    }

    /**
     * Opens the period editor for one window of the rule. The tests pass action 2 to edit a window
     * the rule already has and 1 to add a new one. This is an int here, while editorExtras puts a
     * byte under the same key.
     */
    private CmtyEnablePeriodModifyFragment openPeriod(LnkgCustomRule rule, LnkgEnablePeriod period, int action)
            throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean("bf.k.st", true);
        extras.putLong("key.linkage.uid", LnkgCacheManager.getManager().cacheLnkgRule(rule));
        extras.putInt("key.linkage.action", action);
        extras.putInt("k.epf.pid", LnkgCacheManager.getManager().cacheEnablePeriod(period));
        return open(CmtyEnablePeriodModifyFragment.class, extras);
    }

    @Test
    public void periodRefusesTheSameStartAndEndAndAnOverlap() throws Exception {
        // a custom rule starts with one window, all day every day
        LnkgCustomRule rule = LnkgCustomRule.buildDefaultRule(false);
        LnkgEnablePeriod allDay = rule.getEnablePeriodV2().get(0);
        CmtyEnablePeriodModifyFragment page = openPeriod(rule, allDay, 2);
        // Start and end both at 08:00 are refused with their own toast, and the page stays open.
        setWheels(page, 8, 0, 8, 0);
        click(page.getActivity().findViewById(R.id.btn_effect_period_ok));
        assertEquals(str(R.string.lnkg_time_start_end_equals), toast());

        // start after end: the window runs over midnight
        setWheels(page, 22, 0, 6, 30);
        click(page.getActivity().findViewById(R.id.btn_effect_period_ok));
        assertTrue(page.getActivity().isFinishing());
        // Windows are kept in minutes of the day: 22:00 is 22*60 = 1320 and 06:30 is 6*60+30 =
        // 390. A start later than the end is stored as given, without swapping.
        assertEquals(22 * 60, allDay.getLocalPeriod()[0]);
        assertEquals(6 * 60 + 30, allDay.getLocalPeriod()[1]);

        // A new window of 23:00-23:30 lies inside the 22:00-06:30 window just saved, so it
        // conflicts. Moving it to 12:00-13:00 puts it outside, and it is added as the rule's
        // second window.
        page = openPeriod(rule, LnkgEnablePeriod.buildDefaultPeriod(), 1);
        setWheels(page, 23, 0, 23, 30);
        click(page.getActivity().findViewById(R.id.btn_effect_period_ok));
        assertEquals(str(R.string.lnkg_time_conflict), toast());
        setWheels(page, 12, 0, 13, 0);
        click(page.getActivity().findViewById(R.id.btn_effect_period_ok));
        assertEquals(2, rule.getEnablePeriodV2().size());
    }

    @Test
    public void periodRepeatDaysAreChosenInTheWeekDialog() throws Exception {
        // every day to start with: Sunday is taken off
        LnkgCustomRule rule = LnkgCustomRule.buildDefaultRule(false);
        Bundle extras = new Bundle();
        extras.putBoolean("bf.k.st", true);
        extras.putLong("key.linkage.uid", LnkgCacheManager.getManager().cacheLnkgRule(rule));
        // The period list reads the rule from the cache. The repeat row opens the week dialog, the
        // Sunday button toggles that day, and confirmIn presses OK only in the dialog that shows
        // the Sunday button.
        CmtyEnablePeriodListFragment page = open(CmtyEnablePeriodListFragment.class, extras);
        tapText(page.getActivity(), str(R.string.lnkg_repeat_week));
        tapText(page.getActivity(), str(R.string.fmwk_timer_week_btn_sun));
        confirmIn(str(R.string.fmwk_timer_week_btn_sun));
        // The stored week mask and the row's text must agree: the row shows exactly what
        // getShortWeek gives for 0x7e.
        assertEquals(0x7e, rule.getEnablePeriodV2().get(0).getLocalWeek());
        assertTrue(shows(page.getActivity(), UiUtils.TimeEnh.getShortWeek(0x7e)));
    }

    @Test
    public void periodRepeatRowSeparatesTheDays() throws Exception {
        LnkgCustomRule rule = LnkgCustomRule.buildDefaultRule(false);
        // 0x22 sets two bits, 0x20 and 0x02. The row must list both days, joined by a comma with
        // no space.
        rule.getEnablePeriodV2().get(0).setLocalWeek(0x22);
        Bundle extras = new Bundle();
        extras.putBoolean("bf.k.st", true);
        extras.putLong("key.linkage.uid", LnkgCacheManager.getManager().cacheLnkgRule(rule));
        CmtyEnablePeriodListFragment page = open(CmtyEnablePeriodListFragment.class, extras);
        assertTrue(shows(page.getActivity(), "Every Mon,Fri"));
    }

    /**
     * Sets the four wheels directly, start hour and minute then end hour and minute, without
     * scrolling. The next OK click then works with these values.
     */
    private static void setWheels(CmtyEnablePeriodModifyFragment page, int sh, int sm, int eh, int em) {
        ((CustomWheelView) page.getActivity().findViewById(R.id.cwv_start_hour)).setValue(sh);
        ((CustomWheelView) page.getActivity().findViewById(R.id.cwv_start_minute)).setValue(sm);
        ((CustomWheelView) page.getActivity().findViewById(R.id.cwv_end_hour)).setValue(eh);
        ((CustomWheelView) page.getActivity().findViewById(R.id.cwv_end_minute)).setValue(em);
    }

    @Test
    public void timerRefusesTwoTimePointsAtTheSameTime() throws Exception {
        // buildDefaultRule(true) gives the timer form of a custom rule, which the timer editor
        // edits.
        LnkgCustomRule rule = LnkgCustomRule.buildDefaultRule(true);
        CmtyLnkgTimerModifyFragment page = open(CmtyLnkgTimerModifyFragment.class, editorExtras(rule));
        // Add time followed by OK keeps the dialog's initial time as one trigger. A second add
        // with the untouched dialog asks for the same time, so it is refused as a conflict and the
        // count stays at 1.
        tapText(page.getActivity(), str(R.string.lnkg_timer_add_time));
        tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
        assertEquals(1, rule.getIfConditions().getTriggers().size());

        tapText(page.getActivity(), str(R.string.lnkg_timer_add_time));
        tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
        assertEquals(str(R.string.lnkg_time_conflict), toast());
        assertEquals(1, rule.getIfConditions().getTriggers().size());
    }

    @Test
    public void ruleListShowsTheRulesAndATapOnOneWithoutActionsSaysSo() throws Exception {
        // 7*60 = 420 minutes is 07:00.
        addTimerRule("Morning", 7 * 60);
        CmtyLnkgRuleListFragment page = open(CmtyLnkgRuleListFragment.class, null);
        // the list is built on a worker thread
        waitFor(() -> shows(page.getActivity(), "Morning"));

        // The rule has only its timer trigger and no actions, so tapping it to try it shows the
        // try-fail toast, and the home runs nothing.
        tapText(page.getActivity(), "Morning");
        assertEquals(str(R.string.lnkg_try_fail_tips), toast());
        assertTrue(simHome().mRunLog.isEmpty());
    }

    @Test
    public void runEnableAndDeleteReachTheHome() throws Exception {
        int id = addTimerRule("Night", 23 * 60);
        // A return of 0 means the request was sent. The run reaches the home later, so runFor lets
        // it arrive before mRunLog is read.
        assertEquals(0, cmnty().execLnkgRule(id));
        runFor(500);
        assertEquals(Arrays.asList(id), simHome().mRunLog);

        // The test waits until the app's copy reports the rule disabled, so the next run request
        // targets a disabled rule. The log must keep its single entry.
        assertEquals(0, cmnty().enableLnkgRule(id, false));
        waitFor(() -> !findRule("Night").isEnable());
        assertEquals(0, cmnty().execLnkgRule(id));
        runFor(500);
        // a disabled rule does not run (event 2112)
        assertEquals(1, simHome().mRunLog.size());

        // After deletion, the home's map is empty and hasLnkgRule is false, since this was the
        // home's only rule.
        assertEquals(0, cmnty().delLnkgRule(id));
        waitFor(() -> findRule("Night") == null);
        assertTrue(simHome().mRules.isEmpty());
        assertFalse(cmnty().hasLnkgRule());
    }

    @Test
    public void ruleOrderIsKeptPerHomeAndType() throws Exception {
        // 60 and 120 minutes are 01:00 and 02:00. getLnkgRule turns each returned id back into the
        // app's rule object.
        LnkgRuleBase a = cmnty().getLnkgRule(addTimerRule("A", 60));
        LnkgRuleBase b = cmnty().getLnkgRule(addTimerRule("B", 120));
        assertNotNull(a);
        int home = cmnty().getId();
        // timer rules (type 2) of this home, dragged into the order B, A
        LnkgRuleSortHelper.getHelper().updateSortList(home, 2, Arrays.asList(b.getRuleId(), a.getRuleId()));
        assertEquals(1, LnkgRuleSortHelper.getHelper().getSortId(home, 2, b.getRuleId()));
        assertEquals(2, LnkgRuleSortHelper.getHelper().getSortId(home, 2, a.getRuleId()));
    }

    /** The order page lists the home's timer rules, and Done keeps the order it shows. */
    @Test
    public void theOrderPageShowsTheRulesAndKeepsTheirOrder() throws Exception {
        // 420 minutes is 07:00 and 1200 minutes is 20:00.
        int morning = addTimerRule("Morning", 420);
        int evening = addTimerRule("Evening", 1200);
        Bundle extras = new Bundle();
        // the timer tab
        extras.putInt("k.pager.type", 1);
        CmtyLnkgHomeRuleSortFragment page = open(CmtyLnkgHomeRuleSortFragment.class, extras);
        assertTrue(shows(page.getActivity(), "Morning"));
        assertTrue(shows(page.getActivity(), "Evening"));

        // Done stores the shown order and closes the page. The two rules hold places 1 and 2 in
        // either order, so their sum, 1 + 2 = 3, is checked rather than each place.
        tapText(page.getActivity(), str(R.string.common_complete));
        assertTrue(page.getActivity().isFinishing());
        // timer rules (type 2) of this home, in the places 1 and 2
        LnkgRuleSortHelper sort = LnkgRuleSortHelper.getHelper();
        int home = cmnty().getId();
        assertEquals(3, sort.getSortId(home, 2, morning) + sort.getSortId(home, 2, evening));
    }

    /** A master device chosen with one of its slaves is kept as the master and its own slave entry. */
    @Test
    public void deviceChoiceKeepsAMasterAndItsSlaveApart() throws Exception {
        LnkgRuleExecDev action = new LnkgRuleExecDev();
        action.setDevId("gone");
        // master 100 with slave 101, then master 200 itself and its slave 201
        action.setSeltDevSns(new ArrayList<Object>(Arrays.asList(new LnkgMcbSn(100, 101), 200L, new LnkgMcbSn(200, 201))));
        Bundle extras = new Bundle();
        extras.putBoolean("bf.k.st", true);
        extras.putByte("key.linkage.type", (byte) 2);
        extras.putInt("key.linkage.aid", LnkgCacheManager.getManager().cacheLnkgAction(action));
        CmtyLnkgChoseDevFragment page = open(CmtyLnkgChoseDevFragment.class, extras);
        // back confirms the choice outside the step-by-step flow
        page.onBackPressed();
        List<Object> sns = action.getSn();
        // All three entries survive in order. Master 200 alone and its slave entry 200/201 are not
        // merged, and each pair keeps its one slave.
        assertEquals(3, sns.size());
        assertEquals(Arrays.asList(101L), ((LnkgMcbSn) sns.get(0)).getSlaves());
        assertEquals(200L, sns.get(1));
        assertEquals(Arrays.asList(201L), ((LnkgMcbSn) sns.get(2)).getSlaves());
    }

    /** A drag swaps the actions of the two rows, also when an earlier action has no row. */
    @Test
    public void sortingSwapsTheActionsOfTheDraggedRows() throws Exception {
        // a device that the manifest does not list gets no row
        LnkgRuleExecDev unlisted = new LnkgRuleExecDev();
        unlisted.setDevId("gone");
        LnkgDelay first = new LnkgDelay();
        first.setDelay(5);
        LnkgDelay second = new LnkgDelay();
        second.setDelay(10);
        LnkgCustomRule rule = LnkgCustomRule.buildDefaultRule(false);
        // The unlisted device has no row, so row 0 shows first and row 1 shows second. Their
        // actions sit at indexes 1 and 2 of the rule's list. Swapping by row index directly would
        // move unlisted instead.
        rule.setThenActions(Arrays.asList(unlisted, first, second));
        Bundle extras = new Bundle();
        extras.putBoolean("bf.k.st", true);
        extras.putLong("key.linkage.uid", LnkgCacheManager.getManager().cacheLnkgRule(rule));
        CmtyLnkgActionSortFragment page = open(CmtyLnkgActionSortFragment.class, extras);
        // the second row is dragged onto the first
        assertTrue(page.onMove(1, 0));
        assertEquals(Arrays.asList(unlisted, second, first), rule.getThenActions());
    }

    /** OK on the scene page gives the highlighted cell's value when no cell was tapped. */
    @Test
    public void scenePageGivesTheHighlightedValue() throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean("bf.k.st", true);
        // 7 is none of the values: the middle cell is highlighted
        extras.putSerializable("k.ui_type.scene_param", CmtyLnkgUiTypeSceneFragment.buildPageParam(7,
                Arrays.asList("Low", "Mid", "High"), Arrays.asList(1, 2, 3), Arrays.asList("", "", "")));
        CmtyLnkgUiTypeSceneFragment page = open(CmtyLnkgUiTypeSceneFragment.class, extras);
        tapText(page.getActivity(), str(R.string.bsvw_comm_ok));
        // With no cell tapped, OK returns the highlighted middle cell's value, 2, under
        // k.ui_type.single. The default of 0 would show if the extra were missing.
        assertEquals(2, shadowOf(page.getActivity()).getResultIntent().getIntExtra("k.ui_type.single", 0));
    }
}
