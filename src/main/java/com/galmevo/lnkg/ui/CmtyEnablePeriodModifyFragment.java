/*
 * Lets the user pick a start and end time of day, counted in minutes from midnight, for one enable
 * period held in the LnkgCacheManager cache, and then saves it into a linkage rule. showThisPage
 * packs the linkage uid, period id and action into the extras, and initField reads them back.
 * initDatas loads the cached period and its current times, and initView builds four hour and
 * minute wheels seeded from those times. The OK click checks the chosen range against the rule's
 * LnkgPeriodSchedule: action 1 adds the period to the rule, and any other value edits it. Leaving
 * by back, or by a successful save, removes the period from the cache.
 */
package com.galmevo.lnkg.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgEnablePeriod;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.helper.LnkgPeriodSchedule;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 作用范围修改/新增界面
 */
public class CmtyEnablePeriodModifyFragment extends BaseFragment {

    // 进入本页面传入参数: 作用范围id
    private static final String KEY_ENABLE_PERIOD_ID = "k.epf.pid";
    /** 时间 0点整 */
    private static final int DEF_TIME_START_MINUTE = 0;
    /** 时间 23:59 */
    private static final int DEF_TIME_END_MINUTE = 23*60 + 59;

    /** 开始时间TextView */
    private TextView mTxtStartTime;
    /** 结束时间TextView */
    private TextView mTxtEndTime;
    /** 开始时间反馈(小时) */
    private CustomWheelView mCwvStartHour;
    /** 开始时间反馈(分钟) */
    private CustomWheelView mCwvStartMinute;
    /** 结束时间反馈(小时) */
    private CustomWheelView mCwvEndHour;
    /** 结束时间反馈(分钟) */
    private CustomWheelView mCwvEndMinute;
    /** 完成按钮 */
    private Button mBtnOk;

    /** 修改数据 */
    private LnkgEnablePeriod mLnkgEnablePeriod;
    /** 开始时间(分钟) */
    private int mTimeStart = DEF_TIME_START_MINUTE;
    /** 结束时间(分钟) */
    private int mTimeEnd = DEF_TIME_END_MINUTE;
    /** 所属的联动UID */
    private long mLnkgUid = 0L;
    /** 更新的联动类型 */
    private int mLnkgAction = 1;
    /** 作用范围id */
    private int mEnablePeriodId = 0;

    /**
     * 显示当前界面
     * @param fragment 当前界面
     * @param uid 所属的联动UID
     * @param enablePeriodId 作用范围id
     * @param action 更新的联动类型
     */
    public static void showThisPage(@NonNull BaseFragment fragment, long uid, int enablePeriodId,
                                    int action) {
        // initField reads these extras back. CmtyLnkgActionSortFragment uses the same literal keys
        // "bf.k.st" and "key.linkage.uid", so both pages must keep them identical.
        Bundle bd = new Bundle();;
        bd.putBoolean("bf.k.st", true);
        bd.putInt(KEY_ENABLE_PERIOD_ID, enablePeriodId);
        bd.putLong("key.linkage.uid", uid);
        bd.putInt("key.linkage.action", action);
        SimpleActivity.startFragment(fragment.getContext(),
                CmtyEnablePeriodModifyFragment.class, bd);
    }

    @Override
    protected void initField() {
        // mShowTitle and mCtrlBarHelper come from BaseFragment, and the title is set only when the
        // bar is shown.
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_effect_period));
        }

        // Bundle getters return 0 for an absent key, so a missing action becomes 0 and the OK
        // click takes the edit branch rather than the add branch.
        mLnkgUid = mExtra.getLong("key.linkage.uid");
        mLnkgAction = mExtra.getInt("key.linkage.action");
        mEnablePeriodId = mExtra.getInt(KEY_ENABLE_PERIOD_ID);
    }

    @Override
    protected boolean initDatas() {
        // peek reads without removing, so the entry stays cached until back or a successful OK
        // removes it. A null result makes initDatas return false.
        mLnkgEnablePeriod = LnkgCacheManager.getManager().peekEnablePeriod(mEnablePeriodId);
        if (mLnkgEnablePeriod != null) {
            int[] period = mLnkgEnablePeriod.getLocalPeriod();
            // A period with fewer than two values keeps the defaults 0 (0:00) and 1439 (23:59).
            if (period != null && period.length >= 2) {// 拿到开始时间与结束时间
                mTimeStart = period[0];
                mTimeEnd = period[1];
            }
        }

        return mLnkgEnablePeriod != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.lnkg_fragment_effect_period);
    }

    /**
     * Turns a minute of the day into text through SysUtils.Time.getFormatTime, e.g. 570 is
     * 9*60+30, and puts it on the start or end label.
     */
    private void setTimeDesc(int timeMinute, boolean isStart) {
        String desc = SysUtils.Time.getFormatTime(timeMinute);
        if (isStart) {
            mTxtStartTime.setText(desc);
        } else {
            mTxtEndTime.setText(desc);
        }
    }
    @Override
    public boolean onBackPressed() {
        // Back removes the cached period without writing the wheel values into it. Only the OK
        // path calls setLocalPeriodV2.
        LnkgCacheManager.getManager().removeEnablePeriod(mEnablePeriodId);
        return super.onBackPressed();
    }
    @Override
    protected void initView() {
        // The text views must be bound before setTimeDesc runs at the end of this method.
        mTxtStartTime = (TextView)findViewById(R.id.txt_effect_period_start);
        mTxtEndTime = (TextView)findViewById(R.id.txt_effect_period_end);
        mCwvStartHour = (CustomWheelView)findViewById(R.id.cwv_start_hour);
        mCwvStartMinute = (CustomWheelView)findViewById(R.id.cwv_start_minute);
        mCwvEndHour = (CustomWheelView)findViewById(R.id.cwv_end_hour);
        mCwvEndMinute = (CustomWheelView)findViewById(R.id.cwv_end_minute);
        mBtnOk = (Button)findViewById(R.id.btn_effect_period_ok);
        setOnClickListener(mBtnOk);

        // 配置开始时间(小时)
        initSelfCustomWheelView(mCwvStartHour);
        // The wheel value is treated as the hour itself (val * 60 below), so index i of this list
        // has to be hour i. The max value is the last index.
        List<String> startHours = UiUtils.TimeEnh.getHours(true);
        mCwvStartHour.setDisplayedValues(startHours.toArray(new String[startHours.size()]));
        mCwvStartHour.setMaxValue(startHours.size() - 1);
        mCwvStartHour.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_hour));
        // Seeding: mTimeStart 570 gives hour 9 here and minute 30 at the minute wheel.
        int hour = mTimeStart / 60;
        mCwvStartHour.setValue(hour);
        mCwvStartHour.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(CustomWheelView cwv, int val) {
                int stime = val * 60 + mCwvStartMinute.getValue();
                setTimeDesc(stime, true);
            }
        });

        // 配置开始时间(分钟)
        initSelfCustomWheelView(mCwvStartMinute);
        List<String> startMinutes = UiUtils.TimeEnh.getMinutes(true);
        mCwvStartMinute.setDisplayedValues(startMinutes.toArray(new String[startMinutes.size()]));
        mCwvStartMinute.setMaxValue(startMinutes.size() - 1);
        mCwvStartMinute.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_min));
        // Minute part of the start, e.g. 570 % 60 = 30.
        int minute = mTimeStart % 60;
        mCwvStartMinute.setValue(minute);
        mCwvStartMinute.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(CustomWheelView cwv, int val) {
                int stime = mCwvStartHour.getValue() * 60 + val;
                setTimeDesc(stime, true);
            }
        });

        // 配置结束时间(小时)
        initSelfCustomWheelView(mCwvEndHour);
        List<String> endHours = UiUtils.TimeEnh.getHours(true);
        mCwvEndHour.setDisplayedValues(endHours.toArray(new String[endHours.size()]));
        mCwvEndHour.setMaxValue(endHours.size() - 1);
        mCwvEndHour.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_hour));
        // With the default end of 1439, this gives hour 23, and the minute wheel gets 59.
        hour = mTimeEnd / 60;
        mCwvEndHour.setValue(hour);
        mCwvEndHour.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(CustomWheelView cwv, int val) {
                int etime = val * 60 + mCwvEndMinute.getValue();
                setTimeDesc(etime, false);
            }
        });


        // 配置结束时间(分钟)
        initSelfCustomWheelView(mCwvEndMinute);
        List<String> endMinutes = UiUtils.TimeEnh.getMinutes(true);
        mCwvEndMinute.setDisplayedValues(endMinutes.toArray(new String[endMinutes.size()]));
        mCwvEndMinute.setMaxValue(endMinutes.size() - 1);
        mCwvEndMinute.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_min));
        minute = mTimeEnd % 60;
        mCwvEndMinute.setValue(minute);
        mCwvEndMinute.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(CustomWheelView cwv, int val) {
                int etime = mCwvEndHour.getValue() * 60 + val;
                setTimeDesc(etime, false);
            }
        });

        // Fill both labels from the loaded times so they match the seeded wheels before the user
        // scrolls.
        setTimeDesc(mTimeStart, true);
        setTimeDesc(mTimeEnd, false);
    }

    /**
     * Styling shared by all four wheels: theme colors fall back to black and a translucent
     * divider, and five rows are visible. Wrap-around is off, so scrolling stops at 0 and at the
     * max. Rows are 1.5 times the font size, e.g. a 40px font gives 60px rows.
     */
    private void initSelfCustomWheelView(CustomWheelView cwv) {
        int textSize = ThemeManager.getDimens(R.dimen.bsvw_font_biggest);
        int textColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_title, Color.BLACK);
        int lineColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_dialog_divide_line, 0x33000000);


        cwv.setWheelStyle(true);
        cwv.setWrapSelectorWheel(false);
        cwv.setEnableItemOffset(true);
        cwv.setWheelItemCount(5);
        cwv.setNormalTextSize(textSize);
        cwv.setItemHeight((int) (textSize * 1.5f));
        cwv.setNormalTextColor(textColor);
        cwv.setNormalLabelColor(textColor);
        cwv.setNormalLineColor(lineColor);
        cwv.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // Times are rebuilt from the wheels, not from the labels. Equal values such as 8:00 to
        // 8:00 (480 and 480) are rejected. A start later than the end is not rejected here.
        if (v == mBtnOk) {
            int stime = mCwvStartHour.getValue() * 60 + mCwvStartMinute.getValue();
            int etime = mCwvEndHour.getValue() * 60 + mCwvEndMinute.getValue();
            if (stime == etime) {
                showAlert(ThemeManager.getString(R.string.lnkg_time_start_end_equals));
                return;
            }
            // The rule must be in the cache as a LnkgCustomRule. If it is null the click just
            // returns and the page stays open.
            LnkgCustomRule rule = (LnkgCustomRule) LnkgCacheManager.getManager()
                    .peekLnkgRule(mLnkgUid);
            if (rule == null) {
                return;
            }
            LnkgPeriodSchedule schedule = rule.getPeriodSchedule();
            // Action 1 adds a new period. Any other action edits the existing one.
            if (mLnkgAction == 1) {
                // 添加新的时间范围
                if (schedule.checkPeriodConflict(mLnkgEnablePeriod.getLocalWeek(), stime, etime)) {
                    // The conflict check covers the same week days given by getLocalWeek.
                    showAlert(ThemeManager.getString(R.string.lnkg_time_conflict));
                } else {
                    // Only the add path writes the times and then attaches the period to the rule
                    // through addEnablePeriodV2.
                    mLnkgEnablePeriod.setLocalPeriodV2(stime, etime);

                    // 这是一个新建的生效时段: 保存后将该时段装入 enableperiods 中
                    rule.addEnablePeriodV2(mLnkgEnablePeriod);
                    // ok 了就释放缓存数据
                    LnkgCacheManager.getManager().removeEnablePeriod(mEnablePeriodId);
                    finish();
                }
            } else {
                // 修改时对冲突做一定处理
                // 1.删除旧的时间范围
                // 2.检查新的时间范围是否冲突
                // 3.无冲突时设置新的时间值
                int[] period = mLnkgEnablePeriod.getLocalPeriod();
                if (period == null || period.length < 2) {
                    return;
                }
                // The old range is deleted first so it cannot clash with itself. Without this,
                // moving 8:00–10:00 (480–600) to 9:00–11:00 (540–660) would overlap its own old
                // entry.
                schedule.delWeekPeriod(mLnkgEnablePeriod.getLocalWeek(), period[0], period[1]);
                if (schedule.checkPeriodConflict(mLnkgEnablePeriod.getLocalWeek(), stime, etime)) {
                    showAlert(ThemeManager.getString(R.string.lnkg_time_conflict));
                } else {
                    // The edit writes the new times into the same period object that initDatas
                    // peeked.
                    mLnkgEnablePeriod.setLocalPeriodV2(stime, etime);

                    // ok 了就释放缓存数据
                    LnkgCacheManager.getManager().removeEnablePeriod(mEnablePeriodId);
                    finish();
                }
            }
        }
    }
}
