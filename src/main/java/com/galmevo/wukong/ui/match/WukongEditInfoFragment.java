/*
 * Shows the page that follows network setup for a WukongDev. A TimeCounter polls the device each
 * tick and keeps mBtnOk disabled until the device reports a nonzero online time or the countdown
 * runs out. In the normal flow the skip button goes to the control page, and the send-command path
 * (with the password step when supported) goes through doSwitchPage to the label picker or
 * WukongCodeMatchFragment. In rematch mode the label picker and password change are skipped, the
 * skip button is hidden, and the device's IR panels are listed. Choosing an unselected panel
 * confirms, sets it through JNI, then waits for event 4 until the refreshed current pair id equals
 * the chosen id. mHasPickLabel is shared between the click handler, doSwitchPage and
 * onActivityResult.
 */
package com.galmevo.wukong.ui.match;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgSmartConfigNextFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventDispatcher;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongIr;
import com.galmevo.wukong.data.ClibWukongIrPanel;
import com.galmevo.wukong.dev.WukongDev;

import java.util.ArrayList;
import java.util.List;

public class WukongEditInfoFragment extends CmpgSmartConfigNextFragment implements TimeCounter.ITimeCallBack,
        IItemClickListener{
    /**
     * Request code for the label page opened from the skip button; a RESULT_OK answer for it goes
     * to the control page.
     */
    private final static int REQUEST_CODE_NOT_ANANISY = 245;

    /**
     * Started each time the page becomes visible and stopped by timeCallBack once the device is
     * online or the count is used up.
     */
    private TimeCounter mTimeCounter;
    private WukongDev mWukongDev;
    /**
     * Countdown length in ticks: the remaining count shown is SF_MAX_COUNT minus the tick count
     * reported to timeCallBack.
     */
    private static final int SF_MAX_COUNT = 10;
    /**
     * Once true, the label page is skipped by both the skip button and doSwitchPage; it is set in
     * rematch mode or after the label page returns RESULT_OK.
     */
    private boolean mHasPickLabel = false; //是否已经从标签页面返回

    /* WuKong-IR ============== */
    private TextView mTvIrtTitle;
    private RecyclerView mRcIrtList;
    private BaseRecyclerAdapter mAdapter;
    /**
     * Shown only outside rematch mode, where it leaves matching out and goes to the label page or
     * control page.
     */
    private Button mBtnPassMatch; //跳过对码，直接编辑配网
    /**
     * Bundle key for the rematch flag; showThisPage writes it and initField reads it with a
     * default of false.
     */
    private final static String KEY_REMATCH = "key.wk.rematch";
    /** 是否是非匹配页面重新配网 */
    private boolean mRematch;
    /** 当前配对的irt id */
    private int mCurIrId = 0;
    /** 当前选中的irt id */
    private int mCurSelectedIrId = 0;

    /**
     * Opens the page in the normal setup flow, with rematch off.
     */
    public static void showThisPage(@NonNull Context context, int handle) {
        showThisPage(context, handle, false);
    }

    public static void showThisPage(@NonNull Context context, int handle, boolean rematch) {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", handle);
        extra.putBoolean(KEY_REMATCH, rematch);
        SimpleActivity.startFragment(context, WukongEditInfoFragment.class, extra);
    }

    @Override
    protected void initField() {
        super.initField();

        setTitle(getStringSafely(R.string.wukg_match_type));
        mTimeCounter = new TimeCounter();
        mTimeCounter.setTimeCallBack(this);

        // 断电重配
        mRematch = mExtra.getBoolean(KEY_REMATCH, false);
        // A rematch has no label step, so the flag is set up front and both the skip path and
        // doSwitchPage go straight on.
        if (mRematch) {
            // 直接不需要选择标签
            mHasPickLabel = true;
        }
    }

    @Override
    protected boolean initDatas() {
        super.initDatas();
        // mWifiDev comes from the base initDatas; the page reports failure unless it is a
        // WukongDev, and the base method's own result is ignored.
        if (mWifiDev instanceof WukongDev) {
            mWukongDev = (WukongDev) mWifiDev;
        }
        return mWukongDev != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wukg_fragment_edit_info);
    }

    @Override
    protected void initView() {
        super.initView();

        mTvIrtTitle = (TextView) findViewById(R.id.wukg_tv_irt_title);
        mRcIrtList = (RecyclerView) findViewById(R.id.wukg_irt_list);
        mBtnPassMatch = (Button) findViewById(R.id.wukg_pass_match);
        // Routes clicks on the skip button into baseViewOnClickListerCallBack.
        setOnClickListener(mBtnPassMatch);
    }

    @Override
    protected void refreshModifyPwd() {
        // Rematch mode skips the password refresh, matching supportModifyPwd below.
        if (!mRematch) {
            super.refreshModifyPwd();
        }
    }

    @Override
    protected boolean supportModifyPwd() {
        // Rematch turns password change off whatever the base class supports, which also makes
        // onSendCmdOK go straight to doSwitchPage.
        return !mRematch && super.supportModifyPwd();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.wukg_pass_match) { //跳过对码，直接编辑配网
            Bundle bundle = new Bundle();
            bundle.putInt("bf.k.handle", mHandle);

            // With the label step done, the control page opens directly. Otherwise
            // gotoPickLabelPage is tried, and only when it returns false is the control page
            // opened here; when it returns true, onActivityResult handles the result under
            // REQUEST_CODE_NOT_ANANISY.
            if (mHasPickLabel) {
                // 进入控制页面
                mWukongDev.gotoControlPage(this, true);
                finish();
            } else if (!UiShareData.sCmpgManager.gotoPickLabelPage(this, bundle, REQUEST_CODE_NOT_ANANISY)) {
                // 直接进入
                mWukongDev.gotoControlPage(this, true);
                finish();
            }
        }
    }

    @Override
    protected void refreshPageUi(boolean stat) {
        super.refreshPageUi(stat);

        if (stat) {
            // The timer restarts and the panel list is rebuilt on every transition to visible.
            mTimeCounter.start();

            //更新IRT界面
            initExtraLayout();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mRematch) {
            // 重新配置时，直接关闭当前页面
            finish();
            // In rematch mode back closes only this page and is consumed, so the base back
            // handling is not run.
            return true;
        }
        return super.onBackPressed();
    }

    private void initExtraLayout() {
        if (mRematch) {
            mTvIrtTitle.setVisibility(View.VISIBLE);
            mRcIrtList.setVisibility(View.VISIBLE);
            mBtnPassMatch.setVisibility(View.GONE);

            // 校验irt是否支持，不支持则不显示IRT列表
            ClibWukongIr irt = mWukongDev.getWukongIr();
            // The list and its title are hidden when the device has no IR data or no paired
            // panels, and no adapter is created.
            if (irt == null || irt.mPairPanels == null || irt.mPairPanels.length == 0) {
                mTvIrtTitle.setVisibility(View.GONE);
                mRcIrtList.setVisibility(View.GONE);
                return;
            }
            // The decoration is built each time but added only on the first pass below.
            RecyclerView.ItemDecoration decor = new SimpleItemDecoration(getContext());
            ((SimpleItemDecoration) decor).setLineColor(getColor(R.color.comm_read_gray));

            // 初始化RecycleView
            boolean firstInit = mAdapter == null;
            // firstInit is taken before the adapter is replaced, so the divider is added once even
            // though a new adapter is made on every visit.
            mAdapter = SimpleAdapterHelper.recyclerAdapter();
            mRcIrtList.setLayoutManager(new LinearLayoutManager(getContext()));
            mRcIrtList.setItemAnimator(null);
            if (firstInit) {
                mRcIrtList.addItemDecoration(decor);
            }
            mRcIrtList.setAdapter(mAdapter);

            // 更新IRT列表
            initIrtList();
        } else {
            mTvIrtTitle.setVisibility(View.GONE);
            mRcIrtList.setVisibility(View.GONE);
            mBtnPassMatch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the device's current pair id into mCurIrId, then builds one row per non-null panel,
     * marking the row whose id matches. For example, panels with ids 1, 2, 3 and a pair id of 2
     * check the second row. onKitEventReceived calls this again to refresh mCurIrId.
     */
    private void initIrtList() {
        ClibWukongIrPanel[] panels = null;

        ClibWukongIr irt = mWukongDev.getWukongIr();
        if (irt != null) {
            panels = irt.mPairPanels;
            // 记录当前配对的id
            mCurIrId = irt.mCurPairId;
        }

        if (panels == null) return;

        List<BaseHolderData> datas = new ArrayList<>();
        for (ClibWukongIrPanel panel: panels) {
            if (panel == null) continue;
            WukongEditIrtData data = new WukongEditIrtData();
            data.mIrtInfo = panel;
            data.mSelected = panel.mId == mCurIrId;
            data.mItemClickListener = this;
            datas.add(data);
        }
        mAdapter.updateAndNotifyData(datas);
    }

    @Override
    public void timeCallBack(int nowTime) {
        // 剩余秒数
        int secondsRemain = SF_MAX_COUNT - nowTime;
        // The online check runs first, so a device that comes online on the last tick shows the
        // ready text rather than the timeout alert.
        if (isConnectedServer()) {
            mBtnOk.setText(getStringSafely(R.string.wukg_edit_start));
            mBtnOk.setEnabled(true);
            // 已连接服务器，停止计时
            mTimeCounter.stop();
        } else if (secondsRemain <= 0) {
            // 连接失败
            mTimeCounter.stop();
            // After the timeout the button is enabled again, so the user can go on even though the
            // device never reported online.
            showAlert(getStringSafely(R.string.wukg_edit_connect_time_out));
            mBtnOk.setText(getStringSafely(R.string.wukg_edit_start));
            mBtnOk.setEnabled(true);
        } else {
            // The remaining count goes into the format string; for example tick 3 gives 10 - 3 =
            // 7, and the button stays disabled.
            String msg = String.format(getStringSafely(R.string.wukg_edit_connect_server), secondsRemain);
            mBtnOk.setText(msg);
            mBtnOk.setEnabled(false);
        }
    }

    /**
     * 是否已经连接到服务器
     */
    private boolean isConnectedServer() {
        // The state is queried before it is read, and the device counts as online only when a
        // network state with a nonzero online time is present.
        mWukongDev.queryStateInfo();
        DevStateInfo stateInfo = mWukongDev.getStateInfo();
        // 已经上线
        return stateInfo != null && stateInfo.mNetworkState != null && stateInfo.mNetworkState.mOnlineTime != 0;
    }

    @Override
    public void onItemClick(View v, BaseHolderData holdData) {
        WukongEditIrtData data = (WukongEditIrtData) holdData;
        // Tapping the row that is already selected does nothing; any other row asks for
        // confirmation before switching.
        if (data.mSelected) return;
        showRemindMatchDialog(data.mIrtInfo.mId);
    }

    /**
     * 提示并切换到选中的irt
     */
    private void showRemindMatchDialog(int rid) {
        final MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.wukg_edit_ir_remind), 0);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置为选中
                int ret = KitRs.clibRsMap(WukongDev.jniWukongSetIrCodeId(mHandle, rid));
                // The JNI result is mapped through KitRs.clibRsMap, and only 0 is taken as
                // success.
                Log.Fragment.d("wk edit curIrId=%d, setIrId=%d, ret=%d", mCurIrId, rid, ret);
                if (ret != 0) {
                    showAlert(BaseFragment.getStringSafely(R.string.bsvw_comm_fail));
                } else {
                    // Storing the target id is what lets onKitEventReceived handle event 4; while
                    // it is 0 those events are ignored.
                    mCurSelectedIrId = rid;
                    // 显示等待框，同时等待事件的回调
                    showWaitDialog("");
                    // Registers this page for event 4 on the handle while the wait dialog is
                    // shown; the registration is removed once the new pair id is seen.
                    KitEventDispatcher dispatcher = ShareData.sKitEventDispatcher;
                    dispatcher.registerEvent(WukongEditInfoFragment.this, mHandle, 4);
                }

                // The confirm dialog is dismissed on both success and failure.
                dialog.dismiss();
            }
        });
        // The cancel button only closes the dialog, leaving the selection unchanged.
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.show(this);
    }

    @Override
    protected void onSendCmdOK() {
        // When password change is not supported, for example in rematch mode, the password step is
        // skipped.
        if (this.supportModifyPwd()) {
            // 处理密码修改
            super.onSendCmdOK();
        } else {
            // 不支持密码修改直接进入对码页面
            doSwitchPage();
        }
    }

    @Override
    protected void onPasswordOk() {
        // Marks modNickname as SUCCESS before the base class continues its password-complete
        // handling.
        modNickname = CmpgSmartConfigNextFragment.MOD_STATE.SUCCESS;
        super.onPasswordOk();
    }

    @Override
    protected void doSwitchPage() {
        // 跳转到下一个页面
        Bundle bundle = new Bundle();
        // The same handle key is passed on to the label page.
        bundle.putInt("bf.k.handle", mHandle);
        // The code-match page opens directly when the label step is done or gotoPickLabelPage
        // opens nothing; otherwise it opens from onActivityResult under request 240.
        if (mHasPickLabel
                || !UiShareData.sCmpgManager.gotoPickLabelPage(this, bundle, 240)) {
            WukongCodeMatchFragment.showThisPage(getContext(), mHandle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The label page was reached from doSwitchPage, so after a successful pick the flow
        // continues to code matching.
        if (requestCode == 240 && resultCode == Activity.RESULT_OK) {
            mHasPickLabel = true;
            WukongCodeMatchFragment.showThisPage(getContext(), mHandle);
        } else if (requestCode == REQUEST_CODE_NOT_ANANISY && resultCode == Activity.RESULT_OK) {
            // if has enter select label page and pick finish， return
            mHasPickLabel = true;

            // 进入控制页面
            mWukongDev.gotoControlPage(this, true);
            // The skip flow ends here: the control page is opened and this page is closed.
            finish();
        } else {
            // Other request codes, and cancelled label picks, are passed on to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onKitEventReceived(int evtType, int evtHandle, int err) {
        super.onKitEventReceived(evtType, evtHandle, err);
        // initDatas re-binds mWukongDev and returns false if the device is no longer a WukongDev.
        // An event is handled only while a switch to a selected panel is pending.
        if (evtType == 4 && mCurSelectedIrId != 0 && initDatas()) {
            // 更新并判断是否设置成功
            initIrtList();
            // Compares the refreshed current pair id with the id the user chose.
            Log.Fragment.d("wk ue_event, curIrId=%d, setIrId=%d", mCurIrId, mCurSelectedIrId);
            // Only a matching id ends the wait. If they differ, the wait dialog stays up and the
            // next event 4 is checked the same way.
            if (mCurIrId == mCurSelectedIrId) {
                showAlert(getStringSafely(R.string.wukg_match_success_title));
                dismissWaitDialog();
                ShareData.sKitEventDispatcher.unRegisterEvent(this);
            }
        }
    }

}
