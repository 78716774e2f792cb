package com.galmevo.base;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.galmevo.bolt.ui.data.McbBoltRemoterData;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.ui.data.HtlLockSetGroupData;
import com.galmevo.htllock.ui.data.HtlLockUserManageData;
import com.galmevo.lnkg.ui.module.select.CmtyModDevChildData;
import com.galmevo.test.AppTest;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.data.DevListData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.swipe.SwipeMenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Rows whose layouts lacked the views their holders look up, shown by the app's list adapter as
 * their pages show them: an HTL lock's user slots, a device of a template's device choice, a bolt
 * remote blinking after its key was pressed. Also a device row that the list shows again in a
 * reused view.
 */
public class ListRowTest extends AppTest {

    /** The rows the app's adapter makes of the data, laid out in a list on screen. */
    private RecyclerView list(BaseHolderData... rows) {
        return list(SimpleAdapterHelper.recyclerAdapter(), rows);
    }

    private RecyclerView list(BaseRecyclerAdapter adapter, BaseHolderData... rows) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.updateAndNotifyData(Arrays.asList(rows));
        runFor(100);
        return list;
    }

    /** Puts other rows in the list, as a refresh or a scroll does, and lays them out. */
    private void show(RecyclerView list, BaseHolderData... rows) {
        ((BaseRecyclerAdapter) list.getAdapter()).updateAndNotifyData(Arrays.asList(rows));
        runFor(100);
    }

    private static ClibUserManage user(int index, String name) {
        ClibUserManage user = new ClibUserManage();
        user.mIndex = index;
        user.mCreateId = (short) index;
        user.mIdType = ClibUserManage.TYPE_ID_USER;
        user.mName = name;
        return user;
    }

    @Test
    public void theRowsShowTheirViewsAndTakeTheirTaps() throws Exception {
        // an HTL lock's users, two of the row's six slots: a tap on a user opens that one
        final ClibUserManage[] tapped = new ClibUserManage[1];
        HtlLockUserManageData users = new HtlLockUserManageData();
        users.addItem(user(1, "Anna"), user(2, "Ben"));
        users.mItemClickListener = user -> tapped[0] = user;
        // a device of a template's device choice
        CmtyModDevChildData lamp = new CmtyModDevChildData();
        lamp.mTitle = "Lamp";
        // a bolt remote whose key was just pressed
        McbBoltRemoterData fob = new McbBoltRemoterData();
        fob.mState = 1;
        fob.mName = "Fob";
        fob.mShowAnim = true;
        RecyclerView list = list(users, lamp, fob);

        assertTrue(Ui.find(list, "Anna").isShown());
        Ui.tap(Ui.find(list, "Ben"), "Ben");
        assertEquals("Ben", tapped[0].mName);
        // the slots left over stay empty
        assertFalse(list.findViewById(com.galmevo.htllock.R.id.ll_item_21).isShown());

        Ui.tap(Ui.find(list, "Lamp"), "Lamp");
        assertEquals(CheckState.ALL_CHECKED, lamp.getChecked());

        assertTrue(Ui.find(list, "Fob").isShown());
        ImageView icon = list.findViewById(com.galmevo.bolt.R.id.imgv_bolt_remoter_icon);
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
    }

    @Test
    public void aDeviceRowInAReusedViewIsItsOwn() throws Exception {
        // a lock whose right text opens its users, with a swipe menu; then a lamp in its row
        final String[] tapped = new String[1];
        DevListData lock = new DevListData();
        lock.title = "Lock";
        lock.rightDesc = "Users";
        lock.rightTextClickListener = (v, data) -> tapped[0] = "users of " + data.title;
        lock.addSwipeMenuItem(new SwipeMenuItem().setText("Delete"));
        RecyclerView list = list(lock);
        show(list);
        DevListData lamp = new DevListData();
        lamp.title = "Lamp";
        lamp.rightDesc = "Offline";
        lamp.mItemClickListener = (v, data) -> tapped[0] = "row of " + ((DevListData) data).title;
        show(list, lamp);

        // a tap on the lamp's right text opens the lamp's row, not the lock's users
        Ui.tap(Ui.find(list, "Offline"), "Offline");
        assertEquals("row of Lamp", tapped[0]);

        // the lock, shown again, still has its swipe menu
        show(list, lock);
        assertNotNull(Ui.find(list, "Delete"));
    }

    @Test
    public void aKeyedGroupInsideAnotherOpensOnATap() throws Exception {
        // a lock's volume group, keyed as its settings page keys it, inside an open outer group
        SimpleNextData loud = new SimpleNextData();
        loud.title = "Loud";
        HtlLockSetGroupData volume = new HtlLockSetGroupData();
        volume.title = "Volume";
        volume.setGroupHolderDataKey(100);
        volume.setChildList(Arrays.asList(loud));
        HtlLockSetGroupData sound = new HtlLockSetGroupData();
        sound.title = "Sound";
        sound.setExpanded(true);
        sound.setChildList(Arrays.asList(volume));
        RecyclerView list = list(SimpleAdapterHelper.recyclerExpandableAdapter(), sound);

        // a tap on the inner group opens it and shows its row
        Ui.tap(Ui.find(list, "Volume"), "Volume");
        runFor(100);
        assertTrue(volume.isExpanded());
        assertNotNull(Ui.find(list, "Loud"));
    }
}
