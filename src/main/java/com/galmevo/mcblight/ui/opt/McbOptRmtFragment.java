/*
 * Shows a virtual remote panel for a gateway with four group buttons (A to D) and a power button.
 * initDatas reads the virtual remote from the gateway info, and refreshPageUi marks a group button
 * selected when the remote has a match code for that group. Tapping a group opens the per-group
 * control page. Tapping power toggles the power button and sends one on/off command for each
 * selected group. While resumed the page listens for kit events on its handle, and any event
 * triggers a data and UI reload.
 */
package com.galmevo.mcblight.ui.opt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.data.ClibGwVirtualRmt;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.McbLightThemeProvider;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightRmtVirtualDev;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.util.ArrayList;
import java.util.List;

public class McbOptRmtFragment extends BaseFragment implements KitEventHandler {
    /**
     * Group indexes 0 to 3. The same value is passed to hasMatchCode, to the per-group control
     * page and to the JNI on/off call.
     */
    public final static byte GROUP_A_IDX = 0;
    public final static byte GROUP_B_IDX = 1;
    public final static byte GROUP_C_IDX = 2;
    public final static byte GROUP_D_IDX = 3;

    /**
     * Stays null until initDatas finds a virtual remote. A later call whose info chain is
     * incomplete keeps the earlier value.
     */
    private ClibGwVirtualRmt mVirRmt;
    private ImageView vCtrlA;
    private ImageView vCtrlB;
    private ImageView vCtrlC;
    private ImageView vCtrlD;
    private ImageView vCtrlPower;


    /*************************************************************************************************
     * 外部跳转传参方法
     ************************************************************************************************/
    public static void showThisPage(@NonNull Context context, int handle) {
        // The handle is forwarded to the hosted fragment, and the click and event code here use it
        // as mHandle.
        SimpleActivity.startFragment(context, McbOptRmtFragment.class, handle);
    }

    @Override
    protected void initField() {

    }

    @Override
    protected boolean initDatas() {
        // The base device is cast to a gateway device. A null device returns false before any
        // field is read.
        McbGwDev dev = (McbGwDev) getBaseDev();
        if (dev == null) {
            return false;
        }

        // 只需要获取虚拟遥控器数据即可
        final McbGwInfo mcbGwInfo = dev.getMcbGwInfo();
        // Each link of the chain can be null, so each is checked. The title is set only when a
        // remote is present.
        if (mcbGwInfo != null && mcbGwInfo.mGwInfo != null && mcbGwInfo.mGwInfo.mVirtualRmt != null) {
            mVirRmt = mcbGwInfo.mGwInfo.mVirtualRmt;
            setTitle(McbLightRmtVirtualDev.getVirtualRmtName(dev, mVirRmt.mRemoteId));
        }

        // The result only tells whether a remote is held. After one success it stays true even
        // when later calls find no remote.
        return mVirRmt != null;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers for events on mHandle with the argument 4 only while visible. The unregister
        // in onCompatPause stops callbacks while paused.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mlgt_light_opt_rmt_panel_fragment);
    }

    @Override
    protected void initView() {
        vCtrlA = (ImageView) findViewById(R.id.lede_rmt_ctrl_a);
        vCtrlB = (ImageView) findViewById(R.id.lede_rmt_ctrl_b);
        vCtrlC = (ImageView) findViewById(R.id.lede_rmt_ctrl_c);
        vCtrlD = (ImageView) findViewById(R.id.lede_rmt_ctrl_d);
        vCtrlPower = (ImageView) findViewById(R.id.lede_rmt_ctrl_power);

        // Theme colors come from the provider: one background shared by the four group buttons and
        // a separate one for power.
        int imgRes = McbLightThemeProvider.getProvider().getRmtImgBg();
        int powerRes = McbLightThemeProvider.getProvider().getRmtPowerBg();
        vCtrlA.setBackgroundResource(imgRes);
        vCtrlB.setBackgroundResource(imgRes);
        vCtrlC.setBackgroundResource(imgRes);
        vCtrlD.setBackgroundResource(imgRes);
        vCtrlPower.setBackgroundResource(powerRes);

        // Clicks on these five views are routed by the base class to
        // baseViewOnClickListerCallBack.
        setOnClickListener(vCtrlA, vCtrlB, vCtrlC, vCtrlD, vCtrlPower);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        int id = v.getId();
        if (id == R.id.lede_rmt_ctrl_a) {
            // Opens the per-group control page with the gateway handle and the group index of the
            // tapped button.
            McbOptRmtCtrlFragment.showThisPage(getContext(), mHandle, GROUP_A_IDX);

        } else if (id == R.id.lede_rmt_ctrl_b) {
            McbOptRmtCtrlFragment.showThisPage(getContext(), mHandle, GROUP_B_IDX);

        } else if (id == R.id.lede_rmt_ctrl_c) {
            McbOptRmtCtrlFragment.showThisPage(getContext(), mHandle, GROUP_C_IDX);

        } else if (id == R.id.lede_rmt_ctrl_d) {
            McbOptRmtCtrlFragment.showThisPage(getContext(), mHandle, GROUP_D_IDX);

        } else if (id == R.id.lede_rmt_ctrl_power) {
            onClickPower();
        }
    }

    private void onClickPower() {
        // Collects the indexes of group buttons that are selected. Selection comes from
        // hasMatchCode in refreshPageUi.
        List<Byte> ondByteArray = new ArrayList<>();
        if (vCtrlA.isSelected()) {
            ondByteArray.add(GROUP_A_IDX);
        }
        if (vCtrlB.isSelected()) {
            ondByteArray.add(GROUP_B_IDX);
        }
        if (vCtrlC.isSelected()) {
            ondByteArray.add(GROUP_C_IDX);
        }
        if (vCtrlD.isSelected()) {
            ondByteArray.add(GROUP_D_IDX);
        }

        // With no group selected, the power state is not toggled and no command is sent. Example:
        // if A and C are selected and power was off, power becomes selected and two commands go
        // out, for groups 0 and 2, both with true.
        if (ondByteArray.size() > 0) {
            // 自动反选。
            vCtrlPower.setSelected(! vCtrlPower.isSelected());
            for (Byte grpIdx : ondByteArray) {
                // 遍历所有选中的分组下达控制命令, 会改变选中的分组的开关状态。
                McbLightSlave.jniMcbVirtualRmtOnoff(mHandle, grpIdx, vCtrlPower.isSelected());
            }
        }

        // The sound plays on every power tap, even when no command was sent.
        CommSoundHelper.getInstance().playSound(7);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Only the group buttons follow the remote data. The power button's selection changes only
        // through taps.
        if (mVirRmt != null) {
            final boolean aEnable = mVirRmt.hasMatchCode(GROUP_A_IDX);
            final boolean bEnable = mVirRmt.hasMatchCode(GROUP_B_IDX);
            final boolean cEnable = mVirRmt.hasMatchCode(GROUP_C_IDX);
            final boolean dEnable = mVirRmt.hasMatchCode(GROUP_D_IDX);

            vCtrlA.setSelected(aEnable);
            vCtrlB.setSelected(bEnable);
            vCtrlC.setSelected(cEnable);
            vCtrlD.setSelected(dEnable);
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int err) {
        // 一般都是设备事件，不作区分
        onRefreshDataAndUiEvent();
    }
}
