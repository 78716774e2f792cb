package com.galmevo.base;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.base.cmpg.CmpgDevListFragment;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.cmpg.data.MainTabData;
import com.galmevo.base.menu.CmpgMenuFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J2 the main page as the ring alone offers it (BaseUiModule's Home tab: the generic device list,
 * its drawer menu and "+"); J9 the "+" menus.
 */
public class MainTabTest extends CoreJobTest {
    private List<MainTabData> mSavedTabs;

    @SuppressWarnings("unchecked")
    private static List<MainTabData> tabs() throws Exception {
        Field field = CmpgMainTabFragment.class.getDeclaredField("sMainTabData");
        field.setAccessible(true);
        return (List<MainTabData>) field.get(null);
    }

    /** The app registers the tabs once; the ring's own Home tab replaces any other of weight 1. */
    @Before
    public void registerRingTab() throws Exception {
        mSavedTabs = new ArrayList<>(tabs());
        BaseUiModule.registerMainPageTab();
    }

    @After
    public void restoreTabs() throws Exception {
        tabs().clear();
        tabs().addAll(mSavedTabs);
    }

    /** The view below root whose tag is the button's resource id. */
    private static View button(View root, int resId) {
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
        return null;
    }

    private static <T> T child(Fragment page, Class<T> cls) {
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    @Test
    public void homeTabListsDevicesAndOpensTheDrawer() throws Exception {
        addDevice(DEV_SN);
        CmpgMainTabFragment main = openPage(CmpgMainTabFragment.class, null);
        View root = main.getActivity().getWindow().getDecorView();
        System.out.println(texts(root));
        CmpgDevListFragment home = child(main, CmpgDevListFragment.class);
        assertNotNull(home);
        assertTrue(texts(root).contains("Unknown device[0001]"));

        button(root, R.drawable.bsvw_title_menu).performClick();
        DrawerLayout drawer = (DrawerLayout) main.getView();
        // the page's own menu (its tab pages nest their own page frames)
        View menu = drawer.getChildAt(drawer.getChildCount() - 1);
        // the drawer slides in while frames are drawn
        for (int i = 0; i < 10; i++) {
            runFor(100);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(menu));
        assertNotNull(child(main, CmpgMenuFragment.class));
        System.out.println(texts(menu));
    }
}
