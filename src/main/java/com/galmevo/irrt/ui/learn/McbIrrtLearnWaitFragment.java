/*
 * Shows a waiting screen while the device learns a key code, then reports the outcome. It
 * registers for learn events in initField and fills the base learning layout with its own title,
 * icon and text. On event 1903 or 1904 it shows a success or failure notice and closes. Pressing
 * back first sends a stop command, and destroying the page unregisters the learn events.
 */
package com.galmevo.irrt.ui.learn;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.event.CmacEventHelper;
import com.galmevo.commonaircon.ui.BaseLearnIrtFragment;
import com.galmevo.irrt.R;
import com.galmevo.irrt.utils.IrrtUtils;
import com.galmevo.wukit.event.KitEventHandler;

/**
 * 学码等待页
 *
 */
public class McbIrrtLearnWaitFragment extends BaseLearnIrtFragment implements KitEventHandler {

    public static void showThisPage(@NonNull Context context, int handle) {
        SimpleActivity.startFragment(context, McbIrrtLearnWaitFragment.class, handle);
    }

    @Override
    protected void initField() {
        // 注册事件
        CmacEventHelper.registerLearnEvent(this, getHandle());
    }

    @Override
    protected boolean initDatas() {
        // Returns false when no device matches the handle. No key data is loaded here.
        return IrrtUtils.findIrrtSlave(mHandle) != null;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.irrt_key_learn_info);
        mIvIc.setImageResource(R.drawable.irrt_ic_learn_step);
        mTvDesc.setText(getStringSafely(R.string.irrt_key_learn_remind));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CmacEventHelper.unRegisterLearnEvent(this);
    }

    /**
     * Sends the stop-learning command for this handle before the normal back handling runs.
     */
    @Override
    public boolean onBackPressed() {
        // 停止学码
        CommAirconModule.jniCmacIrtKeyStop(getHandle());
        return super.onBackPressed();
    }

    /**
     * 处理事件
     *
     * @param success 是否成功
     */
    private void onHappenedEvent(boolean success) {
        // The notice is shown before finish, so it reports the result as the page closes.
        showAlertCenter(success ? getStringSafely(R.string.irrt_key_learn_success)
                : getStringSafely(R.string.irrt_key_learn_failed));
        finish();
    }

    @Override
    public void onKitEventReceived(int eventId, int clientId, int data) {
        UiUtils.Dev.logKitEvent(this, eventId, clientId, data);
        // Event 1903 counts as success and 1904 as failure; any other id is ignored.
        switch (eventId) {
            case 1904:
                onHappenedEvent(false);
                break;

            case 1903:
                onHappenedEvent(true);
                break;

            default:
                break;
        }
    }
}
