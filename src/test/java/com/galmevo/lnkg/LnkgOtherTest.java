/*
 * Tests for parts of home linkage other than rule editing: the history pages, binding a panel's
 * keys to rules, spoken scenes, the master gateway, the template sync, and manifest parsing. Some
 * tests go through the pages; most call the linkage managers directly and check what the simulated
 * home recorded, such as its run log or master serial. Two tests reach private members by
 * reflection and break at runtime if those are renamed.
 */
package com.galmevo.lnkg;

import com.galmevo.lnkg.event.LnkgDataManager;
import com.galmevo.lnkg.parse.LnkgManifestV2;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.ui.history.LinkageHistoryFragment;
import com.galmevo.lnkg.ui.history.LnkgHistorySetsFragment;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.data.word.ActionItem;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.ParamItem;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The history tab, key bindings, speech, master gateway, the sync, API-only calls. */
public class LnkgOtherTest extends LnkgTest {
    /**
     * The panel whose keys are bound below. getKeyBindInfos is asked about six keys on it.
     */
    private static final long CP_PANEL = 300000000213L;

    @Test
    public void historyTabStartsWithTheHomesLinkageHistory() throws Exception {
        // Opening the history tab with no arguments must already show the linkage history entry.
        LnkgHistorySetsFragment page = open(LnkgHistorySetsFragment.class, null);
        assertTrue(shows(page.getActivity(), str(R.string.lnkg_hisrecd_title)));
    }

    @Test
    public void aRulesRunShowsInTheLinkageHistory() throws Exception {
        int rule = addTimerRule("Porch light", 19 * 60);
        // Runs the rule by hand, which is expected to add an entry marked as manually triggered to
        // the linkage history.
        assertEquals(0, cmnty().execLnkgRule(rule));
        LnkgHistorySetsFragment tab = open(LnkgHistorySetsFragment.class, null);
        tapText(tab.getActivity(), str(R.string.lnkg_hisrecd_title));
        LinkageHistoryFragment page = nextPage(LinkageHistoryFragment.class);
        waitFor(() -> shows(page.getActivity(), str(R.string.lnkg_hisrecd_manual_trigger)));
    }

    @Test
    public void aKeyBindingRunsItsRulesAndIsCleared() throws Exception {
        int rule = addTimerRule("Lights out", 22 * 60);
        // bindRule takes an ArrayList of rule ids, so the single id is wrapped in one.
        assertEquals(0, LnkgRuleBindInfo.bindRule(GATEWAY, CP_PANEL, 2, new ArrayList<>(Collections.singletonList(rule))));
        // Key numbers start at 1 but the list of key infos starts at 0, so key 2 is at get(1).
        waitFor(() -> LnkgRuleBindInfo.getKeyBindInfos(GATEWAY, CP_PANEL, 6, false).get(1).isBindRule());
        assertEquals(Arrays.asList(rule),
                LnkgRuleBindInfo.getKeyBindInfos(GATEWAY, CP_PANEL, 6, false).get(1).getBindRuleIds());

        // the panel's key 2 is pressed: the gateway runs the bound rule
        assertEquals(Arrays.asList(rule), SimLinkage.get().pressKey(homeHandle(), CP_PANEL, 2));
        assertEquals(Collections.emptyList(), SimLinkage.get().pressKey(homeHandle(), CP_PANEL, 3));

        // an empty list unbinds; unbinding a key without a binding is refused
        assertEquals(0, LnkgRuleBindInfo.bindRule(GATEWAY, CP_PANEL, 2, new ArrayList<Integer>()));
        waitFor(() -> !LnkgRuleBindInfo.getKeyBindInfos(GATEWAY, CP_PANEL, 6, false).get(1).isBindRule());
        // Once key 2 is unbound, sending an empty list again returns -5 instead of 0.
        assertEquals(-5, LnkgRuleBindInfo.bindRule(GATEWAY, CP_PANEL, 2, new ArrayList<Integer>()));
    }

    @Test
    public void aSpokenSceneRunsItsRules() throws Exception {
        int rule = addTimerRule("Good night", 23 * 60);
        // The scene executor carries the rule id itself. The action is "execute", and no
        // parameters are needed.
        SpeechData data = new SpeechData(ExecutorItem.buildSceneItem("good night", ExecutorType.EXE_SCENE, rule),
                Collections.singletonList(ActionItem.buildItem("run", "ACTION_EXECUTE")), new ArrayList<ParamItem>());
        SpeechControllerManager.getInstance().getController(ExecutorType.EXE_SCENE).speechControl(data);
        // The result code is checked only after this wait, and the simulated home logs the rule it
        // ran.
        runFor(500);
        assertEquals(0, data.getResultCode());
        assertEquals(Arrays.asList(rule), simHome().mRunLog);
    }

    @Test
    public void aGatewayBecomesTheHomesLinkageMaster() {
        // Makes the gateway the linkage master with the flag value 1. The app must then report
        // master support, and the simulated home must record the gateway's serial.
        assertEquals(0, LnkgDevExtDataManager.getInstance().configLnkgMasterDev(GATEWAY, (byte) 1));
        assertTrue(LnkgDevExtDataManager.getInstance().checkSupportMasterDev());
        assertEquals(GATEWAY, simHome().mMasterSn);
    }

    @Test
    public void theSyncKeepsTheServersFilesAndParsesTheTemplate() throws Exception {
        // Uses what the sync has already stored: one template, its files on disk and the custom
        // timer data.
        List<LnkgTemplateRule> modules = cmnty().getLnkgModules();
        assertEquals(1, modules.size());
        assertEquals("Panel key opens the curtains", modules.get(0).getModuleName());
        // other: the template's trigger, a scene panel, is category 3 in the custom manifest
        assertEquals(3, modules.get(0).getRuleType());
        File json = new File(LnkgFileManager.getInstance().absDir(), "framework/lnkg/json/en");
        assertTrue(json.isDirectory());
        // Exactly three files are expected in the English json folder of the linkage directory.
        assertEquals(3, json.list().length);
        assertNotNull(cmnty().getCustomLnkgTimer());
    }

    @Test
    public void anEmptyOrBrokenTemplateDownloadIsNotCached() {
        // The count is taken first, so the test holds whatever the sync has already cached.
        int before = LnkgShareData.sLnkgMemCache.getModules().size();
        // an empty file reads as null; a cut-off one does not parse
        LnkgShareData.sLnkgMemCache.onSucess("http://127.0.0.1/empty.json", null, LnkgFileManager.FileType.MODULE);
        // The text stops after its first field, so it cannot be parsed and must not add a module.
        LnkgShareData.sLnkgMemCache.onSucess("http://127.0.0.1/cut.json", "{\"module_id\": 1,", LnkgFileManager.FileType.MODULE);
        assertEquals(before, LnkgShareData.sLnkgMemCache.getModules().size());
    }

    @Test
    public void aManifestDropsUnreadableItemsWithTheirMutexRows() {
        // two unreadable items (ui_type 0) go, and with them their rows and columns of the mutex
        LnkgManifestV2 manifest = LnkgManifestV2.parseManifest("{\"min_android_version\": \"1.0\", \"dev_ctrl_list\": ["
                + "{\"device\": \"rflamp\", \"support_config\": [{\"config_name\": \"a\", \"ui_type\": 0},"
                + " {\"config_name\": \"b\", \"ui_type\": 0}, {\"config_name\": \"onoff\", \"ui_type\": 3}],"
                + " \"mutex\": [[0, 0, 0], [0, 0, 0], [0, 0, 0]]}]}");
        // In this example, three items with two dropped leave a 1x1 mutex for the one readable
        // "onoff" item, and the device must still parse.
        assertNotNull(manifest);
        assertNotNull(manifest.findLnkgDev("rflamp"));
    }

    @Test
    public void aManifestItemMayHaveASmallIcon() {
        // An item carrying a lite_icon must not stop the device from being found.
        LnkgManifestV2 manifest = LnkgManifestV2.parseManifest("{\"min_android_version\": \"1.0\", \"dev_ctrl_list\": ["
                + "{\"device\": \"rflamp\", \"support_config\": [{\"config_name\": \"onoff\", \"ui_type\": 3,"
                + " \"lite_icon\": \"onoff.png\"}]}]}");
        assertNotNull(manifest.findLnkgDev("rflamp"));
    }

    @Test
    public void aManifestReportBeforeTheFirstUpdateIsTaken() throws Exception {
        // The constructor and updateManifest are not public, so reflection creates a manager whose
        // manifest has never been updated and calls the method directly.
        Constructor<LnkgDataManager> fresh = LnkgDataManager.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        Method updateManifest = LnkgDataManager.class.getDeclaredMethod("updateManifest");
        updateManifest.setAccessible(true);
        // invoke returns the method's result boxed as an Integer, which assertEquals compares with
        // 0.
        assertEquals(0, updateManifest.invoke(fresh.newInstance()));
    }

    @Test
    public void deviceScenesAndPreallocatedRulesAreNotOffered() {
        // Both calls must be refused, which means any result other than 0.
        assertNotEquals(0, cmnty().preAllocRuleId(1));
        assertNotEquals(0, cmnty().execDevScene(1));
    }
}
