/*
 * Drives the home's label pages on a freshly signed-in user and checks the results through
 * home().getLabels() and the latest toast. Labels are made either through the modify page or
 * directly with home().addLabel. Every step that reaches the library is followed by settle(), so
 * its answer arrives before the next step or assertion runs. The modify page is opened with
 * showThisPage and then openStarted, which picks up the activity that call started.
 */
package com.galmevo.community;

import android.util.SparseArray;
import android.view.View;

import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.ui.CmtyLabelFragment;
import com.galmevo.community.ui.label.CmtyLabelDevSelectFragment;
import com.galmevo.community.ui.label.CmtyLabelModifyFragment;
import com.galmevo.community.up_top.UpTopDataHelper;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Create, rename, delete and pin a label of the home. */
public class CmtyLabelTest extends CmtyTest {

    /**
     * Scans the current home's labels in order and returns the first one whose name matches
     * exactly, with case counted.
     */
    private ClibCmntyLabel label(String name) {
        for (ClibCmntyLabel label : home().getLabels()) {
            if (name.equals(label.getName())) {
                return label;
            }
        }
        // Returns null when no label matches, so a caller that uses the result, as label("Office")
        // does, fails with a NullPointerException rather than an assertion.
        return null;
    }

    /** The labels tab's "+": name, then devices, then done. */
    private CmtyLabelModifyFragment createLabel(CmtyLabelFragment tab, String name) throws Exception {
        // Id 0 with a null name and false opens the page for a new label, whereas renameALabel
        // passes an existing id and name with true.
        CmtyLabelModifyFragment.showThisPage(tab, 0, null, false);
        // This must follow showThisPage, because openStarted takes the activity that call started.
        CmtyLabelModifyFragment page = openStarted(CmtyLabelModifyFragment.class);
        type((ClearableLinedEditText) page.findViewById(R.id.clearable_edittext_edt_input), name);
        page.findViewById(R.id.btn_label_next).performClick();
        // The next button sends the name to the library, so its answer is let in before the caller
        // looks at the device page or the toast.
        settle();
        return page;
    }

    @Test
    public void createALabelAndRefuseATakenName() throws Exception {
        signInNewUser();
        CmtyLabelFragment tab = openPage(CmtyLabelFragment.class, null);
        createLabel(tab, "Kitchen");
        // After a name is accepted, the device selection page follows, and completing it with
        // nothing ticked creates the label.
        CmtyLabelDevSelectFragment select = openStarted(CmtyLabelDevSelectFragment.class);
        tapText(select.getActivity(), str(R.string.common_complete));
        settle();
        assertEquals(str(R.string.cmty_label_create_success), toast());
        // No device was chosen, so the new label holds an empty array rather than null.
        assertEquals(0, label("Kitchen").mSns.length);

        // A second label with the same name is refused on the name page, which shows both the
        // toast and the tip row.
        CmtyLabelModifyFragment again = createLabel(tab, "Kitchen");
        assertEquals(str(R.string.cmty_label_exist), toast());
        assertEquals(View.VISIBLE, again.findViewById(R.id.txt_label_tips).getVisibility());
    }

    @Test
    public void renameALabel() throws Exception {
        signInNewUser();
        // The label is made through the library, so the edit starts from exactly one known label;
        // addLabel is expected to return 0.
        ClibCmntyLabel created = new ClibCmntyLabel();
        created.setName("Bedroom");
        assertEquals(0, home().addLabel(created));
        settle();
        CmtyLabelFragment tab = openPage(CmtyLabelFragment.class, null);
        // Passing the existing id, the name and true makes the page edit rather than create, as
        // the edit toast below confirms.
        CmtyLabelModifyFragment.showThisPage(tab, label("Bedroom").getId(), "Bedroom", true);
        CmtyLabelModifyFragment page = openStarted(CmtyLabelModifyFragment.class);
        type((ClearableLinedEditText) page.findViewById(R.id.clearable_edittext_edt_input), "Guest room");
        page.findViewById(R.id.btn_label_next).performClick();
        settle();
        assertEquals(str(R.string.cmty_label_edit_success), toast());
        // There is still one label, so the rename changed it in place instead of adding a second
        // one.
        assertEquals(1, home().getLabels().size());
        assertEquals("Guest room", home().getLabels().get(0).getName());
    }

    @Test
    public void renameALabelAgainAfterAFailedRename() throws Exception {
        signInNewUser();
        ClibCmntyLabel created = new ClibCmntyLabel();
        created.setName("Bedroom");
        assertEquals(0, home().addLabel(created));
        settle();
        CmtyLabelFragment tab = openPage(CmtyLabelFragment.class, null);
        CmtyLabelModifyFragment.showThisPage(tab, label("Bedroom").getId(), "Bedroom", true);
        CmtyLabelModifyFragment page = openStarted(CmtyLabelModifyFragment.class);
        // another phone takes the name meanwhile, so the first rename fails
        ClibCmntyLabel office = new ClibCmntyLabel();
        office.setName("Office");
        // Office is taken after the edit page opened and before the new name is typed.
        assertEquals(0, home().addLabel(office));
        settle();
        type((ClearableLinedEditText) page.findViewById(R.id.clearable_edittext_edt_input), "Office");
        page.findViewById(R.id.btn_label_next).performClick();
        settle();
        // A clash at this step gives the edit failure toast, not the name-taken toast seen on
        // creation.
        assertEquals(str(R.string.cmty_label_edit_fail), toast());
        // the name is free again, and the same name is tried again
        assertEquals(0, home().delLabel(label("Office")));
        settle();
        // This second tap checks that a failed rename leaves the page able to send again.
        page.findViewById(R.id.btn_label_next).performClick();
        settle();
        assertEquals(str(R.string.cmty_label_edit_success), toast());
        // Office was deleted, so the renamed label is the only one left, at index 0.
        assertEquals("Office", home().getLabels().get(0).getName());
    }

    @Test
    public void deleteALabelFromTheLabelsTab() throws Exception {
        signInNewUser();
        ClibCmntyLabel created = new ClibCmntyLabel();
        created.setName("Study");
        assertEquals(0, home().addLabel(created));
        settle();
        CmtyLabelFragment tab = openPage(CmtyLabelFragment.class, null);
        // The row must be listed before its swipe-menu texts can be found.
        assertTrue(shows(tab.getActivity(), "Study"));
        // Edit reveals the delete action, which is tapped at once, with no library round trip in
        // between.
        tapText(tab.getActivity(), str(R.string.bsvw_swipe_menu_edit));
        tapText(tab.getActivity(), str(R.string.bsvw_comm_delete));
        // The delete goes to the library, and settle lets the removal reach home() before the list
        // is read.
        settle();
        List<ClibCmntyLabel> labels = home().getLabels();
        assertTrue(labels.isEmpty());
    }

    @Test
    public void pinALabelToTheTopAndUnpinIt() throws Exception {
        signInNewUser();
        CmtyLabelFragment tab = openPage(CmtyLabelFragment.class, null);
        // Nothing is pinned on a new account's tab, so no revert-top action shows at first.
        assertFalse(shows(tab.getActivity(), str(R.string.bsvw_swipe_menu_revert_top)));
        // Pinning swaps the row's action from up-top to revert-top.
        tapText(tab.getActivity(), str(R.string.bsvw_swipe_menu_up_top));
        assertTrue(shows(tab.getActivity(), str(R.string.bsvw_swipe_menu_revert_top)));
        tapText(tab.getActivity(), str(R.string.bsvw_swipe_menu_revert_top));
        assertFalse(shows(tab.getActivity(), str(R.string.bsvw_swipe_menu_revert_top)));
        // as after a restart, the pins are read again from their file
        Field cache = UpTopDataHelper.class.getDeclaredField("mCacheUpTopInfoMaps");
        cache.setAccessible(true);
        ((SparseArray<?>) cache.get(UpTopDataHelper.getHelper())).clear();
        // The reopened tab reads the pins again, and still no revert-top shows, so the unpin
        // persisted.
        tab = openPage(CmtyLabelFragment.class, null);
        assertFalse(shows(tab.getActivity(), str(R.string.bsvw_swipe_menu_revert_top)));
    }
}
