/*
 * Shows a light's control screen as a tabbed page built from launch arguments: a control tab
 * always comes first, picture and scene tabs follow unless the RGB flag is false, and a
 * device-setting tab comes last unless the setting flag is false. The static launchers fill the
 * Bundle that initField reads. initDatas then rebuilds the helper's data and fails when no helper
 * was passed. Each tab selection rebuilds the right side of the title bar and reports the tab text
 * to the helper's optional tab interface.
 */
package com.galmevo.comm.light.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通led灯的自定义页面
 *
 */
public class LightTabFragment extends BaseTabFragment implements QuitInterface {
    /**
     * Bundle keys read in initField. A missing RGB or setting key is read as true, so a launcher
     * that leaves one out keeps that page.
     */
    private static final String                     KEY_LIGHT_CTRL      = "key.light.ctrl";
    private static final String                     KEY_LIGHT_EXTRA_RGB         = "key.light.extra.rgb";
    private static final String                     KEY_LIGHT_EXTRA_SET         = "key.light.extra.setting";
    /**
     * Rebuilt by getTabItemData and holds at most four entries: control, picture, scene and
     * setting.
     */
    private List<TabItemData>                       mTabList            = new ArrayList<TabItemData>(5);
    private LightControlHelper                      mCtrlHelper;
    private LightTabUiInterface                     mTabUiInterface;
    /**
     * Class name of the control tab page, or null to use LightControlFragment.
     */
    private String                                  mCtrlPage;
    private boolean                                 mShowExtraPage;
    private boolean                                 mShowSettingPage;

    /**
     * 启动自定义的灯页面
     */
    public static void showThisPage(Context context, int handle, LightControlHelper ctrlHelper) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putSerializable("key.light.ctrl.helper", ctrlHelper);
        SimpleActivity.startFragmentSingleTop(context, LightTabFragment.class, args);
    }

    /**
     * ctrlPage must not be null, since its name is read here. showRGB false drops the picture and
     * scene tabs, but the setting tab stays.
     */
    public static void showThisPage(Context context, int handle, Class<?> ctrlPage, boolean showRGB, LightControlHelper ctrlHelper) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putString(KEY_LIGHT_CTRL, ctrlPage.getName());
        args.putBoolean(KEY_LIGHT_EXTRA_RGB, showRGB);
        args.putSerializable("key.light.ctrl.helper", ctrlHelper);
        SimpleActivity.startFragmentSingleTop(context, LightTabFragment.class, args);
    }

    /**
     * No handle is stored, so initDatas takes it from the helper's primary device when mHandle is
     * 0. The RGB key is left out, so the picture and scene tabs stay and three tabs are shown.
     */
    public static void showThisPageNoSetting(Context context, Class<?> ctrlPage, LightControlHelper ctrlHelper) {
        Bundle args = new Bundle();
        args.putString(KEY_LIGHT_CTRL, ctrlPage.getName());
        args.putBoolean(KEY_LIGHT_EXTRA_SET, false);
        args.putSerializable("key.light.ctrl.helper", ctrlHelper);
        SimpleActivity.startFragment(context, LightTabFragment.class, args);
    }

    /**
     * Both flags are false, which leaves only the control tab, so initView hides the tab bar.
     */
    public static void showSinglePage(Context context, Class<?> ctrlPage, LightControlHelper ctrlHelper) {
        Bundle args = new Bundle();
        args.putString(KEY_LIGHT_CTRL, ctrlPage.getName());
        args.putBoolean(KEY_LIGHT_EXTRA_SET, false);
        args.putBoolean(KEY_LIGHT_EXTRA_RGB, false);
        args.putSerializable("key.light.ctrl.helper", ctrlHelper);
        SimpleActivity.startFragment(context, LightTabFragment.class, args);
    }

    @Override
    protected void initField() {
        super.initField();

        mCtrlPage = mExtra.getString(KEY_LIGHT_CTRL);
        mShowExtraPage = mExtra.getBoolean(KEY_LIGHT_EXTRA_RGB, true);
        mShowSettingPage = mExtra.getBoolean(KEY_LIGHT_EXTRA_SET, true);

        // Null when no helper was passed, in which case initDatas returns false.
        mCtrlHelper = (LightControlHelper) mExtra.getSerializable("key.light.ctrl.helper");
    }

    @Override
    protected boolean initDatas() {
        if (null == mCtrlHelper) {
            // 没有控制控制帮助器，就退出界面
            return false;
        }

        // 重新生成数据
        mCtrlHelper.createData();

        // 获取主设备
        BaseDev dev = mCtrlHelper.getPrimDev();
        // A handle from the launch arguments wins. The primary device's handle is used only when
        // mHandle is still 0.
        if (dev != null && mHandle == 0) {
            mHandle = dev.getHandle();
        }

        // 获取灯接口
        mTabUiInterface = mCtrlHelper.getLightImpl(LightTabUiInterface.class);

        setTitle(mCtrlHelper.getName());

        return true;
    }

    @Override
    protected void initView() {
        super.initView();

        if (null != mTabUiInterface) {
            // Reports the control tab as the current page at start, using the same text the
            // control tab is labelled with.
            mTabUiInterface.onTabPageChange(getStringSafely(R.string.cmlt_tab_color_panel), this);
        }

        // With one tab, as from showSinglePage, the tab bar is hidden. Three or four tabs keep it
        // visible.
        setTabVisible(mTabList.size() > 1);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // Cleared first so that a repeated call does not append a second set of tabs.
        mTabList.clear();

        if (null == mCtrlPage) {
            mTabList.add(new TabItemData(LightControlFragment.class, R.drawable.cmlt_tab_color_picker, R.string.cmlt_tab_color_panel));
        } else {
            mTabList.add(new TabItemData(mCtrlPage, R.drawable.cmlt_tab_color_picker, R.string.cmlt_tab_color_panel));
        }

        if (mShowExtraPage) {
            mTabList.add(CommLightModule.buildPictureTabItem());
            mTabList.add(CommLightModule.buildSceneTabItem());
        }

        if (mShowSettingPage) {
            mTabList.add(DefaultDevSettingImpl.buildDevSetTabItem());
        }

        return mTabList;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
        // Removes the buttons of the previously selected tab before this tab adds its own.
        mCtrlBarHelper.clearRightAdded();
        // Tabs are matched by their text resource. Only the picture tab gets a custom bar
        // background and an add button that opens the photo chooser.
        if (tabItem.isTabText(R.string.cmlt_tab_picture)) {
            mCtrlBarHelper.setBarBackgroundResource(R.drawable.cmlt_tab_picture_title_bg);

            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommLightPictureFragment.showChosePhotoDialog(LightTabFragment.this);
                }
            });
        }

        if (null != mTabUiInterface) {
            mTabUiInterface.onTabPageChange(tabItem.getText(), this);
        }

        // Runs only when the helper has a settings page class. On the control tab doSettingAction
        // clears the right side of the bar again before adding its own button.
        if (mCtrlHelper.getSettingClass() != null) {
            doSettingAction(tabItem);
        }
    }

    // 执行灯设置相关操作
    private void doSettingAction(TabItemLayout tabItem) {
        // Index 0 is always the control tab, because getTabItemData adds it first. Every other tab
        // gets no settings menu.
        switch (tabItem.getIndex()) {
            case 0: // 在灯之页面添加设置
                getBarHelper().clearRightAdded();
                getBarHelper().addPopMenuButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopMenu menu = new PopMenu(getActivity());
                        menu.addItem(new PopMenuItem(R.drawable.cmlt_menu_light, getStringSafely(R.string.cmlt_power_switch_delay)));
                        menu.setOnItemClickListener(new PopMenuItemClickListener() {
                            @Override
                            public void onItemClick(String actionName) {
                                // The clicked item is matched by its display text, so this string
                                // must equal the one used to build the menu item.
                                if (getStringSafely(R.string.cmlt_power_switch_delay).equals(actionName)) {
                                    Class<?> settingClass = mCtrlHelper.getSettingClass();
                                    Bundle args = new Bundle();
                                    args.putSerializable("key.light.ctrl.helper", mCtrlHelper);
                                    // The setting page receives only the helper, not the handle.
                                    SimpleActivity.startFragment(getContext(), settingClass.getName(), args);
                                }
                            };
                        });
                        menu.show(v);
                    }
                });
                break;
            default: // 其他页面不添加
                break;
        }
    }

    @Override
    protected ColorStateList getTabStateColorList() {
        return getColorStateList(R.color.bsvw_color_state_white_or_alpha);
    }

    @Override
    public void quit() {
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }
}
