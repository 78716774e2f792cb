/*
 * Model and swipeable view holder for one lock user row: name, description, user id and counts of
 * password, card and fingerprint keys. The holder shows the name, or a placeholder when it is
 * empty. When the three counts sum to more than one, it shows three tinted per-type counters;
 * otherwise it shows the description line.
 */
package com.galmevo.bldlock.ui.data;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.bldlock.R;
import com.galmevo.mcbgw.theme.McbGwThemeProvider;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

public class UserItemData extends BaseHolderData {
	public String userName;
	public String desc;
	/**
	 * Key id of the user, passed by the list page to the child screens.
	 */
	public int userId;
	public int pwdNum;
	public int cardNum;
	public int fpNum;

	@Override
	public int getLayoutId() {
		return R.layout.bldl_item_user_item;
	}

	public static final class UserItemHolder extends BaseSwipeHolder<UserItemData> {
		private TextView mTxtDesc;
		private TextView mTxtName;

		private LinearLayout mLinKey;
		private TextView mTxtPwd;
		private TextView mTxtCard;
		private TextView mTxtFp;
		private ImageView mImgVPwd;
		private ImageView mImgVCard;
		private ImageView mImgvFp;

		public UserItemHolder(View itemView) {
			super(itemView);
			mTxtDesc = (TextView) findViewById(R.id.txt_item_desc);
			mTxtName = (TextView) findViewById(R.id.txt_item_name);

			mLinKey = (LinearLayout) findViewById(R.id.bldl_lin_key);
			mTxtPwd = (TextView) findViewById(R.id.txt_type_password);
			mTxtCard = (TextView) findViewById(R.id.txt_type_room_card);
			mTxtFp = (TextView) findViewById(R.id.txt_type_fingerprint);
			mImgVPwd = (ImageView) findViewById(R.id.imgv_type_password);
			mImgVCard = (ImageView) findViewById(R.id.imgv_type_room_card);
			mImgvFp = (ImageView) findViewById(R.id.imgv_type_fingerprint);

			// Set once per holder here rather than on each bind, since it does not depend on the
			// row data.
			itemView.setBackgroundResource(McbGwThemeProvider.getProvider().getRectCornerItemBgRid());
		}

		@Override
		public void onBindView(UserItemData data, int position) {
			super.onBindView(data, position);
			// Null or empty names both show the unknown-name placeholder.
			if (SysUtils.Text.isEmpty(data.userName)) {
				mTxtName.setText(ThemeManager.getString(R.string.bldl_name_unknow));
			} else {
				mTxtName.setText(SysUtils.Text.stringNotNull(data.userName));
			}

			// Example: pwdNum 1, fpNum 1, cardNum 0 totals 2, so the counters show with values 1,
			// 1 and 0 through the same format string. A total of 0 or 1 hides them and shows desc.
			// The list page uses the same threshold for tapping.
			if (data.pwdNum + data.fpNum + data.cardNum > 1) {
				mLinKey.setVisibility(View.VISIBLE);
				mTxtDesc.setVisibility(View.GONE);
				// Each icon is tinted with the holder's main colour, SRC_IN keeping the icon
				// shape.
				mImgVPwd.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
				mTxtPwd.setText(ThemeManager.getString(R.string.bldl_user_type_format, data.pwdNum));
				mImgvFp.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
				mTxtFp.setText(ThemeManager.getString(R.string.bldl_user_type_format, data.fpNum));
				mImgVCard.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
				mTxtCard.setText(ThemeManager.getString(R.string.bldl_user_type_format, data.cardNum));
			} else {
				mLinKey.setVisibility(View.GONE);
				mTxtDesc.setVisibility(View.VISIBLE);
				// A null desc is shown through stringNotNull, not passed as null to setText.
				mTxtDesc.setText(SysUtils.Text.stringNotNull(data.desc));
			}
		}
	}
}
