/*
 * A list page for the electricity settings of the device found by the handle it was opened with.
 * initDatas resolves that handle to an ElectricDev, and refreshPageUi rebuilds the rows from the
 * device's ElectricInfo. The rows are an optional adjust-rate row with its explanation, a
 * clear-statistics row, and peak and valley time rows shown only under Chinese UI language.
 * Clicking a row opens a dialog whose confirm handler checks ADMIN permission and then sends a
 * command through the device's ElecCtrlInterface. While resumed, the page listens for kit events
 * on its handle and rebuilds the list for events 1 to 4. The peak/valley row click and the
 * dialog's confirm handler share mPeakValleyFlag and mPeakVallyDialog.
 */
package com.galmevo.wukong.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.data.ClibElecDayPeriod;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.electric.helper.ElectricUtils;
import com.galmevo.electric.ui.ElecPeakVallyDialog;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;

import java.util.ArrayList;
import java.util.List;

public class WukongElecManagerFragment extends BaseListFragment implements
        IItemClickListener<BaseHolderData>, KitEventHandler {
    private ElectricDev mElectricDev = null;
    // 峰谷电设置dialog
    private ElecPeakVallyDialog mPeakVallyDialog = null;
    /**
     * Set by onItemClick: true when the peak row opened the dialog, false for the valley row; the
     * confirm handler reads it to decide which period begins at the dialog's start time.
     */
    private boolean mPeakValleyFlag = false;
    /**
     * Kept so the peak/valley confirm handler can update the row text in place; replaced with new
     * objects on every refreshPageUi.
     */
    private SimpleNextData mItemPeakData = null;
    private SimpleNextData mItemValleyData = null;
    /**
     * Display strings for rates 0.5 to 1.5; list index i stands for rate 0.5 + i/10, and
     * getElecAdjustDesc relies on that mapping.
     */
    private List<String> mAdjustRates = new ArrayList<>(10);

    /**
     * Starts this fragment in a SimpleActivity, passing handle, title and the "bf.k.st" flag under
     * the bundle keys; initField reads "bf.k.title" back.
     */
    public static void showThisPage(@NonNull BaseFragment parent, String title, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putString("bf.k.title", title);

        SimpleActivity.startFragment(parent.getContext(),
                WukongElecManagerFragment.class.getName(), bundle);
    }

    @Override
    protected void initField() {
        String title = mExtra.getString("bf.k.title");
        // 设置标题
        if (SysUtils.Text.isEmpty(title)) {
            title = UiUtils.Dev.getDevShowName(mHandle);
        }

        // getElecAdjustDesc and the wheel dialog both index into this list, so it is filled here
        // during setup.
        initAdjustRates();

        mCtrlBarHelper.setTitle(title);
    }

    /** 初始化精度范围 */
    private void initAdjustRates() {
        mAdjustRates.clear();
        float tmpRate;
        // Eleven entries: i=0 gives 0.5, i=5 gives 1.0, i=10 gives 1.5; each float goes to
        // formatBigDecimal with scale 1, so the list holds strings such as "0.8".
        for (int i = 0; i <= 10; ++i) {
            tmpRate = 0.5f + i / 10.0f;
            mAdjustRates.add(SysUtils.Format.formatBigDecimal(tmpRate, 1));
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns false when the handle has no device or the device is not electric; the rest of
        // the class dereferences mElectricDev without null checks.
        if (baseDev == null || !(baseDev instanceof ElectricDev)) {
            return false;
        }
        mElectricDev = (ElectricDev) baseDev;

        return true;
    }

    /**
     * Maps the device's stored adjust value to a rate string. Example: 80 gives 80/10 - 5 = 3,
     * which is "0.8"; 87 also gives 3 by integer division; 40 gives -1 and 200 gives 15, both out
     * of range, so the middle index 5 ("1.0") is used, as when there is no ElectricInfo.
     */
    private String getElecAdjustDesc() {
        ElectricInfo info = mElectricDev.getElectricInterface();
        // 默认选择中间位置
        int defRateIndex = mAdjustRates.size() / 2;
        if (info != null) {
            // 调整值按0.1步进，从0.5开始对应下标0
            defRateIndex = info.getAdjustValue() / 10 - 5;
            // 无效值
            if (defRateIndex < 0 || defRateIndex >= mAdjustRates.size()) {
                defRateIndex = mAdjustRates.size() / 2;
            }
        }

        return mAdjustRates.get(defRateIndex);
    }

    /**
     * 是否支持峰谷电功能 <p>
     * 判断依据为:
     * <li>当前语言为中文</li>
     * <li>当前设备支持用电量</li>
     */
    private boolean supportPeakValleyPower() {
        // 只支持中文
        if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            return false;
        }
        return mElectricDev.isSupportElectric();
    }

    private boolean supportElecAdjust() {
        ElectricInfo info = mElectricDev.getElectricInterface();
        // A device without ElectricInfo gets no adjust rows at all.
        if (info == null) {
            return false;
        }
        return info.isSupportAdjust();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The whole list is rebuilt from device state on each call, in this order: adjust row and
        // its explanation, clear row, then the peak/valley header and rows.
        List<BaseHolderData> datas = new ArrayList<>(6);
        if (supportElecAdjust()) {
            // Declared final so the click listener can hand this row to showElecAdjustDialog,
            // which rewrites its right-hand text after a successful set.
            final SimpleNextData elecAdjustData = new SimpleNextData();
            elecAdjustData.title = ThemeManager.getString(R.string.wukg_elec_adjust);
            elecAdjustData.showArrow = true;
            elecAdjustData.rightDesc = getElecAdjustDesc();
            elecAdjustData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View view, BaseHolderData rawData) {
                    showElecAdjustDialog(elecAdjustData);
                }
            };
            datas.add(elecAdjustData);


            SimpleTextData adjustDescData = new SimpleTextData();
            adjustDescData.title = ThemeManager.getString(R.string.wukg_elec_adjust_des);
            adjustDescData.mTextGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            adjustDescData.mBgColorRid = R.color.comm_black_5;
            datas.add(adjustDescData);
        }

        SimpleNextData clearElecData = new SimpleNextData();
        clearElecData.title = ThemeManager.getString(R.string.wukg_elec_clear);
        clearElecData.showArrow = true;
        clearElecData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData rawData) {
                showClearElecDialog();
            }
        };
        datas.add(clearElecData);

        // Peak and valley rows use this fragment as their listener; onItemClick tells them apart
        // by comparing titles with these same string resources.
        if(supportPeakValleyPower()){
            // 标题
            SimpleTextData title = new SimpleTextData();
            title.title = ThemeManager.getString(R.string.wukg_elec_peak_valley);
            title.mTextGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            title.mBgColorRid = R.color.comm_black_5;
            datas.add(title);

            // 峰段
            mItemPeakData = new SimpleNextData();
            mItemPeakData.title = ThemeManager.getString(R.string.elec_peak_power);
            mItemPeakData.rightDesc = ElectricUtils.getPeakValleyDesc(mElectricDev, true);
            mItemPeakData.showArrow = true;
            mItemPeakData.mItemClickListener = this;
            datas.add(mItemPeakData);

            // 谷段
            mItemValleyData = new SimpleNextData();
            mItemValleyData.title = ThemeManager.getString(R.string.elec_valley_power);
            mItemValleyData.rightDesc = ElectricUtils.getPeakValleyDesc(mElectricDev, false);
            mItemValleyData.showArrow = true;
            mItemValleyData.mItemClickListener = this;
            datas.add(mItemValleyData);
        }

        updateListDatas(datas);
    }

    /** 清空用电数据 */
    private void showClearElecDialog() {
        MsgDialogFragment msgDialog = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.wukg_elec_alert_clear), 0);
        msgDialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without ADMIN permission the confirm button does nothing.
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) return;
                // -2 is what gets logged when the device has no control interface; the call's
                // result is only logged, not shown.
                int result = -2;
                ElecCtrlInterface ctrl = mElectricDev.getElecCtrlInterface();
                if (ctrl != null) {
                    byte clearType = 3;
                    result = ctrl.clearStatInfo(clearType);
                }
                Log.Tools.i("control clear elec stat info, result : " + result);
            }
        });
        msgDialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        msgDialog.show(this);
    }

    private void showElecAdjustDialog(final SimpleNextData nextData) {
        // The wheel has one column with key 2, which getSelectedValue(2) must use to read the
        // choice back; it starts at the device's current rate.
        WheelDialogFragment.Item rateItem = WheelDialogFragment.buildItem(2);
        rateItem.setDataSource(mAdjustRates).currentValue(getElecAdjustDesc());

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.wukg_elec_adjust), null);
        dialogFragment.addItems(rateItem);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    String newElecAdjust = dialogFragment.getSelectedValue(2);
                    // Turns the chosen string back into the device scale, e.g. "0.8" becomes 80,
                    // which getElecAdjustDesc maps back to index 3.
                    int curValue = (int) (SysUtils.Format.formatFloat(newElecAdjust) * 100);
                    int result = -2;
                    ElecCtrlInterface ctrl = mElectricDev.getElecCtrlInterface();
                    if (ctrl != null) {
                        result = ctrl.setElecAdjust((short) curValue);
                    }
                    // The row text changes only when setElecAdjust returns 0; any other result
                    // leaves the old value shown.
                    if(result == 0) {
                        nextData.rightDesc = newElecAdjust;
                        nextData.notifyDataChanged();
                    }
                    Log.Tools.i("control set elec adjust value,result : " + result);
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    @Override
    protected void initView() {
        super.initView();

        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        setItemDecoration(itemDecoration);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so events arriving while paused do not
        // rebuild the list.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onPause() {
        super.onPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes an open peak/valley dialog when the page stops; the field keeps its reference.
        if(mPeakVallyDialog != null) {
            mPeakVallyDialog.dismiss();
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int err) {
        // Events 1 to 4 all rebuild the list; any other id is ignored.
        switch (eventId) {
            case 1:
            case 2:
            case 3:
                refreshPageUi();
                break;
            case 4:
                refreshPageUi();
                break;
            default:
                break;
        }
    }

    /**
     * Writes begin-to-finish into the first row and finish-to-begin into the second, so the two
     * periods together cover the day. Returns early when peak/valley rows were never built.
     * Example: begin 1320, finish 480 gives 22:00 to 08:00 for the first row and 08:00 to 22:00
     * for the second.
     */
    private void notifyItemChanged(SimpleNextData peakData, SimpleNextData valleyData, int beginMinute, int finishMinute) {
        if(peakData == null || valleyData == null) {
            return;
        }
        // The % 24 folds minute counts past one day, e.g. 1500 gives hour 25 % 24 = 1 and minute
        // 0.
        int beginHourOfDay = beginMinute / 60 % 24;
        int beginMinOfDay = beginMinute % 60;
        int finishHourOfDay = finishMinute / 60 % 24;
        int finishMinOfDay = finishMinute % 60;
        peakData.rightDesc = BsLogicUtils.Business.formatPeriodTime(beginHourOfDay, beginMinOfDay, finishHourOfDay, finishMinOfDay);
        peakData.notifyDataChanged();
        valleyData.rightDesc = BsLogicUtils.Business.formatPeriodTime(finishHourOfDay, finishMinOfDay, beginHourOfDay, beginMinOfDay);
        valleyData.notifyDataChanged();
    }

    @Override
    public void onItemClick(View view, BaseHolderData rawData) {
        // Only the peak and valley rows reach this listener; a row is identified by its title
        // text, so titles must match the string resources set in refreshPageUi.
        if (!(rawData instanceof SimpleNextData)) {
            return;
        }
        SimpleNextData itemData = (SimpleNextData) rawData;
        CharSequence dataName = itemData.title;

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) return;
                ElecCtrlInterface ctrl = mElectricDev.getElecCtrlInterface();
                if (mPeakVallyDialog != null && ctrl != null) {
                    int finishMinute = mPeakVallyDialog.getEndTime();
                    int beginMinute = mPeakVallyDialog.getStartTime();
                    // Example: start 1320, end 480 gives -840, which becomes 1440 - 840 = 600
                    // minutes across midnight; start equal to end gives 0.
                    short periodMin = (short) (finishMinute - beginMinute);
                    // 跨天时加上一天的分钟数
                    if (periodMin < 0) {
                        periodMin = (short) (24 * 60 + periodMin);
                    }
                    // The dialog's start is the start of the clicked row's period; the other
                    // period starts at the dialog's end and takes the rest of the day. With the
                    // example above and the peak row clicked, peak is 1320 for 600 and valley is
                    // 480 for 840.
                    if(mPeakValleyFlag) {
                        ctrl.setPeakTime((short) beginMinute, periodMin);
                        ctrl.setValleyTime((short) finishMinute, (short) (24 * 60 - periodMin));
                        notifyItemChanged(mItemPeakData, mItemValleyData, beginMinute, finishMinute);
                    } else {
                        ctrl.setValleyTime((short) beginMinute, periodMin);
                        ctrl.setPeakTime((short) finishMinute, (short) (24 * 60 - periodMin));
                        // Row arguments are swapped so the valley row receives the begin-to-finish
                        // text.
                        notifyItemChanged(mItemValleyData, mItemPeakData, beginMinute, finishMinute);
                    }
                } else {
                    // Shown when no dialog is open or the device has no control interface.
                    showAlert("配置失败");
                }
            }
        };
        ElectricInfo elec = mElectricDev.getElectricInterface();
        // With no ElectricInfo, or a row title matching neither string, no dialog opens and
        // mPeakValleyFlag keeps its last value.
        if (elec != null) {
            String title = null;
            ClibElecDayPeriod period = null;
            if (ThemeManager.getString(R.string.elec_peak_power).equals(dataName)) {
                title = ThemeManager.getString(R.string.elec_peak_manager);
                period = elec.getPeak();
                mPeakValleyFlag = true;
            } else if (ThemeManager.getString(R.string.elec_valley_power).equals(dataName)) {
                title = ThemeManager.getString(R.string.elec_valley_manager);
                period = elec.getValley();
                mPeakValleyFlag = false;
            }

            if(period != null) {
                // Stored minute counts are split into hour and minute for the dialog, e.g. 1500
                // gives hour 1, minute 0.
                int beginHour = period.getBeginMinute() / 60;
                int beginMinute = period.getBeginMinute() % 60;
                int beginHourOfDay = beginHour % 24;
                int finishHour = period.getFinishMinute() / 60;
                int finishMinute = period.getFinishMinute() % 60;
                int finishHourOfDay = finishHour % 24;
                mPeakVallyDialog = ElecPeakVallyDialog.buildElecPeakValleyDialog(
                        this, title,
                        beginHourOfDay, beginMinute,
                        finishHourOfDay, finishMinute, listener);
                mPeakVallyDialog.show(this);
            }
        }

    }
}
