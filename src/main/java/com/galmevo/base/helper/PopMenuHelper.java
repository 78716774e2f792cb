/*
 * Builds a pop-up menu for a fragment and routes its clicks. Each added item goes both into the
 * PopMenu widget and into mMenuList as a Menu record. The widget reports only the clicked title,
 * so onItemClick finds the record by title: a per-item listener wins, built-in titles for device
 * info, help and Wi-Fi reboot are handled here, and any other title goes to the listener set by
 * setMenuListener. Items must be added before show, which does nothing while the list is empty.
 */
package com.galmevo.base.helper;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用来帮助完成 pop 弹出菜单的操作
 *
 * <pre>
 * 支持的操作如下：
 * 设备信息：{@link MenuType#DETAIL_INFO}
 * 设备帮助：{@link MenuType#HELP}
 * WIFI重启：{@link MenuType#WIFI_REBOOT}
 *
 * 此类负责显示并处理点击事件
 * </pre>
 */
public final class PopMenuHelper implements PopMenuItemClickListener {

    private PopMenu mPopMenu;
    private BaseFragment mFragment;
    /**
     * Parallel to the items in mPopMenu and matched by title when a click comes in.
     */
    private List<Menu> mMenuList = new ArrayList<>();
    /**
     * Receives clicks on titles that have no per-item listener and are not built-in.
     */
    private PopMenuItemClickListener mMenuItemClickListener;

    public enum MenuType {
        // 设备信息
        DETAIL_INFO,
        // 设备帮助
        HELP,
        // WIFI重启
        WIFI_REBOOT
    }

    /**
     * 创建 popMenu 助手类，并进行初始化
     */
    public static PopMenuHelper buildInstance(@NonNull BaseFragment fragment) {
        return new PopMenuHelper(fragment);
    }

    private PopMenuHelper(@NonNull BaseFragment fragment) {
        mFragment = fragment;
        // The widget is created here, so addMenuItem can be called right after buildInstance.
        resetPopMenu();
    }

    /**
     * 重置 popMenu 控件
     */
    public void resetPopMenu() {
        // Replaces the widget with an empty one bound to the fragment's activity and registers
        // this helper for its clicks.
        mPopMenu = new PopMenu(mFragment.getActivity());
        mPopMenu.setOnItemClickListener(this);
    }

    /**
     * 为 popMenu 添加新的选项
     * <p>自定义选项可使用{@link #addMenuItem(int, String, ItemClickListener)}添加</p>
     * @see MenuType
     */
    public PopMenuHelper addMenuItem(@NonNull MenuType val) {
        switch (val) {
            case DETAIL_INFO:
                // Built-in items carry no listener, so onItemClick handles them by comparing the
                // title with these same strings.
                addMenuItem(R.drawable.bsvw_ic_more_menu_dev_info,
                        ThemeManager.getString(R.string.bsvw_dev_setting_dev_info));
                // Starts a state query on the fragment's device, if it has one, as soon as this
                // item is added.
                prepareDeviceInfo();
                break;
            case HELP:
                addMenuItem(R.drawable.bsvw_ic_more_menu_help,
                        ThemeManager.getString(R.string.bsvw_dev_setting_faq));
                break;
            case WIFI_REBOOT:
                addMenuItem(R.drawable.bsvw_ic_more_menu_reboot,
                        ThemeManager.getString(R.string.bsvw_dev_setting_remote_reboot));
                break;
        }
        return this;
    }

    /**
     * 为 popMenu 添加新的选项
     * @param resId 选项对应的图标id
     * @param desc 选项对应的标题
     * @param listener 选项对应的点击监听器，
     *                 可以使用 {@link #setMenuListener} 设置统一的点击事件监听器，
     *                 方便常规操作。
     */
    public PopMenuHelper addMenuItem(@DrawableRes int resId, String desc, ItemClickListener listener) {
        // Recorded in both places; titles should be unique, because a click resolves to the first
        // record with that title.
        mMenuList.add(new Menu(resId, desc, listener));
        mPopMenu.addItem(new PopMenuItem(resId, desc));
        return this;
    }

    /**
     * 为 popMenu 添加新的选项
     * <pre>
     * 添加的选项的点击事件需要自己处理，建议统一使用 {@link #setMenuListener} 处理。
     * </pre>
     * @param resId 选项对应的图标id
     * @param desc 选项对应的标题
     */
    public PopMenuHelper addMenuItem(@DrawableRes int resId, String desc) {
        return addMenuItem(resId, desc, null);
    }

    /**
     * 设置选项监听事件的控制器
     */
    public PopMenuHelper setMenuListener(PopMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
        return this;
    }

    /**
     * 在指定的控件位置展现弹窗
     */
    public void show(View v) {
        // With nothing added, nothing is shown.
        if (mMenuList.size() == 0) {
            return;
        }
        mPopMenu.show(v);
    }

    /**
     * 绑定到 mFragment 中新建一个 popMenu 按钮
     * <p>点击该按钮就会弹出悬浮菜单</p>
     */
    public void bindToFragment() {
        // The button shows the menu anchored at itself.
        mFragment.getBarHelper().addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(v);
            }
        });
    }

    /**
     * 监听 pop 选项点击事件
     * @param itemDesc 点击的选项标题
     */
    @Override
    public void onItemClick(String itemDesc) {
        // A per-item listener takes priority even when the title matches a built-in action.
        Menu menu = findMenuByDesc(itemDesc);
        if (menu != null && menu.listener != null) {
            menu.listener.click(menu.desc);
            return;
        }

        // 调用设备信息
        if (ThemeManager.getString(R.string.bsvw_dev_setting_dev_info).equals(itemDesc)) {
            Bundle bundle = new Bundle();
            // The fragment's handle is passed to the info page under this key.
            bundle.putInt("bf.k.handle", mFragment.getHandle());
            UiShareData.sCmpgManager.gotoDevInfoPage(mFragment.getContext(), bundle);

            // 调用设备帮助
        } else if (ThemeManager.getString(R.string.bsvw_dev_setting_faq).equals(itemDesc)) {
            BaseDev baseDev = mFragment.getBaseDev();
            if (baseDev != null) {
                // The help page opens with the clicked title and the device's FAQ URL; without a
                // device, only an error is logged.
                CmpgWebViewFragment.showThisPage(mFragment.getContext(), itemDesc, baseDev.getFaqUrl());
            } else {
                Log.Fragment.e("show help page failed, found no baseDev by handle = "
                        + mFragment.getHandle());
            }

            // 调用WIFI重启
        } else if (ThemeManager.getString(R.string.bsvw_dev_setting_remote_reboot).equals(itemDesc)) {
            // The reboot happens only after confirmation; the native result code is mapped through
            // KitRs and only logged.
            DialogFactory.showRebootDialog(mFragment, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int ret = Clib.jniRebootWiFiDevice(mFragment.getHandle());
                    ret = KitRs.clibRsMap(ret);
                    Log.Fragment.d("ctrl wifi reboot ret=" + ret);
                }
            });

            // 第三方 pop 监听器
        } else if (mMenuItemClickListener != null) {
            // Titles with no listener and no built-in action reach the outside listener, if one is
            // set.
            mMenuItemClickListener.onItemClick(itemDesc);
        }
    }

    /**
     * 监听某个 pop 选项的点击监听器
     */
    public interface ItemClickListener {
        /**
         * 对应选项被点击
         * @param desc 选项标题
         */
        void click(String desc);
    }

    private Menu findMenuByDesc(String desc) {
        for (Menu menu : mMenuList) {
            // Calls equals on the given title, so it must not be null; the first match wins.
            if (desc.equals(menu.desc)) {
                return menu;
            }
        }
        return null;
    }

    private void prepareDeviceInfo() {
        // Without a device, no query is made.
        BaseDev baseDev = mFragment.getBaseDev();
        if (baseDev != null) {
            baseDev.queryStateInfo();
        }
    }

    // pop 选项的实现类
    private static class Menu {
        int resId;
        String desc;
        ItemClickListener listener;

        Menu(int resId, String desc, ItemClickListener listener) {
            this.resId = resId;
            this.desc = desc;
            this.listener = listener;
        }
    }

}
