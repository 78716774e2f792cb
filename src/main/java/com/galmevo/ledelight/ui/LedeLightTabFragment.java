/*
 * Shows a five-tab screen for one light device: colour panel, picture, scene, timer list and
 * device settings. `initDatas` looks up the device by `mHandle`, sets the title and decides
 * whether the first tab uses `MagicLightPanelFragment` or `LedeLightPanelFragment`.
 * `getTabItemData` reads that decision, so it picks the right fragment only if `initDatas` has
 * already run. On each tab switch, `onTabItemSelected` rebuilds the control-bar buttons, then its
 * private overload recolours the bar and tabs to suit the tab's background. `quit` and
 * `onBackPressed` undo shared state when leaving.
 */
package com.galmevo.ledelight.ui;

import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLight;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.ledelight.dev.MagicLightDev;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

public class LedeLightTabFragment extends BaseTabFragment implements QuitInterface {
	/**
	 * Only sizes the list; `getTabItemData` adds exactly five items, so the two agree.
	 */
	private static final int TAB_NUM = 5;

	/**
	 * Set by `initDatas` and read by `getTabItemData`; it stays false when `initDatas` returns
	 * false.
	 */
	private boolean mIsSupportWc = false;

	@Override
	protected void initField() {
		super.initField();
		// Added after the base setup under the "bf.k.style" key of the extras shared with child
		// fragments.
		mChildExtraData.putByte("bf.k.style", (byte) 2);
	}

	@Override
	@NonNull
	protected List<TabItemData> getTabItemData() {
		// The order of the adds is the tab index order, and `onTabItemSelected` relies on index 0
		// being the colour panel when it shows the back button.
		List<TabItemData> tabItemDatas = new ArrayList<>(TAB_NUM);
		tabItemDatas.add(new TabItemData(mIsSupportWc ?
				MagicLightPanelFragment.class : LedeLightPanelFragment.class,
				R.drawable.wlgt_tab_color_picker, R.string.wlgt_tab_color_panel));
		tabItemDatas.add(new TabItemData(LedeLightPictureFragment.class,
				R.drawable.wlgt_tab_picture, R.string.wlgt_tab_picture));
		tabItemDatas.add(new TabItemData(LedeLightSceneFragment.class,
				R.drawable.wlgt_tab_scene, R.string.wlgt_tab_scene));
		tabItemDatas.add(new TabItemData(CommTimerListFragment.class,
				R.drawable.bsvw_comm_tab_timer, R.string.bsvw_tab_timer));
		tabItemDatas.add(new TabItemData(CmpgDeviceSettingFragment.class,
				R.drawable.bsvw_comm_tab_setting, R.string.bsvw_tab_device_setting));
		return tabItemDatas;
	}

	@Override
	protected void onTabItemSelected(TabItemLayout itemLayout) {
		if (itemLayout.getIndex() == 0) {
			mCtrlBarHelper.addBackButton();
		} else {
			mCtrlBarHelper.clearLeftAdded();
		}
		// Right-side buttons are cleared on every switch, so the add button from the timer or
		// picture tab does not stay on the other tabs.
		mCtrlBarHelper.clearRightAdded();

		// Tabs are matched by comparing their shown text with the themed string, so a title that
		// differs from the resource gets no add button.
		if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(itemLayout.getText())) {
			// 添加一个定时器
			mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommTimerListFragment.openAddTimerDialog(LedeLightTabFragment.this);
				}
			});
		} else if (ThemeManager.getString(R.string.wlgt_tab_picture).equals(itemLayout.getText())) {
			// 选择图片
			mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LedeLightPictureFragment.showChosePhotoDialog(LedeLightTabFragment.this);
				}
			});
		}

		onTabItemSelected(itemLayout.getText());
	}

	/**
	 * 根据不同的界面切换主题颜色
	 * @param tabTitle tab 标题
	 */
	private void onTabItemSelected(@NonNull String tabTitle) {
		ControlBarHelper ctrlBarHelper = getBarHelper();
		// Colour ints are ARGB. 0x1A000000 is black at about 10% opacity, and 0x66, 0x99 and 0xCC
		// give about 40%, 60% and 80%.
		ctrlBarHelper.setStatusBarColor(0x1A000000);
		if (tabTitle.equals(ThemeManager.getString(R.string.wlgt_tab_color_panel))) {
			// 颜色盘界面
			setTabBackgroundColor(0x66000000);
			ctrlBarHelper.setBarBackground(0);
			setTitleTextColor(ctrlBarHelper, 0x99000000);
			ctrlBarHelper.setLeftButtonTintColor(0, 0x99000000);
		} else if (tabTitle.equals(ThemeManager.getString(R.string.wlgt_tab_picture))) {
			// 图片模式
			setTabBackgroundColor(0xCC000000);
			ctrlBarHelper.setBarBackground(0);
			setTitleTextColor(ctrlBarHelper, 0xffffffff);
		} else {
			// Scene, timer and setting tabs get an opaque black bar, while the panel and picture
			// tabs keep it transparent (0).
			ctrlBarHelper.setBarBackground(0xff000000);
			setTabBackgroundColor(0xCC000000);
			setTitleTextColor(ctrlBarHelper, 0xffffffff);
		}
		// Applied on every tab, so the tab indicator line is always fully transparent.
		setTabLineColor(0x00000000);
	}

	/**
	 * The title and bar images share one colour, so both follow the dark or white scheme chosen
	 * for the tab.
	 */
	private void setTitleTextColor(ControlBarHelper ctrlBarHelper, int color) {
		ctrlBarHelper.setTitleColor(color);
		ctrlBarHelper.setBarImageTintColor(color);
	}

	@Override
	protected ColorStateList getTabStateColorList() {
		return ThemeManager.getColorStateList(R.color.bsvw_color_state_white_or_alpha);
	}

	@Override
	public boolean onBackPressed() {
		// The global theme interceptor is cleared before the base back handling runs, so it does
		// not carry over to the next screen.
		UiShareData.sThemeManager.setThemeInterceptor(null);
		return super.onBackPressed();
	}

	@Override
	protected boolean initDatas() {
		// 设置标题
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		// A missing device or one that is not a `LedeLightDev` makes this return false and leaves
		// `mIsSupportWc` false.
		if (dev != null && dev instanceof LedeLightDev) {
			mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
			ClibLedeLight ledeLight = ((LedeLightDev) dev).getLedeLight();
			mIsSupportWc = ledeLight !=null && ledeLight.isSupportWc();
			// MagicLight 设备也按支持冷暖光处理
			mIsSupportWc |= dev instanceof MagicLightDev;
			return true;
		}
		return false;
	}

	@Override
	public void quit() {
		// The shortcut device is cleared before the main page is restored.
		QuitFragmentHelper.cleanShortcutDev();
		QuitFragmentHelper.restoreMainPage(getContext());
	}
}
