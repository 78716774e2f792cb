/*
 * Edits an air conditioner's smart temperature curve: one hourly temperature point per bar over a
 * chosen period, one working mode, and repeat days. initDatas reads the device limits, modes and
 * curve into fields, working on a copy or a built default. initView and refreshPageUi then draw
 * the controls, and initTempChoseViews builds one vertical seek bar per point. The seek bar
 * callbacks, the period and mode dialogs and the week listener all change mCmacSTC and mModeValue
 * in place. onClickSave normalises the points and sends the curve through ctrlSmartCurve; initView
 * reads mIsShowTgbMode and mCmacSTC, so it needs initDatas to have run first.
 */
package com.galmevo.commonaircon.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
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
import com.galmevo.commonaircon.ICommonAirconCtrl.ACSmartMode;
import com.galmevo.commonaircon.R;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.data.ClibCmacSTC;
import com.galmevo.commonaircon.data.ClibCmacSTCPoint;
import com.galmevo.view.custom.CommWeekSetAttacher;
import com.galmevo.view.custom.CommWeekSetAttacher.OnWeekItemClickListener;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment.Item;
import com.galmevo.view.progress.CustomVerticalSeekBar;
import com.galmevo.view.progress.CustomVerticalSeekBar.CustomVerticalSeekBarProgressListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义温度曲线页面
 */
public class CmacTempCurveFragment extends BaseFragment {

    /**
     * Working curve that every editor on the page writes into and that onClickSave sends; it holds
     * a clone of the device's curve or a built default, never the device's object unless cloning
     * throws.
     */
    private ClibCmacSTC              mCmacSTC           = null;
    private ICommonAirconCtrl        mCommonAirconCtrl  = null;
    // 通用空调的信息
    private float                    mCurrentRootTemp   = 0F;
    /**
     * Bounds for the bar mapping: progress = temp - mMinTemp + 1, with progress 0 reserved for
     * power off.
     */
    private float                    mMinTemp;
    private float                    mMaxTemp;
    /**
     * Modes the user can pick; in toggle display, index 0 is the unchecked state and index 1 the
     * checked state.
     */
    private List<ACSmartMode>        mAcModes;
    /**
     * Mode value that marks a point as switched off; such points show the power-off text.
     */
    private byte                     mStandbyMode;
    /**
     * Mode that onClickSave writes onto every point that is not off, so one mode covers the whole
     * curve.
     */
    private byte                     mModeValue;

    // 是否用切换按钮显示模式
    private boolean                  mIsShowTgbMode     = false;
    // 切换按钮方式只支持两种模式
    private static final int         SIZE_TGB_MODE      = 2;
    // 界面控件
    private LinearLayout             mLlPeriod;                 // 周期设置
    private TextView                 mTxtPeriod;                // 开始-结束时间
    private ToggleButton             mTgbMode;                  // 切换模式按钮

    private HorizontalScrollView     mHsvTemp;                  // 温度的水平滚动
    private LinearLayout             mLlTemp;                   // 温度表

    private TextView                 mTxtMode;                  // 模式名称
    private LinearLayout             mLlMode;                   // 模式选择

    private LinearLayout             mLlWeekRepeat;             // 星期重复
    private Button                   mBtnSave;                  // 保存按钮
    /**
     * Set only when begin hour equals end hour (all-day), where the first and the 25th bar stand
     * for the same clock hour and are kept equal.
     */
    private CustomVerticalSeekBar    mCvsFirst, mCvsLast;       // 全天模式下首尾温度条
    private TextView                 mTxtFirst, mTxtLast;       // 全天模式下首尾温度文字

    /**
     * 跳转到温度曲线设置{@link CmacTempCurveFragment}.
     *
     * @param fragment
     *            the fragment
     * @param hdl
     *            the hdl
     */
    public static void showThisPage(@NonNull BaseFragment fragment, int hdl) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", hdl);
        SimpleActivity.startFragment(fragment.getContext(),
                CmacTempCurveFragment.class.getName(), bundle);
    }

    @Override
    protected void initField() {

        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmac_temp_curve));
    }

    @Override
    protected boolean initDatas() {

        // A null device or one without ICommonAirconCtrl fails the instanceof test, and returning
        // false ends setup.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(baseDev instanceof ICommonAirconCtrl)) {
            return false;
        }
        mCommonAirconCtrl = (ICommonAirconCtrl) baseDev;
        mMinTemp = mCommonAirconCtrl.getMinTemp();
        mMaxTemp = mCommonAirconCtrl.getMaxTemp();
        mAcModes = mCommonAirconCtrl.getModeDesc(true);
        // Toggle display needs exactly two modes because setTgbTempMode maps the checked state
        // straight to list index 0 or 1.
        mIsShowTgbMode = mCommonAirconCtrl.isTgbShowMode() && mAcModes.size() == SIZE_TGB_MODE;
        mStandbyMode = mCommonAirconCtrl.getStandbyMode();
        mCurrentRootTemp = mCommonAirconCtrl.getRoomTemp();

        // 初始化智能温控数据
        ClibCmacInfo cmacInfo = mCommonAirconCtrl.getCmacInfo();
        if (null != cmacInfo) {
            mCmacSTC = cmacInfo.getSmartCurve();
        }
        try {
            // A curve with points is cloned so drags and dialogs do not change the object from
            // getCmacInfo before the user saves.
            if (mCmacSTC != null && mCmacSTC.hasSTCPoint()) {
                mCmacSTC = mCmacSTC.clone();
            } else {
                // 构建一份默认数据 周期22:00-08:00，温度24℃~26℃
                mCmacSTC = buildDefaultWukongSTC();
            }

        } catch (CloneNotSupportedException e) {
            // If clone throws, the assignment never happens and mCmacSTC still refers to the
            // device's own curve, so the page keeps working on it.
            e.printStackTrace();
        }

        initLocalData();

        return mCmacSTC == null ? false : true;
    }

    /**
     * 根据温度点确定当前模式
     */
    private void initLocalData() {

        // The curve's mode is the first point whose mode is neither standby nor 0; for modes
        // [standby, 0, 3, 3] that gives 3, and with no such point it stays standby.
        ClibCmacSTCPoint[] mStcPoints = mCmacSTC.getPoints();

        byte modeValue = mStandbyMode;
        if (!SysUtils.Arrays.isEmpty(mStcPoints)) {
            for (ClibCmacSTCPoint point : mStcPoints) {
                if (point != null && point.getMode() != mStandbyMode
                        && point.getMode() != 0) {
                    modeValue = point.getMode();
                    break;
                }
            }
        }
        // 需要在模式集合中能够找到
        boolean found = false;
        for (ACSmartMode acmode : mAcModes) {
            if (acmode.modeValue == modeValue) {
                mModeValue = modeValue;
                found = true;
                break;
            }
        }
        // A mode missing from mAcModes falls back to the first listed mode; with an empty list
        // mModeValue keeps its previous value.
        if (!found) {
            if (!SysUtils.Arrays.isEmpty(mAcModes)) {
                mModeValue = mAcModes.get(0).modeValue;
            }
        }
    }

    /**
     * 构建默认的温度点
     *
     * @return the clib cmac stcpoint[]
     */
    @NonNull
    private ClibCmacSTCPoint[] buildDefaultSTCPoint() {

        // Eleven points cover 22:00 to 08:00 inclusive (10 hours apart plus one), the same count
        // showPeriodDialog gives for that span; indexes 0-2 (22,23,00) get 24, 3-5 get 25, 6-10
        // get 26.
        ClibCmacSTCPoint mStcPoints[] = new ClibCmacSTCPoint[11];
        for (int i = 0; i < mStcPoints.length; i++) {
            ClibCmacSTCPoint point = new ClibCmacSTCPoint();
            if (i < 3) {
                point.setTemp((byte) 24);
            } else if (i < 6) {
                point.setTemp((byte) 25);
            } else {
                point.setTemp((byte) 26);
            }
            mStcPoints[i] = point;
        }
        return mStcPoints;
    }

    /**
     * 构建默认悟空空调智能温控间隔设置.
     *
     * @return the clib cmac stc
     */
    private ClibCmacSTC buildDefaultWukongSTC() {

        ClibCmacSTC mSmartCurve = new ClibCmacSTC();
        mSmartCurve.setEnable(true);
        mSmartCurve.setDataValid(true);
        // Same interval value that showPeriodDialog and onClickSave write.
        mSmartCurve.setInterval((byte) 60);
        mSmartCurve.setBeginHour((byte) 22);
        mSmartCurve.setEndHour((byte) 8);
        mSmartCurve.setWeek((byte) 0);
        mSmartCurve.setPoints(buildDefaultSTCPoint());
        return mSmartCurve;
    }

    @Override
    protected void setContent() {

        setContentView(R.layout.cmac_fragment_temp_curve);
    }

    @Override
    public void refreshPageUi() {

        super.refreshPageUi();

        // 模式显示
        if (mIsShowTgbMode) {
            // The toggle is checked when the current mode is the second listed mode.
            setTgbTempMode(mModeValue == mAcModes.get(1).modeValue);;
        } else {
            setWheelTempMode(mModeValue);
        }

        // 时间
        byte beginHour = mCmacSTC.getBeginHour();
        byte endHour = mCmacSTC.getEndHour();
        StringBuilder sb = new StringBuilder();
        sb.append(beginHour).append(":00~");
        if (beginHour >= endHour) {
            sb.append(ThemeManager.getString(R.string.cmac_next_day));
        }
        sb.append(endHour).append(":00");
        mTxtPeriod.setText(sb.toString());

        initTempChoseViews();
    }

    /**
     * 初始化温度曲线选择部分界面
     */
    private void initTempChoseViews() {

        // Cleared first because refreshPageUi runs again after each period change and would
        // otherwise append a second row of bars.
        mLlTemp.removeAllViews();
        // 构建温度点
        ClibCmacSTCPoint mStcPoints[] = mCmacSTC.getPoints();
        // 全天模式
        if (mCmacSTC.getBeginHour() == mCmacSTC.getEndHour() && mStcPoints != null
                && mStcPoints.length == 24) {
            // All-day curves hold 24 points; a 25th, cloned from the first, is added so the bars
            // run from the begin hour round to the same hour again. setPoints stores the 25-long
            // array so callback indexes match, and onClickSave trims it back to 24.
            ClibCmacSTCPoint[] points = new ClibCmacSTCPoint[25];
            System.arraycopy(mStcPoints, 0, points, 0, mStcPoints.length);
            try {
                points[points.length - 1] = mStcPoints[0].clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            mCmacSTC.setPoints(points);
            mStcPoints = points;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; mStcPoints != null && i < mStcPoints.length; i++) {
            final ClibCmacSTCPoint point = mStcPoints[i];
            if (null != point) {
                final int j = i;
                final View view = inflater.inflate(R.layout.cmac_list_temp_curve_item, null);
                final TextView txtDescTop = (TextView) findViewById(view, R.id.txt_item_desc_top);
                final TextView txtDescBottom = (TextView) findViewById(view, R.id.txt_item_desc_bottom);
                final CustomVerticalSeekBar cvSeekBar = (CustomVerticalSeekBar) findViewById(view,
                        R.id.cvs_item_seek_bar);
                txtDescTop.setTextColor(mMainColor);
                txtDescBottom.setTextColor(mMainColor);
                // For min 16 and max 30 the bar spans 0-15: 1-15 map to 16-30 and 0 means off.
                cvSeekBar.setMaxProgress((int) (mMaxTemp - mMinTemp + 1));
                cvSeekBar.setBarColor(mMainColor);
                cvSeekBar.setProgressOffset(0.68f);

                final int progress;
                // A point is shown as off if it has the standby mode or a temperature below the
                // device minimum, matching the test in onClickSave.
                if (point.getMode() == mStandbyMode || point.getTemp() < mMinTemp) {
                    progress = 0;
                    txtDescTop.setText(ThemeManager.getString(R.string.cmac_power_off));
                } else {
                    // 与 temp = progress + mMinTemp - 1 互逆
                    progress = (int) (point.getTemp() - mMinTemp + 1);
                    txtDescTop.setText(UiUtils.TempHum.getCentTempDesc(point.getTemp()));
                }
                // The progress value is captured as final so the runnable posted to the bar can
                // apply it 500 ms later.
                cvSeekBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        cvSeekBar.setProgress(progress);
                    }
                }, 500);

                // Hour label is (begin + i) mod 24, two digits; begin 22 and i 3 gives "01", and
                // in all-day mode bar 24 repeats bar 0's label.
                String hName = SysUtils.Format.formatText("%02d", (mCmacSTC.getBeginHour() + i)
                        % 24);
                txtDescBottom.setText(hName);
                // Only all-day mode records bars 0 and 24, which setSeekBarCallBack uses to mirror
                // one into the other.
                if (mCmacSTC.getBeginHour() == mCmacSTC.getEndHour()) {
                    if (j == 0) {
                        mCvsFirst = cvSeekBar;
                        mTxtFirst = txtDescTop;
                    } else if (j == 24) {
                        mCvsLast = cvSeekBar;
                        mTxtLast = txtDescTop;
                    }
                }
                // Both the finish and the change listener call the same handler, so the model
                // follows the bar while dragging and on release.
                cvSeekBar.setProgressChangeFinishListener(new CustomVerticalSeekBarProgressListener() {

                    @Override
                    public void seekBarProgressListener(int progress) {

                        setSeekBarCallBack(j, progress, txtDescTop);
                    }
                });
                cvSeekBar.setProgressChangeListener(new CustomVerticalSeekBarProgressListener() {

                    @Override
                    public void seekBarProgressListener(int progress) {

                        setSeekBarCallBack(j, progress, txtDescTop);

                    }
                });
                mLlTemp.addView(view);
            }
        }
    }

    /**
     * 拖动SeekBar事件回掉：刷新温度
     *
     * @param index
     *            the index
     * @param progress
     *            the progress
     * @param txtDesc
     *            the txt desc
     */
    private void setSeekBarCallBack(int index, int progress, TextView txtDesc) {

        // In all-day mode, moving bar 0 also moves bar 24 and updates point 24, and the reverse,
        // so the duplicated hour never differs; this relies on mCvsFirst and mCvsLast from
        // initTempChoseViews.
        if (mCmacSTC.getBeginHour() == mCmacSTC.getEndHour()) {
            if (index == 0) {
                mCvsLast.setProgress(progress);
                setSeekBarDisplay(24, progress, mTxtLast);
            } else if (index == 24) {
                mCvsFirst.setProgress(progress);
                setSeekBarDisplay(0, progress, mTxtFirst);
            }
        }
        setSeekBarDisplay(index, progress, txtDesc);
    }

    /**
     * 刷新SeekBar点处理
     *
     * @param index
     *            the index
     * @param progress
     *            the progress
     * @param txtDesc
     *            the txt desc
     */
    private void setSeekBarDisplay(int index, int progress, TextView txtDesc) {

        ClibCmacSTCPoint[] points = mCmacSTC.getPoints();
        // Guards against an index past the current point array, such as a stale bar after the
        // array was replaced.
        if (null == points || index >= points.length) {
            return;
        }

        // Progress 0 stores standby mode with temp 0; otherwise temp = progress + mMinTemp - 1, so
        // min 16 and progress 5 give 20, tagged with the mode chosen at that moment.
        if (progress == 0) {
            txtDesc.setText(ThemeManager.getString(R.string.cmac_power_off));
            points[index].setMode(mStandbyMode);
            points[index].setTemp((byte) 0);
        } else {
            txtDesc.setText(UiUtils.TempHum.getCentTempDesc(progress + mMinTemp - 1));
            points[index].setMode(mModeValue);
            points[index].setTemp((byte) (progress + mMinTemp - 1));;
        }
    }

    @Override
    protected void initView() {

        mLlPeriod = (LinearLayout) findViewById(R.id.ll_temp_curve_period);
        mTxtPeriod = (TextView) findViewById(R.id.txt_temp_curve_period);
        mTgbMode = (ToggleButton) findViewById(R.id.tgb_temp_curve_mode);
        mHsvTemp = (HorizontalScrollView) findViewById(R.id.hsv_temp_curve_temp);
        mLlTemp = (LinearLayout) findViewById(R.id.ll_temp_curve_temp);
        mLlMode = (LinearLayout) findViewById(R.id.ll_temp_curve_mode_item);
        mTxtMode = (TextView) findViewById(R.id.txt_temp_curve_mode);
        LinearLayout llMode = (LinearLayout) findViewById(R.id.ll_temp_curve_mode);
        mLlWeekRepeat = (LinearLayout) findViewById(R.id.lil_week_kit_layout);
        mBtnSave = (Button) findViewById(R.id.btn_temp_curve_save);

        // Without the mode container neither display is set up and the toggle keeps its layout
        // visibility.
        if (null != llMode) {
            if (mIsShowTgbMode) {
                // 切换按钮方式时隐藏模式列表选择
                llMode.setVisibility(View.GONE);
                mTgbMode.setVisibility(View.VISIBLE);
                mTgbMode.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setTgbTempMode(mTgbMode.isChecked());
                    }
                });
            } else {
                ThemeManager.setBackground(mLlMode, UiShareData.sThemeManager
                        .getDrawable(R.styleable.CustomTheme_selector_item_recyview));
                // 模式列表选择
                llMode.setVisibility(View.VISIBLE);
                mTgbMode.setVisibility(View.GONE);
                // Clicks on the mode row reach baseViewOnClickListerCallBack, which opens
                // showModeDialog.
                setOnClickListener(mLlMode);
                // Also sets the mode text, since refreshPageUi may not have run yet.
                setWheelTempMode(mModeValue);
            }
        }

        // 重复星期
        CommWeekSetAttacher cmacWeekAttacher = new CommWeekSetAttacher(mLlWeekRepeat);
        cmacWeekAttacher.setWeek(mCmacSTC.getWeek());
        cmacWeekAttacher.setWeekItemClickListener(new OnWeekItemClickListener() {

            @Override
            public void itemClick(int week) {

                // The value reported by the attacher goes straight into the curve and is sent
                // unchanged on save.
                mCmacSTC.setWeek((byte) week);
            }
        });
        cmacWeekAttacher.buildAttacher();
        // 设置统一点击
        setOnClickListener(mLlPeriod, mBtnSave);
    }

    /**
     * 设置列表选择模式时的文字
     *
     * @param curModeValue
     *            the cur mode value
     */
    private void setWheelTempMode(byte curModeValue) {

        // mModeValue changes even when no mode matches; the label then keeps its old text.
        mModeValue = curModeValue;
        if (!SysUtils.Arrays.isEmpty(mAcModes)) {
            for (ACSmartMode acSmartMode : mAcModes) {
                if (acSmartMode.modeValue == mModeValue) {
                    mTxtMode.setText(SysUtils.Text.stringNotNull(acSmartMode.modeDesc));
                    return;
                }
            }
        }
    }

    /**
     * 设置切换按钮模式时的文字颜色及位置
     *
     * @param isChecked
     *            the is checked
     */
    private void setTgbTempMode(boolean isChecked) {

        mTgbMode.setChecked(isChecked);
        // Index 1 exists here because toggle display is only chosen when mAcModes has exactly two
        // entries.
        mModeValue = mAcModes.get(isChecked ? 1 : 0).modeValue;
        if (isChecked) {
            mTgbMode.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mTgbMode.setTextColor(getColor(R.color.cmac_smart_temp_hot));
        } else {
            mTgbMode.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            mTgbMode.setTextColor(getColor(R.color.cmac_smart_temp_cold));
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {

        super.baseViewOnClickListerCallBack(v);

        if (v == mLlPeriod) {
            showPeriodDialog();
        } else if (v == mBtnSave) {
            onClickSave();
        } else if (v == mLlMode) {
            showModeDialog();
        }
    }

    /**
     * 显示模式选择对话框
     */
    private void showModeDialog() {

        final WheelDialogFragment wheelDialog = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.cmac_mode), null);
        // Item key 2 is what getSelectedValue(2) reads back in the OK handler; the period dialog
        // uses keys 1 and 3.
        final Item item = WheelDialogFragment.buildItem(2);
        List<String> dataSource = new ArrayList<String>();
        String currentValue = "";
        for (ACSmartMode acSmartMode : mAcModes) {
            dataSource.add(acSmartMode.modeDesc);
            if (acSmartMode.modeValue == mModeValue) {
                currentValue = acSmartMode.modeDesc;
            }
        }
        item.setDataSource(dataSource).currentValue(currentValue);
        wheelDialog.addItems(item);
        wheelDialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        wheelDialog.setPositiveMsg(R.string.bsvw_comm_ok, new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The wheel returns text, so the mode is found by matching descriptions; with
                // duplicate descriptions the first match wins, and with none mModeValue stays
                // unchanged while the label still shows the text.
                String value = wheelDialog.getSelectedValue(2);
                for (ACSmartMode acSmartMode : mAcModes) {
                    if (SysUtils.Text.equals(value, acSmartMode.modeDesc)) {
                        mModeValue = acSmartMode.modeValue;
                        break;
                    }
                }
                mTxtMode.setText(SysUtils.Text.stringNotNull(value));
            }
        });
        wheelDialog.show(this);
    }

    /**
     * 显示时间段设置对话框
     */
    private void showPeriodDialog() {

        Item beginItem = WheelDialogFragment.buildItem(1);
        beginItem.setDataSource(UiUtils.TimeEnh.getHours(true))
                .currentIndex(mCmacSTC.getBeginHour());
        Item endItem = WheelDialogFragment.buildItem(3);
        endItem.setDataSource(UiUtils.TimeEnh.getHours(true)).currentIndex(mCmacSTC.getEndHour());
        final WheelDialogFragment wheelDialog = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.cmac_period_setting), null);
        wheelDialog.addItems(beginItem, endItem);
        wheelDialog.setPositiveMsg(R.string.bsvw_comm_ok, new OnClickListener() {

            @Override
            public void onClick(View v) {

                int fromHour = wheelDialog.getSelectedIndex(1);
                int endHour = wheelDialog.getSelectedIndex(3);
                // Hours are counted forward around midnight: 22 to 8 gives (-14 + 24) % 24 = 10.
                // Spans of 1 to 4 hours are rejected, while equal hours mean all-day and are
                // allowed.
                int diffHour = endHour - fromHour;
                diffHour = (diffHour + 24) % 24;
                if (diffHour < 5 && fromHour != endHour) {
                    showAlert(ThemeManager.getString(R.string.cmac_temp_curve_period_min));
                    return;
                }
                ClibCmacSTCPoint[] points = null;
                // All-day uses 25 points, the same padded layout initTempChoseViews draws.
                if (fromHour == endHour) {
                    points = new ClibCmacSTCPoint[25];
                } else if (diffHour == -1) {
                    points = new ClibCmacSTCPoint[24];
                } else if (diffHour == 23) {
                    points = new ClibCmacSTCPoint[24];
                } else {
                    points = new ClibCmacSTCPoint[(diffHour + 1 + 24) % 24];
                }
                // Each new point copies temp, mode, wind and direction from the old point with the
                // same clock hour. Hours the old curve lacked keep mModeValue and the point's
                // default temperature; old 22-08 moved to 20-06 copies 22 through 06 and creates
                // 20 and 21 fresh.
                ClibCmacSTCPoint[] oldPoints = mCmacSTC.getPoints();
                for (int i = 0; i < points.length; i++) {
                    ClibCmacSTCPoint point = new ClibCmacSTCPoint();
                    point.setMode(mModeValue);
                    // 新的时刻
                    int newHour = (fromHour + i) % 24;
                    for (int j = 0; oldPoints != null && j < oldPoints.length; j++) {
                        // 旧的时刻
                        int oldHour = (mCmacSTC.getBeginHour() + j) % 24;
                        // 时刻相同复制数据
                        if (newHour == oldHour) {
                            point.setTemp(oldPoints[j].getTemp());
                            point.setMode(oldPoints[j].getMode());
                            point.setWind(oldPoints[j].getWind());
                            point.setWindDir(oldPoints[j].getWindDir());
                            break;
                        }
                    }
                    points[i] = point;
                }
                // Begin and end are written only after copying, because the loop above derives old
                // hours from the old begin hour.
                mCmacSTC.setBeginHour((byte) fromHour);
                mCmacSTC.setEndHour((byte) endHour);
                mCmacSTC.setInterval((byte) 60);
                mCmacSTC.setPoints(points);
                // Rebuilds the bars from the new array; an all-day array is already 25 long, so
                // the padding step there is skipped.
                refreshPageUi();
            }
        });
        wheelDialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        wheelDialog.show(this);
    }

    /**
     * 点击保存
     */
    private void onClickSave() {

        mCmacSTC.setId((byte) 1);
        mCmacSTC.setEnable(true);
        mCmacSTC.setInterval((byte) 60);
        ClibCmacSTCPoint[] points = mCmacSTC.getPoints();
        // Drops the mirrored 25th point so an all-day curve goes to the device with 24 points.
        if (mCmacSTC.getBeginHour() == mCmacSTC.getEndHour() && points != null
                && points.length == 25) {
            ClibCmacSTCPoint[] ps = new ClibCmacSTCPoint[24];
            System.arraycopy(points, 0, ps, 0, ps.length);
            mCmacSTC.setPoints(ps);
            points = ps;
        }
        // temp = (progress + mMinTemp - 1) , mode = mModeValue
        if (!SysUtils.Arrays.isEmpty(points)) {
            boolean correctMode = false;
            for (ClibCmacSTCPoint point : points) {
                if (point != null) {
                    // Off points below the minimum become temp 0 with standby mode; standby points
                    // with a valid temp are left as they are; every other point takes mModeValue,
                    // so a late mode change covers the whole curve. At least one point must be on,
                    // or an alert is shown instead of sending.
                    if (point.getMode() == mStandbyMode || point.getTemp() < mMinTemp) {
                        if (point.getTemp() < mMinTemp) {
                            point.setTemp((byte) 0);
                            point.setMode(mStandbyMode);
                        }
                    } else {
                        correctMode = true;
                        point.setMode(mModeValue);
                    }
                }
            }
            if (!correctMode) {
                showAlert(ThemeManager.getString(R.string.cmac_temp_curve_temp_min));
            } else {
                // Normalisation has already changed the points when the permission check returns
                // early, and the page stays open.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // The result code is only logged; the page closes whatever it is.
                int ret = mCommonAirconCtrl.ctrlSmartCurve(mCmacSTC);
                Log.Tools.i("control temp curve,result : " + ret);
                finish();
            }
        }
    }
}
