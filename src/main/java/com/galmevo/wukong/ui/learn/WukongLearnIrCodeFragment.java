/*
 * Waiting page that runs the actual IR key learning for a helper passed from WukongLearnFragment.
 * Once the view exists, it registers for events 900 to 999 and starts learning; a nonzero start
 * result shows the offline alert and closes the page. A success or failure event shows a message,
 * closes this page and also closes the activity hosting WukongLearnFragment. Pressing back stops
 * learning first.
 */
package com.galmevo.wukong.ui.learn;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukong.R;
import com.galmevo.wukong.dev.WukongDev;
import com.galmevo.wukong.event.WukongKeyLearnEventMapper;
import com.galmevo.wukong.event.WukongKeyLearnHelper;

public class WukongLearnIrCodeFragment extends BaseFragment implements KitEventHandler {
    /**
     * Must match the key used by WukongLearnFragment, since the same helper travels under it.
     */
    private static final String KEY_LEARN_HELPER = "wukn.learn.helper";
    private WukongDev mWukongDev;
    private WukongKeyLearnHelper mLearnHelper;
    private String mKeyName;

    public static void showThisPage(@NonNull Context context, @NonNull WukongKeyLearnHelper learnHelper) {
        Bundle arg = buildBundle(learnHelper);
        SimpleActivity.startFragment(context, WukongLearnIrCodeFragment.class, arg);
    }

    private static Bundle buildBundle(WukongKeyLearnHelper helper) {
        Bundle arg = new Bundle();
        arg.putInt("bf.k.handle", helper.getHandle());
        arg.putSerializable(KEY_LEARN_HELPER, helper);
        return arg;
    }

    @Override
    protected void initField() {
        mWukongDev = WukongDev.getWukongDev(mHandle);
        mLearnHelper = (WukongKeyLearnHelper) mExtra.getSerializable(KEY_LEARN_HELPER);
        // Takes the key name for the result messages, and registers the helper's events as soon as
        // fields are set up.
        if (mLearnHelper != null){
            mKeyName = mLearnHelper.getKeyName();
            mLearnHelper.registerEvent();
        }
    }

    @Override
    protected boolean initDatas() {
        if(mWukongDev == null || mLearnHelper == null || !mLearnHelper.initData()){
            return false;
        }
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wukg_fragment_learn_irt_code);
    }

    @Override
    protected void initView() {
        setTitle(getStringSafely(R.string.wukg_learn_wait_page_title));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers just before learning starts, so the result events for this start are caught.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 900, 999);
        startLearn();
    }

    private void startLearn() {
        if (mLearnHelper == null) return;
        int rs = mLearnHelper.startKeyLearn();
        // Any nonzero result from the helper is treated as the device being offline.
        if(rs != 0){
            showAlert(getStringSafely(R.string.commom_dev_offline));
            finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The page's registration ends with its view, while the helper's ends in onDestroy.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mLearnHelper != null){
            mLearnHelper.unregisterEvent();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Learning is stopped on the device before the page goes back.
        mLearnHelper.stopKeyLearn();
        return super.onBackPressed();
    }

    @Override
    protected void onInitDataFailed() {
        showAlert(getStringSafely(R.string.commom_dev_offline));
        super.onInitDataFailed();
    }

    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        switch (event) {
            case WukongKeyLearnEventMapper.WK_KEY_LEARN_SUCCESS:
                showPageAlert(true);
                break;

            case WukongKeyLearnEventMapper.WK_KEY_LEARN_FAILED:
                showPageAlert(false);
                break;

            default:
                break;
        }
    }

    private void showPageAlert(boolean isSuccess) {
        String msg = null;
        if (mLearnHelper.isModifyKey()){
            msg = isSuccess ?
                    getStringSafely(R.string.wukg_edit_learn_key_success) :
                    getStringSafely(R.string.wukg_edit_learn_key_failed);

        }else {
            // Unlike the naming page, a successful non-edit result always uses the learn success
            // text.
            msg = isSuccess ?
                    getStringSafely(R.string.wukg_learn_fuc_success).replace("XX", mKeyName) :
                    getStringSafely(R.string.wukg_create_fuc_failed).replace("XX", mKeyName);
        }

        showAlertCenter(msg);
        finish();
        // Also closes the activity hosting WukongLearnFragment, which stopped listening when it
        // handed over and does not close itself on this path.
        ActivityManager.getInstance().finishSingleFragmentActivity(WukongLearnFragment.class);
    }

}
