/*
 * Power control page with a single checkbox for the McbWunengSlave found by mHandle. initDatas
 * resolves the device, and refreshPageUi mirrors switch 0 into the checkbox. A click sends
 * ctrlPower with the new checked state. If the command returns nonzero, the page re-resolves the
 * device and redraws. Kit events for the handle are received only between onCompatResume and
 * onCompatPause: events 1–3 redraw, and event 4 reloads the device first.
 */
package com.galmevo.mcbwuneng.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

@Deprecated
public class McbWnControlFragment extends BaseFragment implements KitEventHandler {
    private McbWunengSlave mWunengSlave = null;

    private CheckBox mChbPower = null;

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns false when the handle maps to no device or to another type, which makes
        // refreshPageUi(true) stop before drawing.
        if (dev != null && dev instanceof McbWunengSlave) {
            mWunengSlave = (McbWunengSlave) dev;
            return true;
        }
        return false;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbpg_control_fragment);
    }

    @Override
    protected void initView() {
        mChbPower = (CheckBox) findViewById(R.id.chb_wuneng_power);
        setOnClickListener(mChbPower);
    }

    @Override
    protected void initField() {

    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Paired with unRegisterEvent in onCompatPause, so events reach this page only while it is
        // resumed.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void refreshPageUi(boolean needInit) {
        // A full refresh looks the device up again. If it is gone, the base refresh is skipped.
        if (needInit) {
            if (!initDatas()) {
                return;
            }
        }
        super.refreshPageUi(needInit);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mChbPower.setEnabled(true);
        // Relies on mWunengSlave having been set by initDatas. Only switch index 0 is shown.
        mChbPower.setChecked(mWunengSlave.isSwitchOpen(0));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();

        if (id == R.id.chb_wuneng_power) {
            // The checkbox has already toggled when the click arrives, so isChecked is the state
            // being requested.
            doCmdPower(mChbPower.isChecked());
            CommSoundHelper.getInstance().playSound(1);
        }
    }

    private void doCmdPower(boolean isChecked) {
        if (mWunengSlave != null) {
            // A return of 0 counts as success. Any other code reloads and redraws, so the checkbox
            // goes back to the device's reported state.
            if (0 == mWunengSlave.ctrlPower(isChecked)) {
                Toast.makeText(getContext(), "控制成功！！", Toast.LENGTH_SHORT).show();
            } else {
                refreshPageUi(true);
            }
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int status) {
        UiUtils.Dev.logKitEvent(this, event, handle, status);

        switch (event) {
            // Events 1 to 3 only redraw from current data, while event 4 first re-resolves the
            // device.
            case 1:
            case 2:
            case 3:
                refreshPageUi();
                break;
            case 4:
                refreshPageUi(true);
                break;
            default:
                break;
        }
    }
}
