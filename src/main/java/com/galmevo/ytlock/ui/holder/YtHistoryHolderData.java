/*
 * Binds one history entry (description, text color, timestamp) to a list row with date, time and
 * description views. The holder looks up its three views once in the constructor, and onBindView
 * fills them from the entry on each bind.
 */
package com.galmevo.ytlock.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.ytlock.R;

/**
 * 门锁-历史记录Holder
 *
 * @see com.galmevo.ytlock.ui.holder.YtHistoryHolderData.YtHistoryHolder
 */
public class YtHistoryHolderData extends BaseHolderData {

	public String mDesc;
	/**
	 * Applied to the date and time views as well as the description.
	 */
	public int mDescColor;
	/**
	 * A negative value marks the entry as not yet synchronized.
	 */
	public int mTimestamp;

	@Override
	public int getLayoutId() {
		return R.layout.ylck_list_item_history;
	}


	public static class YtHistoryHolder extends BaseHolder<YtHistoryHolderData> {

		private TextView mTvDate;
		private TextView mTvTime;
		private TextView mTvDesc;

		public YtHistoryHolder(View itemView) {
			super(itemView);
			mTvDate = (TextView) findViewById(R.id.ylck_his_item_date);
			mTvTime = (TextView) findViewById(R.id.ylck_his_item_time);
			mTvDesc = (TextView) findViewById(R.id.ylck_his_item_desc);
		}

		@Override
		public void onBindView(YtHistoryHolderData holderData, int position) {
			super.onBindView(holderData, position);
			mTvDesc.setText(holderData.mDesc);
			// 时间戳不合法，认为是未同步的数据
			if (holderData.mTimestamp < 0) {
				// Only the date view shows the unsynchronized label, so the time view is hidden.
				mTvTime.setVisibility(View.GONE);
				mTvDate.setText(ThemeManager.getString(R.string.ylck_his_un_synchronous));
			} else {
				// Reset to visible because a reused holder may still have it hidden from an
				// earlier unsynchronized entry.
				mTvTime.setVisibility(View.VISIBLE);
				mTvDate.setText(SysUtils.Time.getFormatTime("yyyy-MM-dd", holderData.mTimestamp));
				mTvTime.setText(SysUtils.Time.getFormatTime("HH:mm:ss", holderData.mTimestamp));
			}
			// 颜色相关
			mTvTime.setTextColor(holderData.mDescColor);
			mTvDate.setTextColor(holderData.mDescColor);
			mTvDesc.setTextColor(holderData.mDescColor);
		}
	}
}
