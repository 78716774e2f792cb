/*
 * Shows and controls one switch panel, or a branch group of them, with per-line buttons, a round
 * top view and a switch that turns every line on or off. initDatas picks the controller and panel
 * state, and refreshPageUi draws from them. Taps and the all-switch go through cmdHandler as
 * command codes. A successful command, or kit event 4 received while the page is resumed, redraws
 * the page from the panel state.
 */
package com.galmevo.switchpanel.ui;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.ClibSwitchPanel;
import com.galmevo.switchpanel.dev.ISwitchPanelCtrl;
import com.galmevo.switchpanel.dev.SwitchPanelBranchSlave;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.widget.SwitchPanelCircleView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 类功能描述：总控制
 */
public class SwitchPanelControlFragment extends BaseFragment implements KitEventHandler {

    /**
     * Set by initDatas from the device handle, then replaced by the branch controller when a
     * branch id resolves to one; if a later lookup finds nothing, the previous value is kept.
     */
    private ISwitchPanelCtrl            mSwitchSlave;                                               //控制接口
    /**
     * Read-only snapshot source for every redraw; it comes from the same object as mSwitchSlave.
     */
    private ClibSwitchPanel             mSwitchInfo;
    private RelativeLayout              mRelLine1,mRelLine2,mRelLine3,mRelLine4;
    private TextView                    mLine1, mLine2, mLine3, mLine4;                             //开关
    private TextView                    mLine1Name, mLine2Name, mLine3Name, mLine4Name;             //开关名字
    private AnimSwitchView              mAnimSwitchView;                                            //全部开关按钮
    private SwitchPanelCircleView       mSwitchCircleTop;                                           //顶部的界面

    private String                      mBranchTitle;                                               //聚合标题
    private CommSoundHelper             mSoundHelper;

    private static final float          SWITCH_FLOAT_ALPHA = 0.4F;
    private static final float          SWITCH_FLOAT_NO_ALPHA = 1;

    /**
     * Outline width passed to every circle drawable built in setSwitchSelector.
     */
    private int                         mStrokeSize = 1;

    /**
     * Command codes passed to cmdHandler.onHappened and dispatched in its doAction.
     */
    private static final int            CMD_ONOFF = 1;
    private static final int            CMD_ALL_ONOFF = 2;

    private CommCmdHandler cmdHandler;

    @Override
    protected void initField() {
        mSoundHelper = CommSoundHelper.getInstance();

        // Clicks never call the controller directly; they post a command here, and doRefresh
        // reloads the data before it redraws.
        cmdHandler = new CommCmdHandler() {
            @Override
            public void doAction(int cmd, boolean isFirst, Object arg) {
                switch (cmd) {
                    case CMD_ONOFF:
                        if (arg instanceof CmdParam) {
                            CmdParam par = (CmdParam) arg;
                            // The page is redrawn only when the controller returns 0; on any other
                            // result the UI keeps its last drawn state.
                            int result = mSwitchSlave.controlSwitchPanel(par.index, par.onoff);
                            if (result == 0) {
                                // 主动刷新
                                refreshPageUi(false);
                            }
                        }
                        break;
                    case CMD_ALL_ONOFF:
                        // The all-switch listener passes a Boolean; any other argument sends
                        // nothing but still redraws.
                        if (arg != null && arg instanceof Boolean) {
                            sendSwitchCmd((boolean) arg);
                        }
                        refreshPageUi(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void doRefresh() {
                // Redraws only when a controller could be found again, so the page does not redraw
                // without a device.
                if (initDatas()) {
                    refreshPageUi(false);
                }
            }
        };

        // The branch title is read here and applied in initDatas, only when the page shows a
        // title.
        if (mShowTitle) {
            mBranchTitle = mExtra.getString("bf.k.title");
        }
    }

    @Override
    protected boolean initDatas() {
        SwitchPanelSlave switchPanelSlave = (SwitchPanelSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (switchPanelSlave != null){
            mSwitchSlave = switchPanelSlave;
            mSwitchInfo = switchPanelSlave.getWitchPanel();
        }
        // A branch id takes priority: when it resolves to a branch controller, that controller and
        // its panel data replace the single-device ones.
        if (!SysUtils.Text.isEmpty(mBranchId)){
            BranchDev branchDev = UiShareData.sApiFactory.getBranchDevs(mBranchId);
            if (branchDev instanceof SwitchPanelBranchSlave){
                SwitchPanelBranchSlave slave = (SwitchPanelBranchSlave) branchDev;
                mSwitchSlave = slave;
                mSwitchInfo = slave.getWitchPanel();
            }
            if (mShowTitle) {
                mCtrlBarHelper.setTitle(mBranchTitle);
            }
        }
        // True when either lookup, now or on an earlier call, set a controller.
        return mSwitchSlave != null;
    }
    @Override
    protected void setContent() {
        setContentView(R.layout.swpn_ctrl_fragment);
    }
    @Override
    protected void initView() {
        mSwitchCircleTop = (SwitchPanelCircleView) findViewById(R.id.swpn_panel_top_view);
        mAnimSwitchView = (AnimSwitchView) findViewById(R.id.swpn_asv_ml_switch);
        mLine1 = (TextView) findViewById(R.id.swpn_ml_switch1);
        mLine2 = (TextView) findViewById(R.id.swpn_ml_switch2);
        mLine3 = (TextView) findViewById(R.id.swpn_ml_switch3);
        mLine4 = (TextView) findViewById(R.id.swpn_ml_switch4);
        mLine1Name = (TextView) findViewById(R.id.swpn_ml_switch1_name);
        mLine2Name = (TextView) findViewById(R.id.swpn_ml_switch2_name);
        mLine3Name = (TextView) findViewById(R.id.swpn_ml_switch3_name);
        mLine4Name = (TextView) findViewById(R.id.swpn_ml_switch4_name);
        mRelLine1 = (RelativeLayout) findViewById(R.id.swpn_ml_content1);
        mRelLine2 = (RelativeLayout) findViewById(R.id.swpn_ml_content2);
        mRelLine3 = (RelativeLayout) findViewById(R.id.swpn_ml_content3);
        mRelLine4 = (RelativeLayout) findViewById(R.id.swpn_ml_content4);

        // The left icon is the on image and the right icon is the off image. The two description
        // strings are passed as close first, then open.
        mAnimSwitchView.setmLeftIc(ThemeManager.getDrawable(R.drawable.swpn_switch_on));
        mAnimSwitchView.setmRightIc(ThemeManager.getDrawable(R.drawable.swpn_switch_off));
        mAnimSwitchView.setmCenterDesc(ThemeManager.getString(R.string.swpn_dhx_all_close), ThemeManager.getString(R.string.swpn_dhx_all_open));
        mAnimSwitchView.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView mAnimSwitchView, boolean isOpen) {
                // Passes isOpen boxed as a Boolean, which the CMD_ALL_ONOFF branch checks for
                // before sending.
                cmdHandler.onHappened(CMD_ALL_ONOFF, isOpen);
            }
        });

        setSwitchSelector(mLine1);
        setSwitchSelector(mLine2);
        setSwitchSelector(mLine3);
        setSwitchSelector(mLine4);

        setSwitchNameSelector(mLine1Name);
        setSwitchNameSelector(mLine2Name);
        setSwitchNameSelector(mLine3Name);
        setSwitchNameSelector(mLine4Name);

        setOnClickListener(mLine1, mLine2, mLine3, mLine4);
        // Tapping the round top view acts on line index 0 only, and only when the controller
        // reports isYsSlave as false. setIndexSwitch(0) runs on the panel data before the command
        // is posted.
        mSwitchCircleTop.setOneClickListener(new SwitchPanelCircleView.oneClickListener() {
            @Override
            public void oneClick(boolean isOpen) {
                if (null != mSwitchSlave && !mSwitchSlave.isYsSlave()) {
                    mSwitchInfo.setIndexSwitch(0);
                    cmdHandler.onHappened(CMD_ONOFF, new CmdParam((byte) 0, isOpen));
                }
            }
        });
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        if (null != mSwitchSlave && null != mSwitchInfo){
            // The line count decides which rows stay shown and where the all-switch sits.
            byte lineNum = mSwitchInfo.getLineNum();
            mSwitchCircleTop.setLineNum(lineNum);
            Log.Fragment.d("lllyyyy:mSwitchSlave Line Number = " + lineNum);
            mSwitchCircleTop.setLineState(mSwitchInfo.getOnOffStat());

            // Selected state drives the state-list background and text colour set in initView, so
            // no colours are set here.
            mLine1.setSelected(mSwitchInfo.isIndexSelect(0));
            mLine2.setSelected(mSwitchInfo.isIndexSelect(1));
            mLine3.setSelected(mSwitchInfo.isIndexSelect(2));
            mLine4.setSelected(mSwitchInfo.isIndexSelect(3));

            mLine1Name.setSelected(mSwitchInfo.isIndexSelect(0));
            mLine2Name.setSelected(mSwitchInfo.isIndexSelect(1));
            mLine3Name.setSelected(mSwitchInfo.isIndexSelect(2));
            mLine4Name.setSelected(mSwitchInfo.isIndexSelect(3));

            // The line buttons, their row containers and the first line name are reset to visible
            // on every redraw. The row containers are then hidden based on the line count.
            mRelLine2.setVisibility(View.VISIBLE);
            mRelLine3.setVisibility(View.VISIBLE);
            mRelLine4.setVisibility(View.VISIBLE);
            mLine1Name.setVisibility(View.VISIBLE);
            mLine1.setVisibility(View.VISIBLE);
            mLine2.setVisibility(View.VISIBLE);
            mLine3.setVisibility(View.VISIBLE);
            mLine4.setVisibility(View.VISIBLE);

            // Worked example: lineNum 2 hides rows 3 and 4, and lineNum 1 hides rows 2 to 4 and
            // also the first name unless isYsSlave is true. Counts of 0 or 4 and above hide
            // nothing.
            switch (lineNum){
                case 1:
                    if (!mSwitchSlave.isYsSlave()) {
                        mLine1Name.setVisibility(View.GONE);
                    }
                    mRelLine2.setVisibility(View.GONE);
                    mRelLine3.setVisibility(View.GONE);
                    mRelLine4.setVisibility(View.GONE);
                break;
                case 2:
                    mRelLine3.setVisibility(View.GONE);
                    mRelLine4.setVisibility(View.GONE);

                break;
                case 3:
                    mRelLine4.setVisibility(View.GONE);
                break;
                default:break;
            }
            // All closed sets the switch to off and all open sets it to on, both at full opacity.
            // A mixed state leaves the switch position unchanged and dims it to 0.4.
            if (mSwitchInfo.isAllClose()){
                mAnimSwitchView.immeSwitch(false);
                mAnimSwitchView.setAlpha(SWITCH_FLOAT_NO_ALPHA);
            }else if (mSwitchInfo.isAllOpen()) {
                mAnimSwitchView.immeSwitch(true);
                mAnimSwitchView.setAlpha(SWITCH_FLOAT_NO_ALPHA);
            }else {
                mAnimSwitchView.setAlpha(SWITCH_FLOAT_ALPHA);
            }

            // With a single line or zero lines, the all-switch is pinned to the bottom and centred
            // horizontally. Otherwise the bottom rule is cleared (0 removes it) and the switch is
            // centred in its parent.
            RelativeLayout.LayoutParams pa = (RelativeLayout.LayoutParams) mAnimSwitchView.getLayoutParams();
            if (mSwitchInfo.isSignleLine() || lineNum == 0) {
                pa.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                pa.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                pa.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                pa.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            mAnimSwitchView.setLayoutParams(pa);
            // Names come from the controller for indexes 0 to 3; an empty or null name shows the
            // fallback string.
            refreshLineName(mLine1Name, mSwitchSlave.getRoadName(0));
            refreshLineName(mLine2Name, mSwitchSlave.getRoadName(1));
            refreshLineName(mLine3Name, mSwitchSlave.getRoadName(2));
            refreshLineName(mLine4Name, mSwitchSlave.getRoadName(3));
        }

    }
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (null == mSwitchSlave) {
            return;
        }

        Byte index = -1;
        Boolean onoff = false;
        if (v == mLine1) {
            index = 0;
            onoff = !mSwitchInfo.isLineOpen(0);
        } else if (v == mLine2){
            index = 1;
            onoff = !mSwitchInfo.isLineOpen(1);
        } else if (v == mLine3){
            index = 2;
            onoff = !mSwitchInfo.isLineOpen(2);
        } else if (v == mLine4){
            index = 3;
            onoff = !mSwitchInfo.isLineOpen(3);
        }
        // Index and state are unboxed into CmdParam here, and the controller is called later from
        // cmdHandler.
        cmdHandler.onHappened(CMD_ONOFF, new CmdParam(index, onoff));
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers only while the page is resumed, with range arguments 0 and 99, and
        // onCompatPause unregisters. Events therefore refresh only a page the user can see.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);

    }
    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    private void refreshLineName(TextView line, String name) {
        if (TextUtils.isEmpty(name)) {
            line.setText(getStringSafely(R.string.swpn_line_not_name));
        } else {
            line.setText(name);
        }
    }

    /**
     * Passes 15 when opening and 0 when closing to the single-argument controlSwitchPanel, then
     * redraws whatever the result.
     */
    private void sendSwitchCmd(boolean open) {
        if (null == mSwitchSlave) {
            return;
        }
        if (open) {
            mSwitchSlave.controlSwitchPanel((byte) 15);
        } else {
            mSwitchSlave.controlSwitchPanel((byte) 0);
        }
        refreshPageUi(false);
    }

    /**
     * Builds a state-based circle background and text colour for a line button, so that
     * setSelected in refreshPageUi restyles it without more code.
     */
    private void setSwitchSelector(TextView tvSwitch) {
        // 设置选根据状态显示不同的Drawable
        Drawable idSeltDraCus = UiUtils.View.buildShapeStrokeCircleDrawable(0x80ffffff,
                0x80ffffff, mStrokeSize);
        Drawable idNorDraCus = UiUtils.View.buildShapeStrokeCircleDrawable(
                0xffffffff, 0xffffffff, mStrokeSize);
        Drawable idSeltDraCus1 = UiUtils.View.buildShapeStrokeCircleDrawable(
                0x80ffffff, 0x80ffffff, mStrokeSize);
        Drawable idNorDraCus1 = UiUtils.View.buildShapeStrokeCircleDrawable(
                0x80ffffff, 0, mStrokeSize);
        Drawable stateDrawable = UiUtils.View.buildStateListDrawable(idSeltDraCus,
                idNorDraCus, idSeltDraCus1, idNorDraCus1);
        tvSwitch.setBackgroundDrawable(stateDrawable);

        // 设置选根据状态显示不同的TextColor
        tvSwitch.setTextColor(UiUtils.View.buildColorStateListDrawable(0x80ffffff, getColor(R.color.comm_main),
                0x50000000, 0x80ffffff));
    }

    /**
     * Name labels change only their text colour with state; they get no background.
     */
    private void setSwitchNameSelector(TextView tvSwitch) {
        tvSwitch.setTextColor(UiUtils.View.buildColorStateListDrawable(0x80ffffff, 0xffffffff,
                0x80ffffff, 0x80ffffff));
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errCode) {
        // Only event id 4 triggers a reload; the handler's doRefresh then calls initDatas before
        // it redraws.
        if (eventId == 4) {
            cmdHandler.doRefreshNow();
        }
    }

    /**
     * Carries the line index and the target on/off state from a tap to the CMD_ONOFF branch.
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
