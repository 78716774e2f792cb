/*
 * Control tab for a body sensor, showing the detected count, the guard switch, the battery and a
 * horizontal history strip. initDatas resolves the sensor from mHandle and takes the history UI
 * and parser from whichever history interface it implements. A switch change plays a sound and
 * passes through cmdHandler to setGuard, so initField must have run before the switch is used.
 * While the page is resumed, kit events trigger command refreshes, a one-second background flash
 * or a rebuild of the history list.
 */
package com.galmevo.mcbbodysensor.ui;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.mcbbodysensor.R;
import com.galmevo.mcbbodysensor.dev.BodySensorSlave;
import com.galmevo.mcbbodysensor.dev.impl.BdsrCtrlInterface;
import com.galmevo.mcbbodysensor.ui.holder.InductionHisHolderData;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class InductionControlFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem> implements KitEventHandler {

    private LinearLayout lin_mid;
    private TextView txt_title, txt_unit, txt_count;
    private TextView tv_battery;
    private SlashBatteryView img_battery;
    private AnimSwitchView induction_switch;

    private RecyclerView horList;
    private BaseRecyclerAdapter mAdapter;

    /**
     * Resource date pattern used to group history entries under date headers.
     */
    private String mDateFormat = null;
    private BodySensorSlave mSensorSlave;
    private BdsrCtrlInterface mCtrlImpl;
    private CommSoundHelper mSoundHelper;
    private CommCmdHandler cmdHandler;

    @Override
    protected void initField() {
        mDateFormat = ThemeManager.getString(R.string.bdsr_his_year_month);
        mSoundHelper = CommSoundHelper.getInstance();
        // doAction receives the switch state as its tactics object and casts it to boolean, so
        // onHappened must be given a Boolean.
        cmdHandler = new CommCmdHandler() {
            @Override
            public void doAction(int action, boolean isFirst, Object tactics) {
                sendSwitchCmd((boolean) tactics);
            }

            @Override
            public void doRefresh() {
                // Re-resolves the device first and skips redrawing when it cannot be found.
                if (initDatas()) {
                    refreshPageUi(false);
                }
            }
        };
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null) {
            // The cast expects the handle to name a body sensor; any other device type throws
            // ClassCastException.
            mSensorSlave = (BodySensorSlave) dev;
            mCtrlImpl = mSensorSlave;
        }
        // If neither history interface matches, mHisRecdUI and mHisRecdParser keep their earlier
        // values, and refreshHistory dereferences both.
        if (mSensorSlave instanceof HistoryRecordDev) {
            mHisRecdUI = ((HistoryRecordDev) mSensorSlave).getHisRecdUiInterface();
            mHisRecdParser = ((HistoryRecordDev) mSensorSlave).getHisRecdItemParser();
        } else if (mSensorSlave instanceof TmGHistoryRecordDev) {
            mHisRecdUI = ((TmGHistoryRecordDev) mSensorSlave).getHisRecdUiInterface();
            mHisRecdParser = ((TmGHistoryRecordDev) mSensorSlave).getHisRecdItemParser();
        }

        return mSensorSlave != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bdsr_ctrl_fragment);
    }

    @Override
    protected void initView() {
        lin_mid = (LinearLayout) findViewById(R.id.lin_mid);
        txt_title = (TextView) findViewById(R.id.txt_center_title);
        txt_unit = (TextView) findViewById(R.id.txt_count_unit);
        txt_count = (TextView) findViewById(R.id.txt_count);

        tv_battery = (TextView) findViewById(R.id.tv_battery);
        img_battery = (SlashBatteryView) findViewById(R.id.img_battery);
        induction_switch = (AnimSwitchView) findViewById(R.id.induction_switch);
        horList = (RecyclerView) findViewById(R.id.horList);

        induction_switch.setmLeftIc(ThemeManager.getDrawable(R.drawable.bdsr_ds_unprotected));
        induction_switch.setmRightIc(ThemeManager.getDrawable(R.drawable.bdsr_ds_protected));
        induction_switch.setmCenterDesc(getStringSafely(R.string.bdsr_ds_switch_proteced), getStringSafely(R.string.bdsr_ds_switch_unproteced));
        induction_switch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView v, boolean open) {
                // The click sound plays before the command; the new open state travels as the
                // tactics of action 0.
                mSoundHelper.playSound(1);
                cmdHandler.onHappened(0, open);
            }
        });

        initHistoryList();
        setViewsByScreen();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // Event 4 is registered on both the master handle and the sensor's own handle. The ranges
        // 400–499 and 1000–1099 cover the ids 402, 1001 and 1002 handled below. Registering on
        // resume and unregistering on pause limits callbacks to the visible page.
        ShareData.sKitEventDispatcher.registerEvent(this, mSensorSlave.getMasterHandle(), 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
        // 注册人体传感器扩展事件回调
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1000, 1099);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    private void sendSwitchCmd(boolean open) {
        Log.Fragment.d("send switch cmd  ctrl=" + open);
        mCtrlImpl.setGuard(open);
    }

    private void initHistoryList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mAdapter = SimpleAdapterHelper.recyclerAdapter();
        horList.setLayoutManager(linearLayoutManager);
        horList.setAdapter(mAdapter);
    }

    /**
     * Sizes follow the screen width. For a width of 1080 px, the middle block is 648 px square,
     * the count text is 216 px (154 in English), the title 54 px and the unit 49 px, each
     * converted to dp before setTextSize.
     */
    private void setViewsByScreen() {
        int screenWidth = SysUtils.Screen.getScreenWidth();

        int inductionSize = (int) (screenWidth * 0.6F);
        setLayoutParams(inductionSize, inductionSize, lin_mid);

        int countPx = screenWidth / 5;

        LanguageManager languageManager = ShareData.sLanguageManager;
        if (languageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_EN)) {
            countPx = screenWidth / 7;
        }

        txt_count.setTextSize(SysUtils.Dimen.px2dp(getContext(), countPx));
        txt_title.setTextSize(SysUtils.Dimen.px2dp(getContext(), screenWidth / 20));
        txt_unit.setTextSize(SysUtils.Dimen.px2dp(getContext(), screenWidth / 22));
    }

    /**
     * Edits each view's existing LayoutParams in place, so every view passed must already have
     * them.
     */
    private void setLayoutParams(int width, int height, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = height;
            lp.width = width;
            view.setLayoutParams(lp);
        }
    }


    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        setCount(mSensorSlave.getDetectedCount());
        induction_switch.immeSwitch(mSensorSlave.getGuardState());

        // Sensors without battery support hide the battery icon and skip setBattery.
        if (mSensorSlave.isSupportBattery()) {
            img_battery.setVisibility(View.VISIBLE);
            setBattery(mSensorSlave.getBatteryValue());
        } else {
            img_battery.setVisibility(View.INVISIBLE);
        }

        refreshHistory();
        checkDevOffline(mSensorSlave);
    }

    private void refreshHistory() {
        // 时间头控制，只有新的日期有效队列才添加头
        String lastDate = "";
        String curDate;
        List<BaseHolderData> dataList = new ArrayList<>();
        List<ClibMcbHisRecdItem> items = mHisRecdUI.getAllHisItems();
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                /* 通过解析器校验一下是否有效 */
                ClibMcbHisRecdItem hisRecdItem = items.get(i);
                // checkHisItem may return null or an invalid item; both are skipped and leave
                // lastDate unchanged.
                hisRecdItem = mHisRecdParser.checkHisItem(hisRecdItem);
                if (hisRecdItem != null && hisRecdItem.mValid) {
                    //处理是否需要添加时间头
                    curDate = SysUtils.Time.getFormatTime(mDateFormat, hisRecdItem.mTimeStamp);
                    if (lastDate.equals(curDate)) {
                        InductionHisHolderData hisHolderData = new InductionHisHolderData();
                        hisHolderData.mIsDate = false;
                        hisHolderData.mTime = SysUtils.Time.getFormatTime("HH:mm", hisRecdItem.mTimeStamp);
                        dataList.add(hisHolderData);
                    } else {
                        InductionHisHolderData hisHolderData = new InductionHisHolderData();
                        hisHolderData.mIsDate = true;
                        hisHolderData.mTime = curDate;
                        dataList.add(hisHolderData);

                        InductionHisHolderData hisHolderDataw = new InductionHisHolderData();
                        hisHolderDataw.mIsDate = false;
                        hisHolderDataw.mTime = SysUtils.Time.getFormatTime("HH:mm", hisRecdItem.mTimeStamp);
                        dataList.add(hisHolderDataw);
                        lastDate = curDate;
                    }
                }

            }
        }
        // Replaces the whole adapter list, even with an empty one.
        mAdapter.updateAndNotifyData(dataList);
    }

    private void setCount(int count) {
        // Counts of 1000 or more are shown as "999", so the display stays at three digits.
        if (count >= 1000) {
            txt_count.setText("999");
        } else {
            txt_count.setText(String.valueOf(count));
        }
    }

    private void setBattery(int value) {
        // The return of setMacbeeV2Power decides visibility, overriding the VISIBLE set just
        // before in refreshPageUi.
        if (img_battery.setMacbeeV2Power(value)) {
            img_battery.setVisibility(View.VISIBLE);
        } else {
            img_battery.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onKitEventReceived(int eventId, int handle, int err) {
        // Event 4 refreshes through cmdHandler, 1001 and 1002 flash the middle background, and 402
        // rebuilds only the history list; other registered ids are ignored.
        switch (eventId) {
            case 4:
                cmdHandler.doCmdRefresh();
                break;
            case 1001:
            case 1002:
                changeMidbgOnce();
                break;
            case 402:
                refreshHistory();
                break;
        }
    }

    private void changeMidbgOnce() {
        // Events that arrive while the page is inactive are dropped.
        if (!isPageActive()) {
            return;
        }

        lin_mid.setBackgroundResource(R.drawable.bdsr_mid_bg2);
        Handler handler = new Handler();
        // After 1000 ms the normal background is restored and an immediate refresh is forced.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                lin_mid.setBackgroundResource(R.drawable.bdsr_mid_bg);
                cmdHandler.doRefreshNow();
            }
        }, 1000);
    }
}
