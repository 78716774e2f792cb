/*
 * First step of creating or editing a key on a Wukong device. The user names the key, optionally
 * sees a snapshot of the device's current state, and taps next. A serialized WukongKeyLearnHelper
 * passed in the arguments chooses the mode (learn key, snapshot key or modified key) and saves the
 * result through setOrModifyKeyInfo. While the page is resumed, both the page and the helper
 * listen for events 900 to 999. A received-key event hands the same helper to
 * WukongLearnIrCodeFragment, while a success or failure event shows a message and closes this
 * page.
 */
package com.galmevo.wukong.ui.learn;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.dev.WukongDev;
import com.galmevo.wukong.event.WukongKeyLearnEventMapper;
import com.galmevo.wukong.event.WukongKeyLearnHelper;

public class WukongLearnFragment extends BaseFragment implements KitEventHandler {

    /**
     * Bundle key for the serialized helper; WukongLearnIrCodeFragment reads the same string.
     */
    private static final String KEY_LEARN_HELPER = "wukn.learn.helper";
    private ClearableLinedEditText mEtFamilyName;   //学习按键名称
    private TextView powerTv;     // 开关
    private TextView modeTv;      // 模式
    private TextView tempTv;      // 温度
    private TextView speedTv;     // 风速
    private TextView fanTv;       // 风向
    private TextView suggestTv;   //建议提示
    private Button mNextStepButton; //下一步
    private View snapShotTitleContainer;// 状态标题

    private WukongDev mWukongDev;
    private WukongKeyLearnHelper mLearnHelper;
    /**
     * The name last taken from the edit field; the result messages insert it in place of XX.
     */
    private String mInputName = "";

    /**
     * The handle comes from the helper, and the resize soft-input mode shrinks the window when the
     * keyboard opens.
     */
    public static void showThisPage(Context context, WukongKeyLearnHelper helper) {
        Bundle arg = new Bundle();
        arg.putInt("bf.k.handle", helper.getHandle());
        arg.putSerializable(KEY_LEARN_HELPER, helper);
        arg.putInt("bf.k.soft.input", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        SimpleActivity.startFragment(context, WukongLearnFragment.class, arg);
    }

    @Override
    protected void initField() {
        mWukongDev = WukongDev.getWukongDev(mHandle);
        mLearnHelper = (WukongKeyLearnHelper) mExtra.getSerializable(KEY_LEARN_HELPER);
    }

    @Override
    protected boolean initDatas() {
        // Fails when the handle does not resolve to a device, the helper is missing, or the
        // helper's own initData fails; onInitDataFailed then shows the offline alert.
        if(mWukongDev == null || mLearnHelper == null || !mLearnHelper.initData()){
            return false;
        }
        return true;
    }


    @Override
    protected void setContent() {
        setContentView(R.layout.wukg_fragment_learn);
    }

    @Override
    protected void initView() {
        snapShotTitleContainer = findViewById(R.id.wukong_learn_container);
        powerTv = (TextView) findViewById(R.id.wukong_learn_mode_power_text);
        modeTv = (TextView) findViewById(R.id.wukong_learn_mode_text);
        tempTv = (TextView) findViewById(R.id.wukong_learn_mode_temp_text);
        speedTv = (TextView) findViewById(R.id.wukong_learn_mode_speed_text);
        fanTv = (TextView) findViewById(R.id.wukong_learn_mode_fan_text);
        mEtFamilyName = (ClearableLinedEditText) findViewById(R.id.wukong_learn_edit_name);
        mNextStepButton = (Button) findViewById(R.id.wukong_learn_next_step);
        suggestTv = (TextView) findViewById(R.id.wukong_learn_suggest);

        //设置字数限制
        mEtFamilyName.setMaxLength(15);

        // Learning a new key and renaming a learn key share one title; every other mode uses the
        // snapshot title.
        if (mLearnHelper.isCreateLearnKey() || mLearnHelper.isModifyLearnKeyName()) {
            setTitle(getStringSafely(R.string.wukg_learn_page_title));
        }else {
            setTitle(getStringSafely(R.string.wukg_leanr_snapshot_page_title));
        }

        // Default name: an edited key keeps its stored name; otherwise it is the mode plus
        // temperature text when the device is on or a learn key is being created, and only the
        // power text when the device is off.
        if (mLearnHelper.isModifyKey()) {
            mInputName = mLearnHelper.getKeyName();
            mEtFamilyName.setInputText(mInputName);
        }else if (mWukongDev.getPower() || mLearnHelper.isCreateLearnKey()){
            mEtFamilyName.setInputText(mWukongDev.parseModeDesc() + mWukongDev.parseTempDesc());
        }else {
            mEtFamilyName.setInputText(mWukongDev.parsePowerDesc());
        }

        // Snapshot keys show the five current-state texts instead of the suggestion text.
        if (mLearnHelper.isCreateSnapshotKey()) {
            snapShotTitleContainer.setVisibility(View.VISIBLE);
            suggestTv.setVisibility(View.GONE);
            initStateView();
        }else {
            suggestTv.setVisibility(View.VISIBLE);
            snapShotTitleContainer.setVisibility(View.GONE);
        }

        // Only learn keys relabel the button as the next-step text, because saving the name leads
        // on to the IR learning page.
        if (mLearnHelper.isCreateLearnKey()) {
            mNextStepButton.setText(getStringSafely(R.string.bsvw_comm_next));
        }
        // 重要: 控制权限
        mNextStepButton.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        // Clicks go through the base listener and end in baseViewOnClickListerCallBack; the tag
        // set just above marks the button with the ADMIN level.
        mNextStepButton.setOnClickListener(getBaseOnClickListener());
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.wukong_learn_next_step) {
            // An empty name is rejected with an alert, and nothing is saved.
            mInputName = mEtFamilyName.getInputText();
            if (SysUtils.Text.isEmpty(mInputName)) {
                showAlert(getStringSafely(R.string.wukg_learn_input_name));
                return;
            }
            // mInputName is set before this call, so the later result message can include the
            // name.
            mLearnHelper.setOrModifyKeyInfo(mInputName);
        }
    }

    private void initStateView() {
        powerTv.setText(mWukongDev.parsePowerDesc());
        modeTv.setText(mWukongDev.parseModeDesc());
        tempTv.setText(mWukongDev.parseTempDesc());
        speedTv.setText(mWukongDev.parseWindDesc());
        fanTv.setText(mWukongDev.parseWindDirectDesc());
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // The page and the helper register here and unregister in onCompatPause, so events are
        // handled only while this page is resumed.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 900, 999);
        mLearnHelper.registerEvent();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // Guarded because initField may not have produced a helper.
        if(mLearnHelper != null){
            mLearnHelper.unregisterEvent();
        }
    }

    @Override
    protected void onInitDataFailed() {
        showAlert(getStringSafely(R.string.commom_dev_offline));
        super.onInitDataFailed();
    }



    /**
     * Edits use the edit success and failure texts; otherwise success is worded by key type and
     * failure uses the create-failed text, each with XX replaced by the entered name.
     */
    private void showPageAlert(boolean isSuccess) {
        String msg = null;
        if (mLearnHelper.isModifyKey()){
            msg = isSuccess ?
                    getStringSafely(R.string.wukg_edit_learn_key_success) :
                    getStringSafely(R.string.wukg_edit_learn_key_failed);

        }else {
            msg = isSuccess ?
                    (mLearnHelper.isCreateLearnKey() ?
                            getStringSafely(R.string.wukg_learn_fuc_success).replace("XX", mInputName) :
                            getStringSafely(R.string.wukg_add_fuc_success).replace("XX", mInputName)) :
                    getStringSafely(R.string.wukg_create_fuc_failed).replace("XX", mInputName);
        }

        showAlertCenter(msg);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, event, handle, err);
        switch (event) {
            case WukongKeyLearnEventMapper.WK_KEY_LEARN_REVEIVED:
                // Stops listening before handing over, so this page ignores the events meant for
                // the next page; the helper continues on WukongLearnIrCodeFragment.
                ShareData.sKitEventDispatcher.unRegisterEvent(this);
                if(mLearnHelper != null){
                    mLearnHelper.unregisterEvent();
                }
                WukongLearnIrCodeFragment.showThisPage(getContext(), mLearnHelper);
                break;

            case WukongKeyLearnEventMapper.WK_KEY_LEARN_SUCCESS:
                // Success and failure both close this page after showing the message.
                showPageAlert(true);
                finish();
                break;

            case WukongKeyLearnEventMapper.WK_KEY_LEARN_FAILED:
                showPageAlert(false);
                finish();
                break;

            default:
                break;
        }
    }
}
