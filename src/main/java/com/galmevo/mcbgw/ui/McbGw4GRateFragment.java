/*
 * Shows a gateway's 4G state (switch, network priority, operator, monthly data used and signal
 * level) and sends the user's changes to the device. Clicks and dialog choices go through
 * mCmdHandler into sendCmd. When the device accepts a change, the cached m4GInfo is updated and
 * the page redrawn. Device events 1 to 4 ask the handler for a refresh, which reloads the info
 * before redrawing. On resume the page queries the device and subscribes to its events; on pause
 * it unsubscribes and releases the handler and the signal view.
 */
package com.galmevo.mcbgw.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibG4GwInfo;
import com.galmevo.mcbgw.dev.McbGw4GDev;
import com.galmevo.view.custom.CustomMulImageView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbGw4GRateFragment extends BaseFragment implements KitEventHandler {

    /**
     * Command keys passed to mCmdHandler.onHappened and matched in sendCmd.
     */
    private static final int KEY_DEV_PRIORITY = 14;
    private static final int KEY_SWITCH_4G = 15;
    private TextView mTxtItemPriority;
    private LinearLayout mLlItemPriority;
    private LinearLayout mLlItemWiFi;
    private CustomMulImageView mMivRateValue;
    private TextView mTxtRateCompany;
    private TextView mTxtCostRate;
    private TextView mTxtRateUnit;
    private CheckBox mChbCheck;
    private McbGw4GDev mMcbGw4GDev;
    private ClibG4GwInfo m4GInfo;
    /**
     * doAction forwards user commands to sendCmd; doRefresh reloads the data from the device
     * before redrawing.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int key, boolean isFirst, Object params) {
            sendCmd(key, params);
        }

        @Override
        public void doRefresh() {
            refreshPageUi(true);
        }
    };

    /**
     * Each branch resends all three network settings, changing just one and taking the others from
     * m4GInfo so they stay as they were. On a nonzero result the cache is left untouched, and an
     * unknown key logs ret = -1.
     */
    private void sendCmd(int cmdFlag, Object obj) {
        int ret = -1;
        switch (cmdFlag) {
            case KEY_SWITCH_4G:
                // obj must be a Boolean, as sent from the checkbox click.
                boolean isSwitch = (boolean) obj;
                ret = mMcbGw4GDev.configGw4GNet(m4GInfo.isSwitchWifi(), isSwitch, m4GInfo.getNetPriority());
                if (ret == 0) {
                    m4GInfo.setSwitch4g(isSwitch);
                    refreshPageUi();
                }
                break;
            case KEY_DEV_PRIORITY:
                // obj must be a Byte; the priority dialog sends 2 for 4G first and 1 for Wi-Fi
                // first.
                byte netPriority = (byte) obj;
                ret = mMcbGw4GDev.configGw4GNet(m4GInfo.isSwitchWifi(), m4GInfo.isSwitch4g(), netPriority);
                if (ret == 0) {
                    m4GInfo.setNetPriority(netPriority);
                    refreshPageUi();
                }
                break;
        }
        Log.Activity.d("send command(%d) ret = %d",cmdFlag,ret);
    }

    @Override
    protected void initField() {
        // 6 * 1000 = 6000 ms refresh delay for the command handler.
        mCmdHandler.setRefreshDelayMs(6 * 1000);
    }

    @Override
    protected boolean initDatas() {
        // A device of another type leaves both fields unchanged, so the result depends only on
        // whether m4GInfo is already set.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof McbGw4GDev) {
            mMcbGw4GDev = (McbGw4GDev) baseDev;
            m4GInfo = mMcbGw4GDev.getG4Info();
        }
        return m4GInfo != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_4g_rate);
    }

    @Override
    protected void initView() {
        mChbCheck = (CheckBox) findViewById(R.id.chb_rate_check);
        mLlItemWiFi = (LinearLayout) findViewById(R.id.ll_item_wifi);
        mLlItemPriority = (LinearLayout) findViewById(R.id.ll_item_priority);
        mTxtItemPriority = (TextView) findViewById(R.id.txt_item_priority);
        mMivRateValue = (CustomMulImageView) findViewById(R.id.miv_signal_value);
        mTxtRateCompany = (TextView) findViewById(R.id.txt_rate_company);
        mTxtCostRate = (TextView) findViewById(R.id.txt_cost_rate);
        mTxtRateUnit = (TextView) findViewById(R.id.txt_unit_rate);
        setOnClickListener(mChbCheck, mLlItemWiFi, mLlItemPriority);
        //设置自定义控件的值
        mMivRateValue.setShowAnimation(false);
        int[] drawables = new int[] {
                R.drawable.mbgw_rate_4g_1,
                R.drawable.mbgw_rate_4g_2,
                R.drawable.mbgw_rate_4g_3,
                R.drawable.mbgw_rate_4g_4,
                R.drawable.mbgw_rate_4g_5
        };
        mMivRateValue.setDrawableRids(drawables);
        mMivRateValue.setBackgroundDrawable(R.drawable.mbgw_rate_4g_6);
        mMivRateValue.setImageLevel(0);
        mTxtRateUnit.setText(ThemeManager.getString(R.string.mbgw_4g_unit));
    }

    @Override
    protected void refreshPageUi(boolean isParseData) {
        // When a reload is requested but no 4G info can be obtained, the redraw is skipped
        // entirely.
        if(isParseData && !initDatas()){
            return;
        }
        super.refreshPageUi(isParseData);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mChbCheck.setChecked(m4GInfo.isSwitch4g());
        // Only priority 2 shows the 4G label; every other value shows Wi-Fi, matching the 2/1
        // codes sent from the dialog.
        mTxtItemPriority.setText(getString(m4GInfo.getNetPriority() == 2 ?
                R.string.mbgw_4g_priority_4g : R.string.mbgw_4g_priority_wifi));
        showOperator();
        // Cast to float before dividing, so 1572864 / 1024 / 1024 gives 1.5 and is shown as "1.5",
        // while 3145728 shows "3".
        mTxtCostRate.setText(SysUtils.Format.formatFloat("0.##", (float)m4GInfo.getMonthUsedData() / 1024 / 1024));
        // The signal level is only shown while 4G is switched on; otherwise the indicator drops to
        // level 0.
        if (m4GInfo.isSwitch4g()) {
            mMivRateValue.refreshLevel(m4GInfo.getRssi());
        } else {
            mMivRateValue.refreshLevel(0);
        }
    }

    private void showOperator() {
        // Operator types 1 to 3 pick a name; any other type leaves an empty name in the formatted
        // text.
        String operator = "";
        switch (m4GInfo.getOperatorType()) {
            case 1:
                operator = ThemeManager.getString(R.string.mbgw_4g_operator_mobile);
                break;
            case 2:
                operator = ThemeManager.getString(R.string.mbgw_4g_operator_unicom);
                break;
            case 3:
                operator = ThemeManager.getString(R.string.mbgw_4g_operator_telecom);
                break;
        }
        mTxtRateCompany.setText(SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_4g_rate_company_format),
                operator));
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Queries again on every resume; the result code is only logged.
        int ret = mMcbGw4GDev.queryGw4GInfo();
        Log.Fragment.d("query dev 4g info, ret = %d." ,ret);
        // Subscription lasts until onCompatPause unregisters it.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        mCmdHandler.releaseAll();
        mMivRateValue.releaseAll();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mLlItemWiFi) {
            McbGw4GWiFiConfigFragment.showThisPage(this, mHandle);
        } else if (v == mLlItemPriority) {
            showPriorityDialog();
        } else if (v == mChbCheck) {
            // Sends the checkbox's new checked state as a Boolean, which is the type sendCmd casts
            // to.
            mCmdHandler.onHappened(KEY_SWITCH_4G, mChbCheck.isChecked());
        }
    }

    private void showPriorityDialog() {
        StripDialogFragment stripDialogFragment = DialogFactory.buildStripDialog("",
                new String[] {
                        ThemeManager.getString(R.string.mbgw_4g_priority_4g),
                        ThemeManager.getString(R.string.mbgw_4g_priority_wifi) },
                null);
        stripDialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // The chosen text is matched against the same strings used to build the dialog, so
                // the two labels must stay distinct.
                if (ThemeManager.getString(R.string.mbgw_4g_priority_4g).equals(item)) {
                    mCmdHandler.onHappened(KEY_DEV_PRIORITY, (byte) 2);
                } else if (ThemeManager.getString(R.string.mbgw_4g_priority_wifi).equals(item)) {
                    mCmdHandler.onHappened(KEY_DEV_PRIORITY, (byte) 1);
                }
                // The label changes at once whatever the command result; a later refreshPageUi
                // redraws it from m4GInfo.
                mTxtItemPriority.setText(item);
            }

        });
        stripDialogFragment.show(this);
    }

    @Override
    public void onKitEventReceived(int eventId, int error, int param) {
        UiUtils.Dev.logKitEvent(this, eventId, error, param);
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Events 1 to 4 trigger a handler refresh; all events are logged above.
                mCmdHandler.doCmdRefresh();
                break;
        }
    }
}
