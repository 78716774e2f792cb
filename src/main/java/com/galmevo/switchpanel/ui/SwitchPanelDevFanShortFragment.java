package com.galmevo.switchpanel.ui;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.ClibSwitchPanel;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.theme.SwitchPanelThemeProvider;
import com.galmevo.wukit.tools.common.CommCmdHandler;

/**
 * <p>
 * 开关面板设备快捷操作界面
 * </p>
 *
 */
public class SwitchPanelDevFanShortFragment extends CmpgDevShortFragment {

	// 命令定义
	private final static int	CMD_SWPN_FAN_POWER	= 1;	// 风扇灯电源开关
	private final static int	CMD_SWPN_FAN_SPEED	= 2;	// 风扇灯风速调整


	// 开关面板设从机
	private SwitchPanelSlave	mSlave;
	private ClibSwitchPanel		mSlaveInfo;
	private ImageView			mPowerImg;
	private ImageView			mFanImg;
	/**
	 * Set by onClickChildView just before a command and cleared at the end of doAction; the
	 * success tip shows it, and the failure tip formats it into a string resource.
	 */
	private String				mResultString		= "";

    // 主题信息提供者
    private SwitchPanelThemeProvider mProvider;

	private CommCmdHandler		mCommCmdHandler		= new CommCmdHandler() {

		@Override
		public void doAction(int cmdId, boolean isFirst, Object valObj) {
			// 根据控制结果提示
			int result = -1;
			// result stays -1 for an unknown command or a non-Boolean power value, which leads to
			// the failure tip.
			switch (cmdId) {
				case CMD_SWPN_FAN_POWER:
					if (valObj instanceof Boolean) {
						result =  mSlave.controlSwitchPanelSingle((byte) 0, (Boolean) valObj);
					}

					break;
				case CMD_SWPN_FAN_SPEED:
					byte speed = (Byte) valObj;
					if (speed == 0) { //关闭风扇，开灯状态维持不变
						// The mask ~0x0E clears bits 1 to 3 and keeps the rest, so 0x0B becomes
						// 0x01 and bit 0 survives.
						byte onOffStat = (byte) (mSlave.getOnOffStat() & ~0x0E);
						result = mSlave.controlSwitchPanel(onOffStat);
					} else { 		// 打开对应风速档位
						result = mSlave.controlSwitchPanelSingle(speed, true);
					}
					break;

				default:
					break;
			}
			if (result == 0) {
				showLongMsgTips(mResultString);
				refreshPageUi(false);
			} else {
				showLongMsgTips(getString(R.string.swpn_short_exe_failed, mResultString));
			}
			mResultString = "";
		}

		@Override
		public void doRefresh() {
			if (initDatas()) {
				if (isPageActive()) {
					refreshPageUi(false);
				}
			}
		}
	};

	@Override
	protected boolean updateDev(@NonNull BaseDev dev) {
		if (dev instanceof SwitchPanelSlave) {
			mSlave = (SwitchPanelSlave) dev;
			mSlaveInfo = mSlave.getWitchPanel();
		}

        mProvider = SwitchPanelThemeProvider.getProvider();
		// A dev that is not a SwitchPanelSlave leaves the earlier slave in place; the page counts
		// as usable only if a slave is held and its data checks valid.
		return mSlave != null && mSlave.checkDataValid();
	}

	@Override
	protected boolean createDevChildView(@NonNull LinearLayout parentView) {
		View fanShortView = View.inflate(getContext(), R.layout.swpn_dev_fan_short_fragment, parentView);
		mPowerImg = (ImageView) fanShortView.findViewById(R.id.swpn_dev_fan_short_1);
		mFanImg = (ImageView) fanShortView.findViewById(R.id.swpn_dev_fan_short_2);
		setOnClickListener(mPowerImg,mFanImg);
		return true;
	}

	@Override
	protected boolean onClickChildView(View v) {		// 快捷点击事件
		boolean ret = false;
		if (v == mPowerImg) {
			ret = true;
			// 线路0为灯开关
			boolean isPowerOpen = !mSlaveInfo.isLineOpen(0);
			if (isPowerOpen) {
				mResultString = getString(R.string.swpn_ys_fanlamp_lamp_on);
			} else {
				mResultString = getString(R.string.swpn_ys_fanlamp_lamp_off);
			}
			mSlaveInfo.setIndexSwitch(0);
			mCommCmdHandler.onHappened(CMD_SWPN_FAN_POWER, isPowerOpen);
		} else if (v == mFanImg) {
			ret = true;
			// 子ID取值为0~3，四种风速模式
			byte speed = (byte)((getCurSpeed() + 1) % 4);
			// Speeds cycle 0, 1, 2, 3, 0, so from high the next tap gives (3 + 1) % 4 = 0, which
			// turns the fan off; speeds 1 to 3 first enable only their own line locally.
			switch (speed) {
			case 3:
				mSlaveInfo.setIndexEnable(3, true);
				mSlaveInfo.setIndexEnable(2, false);
				mSlaveInfo.setIndexEnable(1, false);
				mResultString = getString(R.string.swpn_ys_fanlamp_wind_high);
				break;
			case 2:
				mSlaveInfo.setIndexEnable(3, false);
				mSlaveInfo.setIndexEnable(2, true);
				mSlaveInfo.setIndexEnable(1, false);
				mResultString = getString(R.string.swpn_ys_fanlamp_wind_mid);
				break;
			case 1:
				mSlaveInfo.setIndexEnable(3, false);
				mSlaveInfo.setIndexEnable(2, false);
				mSlaveInfo.setIndexEnable(1, true);
				mResultString = getString(R.string.swpn_ys_fanlamp_wind_low);
				break;
			case 0:
				mResultString = getString(R.string.swpn_ys_fanlamp_wind_off);
			default:
				break;
			}
			mCommCmdHandler.onHappened(CMD_SWPN_FAN_SPEED, speed);
		}

		return ret;
	}

	// 线路1~3分别对应低、中、高风速
	private byte getCurSpeed(){
		byte ret = 0;
		if(null != mSlaveInfo){
			if(mSlaveInfo.isLineOpen(1))
				ret = 1;
			else if(mSlaveInfo.isLineOpen(2))
				ret = 2;
			else if(mSlaveInfo.isLineOpen(3))
				ret = 3;
		}
		return ret;
	}

	@Override
	protected void refreshDevPageUi() {
		if (mSlave != null) {
			// Speed 0 takes the theme's off background, while any running speed uses the fixed
			// back drawable with its own speed icon.
			switch (getCurSpeed()) {
				case 0:
					mFanImg.setBackgroundResource(mProvider.getShortFanOffBg());
					mFanImg.setImageResource(R.drawable.swpn_fanlamp_short_speed_off);
					break;
				case 1:
					mFanImg.setBackgroundResource(R.drawable.swpn_dev_fan_short_back);
					mFanImg.setImageResource(R.drawable.swpn_fanlamp_short_speed_low);
					break;
				case 2:
					mFanImg.setBackgroundResource(R.drawable.swpn_dev_fan_short_back);
					mFanImg.setImageResource(R.drawable.swpn_fanlamp_short_speed_middle);
					break;
				case 3:
					mFanImg.setBackgroundResource(R.drawable.swpn_dev_fan_short_back);
					mFanImg.setImageResource(R.drawable.swpn_fanlamp_short_speed_high);
					break;
				default:
					break;
			}

			if (mSlaveInfo.isLineOpen(0)) {
				mPowerImg.setBackgroundResource(R.drawable.swpn_dev_fan_short_back);
			} else {
				mPowerImg.setBackgroundResource(mProvider.getShortFanOffBg());
			}
		}

    }
}
