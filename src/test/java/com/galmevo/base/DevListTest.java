package com.galmevo.base;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.community.ui.helper.DevListHelper;
import com.galmevo.shqb.ui.CustomDevListFragment;
import com.galmevo.view.recyview.data.DevListData;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab's device list, opening from it, a device's swipe menu. */
public class DevListTest extends CoreJobTest {
    /** A gateway of devices.txt: its module is one of the app's, so the home lists it. */
    private static final long GATEWAY_SN = 300000000201L;

    /** The list's row of the device, once the list's worker thread built it. */
    private DevListData row(CustomDevListFragment page, long sn) throws Exception {
        for (int i = 0; i < 50; i++) {
            runFor(100);
            Thread.sleep(100);
            for (DevListData item : items(page.getView(), DevListData.class)) {
                if (item.extraObj instanceof BaseDev && !(item.extraObj instanceof BranchDev)
                        && ((BaseDev) item.extraObj).getSn() == sn) {
                    return item;
                }
            }
        }
        return null;
    }

    @Test
    public void listShowsTheDevicesByKindAndARowOpensThem() throws Exception {
        addDevice(GATEWAY_SN);
        CustomDevListFragment page = openPage(CustomDevListFragment.class, null);
        // "Devices": the gateway's devices, one row a kind
        DevListData branch = null;
        for (int i = 0; i < 50 && branch == null; i++) {
            runFor(100);
            Thread.sleep(100);
            for (DevListData item : items(page.getView(), DevListData.class)) {
                if (item.extraObj instanceof BranchDev) {
                    branch = item;
                }
            }
        }
        assertNotNull(texts(page.getView()).toString(), branch);
        tap(branch);
        assertNotNull(shadowOf(mApp).getNextStartedActivity().getStringExtra("ba.k.fn"));
    }

    @Test
    public void swipeMenuEditDeletesTheDeviceAfterConfirming() throws Exception {
        addDevice(GATEWAY_SN);
        CustomDevListFragment page = openPage(CustomDevListFragment.class, null);
        tapText(page.getActivity(), mApp.getString(com.galmevo.lnkg.R.string.cmty_home_type_gateway));
        DevListData row = row(page, GATEWAY_SN);
        tapText(page.getActivity(), mApp.getString(com.galmevo.lnkg.R.string.cmty_home_type_dev));
        assertNotNull(texts(page.getView()).toString(), row);
        // the row's swipe menu: its "edit" item (17), as the list hands it on
        DevListHelper.getHelper().handleSwipeItem(page, (BaseDev) row.extraObj, 17);
        runFor(500);
        tapText(page.getActivity(), mApp.getString(R.string.bsvw_del_device));
        // the linkage app asks first
        assertNotNull(UiShareData.sApiFactory.getDev(GATEWAY_SN));
        tapText(page.getActivity(), mApp.getString(R.string.bsvw_comm_ok));
        runFor(1000);
        assertNull(UiShareData.sApiFactory.getDev(GATEWAY_SN));
    }
}
