/*
 * Control page for a smart box of up to four lines: four round buttons toggle single lines, and a
 * sliding master switch turns all lines on or off. Taps go through cmdHandler.onHappened with a
 * command id. Its doAction sends the command to the SmartBoxSlave and redraws the page when the
 * call reports success. While the page is resumed it listens for kit event 4 on its device handle
 * and then asks cmdHandler to refresh. refreshPageUi reads the line count, line states and line
 * names from the slave on each call.
 */
package com.galmevo.smartbox.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.widget.SwitchPanelCircleView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;

public class SmartBoxControlFragment extends BaseFragment implements KitEventHandler {

    private static final int CMD_ONOFF = 1;// 普通开关命令
    private static final int CMD_ALL_ONOFF = 2;// 全开全关命令
    /**
     * Opacity of the master switch when the lines are mixed, and when all lines agree.
     */
    private static final float SWITCH_FLOAT_ALPHA = 0.4f;
    private static final float SWITCH_FLOAT_NO_ALPHA = 1.0f;
    private static final float CENTER_SIZE_RATE = 0.4375f;

    private TextView mLine1, mLine1Name,
            mLine2, mLine2Name,
            mLine3, mLine3Name,
            mLine4, mLine4Name;

    private RelativeLayout mRelLine1,
            mRelLine2,
            mRelLine3,
            mRelLine4;

    private SwitchPanelCircleView mSwitchCircleTop;
    private AnimSwitchView mAnimSwitchView;

    /**
     * Set by initDatas; the command handler, the click callback and refreshPageUi all read it, so
     * it must be set before they run.
     */
    private SmartBoxSlave mSmartBoxSlave;
    private CommCmdHandler cmdHandler;

    /**
     * Stroke width for the button circles; initView replaces the default 1 with a theme dimension
     * before setSwitchSelector uses it.
     */
    private int mStrokeSize = 1;

    @Override
    protected void initField() {
        // doAction receives the id and payload passed to onHappened; a payload of the wrong type
        // is ignored and nothing is sent.
        cmdHandler = new CommCmdHandler() {
            @Override
            public void doAction(int cid, boolean isFirst, Object data) {
                switch (cid) {
                    case CMD_ONOFF:
                        if (data instanceof CmdParam) {
                            CmdParam param = (CmdParam) data;
                            // The page is redrawn only when the device call reports success; on
                            // failure the buttons keep their previous look.
                            boolean result = mSmartBoxSlave.ctrlSmartBox(param.index, param.onoff);
                            if (result) {
                                refreshPageUi(false);
                            }
                        }
                        break;
                    case CMD_ALL_ONOFF:
                        // The payload is the master switch position: true for all on, false for
                        // all off.
                        if (null != data && data instanceof Boolean) {
                            Boolean open = (boolean)data;
                            boolean result = mSmartBoxSlave.ctrlSmartBoxAll(open);
                            if (result) {
                                refreshPageUi(false);
                            }
                        }
                        break;
                }
            }

            @Override
            public void doRefresh() {
                // Re-reads the device first and skips the redraw if it is no longer a
                // SmartBoxSlave.
                if (initDatas()) {
                    refreshPageUi(false);
                }
            }
        };
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // Returns false when the device for this handle is not a smart box slave, and leaves
        // mSmartBoxSlave as it was.
        if (!(dev instanceof SmartBoxSlave)) {
            return false;
        }
        mSmartBoxSlave = (SmartBoxSlave) dev;
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.sbox_control_fragment);
    }

    @Override
    protected void initView() {
        mStrokeSize = ThemeManager.getDimens(R.dimen.fmwk_dimen_1);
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

        // The left icon is the on state of the master switch and the right icon is the off state.
        mAnimSwitchView.setmLeftIc(ThemeManager.getDrawable(R.drawable.sbox_switch_on));
        mAnimSwitchView.setmRightIc(ThemeManager.getDrawable(R.drawable.sbox_switch_off));
        mAnimSwitchView.setmCenterDesc(ThemeManager.getString(R.string.bsvw_swpn_all_close),
                ThemeManager.getString(R.string.bsvw_swpn_all_open));
        mAnimSwitchView.setSwitchStatusChangeListener(
                new AnimSwitchView.SwitchStatusChange() {
                    @Override
                    public void onSwitchStatusChangeListener(AnimSwitchView view, boolean isOpen) {
                        // Each position change reported by the switch sends the all command with
                        // the new position.
                        cmdHandler.onHappened(CMD_ALL_ONOFF, isOpen);
                    }
                });

        // Each button gets the same selected, unselected and pressed backgrounds and text colours.
        setSwitchSelector(mLine1);
        setSwitchSelector(mLine2);
        setSwitchSelector(mLine3);
        setSwitchSelector(mLine4);

        // Taps on the four buttons are matched by view in baseViewOnClickListerCallBack.
        setOnClickListener(mLine1, mLine2, mLine3, mLine4);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The line count from the device decides how many rows stay visible below.
        byte lineNum = mSmartBoxSlave.getLineNum();
        mSwitchCircleTop.setLineNum(lineNum);
        mSwitchCircleTop.setLineState(mSmartBoxSlave.getOnOffStat());

        mLine1.setSelected(mSmartBoxSlave.isLineOpen(0));
        mLine2.setSelected(mSmartBoxSlave.isLineOpen(1));
        mLine3.setSelected(mSmartBoxSlave.isLineOpen(2));
        mLine4.setSelected(mSmartBoxSlave.isLineOpen(3));

        // Everything is made visible first, so that a larger count arriving after a smaller one
        // shows its rows again.
        mLine1.setVisibility(View.VISIBLE);
        mLine2.setVisibility(View.VISIBLE);
        mLine3.setVisibility(View.VISIBLE);
        mLine4.setVisibility(View.VISIBLE);
        mLine1Name.setVisibility(View.VISIBLE);
        mRelLine1.setVisibility(View.VISIBLE);
        mRelLine2.setVisibility(View.VISIBLE);
        mRelLine3.setVisibility(View.VISIBLE);
        mRelLine4.setVisibility(View.VISIBLE);

        // A count of 3 hides row 4, and 2 hides rows 3 and 4. A count of 1 also hides the first
        // name label. Any other count, including 0, leaves all four rows shown.
        switch (lineNum) {
            case 4:
                break;
            case 3:
                mRelLine4.setVisibility(View.GONE);
                break;
            case 2:
                mRelLine3.setVisibility(View.GONE);
                mRelLine4.setVisibility(View.GONE);
                break;
            case 1:
                mLine1Name.setVisibility(View.GONE);
                mRelLine2.setVisibility(View.GONE);
                mRelLine3.setVisibility(View.GONE);
                mRelLine4.setVisibility(View.GONE);
                break;
        }

        // When all lines agree, the switch jumps to that position at full opacity. In a mixed
        // state it keeps its position and is dimmed to 0.4.
        if (mSmartBoxSlave.isAllClose()) {
            mAnimSwitchView.immeSwitch(false);
            mAnimSwitchView.setAlpha(SWITCH_FLOAT_NO_ALPHA);
        } else if (mSmartBoxSlave.isAllOpen()) {
            mAnimSwitchView.immeSwitch(true);
            mAnimSwitchView.setAlpha(SWITCH_FLOAT_NO_ALPHA);
        } else {
            mAnimSwitchView.setAlpha(SWITCH_FLOAT_ALPHA);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAnimSwitchView.getLayoutParams();
        // With several lines the switch sits in the centre of its parent; with one line or a count
        // of 0 it moves to the bottom centre. addRule with 0 clears a rule, so the two placements
        // never stack.
        if (!mSmartBoxSlave.isSignleLine() && lineNum != 0) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        mAnimSwitchView.setLayoutParams(layoutParams);
        // Names are set on all four labels, including hidden ones.
        mLine1Name.setText(mSmartBoxSlave.getLineName(0));
        mLine2Name.setText(mSmartBoxSlave.getLineName(1));
        mLine3Name.setText(mSmartBoxSlave.getLineName(2));
        mLine4Name.setText(mSmartBoxSlave.getLineName(3));
    }

    /**
     * Payload of CMD_ONOFF: the zero-based line index and the state to set.
     */
    private class CmdParam {

        CmdParam(byte index, boolean onoff) {
            this.index = index;
            this.onoff = onoff;
        }

        byte index;
        boolean onoff;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // Both stay null for any other view, and then no command is sent.
        Byte index = null;
        Boolean switchStatus = null;

        if (v == mLine1) {
            index = 0;
            // The target state is the opposite of the line's current state, so each tap toggles
            // that line.
            switchStatus = !mSmartBoxSlave.isLineOpen(0);
        } else if (v == mLine2) {
            index = 1;
            switchStatus = !mSmartBoxSlave.isLineOpen(1);
        } else if (v == mLine3) {
            index = 2;
            switchStatus = !mSmartBoxSlave.isLineOpen(2);
        } else if (v == mLine4) {
            index = 3;
            switchStatus = !mSmartBoxSlave.isLineOpen(3);
        }

        if (null != index && null != switchStatus) {
            cmdHandler.onHappened(CMD_ONOFF, new CmdParam(index, switchStatus));
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Event 4 for this handle is listened for only between resume and pause.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * Builds a state list background from four stroked circles, passed in the order selected
     * normal, selected pressed, unselected normal, unselected pressed, and gives the text a colour
     * list built from four colours, one of them taken from the theme.
     */
    private void setSwitchSelector(TextView textView) {
        Drawable selectedNormal = UiUtils.View.buildShapeStrokeCircleDrawable(
                0x80FFFFFF,
                0x80FFFFFF,
                mStrokeSize);
        Drawable selectedPressed = UiUtils.View.buildShapeStrokeCircleDrawable(
                0xFFFFFFFF,
                0xFFFFFFFF,
                mStrokeSize);

        Drawable unSelectedNormal = UiUtils.View.buildShapeStrokeCircleDrawable(
                0x80FFFFFF,
                0x80FFFFFF,
                mStrokeSize);
        Drawable unSelectedPressed = UiUtils.View.buildShapeStrokeCircleDrawable(
                0x80FFFFFF,
                0x00000000,
                mStrokeSize);
        // 设置支持不同状态的 Drawable 背景
        textView.setBackgroundDrawable(UiUtils.View.buildStateListDrawable(
                selectedNormal,
                selectedPressed,
                unSelectedNormal,
                unSelectedPressed));

        // 设置对应的字体颜色
        textView.setTextColor(UiUtils.View.buildColorStateListDrawable(
                0x80FFFFFF,
                getColor(R.color.comm_main),
                0x50000000,
                0x80FFFFFF));
    }

    @Override
    public void onKitEventReceived(int what, int handle, int errId) {
        switch (what) {
            // Other events are ignored; event 4 asks cmdHandler to refresh the page.
            case 4:
                cmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }
}
