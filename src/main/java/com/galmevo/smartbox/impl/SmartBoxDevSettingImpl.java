/*
 * Supplies the settings rows for a smart box device: a section title, a line rename entry, a pair
 * management entry, the shared desktop shortcut entry and the shared device information rows, in
 * that order. The rename and pair entries both open SmartBoxLineManageFragment for the same device
 * handle. They differ only in the type constant, which that page uses to pick its title and the
 * page that a tapped line leads to.
 */
package com.galmevo.smartbox.impl;

import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.ui.SmartBoxLineManageFragment;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.ArrayList;
import java.util.List;

public class SmartBoxDevSettingImpl extends DefaultDevSettingImpl {

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> itemList = new ArrayList<>();
        itemList.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        itemList.add(buildRenameItem());
        itemList.add(buildPairManageItem());
        itemList.add(buildCommDesktopShortcut());
        // mBaseDev is inherited, and its information rows are appended last, after the control
        // rows.
        itemList.addAll(buildCommDevInfoItems(mBaseDev));
        return itemList;
    }

    private BaseHolderData buildRenameItem() {
        return buildNextItem(ThemeManager.getString(R.string.sbox_line_rename), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartBoxLineManageFragment.showThisPage(mBaseFragment, mHandle, SmartBoxLineManageFragment.TYPE_RENAME);
            }
        });
    }

    private BaseHolderData buildPairManageItem() {
        return buildNextItem(ThemeManager.getString(R.string.sbox_pair_manager), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartBoxLineManageFragment.showThisPage(mBaseFragment, mHandle, SmartBoxLineManageFragment.TYPE_PAIR);
            }
        });
    }
}
