/*
 * Holds one row of a music list and binds it in a swipeable holder. The row is a group header, a
 * playable song or a selectable song. The row's type decides which views the holder shows. Group
 * rows show an arrow and a description. Play rows show duration and album, plus a tinted play
 * marker and line while mIsPlaying is set. Choose rows show a check icon drawn from the check
 * state. The check state lives on the data object; the holder toggles it on click and reports it
 * to the listener set through setCheckListener.
 */
package com.galmevo.padmusic.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.padmusic.R;
import com.galmevo.padmusic.data.ClibPadMusicItem;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

public class MusicItemData extends BaseHolderData implements ICheckStateSet {

	public int mId;
	public String mName;
	public int mTime;
	public String mAlbum;
    public static final int TYPE_ITEM_GROUP = 0;  // 分组
    public static final int TYPE_ITEM_PLAY = 1;  // 播放
    public static final int TYPE_ITEM_CHOSE = 2;  // 选择
    /**
     * Defaults to the group type, and the ClibPadMusicItem constructor does not change it, so
     * those rows bind as group rows until a caller sets type.
     */
    public int type =  TYPE_ITEM_GROUP;
	public boolean mIsPlaying;
    /**
     * Every row starts unchecked; only setChecked or a holder click changes it.
     */
    private CheckState mCheckState = CheckState.ALL_UNCHECKED;
    private ICheckListener mCheckListener;

	public MusicItemData(ClibPadMusicItem item) {
		this.mId = item.getId();
		this.mName = item.getName();
		this.mTime = item.getTotalTime();
		this.mAlbum = item.getAlbum();
	}

    /**
     * Rows built here keep mId and mTime at 0.
     */
    public MusicItemData(String itemName, String album) {
        this.mName = itemName;
        this.mAlbum = album;
        type = TYPE_ITEM_GROUP;
    }

	@Override
	public int getLayoutId() {
		return R.layout.pdmc_item_music_item;
	}

    @Override
    public void setChecked(@NonNull CheckState check) {
        mCheckState = check;
    }

    @Override
    @NonNull
    public CheckState getChecked() {
        return mCheckState;
    }

    @Override
    public void setCheckListener(@NonNull ICheckListener listener) {
        this.mCheckListener = listener;
    }

    public static final class MusicItemHolder extends BaseSwipeHolder<MusicItemData> implements View.OnClickListener {
	    /**
	     * These lookups run as field initialisers, after the superclass constructor has finished,
	     * so they rely on findViewById resolving against the view already passed to super.
	     */
	    private TextView mTxtName = (TextView) findViewById(R.id.txt_item_name);
	    private TextView mTxtGroup = (TextView) findViewById(R.id.txt_item_group);
	    private TextView mTxtTime = (TextView) findViewById(R.id.txt_item_time);
	    private ImageView mImgVPlay = (ImageView) findViewById(R.id.imgv_item_play);
        private ImageView mImgVChose = (ImageView) findViewById(R.id.imgv_item_chose);
	    private View mViewLine = findViewById(R.id.view_item_line);

        // 组名称
        private TextView mTxtDesc = (TextView) findViewById(R.id.txt_item_desc);
        private LinearLayout mLlArrow = (LinearLayout) findViewById(R.id.ll_item_arrow);

		public MusicItemHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void onBindView(MusicItemData bindData, int pos) {
            super.onBindView(bindData, pos);
		    mTxtName.setText(SysUtils.Text.stringNotNull(bindData.mName));
			// The name colour is set on every bind, so a reused holder that was highlighted as
			// playing gets the theme title colour back; the playing branch below overrides it.
			mTxtName.setTextColor(UiShareData.sThemeManager.getColor(
                    R.styleable.CustomTheme_color_theme_title, 0xd9000000));
		    mTxtGroup.setText(SysUtils.Text.stringNotNull(bindData.mAlbum));
		    // mTime is passed as a count of seconds.
		    mTxtTime.setText(SysUtils.Time.formatSeconds(bindData.mTime, false));

		    if (bindData.type == TYPE_ITEM_GROUP) {
		        mImgVPlay.setVisibility(View.GONE);
		        mImgVChose.setVisibility(View.GONE);
                mViewLine.setVisibility(View.INVISIBLE);
                mTxtTime.setVisibility(View.GONE);
                mTxtGroup.setVisibility(View.GONE);
                mLlArrow.setVisibility(View.VISIBLE);
                // mTxtDesc is only filled for group rows; the other branches leave its text as it
                // was.
                mTxtDesc.setText(SysUtils.Text.stringNotNull(bindData.mAlbum));
            }
		    else if (bindData.type == TYPE_ITEM_PLAY) {
                mLlArrow.setVisibility(View.GONE);
		        mTxtTime.setVisibility(View.VISIBLE);
                mTxtGroup.setVisibility(View.VISIBLE);
		        // Only a playing row gets the main colour on its icon, its line and its name;
		        // other play rows hide the icon and keep the line's space.
		        if (bindData.mIsPlaying) {
		            mImgVPlay.setVisibility(View.VISIBLE);
		            // The theme main color is drawn over the play icon
		            // shape.
		            mImgVPlay.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
		            mViewLine.setVisibility(View.VISIBLE);
		            mTxtName.setTextColor(mMainColor);
                }
                else {
		            mImgVPlay.setVisibility(View.GONE);
                    mViewLine.setVisibility(View.INVISIBLE);
                }
                mImgVChose.setVisibility(View.GONE);
            }
            else if (bindData.type == TYPE_ITEM_CHOSE) {
                mLlArrow.setVisibility(View.GONE);
                mTxtTime.setVisibility(View.VISIBLE);
                mTxtGroup.setVisibility(View.VISIBLE);
                mImgVChose.setVisibility(View.VISIBLE);
                // The check icon follows the state's level value, so the drawable's appearance
                // changes without swapping resources.
                mImgVChose.setImageLevel(bindData.getChecked().getLevel());
                mImgVPlay.setVisibility(View.GONE);
                mViewLine.setVisibility(View.INVISIBLE);
            }
		    else {
                // Other type values hide the extras but leave the time and album views as a
                // previous bind left them.
                mImgVPlay.setVisibility(View.GONE);
                mImgVChose.setVisibility(View.GONE);
                mViewLine.setVisibility(View.INVISIBLE);
		        mLlArrow.setVisibility(View.GONE);
            }
		}

        /**
         * A data-level item click listener takes precedence. Only when it is absent and a check
         * listener is set does the holder use itself, so a tap toggles the check instead.
         */
        @Override
        protected View.OnClickListener getItemClickListener() {
            MusicItemData data = getBindData();
            if (data != null) {
                if (data.mItemClickListener != null) {
                    return super.getItemClickListener();
                }
                else if (data.mCheckListener != null) {
                    return this;
                }
            }
            return super.getItemClickListener();
        }

        @Override
        public void onClick(View v) {
            MusicItemData data = getBindData();
            if (data == null || data.mCheckListener == null) {
                return;
            }
            // Any state other than ALL_CHECKED becomes ALL_CHECKED, so one tap always moves
            // between the two full states.
            if (data.getChecked() == CheckState.ALL_CHECKED) {
                data.setChecked(CheckState.ALL_UNCHECKED);
            } else {
                data.setChecked(CheckState.ALL_CHECKED);
            }
            // The listener runs after the state change, so it reads the new state from the data it
            // receives.
            data.mCheckListener.onChecked(data);
        }
    }
}
