/*
 * Checks the main page's tab switching, its drawer and the Home tab's "+" menu. The button helper
 * walks the view tree depth-first for the first shown view tagged with a resource id, so title
 * buttons are found by drawable id rather than by text. The child helper returns the first visible
 * child fragment of a class, which is how the test tells which tab or drawer page is showing. Each
 * step taps, advances time with runFor, then checks either the visible child fragment or the
 * activity started with its "ba.k.fn" extra.
 */
package com.galmevo.base;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.cmpg.CmpgScanQrCodeFragment;
import com.galmevo.community.ui.menu.CmtyMenuFragment;
import com.galmevo.shqb.ui.CustomDevListFragment;
import com.galmevo.shqb.ui.CustomLabelFragment;
import com.galmevo.view.recyview.data.DevListData;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main page's tabs and drawer, the Home tab's "+" menu. */
public class MainTabTest extends CoreJobTest {
    /** The shown view below root whose tag is the title button's resource id. */
    private static View button(View root, int resId) {
        // The tag is compared as a boxed Integer, so only an Integer tag equal to resId matches. A
        // matching but hidden view is passed over, and the search goes on into its children and
        // siblings.
        if (Integer.valueOf(resId).equals(root.getTag()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), resId);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no shown view under root carries the tag.
        return null;
    }

    private static <T> T child(Fragment page, Class<T> cls) {
        // Fragment.isVisible is true only for a fragment that is added, not hidden, and whose view
        // is attached and visible, so a tab kept attached but hidden is skipped.
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isVisible()) {
                return cls.cast(f);
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchAndTheMenuButtonOpensTheDrawer() throws Exception {
        // a gateway: its module is one of the app's, so the home lists its devices
        addDevice(300000000201L);
        // Home is the first tab, so its device list is the visible child right after opening.
        CmpgMainTabFragment main = openPage(CmpgMainTabFragment.class, null);
        View root = main.getActivity().getWindow().getDecorView();
        assertNotNull(child(main, CustomDevListFragment.class));
        // the list is built on a worker thread
        waitFor(() -> !items(root, DevListData.class).isEmpty());

        Ui.tap(main.getActivity(), mApp.getString(com.galmevo.lnkg.R.string.cmty_tab_label));
        // 600 ms lets the tab switch finish before the visible child is checked.
        runFor(600);
        assertNotNull(child(main, CustomLabelFragment.class));
        Ui.tap(main.getActivity(), mApp.getString(com.galmevo.sos.R.string.bsvw_tab_home));
        runFor(600);
        assertNotNull(child(main, CustomDevListFragment.class));

        // The title bar's menu button is found by its drawable id and clicked.
        click(button(root, com.galmevo.sos.R.drawable.bsvw_title_menu));
        DrawerLayout drawer = (DrawerLayout) main.getView();
        // The menu panel is taken to be the drawer's last child.
        View menu = drawer.getChildAt(drawer.getChildCount() - 1);
        // the drawer slides in while frames are drawn
        for (int i = 0; i < 10; i++) {
            runFor(100);
            // The drawer's slide advances only when computeScroll runs, so ten 100 ms steps drive
            // it to fully open.
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(menu));
        assertNotNull(child(main, CmtyMenuFragment.class));
    }

    @Test
    public void plusMenuOpensTheScannerOrTheSetup() throws Exception {
        CmpgMainTabFragment main = openPage(CmpgMainTabFragment.class, null);
        View root = main.getActivity().getWindow().getDecorView();
        // The "+" button opens a menu, and its scan item starts the QR-code scanner page.
        click(button(root, com.galmevo.sos.R.drawable.bsvw_comm_add));
        tapText(main.getActivity(), mApp.getString(R.string.bsvw_comm_scan));
        assertEquals(CmpgScanQrCodeFragment.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getStringExtra("ba.k.fn"));

        // The "+" button is pressed again before the second item is picked.
        click(button(root, com.galmevo.sos.R.drawable.bsvw_comm_add));
        tapText(main.getActivity(), mApp.getString(R.string.bsvw_comm_add_device));
        String setup = shadowOf(mApp).getNextStartedActivity().getStringExtra("ba.k.fn");
        // Which setup page opens is not fixed here, so only its package is checked.
        assertTrue(setup, setup.startsWith("com.galmevo.base.cmpg."));
    }
}
