/*
 * Hosts two tabs for the universal remote, the air-conditioner control and the custom-key grid,
 * and sets the title bar to match the selected tab. initDatas looks up the slave for mHandle, and
 * that lookup must have succeeded before the more menu is built, because addMoreMenu reads mSlave
 * without a null check. The custom tab gets an add button that opens the learn page in add mode.
 * The other tab gets a menu with optional FAQ help, device details and a rematch entry gated by
 * admin permission.
 */
package com.galmevo.irrt.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.irrt.R;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.irrt.ui.learn.McbIrrtLearnFragment;
import com.galmevo.irrt.utils.IrrtUtils;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 万能遥控的TAB的Fragment，包含【空调】、【自定义】两个TAB
 */
public class McbIrrtTabFragment extends BaseTabFragment {
    /**
     * Assigned only in initDatas and read by addMoreMenu.
     */
    private McbIrrtSlave mSlave;

    /** 进入本页面 */
    public static void showThisPage(Context ctx, int handle) {
        SimpleActivity.startFragment(ctx, McbIrrtTabFragment.class, handle);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // List order sets tab order: control first, custom second.
        List<TabItemData> itemData = new ArrayList<>();
        // 万能遥控的TAB的Fragment，包含【空调】、【自定义】两个TAB
        itemData.add(new TabItemData(McbIrrtCtrlFragment.class, R.drawable.bsvw_comm_tab_aircon, R.string.bsvw_tab_aircon));
        itemData.add(new TabItemData(McbIrrtCustomKeyFragment.class, R.drawable.bsvw_comm_tab_custom, R.string.bsvw_tab_custom));
        return itemData;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout itemLayout) {
        // Right-side items added for the previous tab are cleared first, so switching tabs does
        // not stack buttons.
        getBarHelper().clearRightAdded();
        // 根据选中的TAB来添加右边按钮
        if (itemLayout.isTabText(R.string.bsvw_tab_custom)) {
            addCustomKeyBtn();
            setTitle(R.string.irrt_tab_custom_title);
        } else {
            addMoreMenu();
            // 设备名称
            setTitle(UiUtils.Dev.getDevShowName(mHandle));
        }
    }

    private void addCustomKeyBtn() {
        getBarHelper().addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入按键学习界面，0代表添加
                McbIrrtLearnFragment.showThisPage(getContext(), mHandle, 0, true);
            }
        });
    }

    private void addMoreMenu() {
        PopMenuHelper helper = PopMenuHelper.buildInstance(this);
        // 常见问题帮助
        if (mSlave.getFaqUrl() != null) {
            helper.addMenuItem(PopMenuHelper.MenuType.HELP);
        }
        // 设备详情
        helper.addMenuItem(PopMenuHelper.MenuType.DETAIL_INFO);

        // 重新匹配遥控器码
        helper.addMenuItem(R.drawable.bsvw_ic_more_menu_re_match,
                mSlave.hasIrtCode() ? getStringSafely(R.string.irrt_match) : getStringSafely(R.string.cmac_retry_match),
                new PopMenuHelper.ItemClickListener() {
                    @Override
                    public void click(String title) {
                        // Without admin permission the tap does nothing. The entry's label is
                        // irrt_match when the slave already has a code, and cmac_retry_match
                        // otherwise.
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        // 进入遥控器码匹配界面
                        CmacCodeMatchFragment.showThisPage(getContext(), getHandle());
                    }
                });

        // Called after every menu item has been added.
        helper.bindToFragment();

    }

    @Override
    protected boolean initDatas() {
        // 获取从设备
        McbIrrtSlave slave = IrrtUtils.findIrrtSlave(mHandle);
        // A failed lookup leaves any earlier mSlave in place, so false is returned only when no
        // slave has ever been found.
        if (slave != null) {
            mSlave = slave;
        }
        return mSlave != null;
    }


}
