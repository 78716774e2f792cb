/*
 * Shows and controls three relay lines of one control-box slave device: a row of three per-line
 * buttons with names, and an animated switch that opens or closes all lines at once. Clicks and
 * switch changes go through a command handler, which calls the device's controlOnOff and then
 * redraws the page from the device's ClibCtrlBoxStat. initDatas must succeed before refreshPageUi
 * draws anything, because both the device and its state object are read from fields it sets.
 * Device events received while the page is resumed re-read the data and trigger the handler's
 * refresh path; pausing unregisters the listener and releases pending commands.
 */
package com.galmevo.mcbctrlbox.ui;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxStat;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.mcbctrlbox.ui.view.SwitchPanelView;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;

public class McbCtrlBoxControlRelayFragment extends BaseFragment implements KitEventHandler {
    private TextView mLine1;
    private TextView mLine2;
    private TextView mLine3;
    //线路名称
    private TextView mLine1Name;
    private TextView mLine2Name;
    private TextView mLine3Name;

    private AnimSwitchView mAnimSwitchView;

    private SwitchPanelView mSwitchView;

    private static final int CMD_ONOFF = 1;
    private static final int CMD_ALL_ONOFF = 2;

    private String mBranchTitle;
    private ImageView mImgError;
    private int mStrokeSize = 1;

    private McbCtrlBoxSlave mcbCtrlBoxSlave;
    private ClibCtrlBoxStat mStat;
    private static final float SWITCH_FLOAT_ALPHA = 0.4f;
    private static final float SWITCH_FLOAT_NO_ALPHA = 1.0f;

    /**
     * Both command paths refresh the page only after acting: the all-lines path refreshes even
     * when the parameter is not a Boolean, while the single-line path refreshes only when
     * controlOnOff returns 0.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler(){
        @Override
        public void doAction(int cmd, boolean isFirst, Object param) {
            switch (cmd) {
                case CMD_ALL_ONOFF:
                    if (param != null && param instanceof Boolean) {
                        sendSwitchCmd((Boolean) param);
                    }
                    refreshPageUi(false);
                    break;
                case CMD_ONOFF:
                    if (param instanceof CmdParam) {
                        CmdParam cmdParam = (CmdParam) param;
                       if (mcbCtrlBoxSlave.controlOnOff(cmdParam.index, cmdParam.onoff) == 0) {
                           refreshPageUi(false);
                       }
                    }
                    break;
            }

        }

        @Override
        public void doRefresh() {
            // A refresh redraws only when the device and its state are both available again, so a
            // vanished device leaves the last drawn state on screen.
            if (initDatas()) {
                refreshPageUi(false);
            }
        }

    };

    @Override
    protected void initField() {
        // The branch title is read only when the page was opened with a title, and initDatas later
        // shows it in place of the device name.
        if (mShowTitle) {
            mBranchTitle = mExtra.getString("bf.k.title");
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cbox_layout_type_relay);
    }

    @Override
    protected void initView() {
        mSwitchView = findViewById(R.id.cbox_spcv_curtain);
        mAnimSwitchView = findViewById(R.id.cbox_asv_ml_switch);
        mLine1 = findViewById(R.id.cbox_ml_switch1);
        mLine2 = findViewById(R.id.cbox_ml_switch2);
        mLine3 = findViewById(R.id.cbox_ml_switch3);

        mLine1Name = findViewById(R.id.cbox_ml_switch1_name);
        mLine2Name = findViewById(R.id.cbox_ml_switch2_name);
        mLine3Name = findViewById(R.id.cbox_ml_switch3_name);
        mImgError = findViewById(R.id.cbox_img_error);
        //全开全关
        mAnimSwitchView.setmLeftIc(ThemeManager.getDrawable(R.drawable.cbox_switch_on));
        mAnimSwitchView.setmRightIc(ThemeManager.getDrawable(R.drawable.cbox_switch_off));
        mAnimSwitchView.setmCenterDesc(ThemeManager.getString(R.string.cbox_relay_all_close),
                                        ThemeManager.getString(R.string.cbox_relay_all_open));

        // Sliding the all-lines switch does not talk to the device directly; it posts
        // CMD_ALL_ONOFF with the new position so the command handler sends and refreshes.
        mAnimSwitchView.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView animSwitchView, boolean isOpen) {
                cmdHandler.onHappened(CMD_ALL_ONOFF, isOpen);
            }

        });
        // Centres the all-lines switch inside its RelativeLayout parent by adding a rule to its
        // existing layout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAnimSwitchView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mAnimSwitchView.setLayoutParams(layoutParams);
        //设置选择以及点击器
        setSwitchSelector(mLine1);
        setSwitchSelector(mLine2);
        setSwitchSelector(mLine3);

        setSwitchNameSelector(mLine1Name);
        setSwitchNameSelector(mLine2Name);
        setSwitchNameSelector(mLine3Name);

        setOnClickListener(
                mLine1,
                mLine2,
                mLine3);
    }

    @Override
    protected boolean initDatas() {
        // 设备有效性
        BaseDev baseDev = getBaseDev();
        // The device name is set first and then replaced by the branch title when one was passed
        // in.
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
        // 设备实例
        mcbCtrlBoxSlave = (McbCtrlBoxSlave) baseDev;
        if (mcbCtrlBoxSlave != null) {
            mStat = mcbCtrlBoxSlave.getClibCtrlBoxStat();
        }

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(mBranchTitle);
        }
        // True only when both the device and its state object exist; refreshPageUi relies on the
        // same pair.
        return mcbCtrlBoxSlave != null && mStat != null;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        if (mcbCtrlBoxSlave == null || mStat == null) {
            return;
        }

        // The error icon shows whenever the two switch masks differ, for example an initial value
        // of 4 against a current value of 5.
        if (mStat.mSwitchInit != mStat.mSwitchNow) {//有通道打开失败
            mImgError.setVisibility(View.VISIBLE);
        } else {
            mImgError.setVisibility(View.GONE);
        }
        //单路开关
        mSwitchView.setLineState(mStat.getSwitchStatus());
        // Buttons 0, 1 and 2 take their selected state from the same index in the device state,
        // which switches their state-list backgrounds and text colours.
        mLine1.setSelected(mStat.isIndexSelect(0));
        mLine2.setSelected(mStat.isIndexSelect(1));
        mLine3.setSelected(mStat.isIndexSelect(2));
        mLine1Name.setSelected(mStat.isIndexSelect(0));
        mLine2Name.setSelected(mStat.isIndexSelect(1));
        mLine3Name.setSelected(mStat.isIndexSelect(2));

        mLine1.setVisibility(View.VISIBLE);
        mLine2.setVisibility(View.VISIBLE);
        mLine3.setVisibility(View.VISIBLE);
            // Only a uniform state moves the all-lines switch; with mixed lines it keeps its last
            // position and is dimmed to 0.4 alpha to show that it does not match.
            if (mStat.isAllClose()) {
                mAnimSwitchView.immeSwitch(false);
                mAnimSwitchView.setAlpha(SWITCH_FLOAT_NO_ALPHA);
            } else if (mStat.isAllOpen()){
                mAnimSwitchView.immeSwitch(true);
                mAnimSwitchView.setAlpha(SWITCH_FLOAT_NO_ALPHA);
            } else {
                mAnimSwitchView.setAlpha(SWITCH_FLOAT_ALPHA);
            }
        refreshLineName(mLine1Name, mcbCtrlBoxSlave.getRoadName(0));
        refreshLineName(mLine2Name, mcbCtrlBoxSlave.getRoadName(1));
        refreshLineName(mLine3Name, mcbCtrlBoxSlave.getRoadName(2));

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        Byte index = -1;
        Boolean opneOff = false;
        if (v == mLine1) {
            index = 0;
            opneOff= !mStat.isLineOpen(0);
        } else if (v == mLine2) {
            index = 1;
            opneOff= !mStat.isLineOpen(1);
        } else if (v == mLine3) {
            index = 2;
            opneOff= !mStat.isLineOpen(2);
        }
        cmdHandler.onHappened(CMD_ONOFF, new CmdParam(index, opneOff));
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events are received only between resume and pause, and pausing also drops any queued
        // commands in the handler.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        cmdHandler.releaseAll();
    }

    private void refreshLineName(TextView textView, String name) {

        // A null or empty road name is shown as the placeholder string rather than a blank label.
        if (TextUtils.isEmpty(name)) {
            textView.setText(getStringSafely(R.string.cbox_line_not_name));
        } else {
            textView.setText(name);
        }
    }

    /**
     * The all-open branch sends 0x7 and the all-close branch sends 0x0 in a single controlOnOff
     * call, then redraws without checking a result.
     */
    private void sendSwitchCmd(boolean onoff) {
        if (mcbCtrlBoxSlave == null) {
            return;
        }
        if (onoff) {//全开
            mcbCtrlBoxSlave.controlOnOff((byte) 0x7);
        } else {//全关
            mcbCtrlBoxSlave.controlOnOff((byte) 0x0);
        }
        refreshPageUi(false);
    }

    /**
     * 设置单路选中工具及点击器
     *
     * @param textView 单个按键UI
     */
    private void setSwitchSelector(TextView textView) {

        // Four circle drawables fill the normal, pressed, selected and selected-pressed states;
        // all use the same stroke width, from mStrokeSize.
        Drawable normal = UiUtils.View.buildShapeStrokeCircleDrawable(0x80ffffff,
                0x80ffffff, mStrokeSize);

        Drawable pressed = UiUtils.View.buildShapeStrokeCircleDrawable(0xffffffff,
                0xffffffff, mStrokeSize);

        Drawable selected_normal = UiUtils.View.buildShapeStrokeCircleDrawable(0x80ffffff,
                0x80ffffff, mStrokeSize);
        Drawable selected_pressed = UiUtils.View.buildShapeStrokeCircleDrawable(0x80ffffff,
                0x00000000, mStrokeSize);
        Drawable StateListDrawable = UiUtils.View.buildStateListDrawable(
                normal, pressed, selected_normal, selected_pressed);
        textView.setBackgroundDrawable(StateListDrawable);

        // Text colours follow the same four states, with the main theme colour used for the second
        // state.
        textView.setTextColor(UiUtils.View.buildColorStateListDrawable(
                0x80ffffff, this.getColor(R.color.comm_main),
                0x50000000, 0x80ffffff));
    }

    /**
     * 设置线路名称选中工具
     *
     * @param textView 名称控件
     */
    private void setSwitchNameSelector(TextView textView) {
        textView.setTextColor(UiUtils.View.buildColorStateListDrawable(
                0x80ffffff, 0xffffffff,
                0x80ffffff, 0x80ffffff));
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errCode) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errCode);
        // Event ids 1 to 4 re-read the device and its state, then go through the handler's refresh
        // path; all other events are only logged.
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                initDatas();
                cmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Carries a line index and its requested on or off state from a click to the CMD_ONOFF branch
     * of the command handler.
     */
    private class CmdParam {
        byte index;
        boolean onoff;
        private CmdParam(byte index, boolean onoff) {
            this.index = index;
            this.onoff = onoff;
        }
    }
}
