/*
 * Edits an air conditioner's smart temperature control settings (a temperature range, an hour
 * period, a weekday mask and a mode) and sends them to the device when saved. initDatas finds the
 * device by handle, reads its temperature bounds and mode list, and works on a clone of the stored
 * settings held in mCmacSCT. initView and refreshPageUi use mCmacSCT without null checks, so they
 * assume initDatas set it. Clicks open wheel dialogs whose OK handlers write into mCmacSCT and
 * redraw the page. Week clicks and toggle taps write into mCmacSCT straight away, and nothing
 * reaches the device until onClickSave.
 */
package com.galmevo.commonaircon.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.commonaircon.R;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.view.custom.CommWeekSetAttacher;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmacSmartTempFragment extends BaseFragment {

    /**
     * The toggle has two states, so it can stand in for the mode picker only when the mode list
     * has exactly two entries: index 0 is shown unchecked and index 1 checked.
     */
    private static final int SIZE_TGB_MODE = 2;// 用开关控制模式切换

    // 空调对象
    private ClibCmacSCT mCmacSCT = null;
    /**
     * Set in initDatas from the device found by handle, and used again only in onClickSave to send
     * the edited settings.
     */
    private ICommonAirconCtrl mCommonAirconCtrl = null;

    // 底部控件
    private LinearLayout mLlTemp;
    private LinearLayout mLlPeriod;
    private TextView mTxtTemp;
    private TextView mTxtPeriod;
    private Button mBtnSave;
    // 星期重复
    private LinearLayout mLlWeekRepeat;

    // 是否显示ToggleButton
    private boolean mIsShowTgbMode = false;
    private ToggleButton mTgbMode;
    private LinearLayout mLlMode;
    private TextView mTxtMode;

    /**
     * Order matters: entries 0 and 1 map to the toggle's unchecked and checked states, and entry 0
     * is the fallback when a stored mode is not in the list.
     */
    List<ICommonAirconCtrl.ACSmartMode> mAcModes = null;

    /**
     * The device's temperature bounds in °C. They are used to validate stored values, to build the
     * temperature wheel lists, and to turn a wheel index back into a temperature (index +
     * mMinTemp).
     */
    private float mMinTemp;
    private float mMaxTemp;

    // 选择最大最小温度时的缓存数据
    private float mTempMin;
    /**
     * Together with mTempMin, holds the °C values the temperature wheels currently show. Both are
     * reset when showTempDialog opens and refreshed after every scroll, so the scroll listener can
     * tell when one wheel has crossed the other.
     */
    private float mTempMax;

    /**
     * Opens this page in a SimpleActivity and passes the device handle in the bundle.
     */
    public static void showThisPage(BaseFragment baseFragment, int handle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(baseFragment.getContext(), CmacSmartTempFragment.class.getName(), bundle);

    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmac_smart_temp));
    }

    @Override
    protected boolean initDatas() {
        // 空调对象
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // The instanceof test also rejects null. Returning false here means the page has no device
        // to edit.
        if (baseDev == null || !(baseDev instanceof ICommonAirconCtrl)) {
            return false;
        }
        mCommonAirconCtrl = (ICommonAirconCtrl) baseDev;
        mMinTemp = mCommonAirconCtrl.getMinTemp();
        mMaxTemp = mCommonAirconCtrl.getMaxTemp();
        // The toggle replaces the mode picker only if the device asks for it and reports exactly
        // two modes.
        mAcModes = mCommonAirconCtrl.getModeDesc(false);
        // 模式大于两个模式不显示
        mIsShowTgbMode = mCommonAirconCtrl.isTgbShowMode() && mAcModes.size() == SIZE_TGB_MODE;

        // 获取智能温控数据
        ClibCmacInfo cmacInfo = mCommonAirconCtrl.getCmacInfo();
        // With no info object, mCmacSCT stays null and initDatas returns false.
        if (cmacInfo != null) {
            mCmacSCT = cmacInfo.getSmartTempCtrl();
        }

        // 克隆一份数据, 便于在修改的时候已备份
        try {
            if (mCmacSCT != null) {
                // Setters in this class act on the clone rather than on the object returned by
                // getSmartTempCtrl. Edits reach the device only through ctrlSmartTemp on save.
                mCmacSCT = mCmacSCT.clone();
                // 检查下取出来的数据是否有效, 如果无效则恢复默认值
                checkAndRestoreSCT();
            }
        } catch (CloneNotSupportedException e) {
            // If cloning fails, mCmacSCT is still the uncloned original and checkAndRestoreSCT is
            // skipped. The page then opens only if that original passes isDataValid.
            e.printStackTrace();
        }

        // False when there are no settings or they fail isDataValid.
        return mCmacSCT != null && mCmacSCT.isDataValid();
    }

    /**
     * 检查数据是否正确, 如果不正确则恢复默认值
     */
    private void checkAndRestoreSCT() {
        // Byte temperatures are compared against the float bounds. If either one is outside the
        // bounds, the hours, the week mask and both temperatures are all reset together; otherwise
        // nothing changes.
        byte min = mCmacSCT.getMin();
        byte max = mCmacSCT.getMax();
        // 检查数据是否正常, 若最大或者最小值小于硬件支持的最小或者最大值, 则恢复到默认数据
        if (min < mMinTemp || min > mMaxTemp || max < mMinTemp || max > mMaxTemp) {
            // 9-18点, 周一到周五生效
            mCmacSCT.setBeginHour((byte) 9);
            mCmacSCT.setEndHour((byte) 18);
            mCmacSCT.setWeek((byte) 0x3E);
            // mid can be fractional, and each (byte) cast below truncates it. Bounds 16..30 give
            // mid 23, so min becomes 21 and max 25. Bounds 16..17 give mid 16.5: 14.5 and 15.5
            // fail the lower bound, so min becomes (byte)16.5 = 16. On the upper side 18.5 and
            // 17.5 fail, so max also becomes 16.
            float mid = (mMaxTemp + mMinTemp) / 2;
            // 保持 mid - 2 ~ mid + 2度
            float lowest = mid - 2.0F;
            if (lowest >= mMinTemp) {
                mCmacSCT.setMin((byte) lowest);
            } else if ((lowest = mid - 1.0F) >= mMinTemp) {
                // 尝试mid - 1度
                mCmacSCT.setMin((byte) lowest);
            } else if ((lowest = mid) >= mMinTemp) {
                // 尝试mid
                mCmacSCT.setMin((byte) lowest);
            } else {
                // 最差, 就用mMinTemp - 保证肯定在mMinTemp-mMaxTemp区间
                mCmacSCT.setMin((byte) mMinTemp);
            }
            // Mirrors the lower-bound search, stepping down from mid + 2 until the value fits
            // under mMaxTemp.
            float highest = mid + 2.0F;
            // 尝试mid + 2度
            if (highest <= mMaxTemp) {
                mCmacSCT.setMax((byte) highest);
            } else if ((highest = mid + 1.0F) <= mMaxTemp) {
                // 尝试mid + 1度
                mCmacSCT.setMax((byte) highest);
            } else if ((highest = mid) <= mMaxTemp) {
                // 尝试mid
                mCmacSCT.setMax((byte) highest);
            } else {
                // 最差, 就用mMaxTemp - 保证肯定在mMinTemp-mMaxTemp区间
                mCmacSCT.setMax((byte) mMaxTemp);
            }
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmac_fragment_smart_temp);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 界面设值
        byte min = mCmacSCT.getMin();
        byte max = mCmacSCT.getMax();
        // Equal bounds show one temperature. Otherwise both are converted to the display unit and
        // shown as a range, for example "21~25" followed by the unit string.
        if (min == max) {
            // 温度相同时, 设置单个温度数值
            mTxtTemp.setText(UiUtils.TempHum.getCentTempDesc(min));
        } else {
            // 温度不同时, 设置温度范围数值
            int minTemp = UiUtils.TempHum.getDisplayTemp(min);
            int maxTemp = UiUtils.TempHum.getDisplayTemp(max);
            String tempUnit = UiUtils.TempHum.getTempUnit();
            mTxtTemp.setText(minTemp + "~" + maxTemp + tempUnit);
        }

        // 设置时间段
        byte beginHour = mCmacSCT.getBeginHour();
        byte endHour = mCmacSCT.getEndHour();
        StringBuilder timeBuilder = new StringBuilder();
        timeBuilder.append(String.valueOf(beginHour));
        timeBuilder.append(":00");
        timeBuilder.append("~");
        // A begin hour at or after the end hour is shown as running into the next day: begin 22
        // and end 6 render as "22:00~", the next-day string, then "6:00". Equal hours also get the
        // next-day label.
        if (beginHour >= endHour) {
            timeBuilder.append(ThemeManager.getString(R.string.cmac_next_day));
        }
        timeBuilder.append(String.valueOf(endHour));
        timeBuilder.append(":00");
        mTxtPeriod.setText(timeBuilder.toString());

        // 设置模式
        // 存在ToggleButton
        if (mIsShowTgbMode) {
            // Checked only when the stored mode equals the second entry's value. Any other value,
            // including one not in the list, shows unchecked, and setTgbTempMode(false) then
            // writes the first entry's value into mCmacSCT.
            boolean checked = (mAcModes.size() == SIZE_TGB_MODE) && (mAcModes.get(1).modeValue == mCmacSCT.getMode());
            setTgbTempMode(checked);
        } else {
            // May also rewrite the stored mode, if it is not in the list.
            setWheelTempMode(mCmacSCT.getMode());
        }
    }

    @Override
    protected void initView() {
        mLlTemp = (LinearLayout) findViewById(R.id.ll_smart_temp_temp);
        mLlPeriod = (LinearLayout) findViewById(R.id.ll_smart_temp_period);
        mTxtTemp = (TextView) findViewById(R.id.txt_smart_temp_temp);
        mTxtPeriod = (TextView) findViewById(R.id.txt_smart_temp_period);
        mLlWeekRepeat = (LinearLayout) findViewById(R.id.lil_week_kit_layout);
        mTgbMode = (ToggleButton) findViewById(R.id.tgb_smart_temp_mode);

        mBtnSave = (Button) findViewById(R.id.btn_smart_temp_save);
        LinearLayout llMode = (LinearLayout) findViewById(R.id.ll_smart_temp_mode);
        mLlMode = (LinearLayout) findViewById(R.id.ll_smart_temp_mode_item);
        mTxtMode = (TextView) findViewById(R.id.txt_smart_temp_mode);
        // If the layout has no mode row, neither the toggle nor the mode picker is set up.
        if (llMode != null) {
            if (mIsShowTgbMode) {
                // 显示按钮 代替mode选择项
                llMode.setVisibility(View.GONE);
                mTgbMode.setVisibility(View.VISIBLE);
                // ToggleButton flips its checked state before onClick runs, so isChecked already
                // gives the new state, and setTgbTempMode applies that state's styling and mode.
                mTgbMode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTgbTempMode(mTgbMode.isChecked());
                    }
                });
            } else {
                // 没有ToggleButton时，展示模式选择
                mLlMode.setBackgroundDrawable(UiShareData.sThemeManager.
                        getDrawable(R.styleable.CustomTheme_selector_item_recyview));
                llMode.setVisibility(View.VISIBLE);
                mTgbMode.setVisibility(View.GONE);
                // Routes row clicks to baseViewOnClickListerCallBack, which opens showModeDialog.
                setOnClickListener(mLlMode);
                // Fills the mode text at once and replaces an unknown stored mode with the first
                // list entry.
                setWheelTempMode(mCmacSCT.getMode());
            }
        }
        // 每周重复
        CommWeekSetAttacher attacher = new CommWeekSetAttacher(mLlWeekRepeat);
        // Starts from the stored week mask. Every item click writes the new mask back to mCmacSCT
        // straight away, with no confirm step.
        attacher.setWeek(mCmacSCT.getWeek());
        attacher.setWeekItemClickListener(new CommWeekSetAttacher.OnWeekItemClickListener() {
            @Override
            public void itemClick(int Week) {
                mCmacSCT.setWeek((byte) Week);
            }
        });
        attacher.buildAttacher();
        // All three views route their clicks through baseViewOnClickListerCallBack.
        setOnClickListener(mLlTemp, mLlPeriod, mBtnSave);
    }

    /**
     * 设置wheel模式
     *
     * @param currentMode 当前模式
     */
    private void setWheelTempMode(byte currentMode) {
        // With an empty mode list, neither the text nor the stored mode is touched.
        if (!SysUtils.Arrays.isEmpty(mAcModes)) {
            boolean isFind = false;
            for (ICommonAirconCtrl.ACSmartMode acMode : mAcModes) {
                if (acMode.modeValue == currentMode) {
                    mTxtMode.setText(SysUtils.Text.stringNotNull(acMode.modeDesc));
                    isFind = true;
                    break;
                }
            }
            // An unmatched mode is replaced by the first entry's value, so the value saved later
            // comes from the device's list.
            if (!isFind) {
                // 没有匹配到模式，则直接设mAcModes中的第一个值
                ICommonAirconCtrl.ACSmartMode acMode = mAcModes.get(0);
                mCmacSCT.setMode(acMode.modeValue);
                mTxtMode.setText(SysUtils.Text.stringNotNull(acMode.modeDesc));
            }
        }
    }

    /**
     * 设置ToggleButton模式
     *
     * @param checked 选中状态
     */
    private void setTgbTempMode(boolean checked) {
        // Also sets the checked state because refreshPageUi calls this with a computed state
        // rather than from a tap. Checked puts the text at the start in the "hot" color; unchecked
        // puts it at the end in the "cold" color.
        mTgbMode.setChecked(checked);
        if (checked) {
            mTgbMode.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mTgbMode.setTextColor(ThemeManager.getColor(R.color.cmac_smart_temp_hot));
            // The size guard keeps get(1) in range.
            if (mAcModes.size() == SIZE_TGB_MODE) {
                ICommonAirconCtrl.ACSmartMode acMode = mAcModes.get(1);
                mCmacSCT.setMode(acMode.modeValue);
            }
        } else {
            mTgbMode.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            mTgbMode.setTextColor(ThemeManager.getColor(R.color.cmac_smart_temp_cold));
            if (mAcModes.size() == SIZE_TGB_MODE) {
                ICommonAirconCtrl.ACSmartMode acMode = mAcModes.get(0);
                mCmacSCT.setMode(acMode.modeValue);
            }
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // Matches by view identity against the views registered in initView.
        if (v == mLlTemp) {
            // 点击温度范围
            showTempDialog();
        } else if (v == mLlPeriod) {
            // 点击时间段选择
            showPeriodDialog();
        } else if (v == mBtnSave) {
            // 点击保存
            onClickSave();
        } else if (v == mLlMode) {
            // 选择模式
            showModeDialog();
        }
    }

    /**
     * 弹出wheel选择模式
     */
    private void showModeDialog() {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.cmac_mode), null);
        WheelDialogFragment.Item modeItem = WheelDialogFragment.buildItem(2);
        List<String> modeDescList = new ArrayList<>();
        // If the stored mode matches no entry, this stays empty.
        String initCurrentMode = "";
        for (ICommonAirconCtrl.ACSmartMode acMode : mAcModes) {
            modeDescList.add(acMode.modeDesc);
            if (acMode.modeValue == mCmacSCT.getMode()) {
                initCurrentMode = acMode.modeDesc;
            }
        }
        // Entries are matched by description text, so if two modes share a description, the OK
        // handler picks the first of them.
        modeItem.setDataSource(modeDescList).currentValue(initCurrentMode);
        dialogFragment.addItems(modeItem);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentModeDesc = dialogFragment.getSelectedValue(2);
                // Keeps the current mode if the selected text matches no entry.
                byte modeValue = mCmacSCT.getMode();
                for (ICommonAirconCtrl.ACSmartMode acMode : mAcModes) {
                    if (SysUtils.Text.equals(currentModeDesc, acMode.modeDesc)) {
                        modeValue = acMode.modeValue;
                        break;
                    }
                }
                mCmacSCT.setMode(modeValue);
                mTxtMode.setText(SysUtils.Text.stringNotNull(currentModeDesc));
            }
        });
        dialogFragment.show(this);
    }

    /**
     * 弹出温度范围选择框
     */
    private void showTempDialog() {
        float minTemp;
        float maxTemp;
        // 赋值当前的最小值
        mTempMin = mCmacSCT.getMin();
        // An out-of-range value is replaced by the midpoint only to place the wheel. mCmacSCT is
        // unchanged until OK.
        if (mTempMin < mMinTemp || mTempMin > mMaxTemp) {
            // 超出范围，选择默认值
            mTempMin = (mMinTemp + mMaxTemp) / 2;
        }
        minTemp = mTempMin;

        // 赋值最大值
        mTempMax = mCmacSCT.getMax();
        if (mTempMax < mMinTemp || mTempMax > mMaxTemp) {
            // 超出范围，选择默认值
            mTempMax = (mMinTemp + mMaxTemp) / 2;
        }
        maxTemp = mTempMax;

        // 最小温度项
        WheelDialogFragment.Item minItem = WheelDialogFragment.buildItem(1);
        // The list runs from mMinTemp to mMaxTemp in 1° steps, so index i stands for mMinTemp + i
        // °C. The OK handler depends on this: with bounds 16..30, index 5 is 21 °C.
        List<String> tempcentList = UiUtils.TempHum.getCentTempList(mMinTemp, mMaxTemp, 1.0F, 0);
        minItem.setDataSource(tempcentList).label(UiUtils.TempHum.getTempUnit());
        // Formatted in the display unit with no decimals, to match the list's text entries.
        String currentMinTemp = SysUtils.Format.formatBigDecimal(UiUtils.TempHum.getDisplayTemp(minTemp), 0);
        minItem.currentValue(currentMinTemp);

        WheelDialogFragment.Item maxItem = WheelDialogFragment.buildItem(3);
        tempcentList = UiUtils.TempHum.getCentTempList(mMinTemp, mMaxTemp, 1.0F, 0);
        maxItem.setDataSource(tempcentList).label(UiUtils.TempHum.getTempUnit());
        String currentMaxTemp = SysUtils.Format.formatBigDecimal(UiUtils.TempHum.getDisplayTemp(maxTemp), 0);
        maxItem.currentValue(currentMaxTemp);

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.cmac_temp_keep_in), null);
        dialogFragment.addItems(minItem, maxItem);
        dialogFragment.setWheelListener(new WheelDialogFragment.OnWheelListener() {
            @Override
            public void onScrolling(int subIndex, String value, String parentValue) {
            }
            @Override
            public void onScrollFinish(int subIndex, String value, int valueIndex) {
                // The wheels show the user's unit; the checks below compare in °C.
                int alterTemp = UiUtils.TempHum.getCentTempValue(SysUtils.Format.formatInt(value));
                if (subIndex == 1) {
                    // A min at or above the upper bound moves the max wheel to its last index,
                    // mMaxTemp - mMinTemp: 14 for bounds 16..30.
                    if (alterTemp >= mMaxTemp) {
                        // 最小温度改变时，大于最大温度,则设最大温度为最大值
                        int difMaxMin = (int) (mMaxTemp - mMinTemp);
                        dialogFragment.notifyDataChanged(3, difMaxMin);
                    } else {
                        // 如果大于当前最大值，则最大温度往上递增
                        if (alterTemp > mTempMax) {
                            // Pushes the max wheel one step above the min. With bounds 16..30,
                            // scrolling min to 24 (index 8) while max shows 22 moves max to index
                            // 9, which is 25. The branch above keeps this index inside the list.
                            dialogFragment.notifyDataChanged(3, valueIndex + 1);
                        }
                    }
                } else if (subIndex == 3) {
                    // A max at or below the lower bound moves the min wheel to index 0.
                    if (alterTemp <= mMinTemp) {
                        // 最大温度改变时，小于最小温度, 则设置最小温度为0标记
                        dialogFragment.notifyDataChanged(1, 0);
                    } else {
                        // 变小，如果小于最小值，则往下递减
                        if (alterTemp < mTempMin) {
                            // Here alterTemp is above mMinTemp, so valueIndex is at least 1 and
                            // valueIndex - 1 stays in range.
                            dialogFragment.notifyDataChanged(1, valueIndex - 1);
                        }
                    }
                }
                // Cache the values the wheels now show (in °C), so the next scroll compares against
                // them and not the values the dialog opened with.
                mTempMax = UiUtils.TempHum.getCentTempValue(SysUtils.Format.formatInt(dialogFragment.getSelectedValue(3)));
                mTempMin = UiUtils.TempHum.getCentTempValue(SysUtils.Format.formatInt(dialogFragment.getSelectedValue(1)));
            }
        });
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns wheel indexes back into °C using the index-to-temperature rule of the
                // list. The int cast truncates fractional bounds.
                int minIndex = (int) (dialogFragment.getSelectedIndex(1) + mMinTemp);
                int maxIndex = (int) (dialogFragment.getSelectedIndex(3) + mMinTemp);
                mCmacSCT.setMin((byte) minIndex);
                mCmacSCT.setMax((byte) maxIndex);
                refreshPageUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    /**
     * 弹出时间段选择框
     */
    private void showPeriodDialog() {
        // 最小值的wheel
        WheelDialogFragment.Item minItem = WheelDialogFragment.buildItem(1);
        List<String> hourList = UiUtils.TimeEnh.getHours(true);
        // The OK handler stores the selected index itself as the hour, so a position in the hour
        // list is taken as that hour.
        minItem.setDataSource(hourList).currentIndex(mCmacSCT.getBeginHour());

        // 最大值的wheel
        WheelDialogFragment.Item maxItem = WheelDialogFragment.buildItem(3);
        List<String> hourList2 = UiUtils.TimeEnh.getHours(true);
        maxItem.setDataSource(hourList2).currentIndex(mCmacSCT.getEndHour());
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.cmac_period_setting), null);
        dialogFragment.addItems(minItem, maxItem);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int minIndex = dialogFragment.getSelectedIndex(1);
                int maxIndex = dialogFragment.getSelectedIndex(3);
                // Begin and end are not checked against each other here. refreshPageUi shows a
                // begin at or after the end as running into the next day.
                mCmacSCT.setBeginHour((byte) minIndex);
                mCmacSCT.setEndHour((byte) maxIndex);
                // 刷新界面
                refreshPageUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    /**
     * 保存
     */
    private void onClickSave() {
        // Without admin permission the save returns quietly and the page stays open.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        // 启用智能温控
        mCmacSCT.setEnable(true);

        // 调用控制接口
        int result = mCommonAirconCtrl.ctrlSmartTemp(mCmacSCT);
        // The result code is only logged. The page closes whatever the result is.
        Log.Tools.i("control smart temp,result : " + result);
        finish();
    }
}
