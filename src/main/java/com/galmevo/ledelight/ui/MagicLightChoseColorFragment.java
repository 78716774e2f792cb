/*
 * Lets the user pick a light state (RGB colour and brightness, or colour temperature and its
 * brightness) and hands it back to the caller. `showThisPage` packs a `LedeLightStat` into
 * "mcf.k.*" extras and starts this page for a result. `initDatas` rebuilds `lightStat` from those
 * extras, and `initView` loads it into a `CustomWcLightPanelView`. The panel listeners then write
 * each user change into `lightStat`, and `onBackPressed` returns all fields under the same keys.
 * `setContent` must build the panel before `initView`, and `initDatas` must fill `lightStat`
 * before `initView` reads it.
 */
package com.galmevo.ledelight.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.view.custom.CustomWcLightPanelView;

/**
 * 选颜色模式及状态的界面
 */
public class MagicLightChoseColorFragment extends BaseFragment{
	/** 颜色参数 */
	private LedeLightStat lightStat = null;
	/** 颜色选择视图 */
	private CustomWcLightPanelView lightPanelView;

	private Drawable mDrawableWc;
	private Drawable mDrawableRgb;

	/**
	 * A null state is replaced by a fresh `LedeLightStat`. The keys used here must match those
	 * read in `initDatas` and written in `onBackPressed`.
	 */
	public static void showThisPage(BaseFragment fragment,int requestCode,LedeLightStat lightStat) {
		Bundle bundle = new Bundle();
		if(lightStat == null)
			lightStat = new LedeLightStat();
		bundle.putBoolean("bf.k.st", true);
		bundle.putInt("mcf.k.r", lightStat.getColorR());
		bundle.putInt("mcf.k.g", lightStat.getColorG());
		bundle.putInt("mcf.k.b", lightStat.getColorB());
		bundle.putInt("mcf.k.l", lightStat.getColorL());
		bundle.putInt("mcf.k.cold", lightStat.getCold());
		bundle.putInt("mcf.k.cold.light", lightStat.getColdL());
		bundle.putInt("mcf.k.action", lightStat.getAction());
		bundle.putInt("mcf.k.mode.id", lightStat.getModeId());
		SimpleActivity.startFragmentForResult(fragment,MagicLightChoseColorFragment.class.getName(),bundle,requestCode);
	}

	@Override
	protected void initField() {
		mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.wlgt_timer_set_color_title));
	}

	@Override
	protected boolean initDatas() {
		// `Bundle.getInt` returns 0 for any missing key, so absent extras become zero values.
		lightStat = new LedeLightStat();
		lightStat.setColorR(mExtra.getInt("mcf.k.r"));
		lightStat.setColorG(mExtra.getInt("mcf.k.g"));
		lightStat.setColorB(mExtra.getInt("mcf.k.b"));
		lightStat.setColorL(mExtra.getInt("mcf.k.l"));
		lightStat.setCold(mExtra.getInt("mcf.k.cold"));
		lightStat.setColdL(mExtra.getInt("mcf.k.cold.light"));
		lightStat.setAction(mExtra.getInt("mcf.k.action"));
		lightStat.setModeId(mExtra.getInt("mcf.k.mode.id"));
		return true;
	}

	@Override
	public boolean onBackPressed() {
		// Any back press returns RESULT_OK with the current values, even if nothing was changed.
		Intent data = new Intent();
		data.putExtra("mcf.k.r",lightStat.getColorR());
		data.putExtra("mcf.k.g",lightStat.getColorG());
		data.putExtra("mcf.k.b",lightStat.getColorB());
		data.putExtra("mcf.k.l",lightStat.getColorL());
		data.putExtra("mcf.k.cold",lightStat.getCold());
		data.putExtra("mcf.k.cold.light",lightStat.getColdL());
		data.putExtra("mcf.k.action",lightStat.getAction());
		data.putExtra("mcf.k.mode.id",lightStat.getModeId());
		setResult(Activity.RESULT_OK,data);
		return super.onBackPressed();
	}

	@Override
	protected void setContent() {
		// The panel is created in code, not inflated, and every later method uses this instance.
		lightPanelView = new CustomWcLightPanelView(getContext());
		setContentView(lightPanelView);
	}

	    @Override
    protected void initView() {
		mDrawableRgb = ThemeManager.getDrawable(R.drawable.wlgt_rgb_mode);
		mDrawableWc = ThemeManager.getDrawable(R.drawable.wlgt_wc_mode);
		// 根据动作选择初始模式: 1 为 RGB, 2 为冷暖
		int defaultMode = 2;
		// Action 0 opens the RGB panel (mode 1), and any other action opens colour temperature
		// (mode 2). For example, action 1 gives mode 2 with the wc drawable.
		if (lightStat.getAction() == 0) {
			defaultMode = 1;
		}

		// 设置初始模式
		lightPanelView.isSupportPowerSet = false;
		lightPanelView.setInnerProgressAutoDismissEnable(false);
		lightPanelView.setModeStatus(defaultMode);
		lightPanelView.setMinLightValueOffset(1);
		lightPanelView.setLeftModeDrawable(ThemeManager.getDrawable(R.drawable.wlgt_value));
		lightPanelView.isModeLeftCenterHighLight = true;
		lightPanelView.supportExtraMode = 2;
		lightPanelView.setQuickCtrlDesc(
				ThemeManager.getString(R.string.wlgt_desc_warm),
				ThemeManager.getString(R.string.wlgt_desc_neuter),
				ThemeManager.getString(R.string.wlgt_desc_white));
		lightPanelView.setRightModeDrawable(lightStat.getAction() == 0 ?
				mDrawableRgb : mDrawableWc);
				// 设置初始化状态
		lightPanelView.setRgbValue(lightStat.getColor());
		lightPanelView.setRGBLightValue(lightStat.getColorL());
		lightPanelView.setColourTempValue(lightStat.getCold());
		lightPanelView.setColdLightValue(lightStat.getColdL());

		initPanelListener();

		lightPanelView.postRefreshView();
	}

	    /**
     * 根据色温和冷暖亮度刷新快捷色温的选中状态
     */
	private void refreshExtraMode() {
		int lightModeFlag;
		// A quick preset shows as selected only at full cold brightness. Cold 0, 50 and 100 give
		// flags 1, 2 and 4, and any other case gives 0. For example, cold 50 with brightness 100
		// gives 2, but brightness 80 gives 0.
		if (lightStat.getColdL() != 100) {
			lightModeFlag = 0;
		} else {
			if (lightStat.getCold() == 0) {
				lightModeFlag = 1;
			} else if (lightStat.getCold() == 50) {
				lightModeFlag = 2;
			} else if (lightStat.getCold() == 100) {
				lightModeFlag = 4;
			} else {
				lightModeFlag = 0;
			}
		}
		lightPanelView.setColourTempValueSelected(lightModeFlag);
	}

	private void initPanelListener() {
		// 注册灯状态改变监听器
		lightPanelView.setOnLightValueChangeListener(
				new CustomWcLightPanelView.OnLightValueChangeListener() {
			@Override
			public void onRGBLightValueChange(CustomWcLightPanelView lightPanelView,
													   int light,boolean sureChange) {
				// `sureChange` is ignored here and below, so every intermediate value is recorded
				// straight away.
				lightStat.setColorL(light);
			}

			@Override
			public void onColdLightValueChange(CustomWcLightPanelView lightPanelView,
														int light,boolean sureChange) {
				lightStat.setColdL(light);
				refreshExtraMode();
			}

		});
		// 注册灯点击监听器
		lightPanelView.setPanelClickListener(new CustomWcLightPanelView.LightPanelClickListener() {

			@Override
			public void onClickPower(CustomWcLightPanelView lightPanelView, int modeStatus) {
			}

			@Override
			public void onLightValueChange(CustomWcLightPanelView lightPanelView,
													int action,boolean sureChange) {

			}

			@Override
			public void onClickPowerLeft(CustomWcLightPanelView lightPanelView) {
				lightPanelView.setInnerProgressOpposed();
			}

			@Override
			public void onClickLeftCenter(CustomWcLightPanelView lightPanelView) {
			}

			@Override
			public void onClickRightCenter(CustomWcLightPanelView lightPanelView) {

			}

			@Override
			public void onClickSwitchPanel(CustomWcLightPanelView lightPanelView,
												final int modeStatus) {
				// The panel mode and `lightStat.action` are kept in step: mode 1 stores action 0
				// and mode 2 stores action 1, matching the reverse mapping in `initView`.
				lightPanelView.setInnerProgressVisible(true);
				lightPanelView.setModeStatus(modeStatus);
				switch (modeStatus) {
					case 1:
                        // Rgb
                        lightStat.setAction(0);
						lightPanelView.setRightModeDrawable(mDrawableRgb);
						break;
					case 2:
						// wc
                        lightStat.setAction(1);
						lightPanelView.setRightModeDrawable(mDrawableWc);
						break;
					// Other mode values change the panel mode but leave the action and drawable as
					// they were.
					default:
						break;
				}
				lightPanelView.postRefreshView();
			}

			@Override
			public void onChangeCtrlColdValue(CustomWcLightPanelView lightPanelView,
													   int value,boolean sureChange) {
				lightStat.setCold(value);
				refreshExtraMode();
			}

			@Override
			public void onCtrlRGBColor(CustomWcLightPanelView lightPanelView,
											final int color,boolean sureChange) {

				// Only the red, green and blue channels are stored; the alpha byte of the colour
				// is dropped.
				lightStat.setColorR(Color.red(color));
				lightStat.setColorG(Color.green(color));
				lightStat.setColorB(Color.blue(color));
			}

			@Override
			public void onClickLightMode(CustomWcLightPanelView lightPanelView,
												  int clickLightMode) {
				lightPanelView.setColourTempValueSelected(clickLightMode);
				int modeStatus = lightPanelView.getModeStatus();
				// Presets apply only in colour-temperature mode, and a scale value of -1 means the
				// clicked mode has none, so nothing changes.
				if(modeStatus == 2){
					int value = lightPanelView.getColdValueScale(clickLightMode);
					if(value != -1) {
						lightPanelView.setColourTempValue(value);
						// Brightness is set to 100 alongside the preset temperature, which is the
						// condition `refreshExtraMode` checks to show a preset as selected.
						lightPanelView.setColdLightValue(100);
						lightPanelView.refreshView();
						lightStat.setCold(value);
						lightStat.setColdL(100);
					}
				}
			}
		});
	}
}
