/*
 * Describes one tab in the top group bar and binds it. Each tab's width is fixed when the data is
 * built: up to four groups share the screen width equally, and larger sets use a fixed width so
 * the bar scrolls. On bind, the holder sets the label and icon, colours both by mChecked, and
 * applies the stored width to the item view.
 */
package com.galmevo.padmusic.ui.data;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadGroupItem;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 	顶部分组信息
 * 
 */
public class MusicTopGroupData extends BaseHolderData {
	// 顶部分组最大数量
	private static final int GROUP_MAX_COUNT = 4;
	public int mId;
	public String mName;
	public boolean mChecked;
	private int mWidth;

	/**
	 * size is the total number of groups in the bar. For example, with 3 groups on a
	 * 1080-pixel-wide screen each tab is 360 pixels, while with 5 groups each tab is dp2px(80).
	 */
	public MusicTopGroupData(ClibPadGroupItem item, int size) {
		this.mId = item.getId();
		this.mName = item.getName();

		if (size <= GROUP_MAX_COUNT){
			mWidth = SysUtils.Screen.getScreenWidth() / size;
		}else {
			mWidth = SysUtils.Dimen.dp2px(80.0F);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.pdmc_item_music_top_group;
	}

	public static final class MusicTopGroupHolder extends BaseHolder<MusicTopGroupData> {
		private ImageView mImgVIcon = (ImageView) findViewById(R.id.img_music_include_menu);
		private TextView mTxtText = (TextView) findViewById(R.id.txt_music_include_menu);

		public MusicTopGroupHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void onBindView(MusicTopGroupData bindData, int pos) {
			super.onBindView(bindData, pos);
			// The group with id 1 shows a localised all-music label and its own icon instead of
			// its stored name.
			if (bindData.mId == 1) {
				mTxtText.setText(ThemeManager.getString(R.string.pdmc_all_music));
				mImgVIcon.setImageResource(R.drawable.pdmc_menu_all);
			}
			else {
				mTxtText.setText(SysUtils.Text.stringNotNull(bindData.mName));
				mImgVIcon.setImageResource(R.drawable.pdmc_menu_ablum);
			}

			// Checked and unchecked tabs differ only in the colour applied to both the text and
			// the icon tint.
			if (bindData.mChecked) {
				mTxtText.setTextColor(0xffffffff);
				mImgVIcon.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
			}
			else {
				mTxtText.setTextColor(0x4dffffff);
				mImgVIcon.setColorFilter(0x4dffffff, PorterDuff.Mode.SRC_IN);
			}

			// 设置分组项宽度
			ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
			// The width is written on each bind because a reused view may carry another tab's
			// width.
			layoutParams.width = bindData.mWidth;
			itemView.setLayoutParams(layoutParams);
		}
	}
}
