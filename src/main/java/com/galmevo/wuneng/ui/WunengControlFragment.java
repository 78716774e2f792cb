/*
 * Shows a device's power checkbox and a line giving its next timed on/off action. initDatas binds
 * the WunengDev for mHandle, and refreshPageUi reads power state and timer data from it. Kit
 * events for the handle are registered on resume and dropped on pause. Event ids 1 to 4 re-bind
 * the device and redraw. Tapping the checkbox sends its new state with ctrlPower.
 */
package com.galmevo.wuneng.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.data.ClibTimerExecPoint;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.dev.WunengDev;

/**
 * 万能产品的插座控制ui, 不做使用
 */
@Deprecated
public class WunengControlFragment extends BaseFragment implements KitEventHandler, View.OnClickListener {
	private CheckBox mChbPower = null;
	private TextView mTxtTimer = null;
	private WunengDev mWunnegDev = null;

	@Override
    protected void initField() {
        // Clears the left control-bar items and hides the bar, so this view shows no title bar.
        mCtrlBarHelper.clearLeftAdded();
        mCtrlBarHelper.setVisibility(false);
    }
	
	@Override
	protected boolean initDatas() {
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns false when the handle yields no device or a non-WunengDev; mWunnegDev then keeps
        // its old value.
        if (dev == null || !(dev instanceof WunengDev)) {
			return false;
        }

		mWunnegDev = (WunengDev)dev;
		
		return true;
	}

    @Override
    protected void setContent() {
        setContentView(R.layout.wung_control_fragment);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registration lasts only between resume and pause, so events never reach a paused page.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
	protected void refreshPageUi(boolean needUpdate) {
        // Re-fetches the device first and skips the redraw when it is gone or of another type.
        if (initDatas()) {
            super.refreshPageUi(needUpdate);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mChbPower.setEnabled(true);
        mChbPower.setChecked(mWunnegDev.isPowerOn());
        TimerInterface timer = mWunnegDev.getTimerInterface();
        if (timer != null) {
            // 获取下一个要执行定时任务的日期和时间
            ClibTimerExecPoint task = mWunnegDev.isPowerOn()?
                    timer.nextOffTime(): timer.nextOnTime();
            if (task != null && task.isValid()) {
                StringBuilder sb = new StringBuilder();
                // Day 1 adds the tomorrow text and a day above 1 adds a weekday name; day 0 adds
                // no prefix, so the text starts with the space before the time.
                if (task.getDay() == 1) {
                    sb.append(ThemeManager.getString(R.string.cmtm_tomorrow));
                } else if (task.getDay() > 1) {
                    sb.append(UiUtils.TimeEnh.getWeekNextDay(task.getDay()));
                }
                sb.append(" ").append(task.getExecTime())
                    .append(" ").append(mWunnegDev.isPowerOn()?
                            ThemeManager.getString(R.string.wung_device_off) :
                                ThemeManager.getString(R.string.wung_device_on));

                mTxtTimer.setText(sb.toString());
                mTxtTimer.setVisibility(View.VISIBLE);
            } else {
                // When getTimerInterface returns null, neither branch runs and the timer text
                // keeps its previous visibility.
                mTxtTimer.setVisibility(View.GONE);
            }
        }
    }

	private void doPowerCmd(boolean isOnCmd) {
		if (null == mWunnegDev) {
			return;
		}
		
		int rc = mWunnegDev.ctrlPower(isOnCmd);
		if (rc != 0) {
			// On a non-zero return, the redraw resets the checkbox from isPowerOn, undoing the
			// tap's visual toggle.
			refreshPageUi(true);
		} else {
			Toast.makeText(getContext(), "控制成功！！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initView() {
		mChbPower = (CheckBox) findViewById(R.id.wuneng_chb_power);
		mTxtTimer = (TextView) findViewById(R.id.wuneng_txt_timer);
		mChbPower.setEnabled(true);
		mChbPower.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
        // The checkbox has already toggled when onClick runs, so isChecked is the requested new
        // state.
        doPowerCmd(mChbPower.isChecked());
        CommSoundHelper.getInstance().playSound(7);
    }

	@Override
	public void onKitEventReceived(int handle, int evtType, int evtId) {
		UiUtils.Dev.logKitEvent(this, handle, evtType, evtId);
		// Ids 1 to 4 trigger a redraw; every other event is only logged.
		switch (evtId) {
		case 1:
        case 2:
        case 3:
        case 4:
            refreshPageUi(true);
		    break;
	    default:
	        break;
		}
	}
}
