/*
 * Lists the last twelve months, newest first, each with its energy total from the device's month
 * array. refreshPageUi walks mCalendar back one month at a time from now. Each total is looked up
 * by 0-based month index, and hasDetail is set when the month falls inside the 122-day daily
 * window and the total is positive. Clicking a row with hasDetail opens McbWnElecDetailFragment
 * with its year, 1-based month and total. Other rows show a no-detail alert.
 */
package com.galmevo.mcbwuneng.ui;

import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecInfo;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecItem;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.galmevo.mcbwuneng.ui.data.McbWnMonthEleData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class McbWnElecListFragment extends BaseListFragment implements KitEventHandler, IItemClickListener<BaseHolderData> {
    private McbWunengSlave mWunengSlave;

    private ClibMcbWnElecInfo mMcbWnElecInfo;
    private Calendar mCalendar = Calendar.getInstance();

    public static void showThisPage(BaseFragment fragment, int handle) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putInt("bf.k.handle", handle);

        SimpleActivity.startFragment(
                fragment.getContext(),
                McbWnElecListFragment.class, args);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbpg_elec_title_month));
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(baseDev instanceof McbWunengSlave)) {
            return false;
        }
        mWunengSlave = (McbWunengSlave) baseDev;
        mMcbWnElecInfo = mWunengSlave.getWnElecInfo();
        // Null elec info counts as failure, so a full refresh stops before building rows.
        return mMcbWnElecInfo != null;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Also listens on the master handle, which requires mWunengSlave to have been set by
        // initDatas before resume.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // 全局事件也得注意一下
        ShareData.sKitEventDispatcher.registerEvent(this, mWunengSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void refreshPageUi(boolean isLazyFresh) {
        if (isLazyFresh && !initDatas()) {
            return;
        }
        super.refreshPageUi(isLazyFresh);
    }

    private float getMonthEle(int month) {
        // The array is indexed by 0-based calendar month only, so the year is not part of the
        // lookup.
        ClibMcbWnElecItem[] elecItems = mMcbWnElecInfo.getMonthEle();

        float ele = 0f;

        // Out-of-range indexes and invalid items give 0. Valid raw values are divided by 1000, so
        // 12345 becomes 12.345.
        if (month >= 0 && month < elecItems.length && elecItems[month].isValid()) {
            ele = elecItems[month].getEle();
        }
        return ele / 1000f;
    }

    /**
     * Compares 0-based month indexes, without years, against the span from 122 days ago up to
     * today.
     */
    private boolean hasDetailEle(int month) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);

        // 往前推 122 天，得到有明细数据的起始月份
        calendar.add(Calendar.DAY_OF_MONTH, -122);
        int startYear = calendar.get(Calendar.YEAR);
        int startMonth = calendar.get(Calendar.MONTH);

        if (currentYear == startYear) {
            // Within one year the month must lie between start and current, so start 5 and current
            // 9 accept 5 through 9.
            return month >= startMonth && month <= currentMonth;
        } else {
            // Across a year boundary, start is greater than current and the window wraps. With
            // start 9 and current 1, months 9, 10, 11, 0 and 1 pass, while 2 to 8 fail.
            return !(month < startMonth && month > currentMonth);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // 判断一下设备是否离线
        checkDevOffline(mWunengSlave);

        // Resets to now on every refresh, so the first row is always the current month.
        mCalendar.setTimeInMillis(System.currentTimeMillis());

        List<BaseHolderData> datas = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            int index = mCalendar.get(Calendar.MONTH);
            McbWnMonthEleData data = new McbWnMonthEleData();
            // Calendar.MONTH is 0-based, so 1 is added. The detail page expects a 1-based month.
            data.month = index + 1;
            data.year = mCalendar.get(Calendar.YEAR);
            // 获取该月的用电量
            data.eleValue = getMonthEle(index);

            // 用电量不能简单判断是否该月被收集，所以需要和能保留的最大天数计算，看是否在合理的天数范围
            data.hasDetail = hasDetailEle(index) && data.eleValue > 0;
            data.mItemClickListener = this;
            datas.add(data);

            // 倒序
            mCalendar.add(Calendar.MONTH, -1);
        }

        updateListDatas(datas);
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onKitEventReceived(int event, int handle, int status) {
        UiUtils.Dev.logKitEvent(this, event, handle, status);

        switch (event) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                refreshPageUi(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        if (data instanceof McbWnMonthEleData) {
            McbWnMonthEleData monthEleData = (McbWnMonthEleData) data;
            // The total passed on is already divided by 1000 and becomes the header total on the
            // detail page.
            if (monthEleData.hasDetail) {
                McbWnElecDetailFragment.showThisPage(this, mHandle,
                        monthEleData.year, monthEleData.month, monthEleData.eleValue);
            } else {
                showAlert(ThemeManager.getString(R.string.mbpg_elec_no_detail));
            }
        }
    }
}
