/*
 * Shortcut panel for a switch panel slave device, with up to four per-line toggle buttons plus an
 * all-on and an all-off button. updateDev caches the theme provider, the slave and its panel
 * state. createDevChildView inflates and binds the views, and refreshDevPageUi repaints each line
 * button from isLineOpen and shows only as many buttons as getLineNum reports. A click stores a
 * tip string in mCurButtonString and passes a command to mCommCmdHandler. Its doAction calls the
 * slave's control method, reports success or failure using that string, clears it, and refreshes
 * the page on success.
 */
package com.galmevo.switchpanel.ui;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.ClibSwitchPanel;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.theme.SwitchPanelThemeProvider;
import com.galmevo.view.widget.ShadowLayout;
import com.galmevo.wukit.tools.common.CommCmdHandler;

public class SwitchPanelDevShortFragment extends CmpgDevShortFragment {
    /**
     * Command codes sent through onHappened and matched again in doAction's switch.
     */
    private static final int CMD_SWPN_ONOFF = 17;
    private static final int CMD_SWPN_ALL_ONOFF = 20;

    /**
     * Zero-based line indexes passed to isLineOpen and controlSwitchPanel, so on-screen buttons 1
     * to 4 map to 0 to 3.
     */
    private static final byte LINE_ONE = 0;
    private static final byte LINE_TWO = 1;
    private static final byte LINE_THREE = 2;
    private static final byte LINE_FOUR = 3;

    private SwitchPanelThemeProvider mProvider;
    private SwitchPanelSlave mSlave;
    private ClibSwitchPanel mSlaveInfo;

    private TextView mShort1;
    private TextView mShort2;
    private TextView mShort3;
    private TextView mShort4;
    private ShadowLayout mShadow1;
    private ShadowLayout mShadow2;
    private ShadowLayout mShadow3;
    private ShadowLayout mShadow4;

    private ShadowLayout mShadowOpen;
    private ShadowLayout mShadowClose;

    private TextView mShortOpen;
    private TextView mShortClose;

    /**
     * Tip text for the command in flight: set on each click, shown by doAction, then reset to "".
     */
    private String mCurButtonString = "";

    @Override
    protected boolean updateDev(@NonNull BaseDev dev) {
        mProvider = SwitchPanelThemeProvider.getProvider();
        // A device of another type leaves mSlave and mSlaveInfo as they were, so the return value
        // then reflects whatever slave was held before.
        if (dev instanceof SwitchPanelSlave) {
            mSlave = (SwitchPanelSlave) dev;
            mSlaveInfo = mSlave.getWitchPanel();
        }
        // True only when a slave is held and reports valid data.
        return mSlave != null && mSlave.checkDataValid();
    }

    @Override
    protected void refreshDevPageUi() {
        if (mSlave == null || mSlaveInfo == null) {
            return;
        }
        byte lineNum = mSlave.getLineNum();

        // An open line gets a shadow and white text on swpn_dev_short_back, while a closed line
        // drops the shadow and takes the theme's off background and text colour; lines two to four
        // repeat this pattern.
        if (mSlaveInfo.isLineOpen(LINE_ONE)) {
            mShadow1.setIsShadowed(true);
            mShort1.setBackgroundResource(R.drawable.swpn_dev_short_back);
            mShort1.setTextColor(getColor(R.color.comm_white));
        } else {
            mShadow1.setIsShadowed(false);
            mShort1.setBackgroundResource(mProvider.getShortOffBg());
            mShort1.setTextColor(getColor(mProvider.getShortOffTextBg()));
        }

        if (mSlaveInfo.isLineOpen(LINE_TWO)) {
            mShadow2.setIsShadowed(true);
            mShort2.setBackgroundResource(R.drawable.swpn_dev_short_back);
            mShort2.setTextColor(getColor(R.color.comm_white));
        } else {
            mShadow2.setIsShadowed(false);
            mShort2.setBackgroundResource(mProvider.getShortOffBg());
            mShort2.setTextColor(getColor(mProvider.getShortOffTextBg()));
        }

        if (mSlaveInfo.isLineOpen(LINE_THREE)) {
            mShadow3.setIsShadowed(true);
            mShort3.setBackgroundResource(R.drawable.swpn_dev_short_back);
            mShort3.setTextColor(getColor(R.color.comm_white));
        } else {
            mShadow3.setIsShadowed(false);
            mShort3.setBackgroundResource(mProvider.getShortOffBg());
            mShort3.setTextColor(getColor(mProvider.getShortOffTextBg()));
        }

        if (mSlaveInfo.isLineOpen(LINE_FOUR)) {
            mShadow4.setIsShadowed(true);
            mShort4.setBackgroundResource(R.drawable.swpn_dev_short_back);
            mShort4.setTextColor(getColor(R.color.comm_white));
        } else {
            mShadow4.setIsShadowed(false);
            mShort4.setBackgroundResource(mProvider.getShortOffBg());
            mShort4.setTextColor(getColor(mProvider.getShortOffTextBg()));
        }

        // Example: lineNum 3 shows buttons 1 to 3, hides 4, and shows the all-on/all-off pair,
        // which appears only for 2 or more lines. Values outside 1 to 4 fall to default and leave
        // visibility unchanged.
        switch (lineNum) {
            case 1:
                mShadow1.setVisibility(View.VISIBLE);
                mShadow2.setVisibility(View.GONE);
                mShadow3.setVisibility(View.GONE);
                mShadow4.setVisibility(View.GONE);
                mShadowOpen.setVisibility(View.GONE);
                mShadowClose.setVisibility(View.GONE);
                break;
            case 2:
                mShadow1.setVisibility(View.VISIBLE);
                mShadow2.setVisibility(View.VISIBLE);
                mShadow3.setVisibility(View.GONE);
                mShadow4.setVisibility(View.GONE);
                mShadowOpen.setVisibility(View.VISIBLE);
                mShadowClose.setVisibility(View.VISIBLE);
                break;
            case 3:
                mShadow1.setVisibility(View.VISIBLE);
                mShadow2.setVisibility(View.VISIBLE);
                mShadow3.setVisibility(View.VISIBLE);
                mShadow4.setVisibility(View.GONE);
                mShadowOpen.setVisibility(View.VISIBLE);
                mShadowClose.setVisibility(View.VISIBLE);
                break;
            case 4:
                mShadow1.setVisibility(View.VISIBLE);
                mShadow2.setVisibility(View.VISIBLE);
                mShadow3.setVisibility(View.VISIBLE);
                mShadow4.setVisibility(View.VISIBLE);
                mShadowOpen.setVisibility(View.VISIBLE);
                mShadowClose.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    @Override
    protected boolean onClickChildView(View v) {
        if (v == mShort1) {
            boolean on = !mSlaveInfo.isLineOpen(LINE_ONE);
            mCurButtonString = getString(R.string.swpn_short_exe_line, "1");
            mCommCmdHandler.onHappened(CMD_SWPN_ONOFF, new CmdParam(LINE_ONE,on));
            return false;
        } else if (v == mShort2) {
            boolean on = !mSlaveInfo.isLineOpen(LINE_TWO);
            mCurButtonString = getString(R.string.swpn_short_exe_line, "2");
            mCommCmdHandler.onHappened(CMD_SWPN_ONOFF, new CmdParam(LINE_TWO,on));
            return false;
        } else if (v == mShort3) {
            boolean on = !mSlaveInfo.isLineOpen(LINE_THREE);
            mCurButtonString = getString(R.string.swpn_short_exe_line, "3");
            mCommCmdHandler.onHappened(CMD_SWPN_ONOFF, new CmdParam(LINE_THREE,on));
            return false;
        } else if (v == mShort4) {
            boolean on = !mSlaveInfo.isLineOpen(LINE_FOUR);
            mCurButtonString = getString(R.string.swpn_short_exe_line, "4");
            mCommCmdHandler.onHappened(CMD_SWPN_ONOFF, new CmdParam(LINE_FOUR,on));
            return false;
        } else if (v == mShortOpen) {
            mCurButtonString = getString(R.string.swpn_short_exe_all_open);
            // All-on and all-off carry a bare Boolean, which doAction turns into a single
            // whole-panel control value.
            mCommCmdHandler.onHappened(CMD_SWPN_ALL_ONOFF, true);
            return false;
        } else if (v == mShortClose) {
            mCurButtonString = getString(R.string.swpn_short_exe_all_close);
            mCommCmdHandler.onHappened(CMD_SWPN_ALL_ONOFF, false);
            return false;
        }
        // 暂不处理的控件
        return false;
    }

    @Override
    protected boolean createDevChildView(@NonNull LinearLayout layout) {
        // Because the layout is passed as root, the inflated views are attached to it and the
        // returned view is that root, so the lookups below search it.
        View childLayout = View.inflate(getContext(), R.layout.swpn_dev_short_fragment, layout);
        mShort1 = childLayout.findViewById(R.id.swpn_dev_short_1);
        mShort2 = childLayout.findViewById(R.id.swpn_dev_short_2);
        mShort3 = childLayout.findViewById(R.id.swpn_dev_short_3);
        mShort4 = childLayout.findViewById(R.id.swpn_dev_short_4);

        mShadow1 = childLayout.findViewById(R.id.swpn_dev_short_shadow_1);
        mShadow2 = childLayout.findViewById(R.id.swpn_dev_short_shadow_2);
        mShadow3 = childLayout.findViewById(R.id.swpn_dev_short_shadow_3);
        mShadow4 = childLayout.findViewById(R.id.swpn_dev_short_shadow_4);

        mShadowOpen = childLayout.findViewById(R.id.swpn_dev_short_open_all_shadow);
        mShadowClose = childLayout.findViewById(R.id.swpn_dev_short_close_all_shadow);

        mShortOpen = childLayout.findViewById(R.id.swpn_dev_short_open_all);
        mShortClose = childLayout.findViewById(R.id.swpn_dev_short_close_all);
        // Needs mProvider already set by updateDev, since it is dereferenced here. Only the
        // close-all button starts in the theme's off style; open-all keeps its layout styling.
        mShortClose.setBackgroundResource(mProvider.getShortOffBg());
        mShortClose.setTextColor(getColor(mProvider.getShortOffTextBg()));

        // Only these six text views get click handling; the shadow containers do not.
        setOnClickListener(mShort1, mShort2, mShort3, mShort4, mShortOpen, mShortClose);
        return true;
    }

    /**
     * Be used to transfer data
     */
    private class CmdParam {
        /**
         * Payload for CMD_SWPN_ONOFF: the zero-based line index and the requested state.
         */
        byte index;
        boolean onoff;

        private CmdParam(byte index, boolean onoff) {
            this.index = index;
            this.onoff = onoff;
        }
    }

    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int what, boolean isFirst, Object obj) {
            // Stays -1 for an unknown command or a payload of the wrong type, which sends that
            // case to the failure message; only 0 counts as success.
            int exeRet = -1;
            switch (what) {
                case CMD_SWPN_ONOFF: {
                    if (obj instanceof CmdParam) {
                        CmdParam param = (CmdParam) obj;
                        exeRet = mSlave.controlSwitchPanel(param.index, param.onoff);
                    }
                    break;
                }
                case CMD_SWPN_ALL_ONOFF: {
                    if (obj instanceof Boolean) {
                        // 15: 全部打开, 0: 全部关闭
                        exeRet = (boolean) obj
                                ? mSlave.controlSwitchPanel((byte) 15)
                                : mSlave.controlSwitchPanel((byte) 0);
                    }
                    break;
                }
                default:
                    break;
            }

            // On success the stored button text is shown and the page is repainted at once; any
            // other result shows it wrapped in the failure string.
            if (exeRet == 0) {
                showLongMsgTips(mCurButtonString);
                // 控制成功立刻刷新UI显示
                refreshPageUi(false);
            } else {
                showLongMsgTips(getString(R.string.swpn_short_exe_failed, mCurButtonString));
            }
            // Cleared after every command, so a command not preceded by a click would show empty
            // text.
            mCurButtonString = "";
        }

        @Override
        public void doRefresh() {
            // Reloads data first and repaints only when the reload succeeds and the page is
            // active.
            if (initDatas()) {
                if (isPageActive()) {
                    refreshPageUi(false);
                }
            }
        }
    };
}
