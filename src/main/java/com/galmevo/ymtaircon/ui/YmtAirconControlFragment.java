/*
 * Adapts the shared air-conditioner control screen by the device's extended type: type 3 is
 * treated as a fresh-air unit that shows PM2.5 instead of temperature, and types 2 and 3 lose mode
 * control (type 2 also loses fan speed). initDatas must run first, because it casts the parent's
 * stat and device into the two fields the other overrides read. For type 3, the panel, power text
 * and mode colour come from PM2.5, VOC and work mode. The control list gets a PM2.5 wheel whose
 * changes update the local stat, refresh the panel and, when user-driven, go to mCmdHandler.
 * ctrlCmd sends the stored setting as one byte; other control types fall through to the parent.
 */
package com.galmevo.ymtaircon.ui;

import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.ui.holder.CmacCtrlTempHolderData;
import com.galmevo.commonaircon.ui.holder.CmacExtraStatHolderData;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.ui.KxmAirconControlFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.ymtaircon.data.ClibYmtAirconStat;
import com.galmevo.ymtaircon.dev.YmtAirconDev;
import com.galmevo.ymtaircon.helper.YmtAirconUtil;
import com.galmevo.ymtaircon.ui.data.YmtCtrlHolderData;

import java.util.ArrayList;
import java.util.List;

public class YmtAirconControlFragment extends KxmAirconControlFragment {

	// 私有数据
    protected ClibYmtAirconStat mYmtAirconStat;
    /**
     * Same device object as mKxmAirconDev, cast once in initDatas; null until then.
     */
    protected YmtAirconDev mYmtDev;
    // 常量
	private static final int COLOR_IDX_XF = 5; // 新风机模式颜色
    /* SF 控制类型 新风机pm2.5设置 */
    private static final int SF_CTRL_TYPE_PM25 = 9;

    public YmtAirconControlFragment() {
        mYmtAirconStat = null;
    }

	@Override
	protected boolean initDatas() {
		// The parent call comes first because it fills mKxmAirconStat and mKxmAirconDev. The casts
		// below throw ClassCastException if those are not the Ymt types.
		boolean ret = super.initDatas();
		if (mKxmAirconStat != null) {
			mYmtAirconStat = (ClibYmtAirconStat)mKxmAirconStat;
            mYmtDev = (YmtAirconDev) mKxmAirconDev;
        }
		return ret;
	}

	@Override
	protected void initField() {
        super.initField();
        // Six rows of two colours each, indexed by getModeColorsIdx. Row 0 is the standby pair
        // used when the unit is off, and row 5 is the fresh-air pair.
        mColors = new int[][]{
        		{ThemeManager.getColor(R.color.kmac_standy_1),          ThemeManager.getColor(R.color.kmac_standy_2)},
                {ThemeManager.getColor(R.color.kmac_mode_cold_1),      ThemeManager.getColor(R.color.kmac_mode_cold_2)},
                {ThemeManager.getColor(R.color.kmac_mode_fan_1),       ThemeManager.getColor(R.color.kmac_mode_fan_2)},
                {ThemeManager.getColor(R.color.kmac_mode_water_1),     ThemeManager.getColor(R.color.kmac_mode_water_2)},
                {ThemeManager.getColor(R.color.kmac_mode_fan_water_1), ThemeManager.getColor(R.color.kmac_mode_fan_water_2)},
                {ThemeManager.getColor(R.color.kmac_mode_fresh_1),     ThemeManager.getColor(R.color.kmac_mode_fresh_2)}
        };
    }

	@Override
	public void onStart() {
		super.onStart();
		// Only the fresh-air variant gets the PM2.5 unit in the centre and the filter-clean image;
		// the visibility of that image is set later in refreshCirclePanel.
		if (isXfDev()) {
			mKmacPanel.setCenterUnit(ThemeManager.getString(com.galmevo.ymtaircon.R.string.ymac_fresh_air_pm25_unit_short));
			mKmacPanel.setMoreImgRes(com.galmevo.ymtaircon.R.drawable.ymac_clean_alarm);
		}
	}

	/**
	 * 获取设备子类型
	 * @return 子类型值
	 */
	private int getYmtType() {
		// Falls back to 0 before a device is bound, so none of the type checks (2 or 3) match and
		// parent behaviour applies.
		if (mKxmAirconDev != null) {
			return mKxmAirconDev.getExtType();
		}
		return 0;
	}

	/**
	 * 判断是否是新风机
	 */
	private boolean isXfDev() {
		return getYmtType() == 3;
	}

    @Override
    protected int getModeColorsIdx(byte workMode) {
		// Work mode 5 maps to row 5 (the fresh-air pair); every other mode uses the parent's
		// mapping.
		if (workMode == 5) {
			return COLOR_IDX_XF;
		}

    	return super.getModeColorsIdx(workMode);
	}

	@Override
	protected void refreshCirclePanel(boolean isInit) {
		if (!isXfDev()) {
			super.refreshCirclePanel(isInit);
			return;
		}

    	boolean isOnf = mYmtAirconStat.isOnoff();
    	String text = "";
		// With a supported room PM2.5 reading, both side areas are reused: the humidity slot shows
		// VOC and the temperature slot shows room PM2.5. Otherwise both are hidden and the centre
		// falls back to the online text with an empty unit.
		if(YmtAirconUtil.getXfSupportPm25(mYmtAirconStat.getRoomPm25())) {
			mKmacPanel.setRoomHumContentVisible(true);
			mKmacPanel.setRoomHum(com.galmevo.ymtaircon.R.drawable.ymac_voc, (int) mYmtAirconStat.getVocValue() + ThemeManager.getString(com.galmevo.ymtaircon.R.string.ymac_fresh_air_pm25_unit_short));
			mKmacPanel.setRoomTempContentVisible(true);
			mKmacPanel.setRoomPM5(mYmtAirconStat.getRoomPm25(), ThemeManager.getString(com.galmevo.ymtaircon.R.string.ymac_fresh_air_pm25_unit_short));
			mKmacPanel.setPM25Value(mYmtAirconStat.getSettingPm25(), ThemeManager.getString(com.galmevo.ymtaircon.R.string.ymac_fresh_air_pm25_unit_short));
		} else {
			mKmacPanel.setRoomHumContentVisible(false);
			mKmacPanel.setRoomTempContentVisible(false);
			mKmacPanel.setDefStatText(getStringSafely(com.galmevo.ymtaircon.R.string.bsvw_comm_online));
			mKmacPanel.setCenterUnit(text);
		}

		// 设置左上角是否显示滤网清洗提醒图标
		mKmacPanel.setMoreImgVisible(mYmtAirconStat.isFilterClean() ? View.VISIBLE : View.GONE);

    	// Colour, power text and shortcuts are refreshed after the content, so the online text
    	// below is applied last and is not overwritten by them.
    	refreshPanelColor(isOnf);
    	refreshPanelPowerTxt(isOnf, isInit);
    	refreshPanelShortcut(isOnf);
		if(!YmtAirconUtil.getXfSupportPm25(mYmtAirconStat.getRoomPm25())) {
			if(isOnf) {
				//如果开机，因为没有pm2.5传感器，所以显示“在线”
				mKmacPanel.setDefStatText(getStringSafely(com.galmevo.ymtaircon.R.string.bsvw_comm_online));
			}
		}
	}

    @Override
	protected void refreshPanelPowerTxt(boolean onoff, boolean isInit){
		if (!isXfDev()) {
			super.refreshPanelPowerTxt(onoff, isInit);
			return;
		}

		// Row 0 (standby) is used while off, so an idle unit shows the standby colours but still
		// names its current mode.
		int colorIdx = 0;
		String modeStr = YmtAirconUtil.parseCtrlModeDesc(mYmtAirconStat.getWorkMode());
		if (onoff) {
			colorIdx = getModeColorsIdx(mYmtAirconStat.getWorkMode());
		}

		mKmacPanel.setPanelMode(isInit, colorIdx, modeStr);
	}

    /**
     * 重写额外状态列表: 童锁, 节能, 风速
     */
    @Override
    protected List<BaseHolderData> getExtraStatList() {
        List<BaseHolderData> list = new ArrayList<>();

        // 儿童保护
        CmacExtraStatHolderData childLockData = new CmacExtraStatHolderData();
        childLockData.mIcRes = R.drawable.cmac_level_list_mode_childclock;
        childLockData.mLevel = getChildLockLevel();
        childLockData.mSelected = mYmtAirconStat.mChildLock;
        list.add(childLockData);

        //节能高效模式
        CmacExtraStatHolderData energyConsData = new CmacExtraStatHolderData();
        energyConsData.mIcRes = R.drawable.kmac_ic_power_saving;
        // Energy saving shows as selected only while the unit is also on, so a stored flag on an
        // off unit stays unhighlighted.
        energyConsData.mSelected = mYmtAirconStat.isEnergyCons() && mYmtAirconStat.isOnoff();
        list.add(energyConsData);

        // 风速
		if (getYmtType() != 2) {
            CmacExtraStatHolderData speedData = new CmacExtraStatHolderData();
            speedData.mIcRes = R.drawable.cmac_level_list_mode_speed;
            speedData.mLevel = mYmtAirconStat.getShowFanSpeed();
            speedData.mSelected = mYmtAirconStat.isOnoff();
            list.add(speedData);
        }
        return list;
    }



    @Override
    protected CmacCtrlTempHolderData initOrRefreshWheelTempData() {
        // Only a fresh-air device whose setting PM2.5 fails this check gets no wheel; other
        // devices keep the parent's temperature wheel.
        if(isXfDev() && !YmtAirconUtil.getXfSupportPm25(mYmtAirconStat.getSettingPm25())) {
            return null;
        }

    	if (!isXfDev()) {
			return super.initOrRefreshWheelTempData();
		}

        // The holder and its callback are built once and reused; later calls only refresh the
        // value and enable state. The range 0 to 255 in steps of 5 gives 52 positions.
        if(mTempWheelData == null) {
            mTempWheelData = new CmacCtrlTempHolderData();
            mTempWheelData.mItemSpanSize = 3;
            mTempWheelData.mMinTemp = 0.0F;
            mTempWheelData.mMaxTemp = 255.0F;
            mTempWheelData.mStepTemp = 5.0F;
            mTempWheelData.mOriData = SF_CTRL_TYPE_PM25;
            mTempWheelData.mTempUnit = ThemeManager.getString(com.galmevo.ymtaircon.R.string.ymac_fresh_air_pm25_unit_short);
            mTempWheelData.mTempCallBack = new CmacCtrlTempHolderData.WheelTempSelectCallBack() {
                @Override
                public void onTempValueChaged(float temp, boolean isUser) {
                    // The local update runs first for every change, because ctrlCmd sends the
                    // value stored in the stat. Only a user-driven change is sent to the device.
                    // 修改本地缓存数据并刷新UI
                    changeLocalDataAndRefreshUi(SF_CTRL_TYPE_PM25, temp);
                    if (isUser) {
                        // 下发最后的数值
                        mCmdHandler.onHappened(SF_CTRL_TYPE_PM25, temp);
                    }

                    // 播放控制音效
                    handleSoundPlay(SF_CTRL_TYPE_PM25);
                }
            };
        }
        // 设置配置数据
        mTempWheelData.mTemp = mYmtAirconStat.getSettingPm25();
        // The wheel is usable only while the unit is on.
        mTempWheelData.mEnable = mYmtAirconStat.isOnoff();
        // 数据发生改变了，
        mTempWheelData.notifyDataChanged();
        return mTempWheelData;
    }

    @Override
    protected void initOrRefreshCtrlList() {
        // Built in a separate list first, because getCtrlDataFromList searches mCtrlDataList.
        // Clearing it first would make every holder new and lose reused state. Order: wheel (if
        // any), then types 1 to 6.
        List<BaseHolderData> list = new ArrayList<>();

        // 初始化温度滚轮
        BaseHolderData wheelTemp = initOrRefreshWheelTempData();
        if(wheelTemp != null) {
            list.add(wheelTemp);
        }

        // 初始化开关机
        YmtCtrlHolderData powerData = getCtrlDataFromList(1);
        // Power is enabled only when the shortcut-power helper supports it; worry (3) only while
        // on; temper and humiy always.
        powerData.mEnable = mShortcutPowerImpl.isSupportShortcutPower();
        powerData.mImgRes = getKmacCtrlPanelIc(1);
        list.add(powerData);

        // 初始化Temper
        YmtCtrlHolderData temperData = getCtrlDataFromList(2);
        temperData.mEnable = true;
        list.add(temperData);

        // 初始化Worry
        YmtCtrlHolderData worryData = getCtrlDataFromList(3);
        worryData.mEnable = mKxmAirconStat.isOnoff();
        list.add(worryData);

        // 初始化Humiy
        YmtCtrlHolderData humiyData = getCtrlDataFromList(4);
        humiyData.mEnable = true;
        list.add(humiyData);

        // 模式按钮
        YmtCtrlHolderData modeData = getCtrlDataFromList(5);
        modeData.mEnable = setModeEnable();
        list.add(modeData);

        // 风速按钮
        YmtCtrlHolderData windData = getCtrlDataFromList(6);
        windData.mEnable = setWindEnable();
        list.add(windData);

        mCtrlDataList.clear();
        mCtrlDataList.addAll(list);
        mCtrlListAdapter.updateAndNotifyData(mCtrlDataList);
    }

    @Override
    protected YmtCtrlHolderData getCtrlDataFromList(int subType) {
        // 先从列表中搜索对应类型的控制数据
        for (BaseHolderData data : mCtrlDataList) {
            // Every item is assumed to carry an Integer in mOriData; the wheel carries 9, so it is
            // skipped here.
            int ctrlType = (Integer) data.mOriData;
            if(ctrlType == subType) {
                // A found holder is marked changed so the adapter redraws it with the values the
                // caller sets next.
                data.notifyDataChanged();
                return (YmtCtrlHolderData) data;
            }
        }

        // 列表中没有找到对应类型的控制数据，返回新的
        YmtCtrlHolderData holder = new YmtCtrlHolderData();
        holder.mOriData = subType;
        holder.mImgRes = getKmacCtrlPanelIc(subType);
        // Set only when a holder is first created; reused holders keep their original value.
        holder.mUseTemperWheel = YmtAirconUtil.getXfSupportPm25(mYmtAirconStat.getRoomPm25());
        holder.mItemClickListener = this;
        return holder;
    }

	@Override
	protected void changeLocalDataAndRefreshUi(int ctrlType, Object data) {
    	if (ctrlType == SF_CTRL_TYPE_PM25) {
			// Choosing a PM2.5 target clears energy saving. The float is truncated, e.g. 17.8
			// becomes 17.
			mYmtAirconStat.setEnergyCons(false);
			mYmtAirconStat.setSettingPm25(((Float) data).shortValue());
			refreshCirclePanel(false);
			return;
		}
		if (ctrlType == 5) {
			// The next mode comes from the device's own sequence, based on the current one.
			byte newMode = mYmtDev.getModeNext(mKxmAirconStat.getWorkMode());
			mKxmAirconStat.setWorkMode(newMode);
			refreshCirclePanel(false);
			return;
		}
        // This branch is taken only when room PM2.5 is unsupported. Speed cycles 1 to 3: 3 becomes
        // 4 and wraps to 1, and 0 becomes 1. A value of 127 overflows to -128 and is reset to 1.
        // The write goes to mKxmAirconStat, the same object as mYmtAirconStat.
        if (ctrlType == 6 && !YmtAirconUtil.getXfSupportPm25(mYmtAirconStat.getRoomPm25())) {
            // 风速循环切换, 超出范围回到1
            byte curWind = mYmtAirconStat.getFanSpeed();
            if (++curWind > 3) {
                curWind = 1;
            } else if (curWind <= 0) {
                curWind = 1;
            }

            mKxmAirconStat.setFanSpeed(curWind);
            refreshExtraList();
        } else {
            super.changeLocalDataAndRefreshUi(ctrlType, data);
        }
	}

	@Override
	protected boolean setWindEnable() {
		// Same type rules as onItemClick, so the disabled look and the click alert agree.
		if (getYmtType() == 2) {
			return false;
		}
		return super.setWindEnable();
	}

	@Override
	protected boolean setModeEnable() {
		if (getYmtType() == 2 || getYmtType() == 3) {
			return false;
		}
		return super.setModeEnable();
	}

	@Override
	public void onItemClick(View view, BaseHolderData data) {
		// Blocked clicks show an alert and return before the parent handler, so no local change or
		// command follows.
		int id = (Integer) data.mOriData;
		if (id == 6 && getYmtType() == 2) {
			AlertToast.showAlert(getString(com.galmevo.ymtaircon.R.string.ymac_alert_no_wind));
			return;
		}
		if (id == 5 && (getYmtType() == 2 || getYmtType() == 3)) {
			AlertToast.showAlert(getString(com.galmevo.ymtaircon.R.string.ymac_alert_no_mode));
			return;
		}
		super.onItemClick(view, data);
	}

    @Override
    protected void ctrlCmd(int ctrlType, Object data) {
        if(ctrlType == SF_CTRL_TYPE_PM25) {
            // Sends the value already stored in the stat, not the data argument. The byte cast
            // keeps the low 8 bits, which fits the wheel's 0 to 255 range.
            mAirconCtrl.ctrlKxmAircon((byte) 7, (byte) mYmtAirconStat.getSettingPm25());
        } else {
            super.ctrlCmd(ctrlType, data);
        }
    }

    @Override
    protected void handleSoundPlay(int ctrlType) {
        // Wheel changes play no sound, even though the wheel callback calls this for every change.
        if(ctrlType == SF_CTRL_TYPE_PM25) {
            return;
        }
        super.handleSoundPlay(ctrlType);
    }
}
