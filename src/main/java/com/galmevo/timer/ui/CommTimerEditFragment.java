/*
 * Shows a list page for creating or editing one timer on a device and saving it back. initDatas
 * looks up the device by handle and fetches its timer interface, UI parser and optional extra
 * interface. It then works on a clone of the stored or newly generated timer, so edits stay local
 * until save. refreshPageUi rebuilds the rows from that clone, and the row click handlers change
 * the clone and call refreshPageUi again. Saving sends the clone through timerSet and closes the
 * page after a short delay unless a conflict event arrives first.
 */
package com.galmevo.timer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.timer.R;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.view.custom.CommWeekSetAttacher;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.IPageStyle;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleLineData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleRepeatData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CommTimerEditFragment extends BaseListFragment implements IPageStyle, KitEventHandler {
    /**
     * 保存成功后延时关闭页面
     */
    private static final int DELAY_FINISH_PAGE_MS = 300;

    /**
     * Bundle keys written by showThisPage and read back in initField.
     */
    protected static final String KEY_TIMER_ID = "tf.k.timer.id";
    protected static final String KEY_TIMER_STYLE = "tf.k.timer.style";

    /**
     * Page style read from the bundle; getStyle hands it to rows, dialogs and extra
     * implementations.
     */
    private byte mPageStyle = 1;

    /**
     * Zero means a new timer is created; a positive id loads that stored timer and gives the page
     * the edit title.
     */
    protected short mTimerId = 0;
    private List<BaseHolderData> mDataSource = new ArrayList<>();

    protected int mTimerStyle = 0;

    protected TimerInterface mTimerInterface = null;
    protected ClibTimer mClibTimer = null;
    /**
     * Timer as returned by the interface; only its clone mClibTimer is modified.
     */
    protected ClibTimer mOrgClibTimer = null;
    protected BaseDev mBaseDev = null;
    protected TimerExtraInterface mTimerExtraInterface = null;
    protected TimerUiParser mUiParser = null;

    private Handler mHandler = new Handler();
    /**
     * Set by a conflict event and checked by mFinishPageTask, so a save the device later rejects
     * does not close the page.
     */
    private boolean mHappenedExcp = false;

    /**
     * Separator row placed between the built-in rows and any device-specific rows.
     */
    private SimpleLineData mLineDexData = new SimpleLineData();

    /**
     * Packs the device handle, page style, timer style and timer id into the bundle the opened
     * fragment reads; pass timerId 0 to create a timer.
     */
    public static void showThisPage(BaseFragment fragment, int handle, byte style, int timerStyle, short timerId) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte("bf.k.style", style);
        bundle.putInt(KEY_TIMER_STYLE, timerStyle);
        bundle.putShort(KEY_TIMER_ID, timerId);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(fragment.getContext(), CommTimerEditFragment.class.getName(), bundle);
    }

    @Override
    protected void initField() {
        mLineDexData.setLineHeight(R.dimen.fmwk_dimen_20);
        // Style defaults to 1 when the launcher supplied none.
        mPageStyle = mExtra.getByte("bf.k.style", (byte) 1);
        mTimerId = mExtra.getShort(KEY_TIMER_ID);
        mTimerStyle = mExtra.getInt(KEY_TIMER_STYLE);
        if (mTimerId > 0) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmtm_edit_title));
        } else {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmtm_create_title));
        }
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSaveTimer();
            }
        });
    }

    private void onClickSaveTimer() {
        // 权限检查
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        if (mTimerInterface != null && mClibTimer != null) {
            // A period timer whose start equals its end has zero duration and is refused before it
            // reaches the device.
            if (mClibTimer.isPeriod() && mClibTimer.getDuration() == 0) {
                showAlert(ThemeManager.getString(R.string.cmtm_edit_period_same_time));
                return;
            }
            // The timer is always saved enabled, even if it was switched off before editing.
            mClibTimer.setEnable(true);
            // A non-zero result means the set call failed; a positive id marks an edit failure,
            // otherwise it is a create failure.
            if (mTimerInterface.timerSet(mClibTimer) != 0) {
                if (mClibTimer.getId() > 0) {
                    showAlert(ThemeManager.getString(R.string.cmtm_list_edit_failure));
                } else {
                    showAlert(ThemeManager.getString(R.string.cmtm_list_create_failure));
                }
            } else {
                mHappenedExcp = false;
                // Drops any earlier pending close so only one delayed close is queued; a 1703
                // event arriving during the delay keeps the page open.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(mFinishPageTask, DELAY_FINISH_PAGE_MS);
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public byte getStyle() {
        return mPageStyle;
    }

    @Override
    public void setStyle(byte style) {
        // Default style can't be set.
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Watches event ids 1700 to 1799 and 0 to 99 for this device until onCompatPause
        // unregisters them.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                1700, 1799);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                0, 99);
        // For a slave device the 0 to 99 range is also watched on its master handle, so ids 1 to 4
        // from the master also trigger checkDevOffline.
        if (mBaseDev instanceof Slave) {
            ShareData.sKitEventDispatcher.registerEvent(this,
                    ((Slave) mBaseDev).getMasterHandle(),
                    0, 99);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // Also cancels a pending close, so a page paused within the delay after saving stays open.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onKitEventReceived(int evtId, int handle, int errCode) {
        UiUtils.Dev.logKitEvent(this, evtId, handle, errCode);
        switch (evtId) {
            case 1:
            case 2:
            case 3:
            case 4:
                checkDevOffline();
                break;
            case 1703:
                showAlert(ThemeManager.getString(R.string.cmtm_timer_conflict));
                // Marks the failure so a pending mFinishPageTask will not close the page.
                mHappenedExcp = true;
                break;
            case 1701:
                showAlert(ThemeManager.getString(R.string.cmtm_timer_add_fail));
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // When data cannot be loaded the rows are not rebuilt, and the previous list is shown
        // again.
        if (initDatas()) {
            checkDevOffline(mBaseDev);
            mDataSource.clear();

            // 开始时间
            BaseHolderData beginTime = buildTimeItem(true);
            if (beginTime != null) {
                mDataSource.add(beginTime);
            }

            // 结束时间
            BaseHolderData endTime = buildTimeItem(false);
            if (endTime != null) {
                mDataSource.add(endTime);
            }

            // 重复周期
            BaseHolderData weekRepeat = buildTimeRepeat();
            if (weekRepeat != null) {
                mDataSource.add(weekRepeat);
            }

            // 设备自定义项
            if (mTimerExtraInterface != null && mTimerExtraInterface.initData(this)) {
                List<BaseHolderData> datas = mTimerExtraInterface.provideItemData(mClibTimer);
                if (datas != null && !datas.isEmpty()) {
                    mDataSource.add(mLineDexData);
                    mDataSource.addAll(datas);
                }
            }
        }

        updateListDatas(mDataSource);
    }

    /**
     * Week row; a tap stores the chosen week value straight into the working timer without
     * rebuilding the list.
     */
    private BaseHolderData buildTimeRepeat() {
        SimpleRepeatData holderData = new SimpleRepeatData();
        holderData.setStyle(getStyle());
        holderData.week = mClibTimer.getWeek();
        holderData.title = mUiParser.getRepeatDesc(mClibTimer);
        if (SysUtils.Text.isEmpty(holderData.title)) {
            holderData.title = ThemeManager.getString(R.string.cmtm_edit_repeat);
        }
        holderData.weekItemClickListener = new CommWeekSetAttacher.OnWeekItemClickListener() {
            @Override
            public void itemClick(int week) {
                mClibTimer.setWeek((byte) week);
            }
        };
        return holderData;
    }

    /**
     * Builds the start or end row. Period timers get both rows, and the end row is prefixed with
     * the next-day string when the timer crosses midnight. Point timers get only a start row
     * titled with the point description, and null for the end row. Empty parser titles fall back
     * to the built-in strings.
     */
    private BaseHolderData buildTimeItem(final boolean start) {
        SimpleNextData timeNext = new SimpleNextData();

        if (mClibTimer.isPeriod()) {
            if (start) {
                timeNext.title = mUiParser.getStartDesc(mClibTimer);
                if (SysUtils.Text.isEmpty(timeNext.title)) {
                    timeNext.title = ThemeManager.getString(R.string.cmtm_edit_start_time);
                }

                timeNext.rightDesc = mUiParser.parseStartTime(mClibTimer);

            } else {
                timeNext.title = mUiParser.getEndDesc(mClibTimer);
                if (SysUtils.Text.isEmpty(timeNext.title)) {
                    timeNext.title = ThemeManager.getString(R.string.cmtm_edit_end_time);
                }

                timeNext.rightDesc = mUiParser.parseEndTime(mClibTimer);

                if (mClibTimer.isCrossDay()) {
                    timeNext.rightDesc = ThemeManager.getString(R.string.cmtm_edit_next_tomorrow) + timeNext.rightDesc;
                }
            }
        } else {
            if (!start){
                return null;
            }

            timeNext.title = mUiParser.getPointDesc(mClibTimer);
            if (SysUtils.Text.isEmpty(timeNext.title)) {
                timeNext.title = ThemeManager.getString(R.string.cmtm_edit_time);
            }

            timeNext.rightDesc = mUiParser.parseStartTime(mClibTimer);
        }

        timeNext.showArrow = true;
        timeNext.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View clickView, BaseHolderData data) {
                // Uses the row's title as the dialog title and passes on which end of the timer is
                // being edited.
                showTimeSelectDialog(((SimpleNextData) data).title, start);
            }
        };
        return timeNext;
    }

    private void showTimeSelectDialog(CharSequence title, final boolean start) {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(String.valueOf(title), null);
        dialogFragment.setStyle(getStyle());

        // Wheel keys 1 and 3 tie the hour and minute columns to the getSelectedValue calls below.
        WheelDialogFragment.Item hourItem = WheelDialogFragment.buildItem(1);

        // Preselects the wheel at the current start or end hour, using the hour value directly as
        // the index.
        int currentIndex = start ? (int) mClibTimer.getHour() : mClibTimer.getOffHour();

        hourItem.label(ThemeManager.getString(R.string.fmwk_timeformat_hour))
                .currentIndex(currentIndex)
                .setDataSource(UiUtils.TimeEnh.getHours(true));

        dialogFragment.addItems(hourItem);

        WheelDialogFragment.Item minItem = WheelDialogFragment.buildItem(3);

        currentIndex = start ? (int) mClibTimer.getMin() : mClibTimer.getOffMin();

        minItem.label(ThemeManager.getString(R.string.fmwk_timeformat_min))
                .currentIndex(currentIndex)
                .setDataSource(UiUtils.TimeEnh.getMinutes(true));

        dialogFragment.addItems(minItem);

        dialogFragment.setPositiveMsg(ThemeManager.getString(R.string.bsvw_comm_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selected wheel values are parsed as decimal ints.
                int newHour = Integer.valueOf(dialogFragment.getSelectedValue(1));
                int newMin = Integer.valueOf(dialogFragment.getSelectedValue(3));

                if (mClibTimer.isPeriod()) {
                    if (start) {
                        // Start changed: the end stays fixed and the duration is recomputed in
                        // minutes. For example, end 01:30 on the next day gives 90+1440=1530; a
                        // new start of 22:00 is 1320, so the duration becomes 210.
                        int endMin = (mClibTimer.getOffHour() * 60) + (int) mClibTimer.getOffMin();
                        if (mClibTimer.isCrossDay()) {
                            endMin += 1440;
                        }
                        mClibTimer.setHour((byte) newHour);
                        mClibTimer.setMin((byte) newMin);
                        mClibTimer.setDuration((short) (endMin - ((newHour * 60) + newMin)));
                        // A duration of a full day or more is brought back under 1440; for
                        // example, end 1530 with a new start of 01:00 (60) gives 1470, which
                        // becomes 30.
                        if (mClibTimer.getDuration() >= 1440) {
                            mClibTimer.setDuration((short) (mClibTimer.getDuration() - 1440));
                        }
                    } else {
                        // End changed: the start stays fixed. For example, start 22:00 (1320) with
                        // a new end of 06:00 (360) gives -960, which the check below turns into
                        // 480.
                        int beginMin = (mClibTimer.getHour() * 60) + (int) mClibTimer.getMin();
                        mClibTimer.setDuration((short) ((newHour * 60) + newMin - beginMin));
                    }

                    // 跨天 - 如果结束时间早于开始时间, 将持续时间校正为正数即可
                    if (mClibTimer.getDuration() < 0) {
                        mClibTimer.setDuration((short) (mClibTimer.getDuration() + 1440));
                    }
                } else {
                    // Point timer: only the start time is stored.
                    mClibTimer.setHour((byte) newHour);
                    mClibTimer.setMin((byte) newMin);
                }

                // Rebuilds the rows so the new times and the cross-day prefix show.
                refreshPageUi();
            }
        });

        dialogFragment.setNegativeMsg(ThemeManager.getString(R.string.bsvw_comm_cancel), null);

        dialogFragment.show(this);
    }

    /** 保存成功后关闭页面, 期间发生异常则不关闭 */
    private Runnable mFinishPageTask = new Runnable() {

        @Override
        public void run() {
            if (!mHappenedExcp) {
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimerExtraInterface != null) {
            // Lets the extra implementation drop its reference to this fragment.
            mTimerExtraInterface.releaseAll();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTimerExtraInterface != null) {
            // Forwards results so rows supplied by the extra implementation can handle pages they
            // opened.
            mTimerExtraInterface.onFragmentResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean initDatas() {
        // The device and its helpers are looked up again on every refresh.
        mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(mBaseDev instanceof TimerDev)) {
            return false;
        }

        TimerDev timerDev = (TimerDev) mBaseDev;
        mTimerExtraInterface = timerDev.getTimerExtraInterface();
        mUiParser = timerDev.getTimerParser();
        mTimerInterface = timerDev.getTimerInterface();

        if (mTimerInterface == null || mUiParser == null) {
            return false;
        }

        // Keeps the working copy across refreshes so unsaved edits survive.
        if (mClibTimer != null) {
            return true;
        }

        if (mTimerId == 0) {
            // New timer: the page's timer style is mapped to a device timer type before a blank
            // timer is generated.
            short timerType = mTimerInterface.convertTimerType(mTimerStyle);
            Log.Tools.d("timer style convert type from %d to %d.", mTimerStyle, timerType);
            mOrgClibTimer = mTimerInterface.generateTimer(timerType);
        } else {
            mOrgClibTimer = mTimerInterface.getTimer(mTimerId);
        }

        try {
            if (mOrgClibTimer != null) {
                // Edits go to the clone; a failed clone or a null source leaves no working timer,
                // and initDatas returns false.
                mClibTimer = mOrgClibTimer.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            mClibTimer = null;
        }

        return mClibTimer != null;
    }
}
