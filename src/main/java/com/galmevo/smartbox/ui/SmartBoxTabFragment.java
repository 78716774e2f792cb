/*
 * Hosts a smart box device page as three tabs: a control panel, a timer list and device settings.
 * initDatas binds the device and sets the title, and each tab switch rebuilds the control bar's
 * buttons for the tab now shown. On the control tab a pop menu lists one pairing entry per device
 * line, up to four, and picking one opens the pairing page for that line. quit sends the app back
 * to its main page.
 */
package com.galmevo.smartbox.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class SmartBoxTabFragment extends BaseTabFragment implements QuitInterface {

    private static final int TAB_SIZE = 3;

    private SmartBoxSlave mSmartBox;
    PopMenu mMenu;

    /**
     * Opens this fragment through SimpleActivity in single-top mode, passing the device handle and
     * a true flag in the bundle under the keys shown.
     */
    public static void showThisPage(@NonNull Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragmentSingleTop(context, SmartBoxTabFragment.class, bundle);
    }


    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        // List order sets the tab index, so the control panel must stay first for the index 0
        // check in onTabItemSelected.
        List<TabItemData> tabItems = new ArrayList<>(TAB_SIZE);
        tabItems.add(new TabItemData(SmartBoxControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        tabItems.add(TimerModule.buildTabItem());
        tabItems.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return tabItems;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        // Buttons from the previous tab are cleared first so they don't pile up across switches.
        mCtrlBarHelper.clearLeftAdded();
        mCtrlBarHelper.clearRightAdded();

        // Only the control panel tab gets the back button and the pairing menu button.
        if (item.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
            initMenu();
            mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenu.show(v);
                }
            });
        }

        // The timer tab is found by its themed text rather than by its index.
        if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(item.getText())) {
            // 显示定时器添加按钮
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommTimerListFragment.openAddTimerDialog(SmartBoxTabFragment.this);
                        }
                    });
        }
    }

    private void initMenu() {
        // The menu is built once and reused on later visits to the control tab; it reads
        // mSmartBox, which initDatas sets.
        if (mMenu == null) {
            mMenu = new PopMenu(getActivity());
            // 获取资源
            Resources resources = ThemeManager.getResources();
            byte line = mSmartBox.getLineNum();
            String packageName = getActivity().getPackageName();
            // Items come from resources looked up by name per line: a 2-line device loads
            // drawables sbox_menu_pair_1 and sbox_menu_pair_2 with strings sbox_line_pair1 and
            // sbox_line_pair2, and more than 4 lines still gives 4 items.
            for (int i = 0; i < line && i < 4; i++) {
                int idPair = resources.getIdentifier(
                        "sbox_menu_pair_" + (i + 1), "drawable", packageName);
                int idPair_name = resources.getIdentifier(
                        "sbox_line_pair" + (i + 1), "string", packageName);
                mMenu.addItem(new PopMenuItem(idPair, ThemeManager.getString(idPair_name)));
            }
            // 监听click事件
            mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                @Override
                public void onItemClick(String text) {
                    onClickPairItem(text);
                }
            });
        }
    }

    /**
     * Maps the clicked menu text back to a line index by comparing it with the four pairing
     * strings; a match on the second string opens the pairing page with index 1 and that string,
     * and text matching none opens nothing.
     */
    private void onClickPairItem(String name) {
        String[] pairItem = new String[4];
        pairItem[0] = ThemeManager.getString(R.string.sbox_line_pair1);
        pairItem[1] = ThemeManager.getString(R.string.sbox_line_pair2);
        pairItem[2] = ThemeManager.getString(R.string.sbox_line_pair3);
        pairItem[3] = ThemeManager.getString(R.string.sbox_line_pair4);
        Byte idx = null;
        if (pairItem[0].equals(name))
            idx = 0;
        else if (pairItem[1].equals(name))
            idx = 1;
        else if (pairItem[2].equals(name))
            idx = 2;
        else if (pairItem[3].equals(name))
            idx = 3;
        if (idx != null)
            SmartBoxPairFragment.showThisPage(this, mHandle, idx, pairItem[idx]);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        // Returning false for a device that is not a SmartBoxSlave leaves mSmartBox unset.
        if (!(baseDev instanceof SmartBoxSlave))
            return false;
        mSmartBox = (SmartBoxSlave)baseDev;

        String name = UiUtils.Dev.getDevShowName(baseDev);

        // 设置默认名称
        if (SysUtils.Text.isEmpty(name)) {
            name = ThemeManager.getString(R.string.sbox_device_name);
        }
        mCtrlBarHelper.setTitle(name);
        return true;
    }

    @Override
    public void quit() {
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }
}
