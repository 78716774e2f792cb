/*
 * Adds control-box rows to a timer editing page. initData finds the device through the handle and
 * keeps its status. provideItemData then binds the timer being edited, copies the box's switch
 * mode into it and picks a row from that mode. Mode 4 gives a row that summarises which of three
 * lines open or close and opens a line chooser; its result returns through onFragmentResult, which
 * stores the mask and the on/off bits. Modes 1 and 2 give a checkbox that sets the timer to 1
 * (open) or 2 (close). mTimer is shared by provideItemData, both listeners and onFragmentResult,
 * and releaseAll clears it.
 */
package com.galmevo.mcbctrlbox.impl;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxStat;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxTimer;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.mcbctrlbox.ui.McbCtrlBoxChoseLineFragment;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class McbCtrlBoxTimerExtraImpl extends BaseTimerExtraImpl {
    private ClibCtrlBoxStat mStat = null;
    /**
     * Set by provideItemData and cleared by releaseAll; the checkbox listener and onFragmentResult
     * check it for null, but the line chooser listener does not.
     */
    private ClibCtrlBoxTimer mTimer = null;			/*!< 定时器 */

	public static final String KEY_GROUP_STATUS = "mcf.k.g.s";		/*!< status */
	private static final String KEY_GROUP_MASK = "mcf.k.g.m";		/*!< select mask */
	/**
	 * Request code for the line chooser page, matched again in onFragmentResult.
	 */
	private static final int REQUEST_SWITCH = 33;					/*!< 选择要控制的端口 */

	@Override
	public boolean initData(@NonNull BaseFragment baseFragment) {
		super.initData(baseFragment);
		// A zero handle means no device, so mStat stays null and initData returns false.
		if(mHandle != 0) {
			BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
			if(baseDev instanceof McbCtrlBoxSlave) {
				mStat = ((McbCtrlBoxSlave) baseDev).getClibCtrlBoxStat();
			}
		}
		return mStat != null;
	}

	@Override
	public List<BaseHolderData> provideItemData(ClibTimer clibTimer) {
		if(clibTimer instanceof ClibCtrlBoxTimer){
			mTimer = (ClibCtrlBoxTimer) clibTimer;
			if(mStat != null){
				// Copying the mode into the timer lets McbCtrlBoxTimerParser choose its text
				// format from the timer alone.
				mTimer.mSwitchWhat = mStat.mSwitchInit;
			}
			List<BaseHolderData> list = new ArrayList<>();
			if(mStat != null && mStat.mSwitchInit == 4){
				///< 定时父项目
				SimpleNextData nextData = new SimpleNextData();
				nextData.title = ThemeManager.getString(R.string.cbox_timer_choise_lines);
				// The right-hand text summarises the timer's on/off bits for the unmasked lines.
				nextData.rightDesc = getSwitchDesc(mTimer.getTimerOnOff());
				nextData.extraObj = null;
				nextData.mItemClickListener = mSwitchListener;
				list.add(nextData);
			} else if(mStat != null && (mStat.mSwitchInit == 1 ||
					mStat.mSwitchInit == 2)){
				// Normalises any value other than 1 (e.g. 0) to 2, so the checkbox state and the
				// stored value agree.
				if(!isOpenCurtain(mTimer.getTimerOnOff())){
					mTimer.setTimerOnOff((byte) 2);
				}
				//定时开关配置
				SimpleCheckData checkData = new SimpleCheckData();
				checkData.title = ThemeManager.getString(R.string.cbox_timer_onoff);
				checkData.checked = isOpenCurtain(mTimer.getTimerOnOff());
				checkData.extraObj = null;
				checkData.checkListener = mCurtainListener;
				list.add(checkData);
			}
			// Any other switch mode, or a null status, yields an empty list, not null.
			return list;
		}
		// A null timer, or one that is not a control-box timer, yields null.
		return null;
	}

	@Override
	public boolean releaseAll() {
		mTimer = null;
		return super.releaseAll();
	}

	/**设置选择开关的条目点击侦听*/
    private IItemClickListener mSwitchListener = new IItemClickListener() {
        @Override
        public void onItemClick(View itemView, BaseHolderData holderData) {
            // Passes the current mask and on/off bits so the chooser starts from the timer's
            // present selection.
            McbCtrlBoxChoseLineFragment.showThisPage(mBaseFragment, REQUEST_SWITCH,
                    mTimer.getMask(), mTimer.getTimerOnOff());
        }
    };

    /**
     * Bit i of value is line i+1's state and bit i of the mask excludes that line; e.g. mask 0b100
     * with value 0b001 gives "1" plus the open text, a space, then "2" plus the close text. If
     * every line is masked, the result is an empty string.
     */
    private String getSwitchDesc(int value){
		String openStr = "";
		String closeStr = "";
		int openCount = 0, closeCount = 0;
		for (int i = 0; i < 3; i++){
			if((mTimer.getMask() & (1 << i)) == 0){
				if((value & (1 << i)) > 0){
					openCount++;
					if (openStr.isEmpty()){
						openStr += String.valueOf(1 + i);
					} else {
						openStr += "、" + String.valueOf(1 + i);
					}
				}else{
					closeCount++;
					if (closeStr.isEmpty()){
						closeStr += String.valueOf(1 + i);
					} else {
						closeStr += "、" + String.valueOf(1 + i);
					}
				}
			}
		}
		// The "all" wording needs all three lines unmasked and in the same state.
		if (closeCount >= 3){
			return ThemeManager.getString(R.string.cbox_relay_all_close);
		} else if (openCount >= 3 ) {
			return ThemeManager.getString(R.string.cbox_relay_all_open);
		}
		String result = "";
		if (openCount > 0){
			result += (openStr + ThemeManager.getString(R.string.cbox_relay_open));
		}

		if (closeCount > 0){
			if (!result.isEmpty()){
				result += " ";
			}
			result += (closeStr + ThemeManager.getString(R.string.cbox_relay_close));
		}
		return result;
	}


	private View.OnClickListener mCurtainListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks from views other than a CheckBox are ignored.
			if(v instanceof CheckBox){
				if (mTimer != null){
					if(((CheckBox) v).isChecked()){
						// Checked stores 1 (open) and unchecked stores 2 (close), matching
						// isOpenCurtain; the refresh rebuilds the rows from the new value.
						mTimer.setTimerOnOff((byte) 1);
					}else{
						mTimer.setTimerOnOff((byte) 2);
					}
					if(mBaseFragment != null){
						mBaseFragment.refreshPageUi();
					}
				}
			}
		}
	};

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		super.onFragmentResult(requestCode, resultCode, data);
		// A cancelled result or a missing intent leaves the timer unchanged.
		if (resultCode == Activity.RESULT_OK && data != null){
			if(requestCode == REQUEST_SWITCH){
				if (mTimer != null){
					// Missing extras default to 0, which means every line is unmasked and every
					// line is closed.
					mTimer.setMask(data.getByteExtra(KEY_GROUP_MASK, (byte)0));
					mTimer.setTimerOnOff(data.getByteExtra(KEY_GROUP_STATUS, (byte)0));
				}
			}
		}
	}

	/**是否是打开操作**/
	public static boolean isOpenCurtain(int status){
		// Only 1 counts as open; 2 and any other value count as closed.
		return status == 1;
	}
}
