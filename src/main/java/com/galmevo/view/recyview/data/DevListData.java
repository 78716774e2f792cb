/*
 * Describes one device row and binds it to views. DevListData is a bag of public fields that
 * callers fill in, and its layout id names the row layout. CommDevListHolder looks up that
 * layout's views once in its constructor, then on every bind copies each field into them. A
 * resource id of 0 or an empty text means "not set", so the matching view is hidden or a theme
 * color is used instead. The right text and right icon get click listeners on each bind, and these
 * are removed again when absent, because holders are reused across rows.
 */
package com.galmevo.view.recyview.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeClickListener;

public class DevListData extends BaseHolderData {

    /** 图标 资源id*/
    public @DrawableRes int icon = 0;
    /** 图标 颜色 资源id*/
    public @ColorRes int iconColor = 0;
    /** 标题 */
    public CharSequence title = null;
    /** 标题 颜色 资源id*/
    public @ColorRes int titleColor = 0;
    /** 描述 */
    public CharSequence desc = null;
    /** 右侧描述内容 */
    public CharSequence rightDesc = null;
    /** 图标右侧描述 */
    public CharSequence richDesc = null;
    /** 标签标识 是否显示  true-标签显示 false-标签隐藏*/
    public boolean showLabel = false;
    /** 右侧图标 */
    public @DrawableRes int rightIcon = 0;
    /** 右侧图标 {@link ImageView} level*/
    public int level = 0;
    /** 是否显示点击箭头图标 */
    public boolean showArrow = true;
    /** 右侧描述被点击监听 若有内容可点击的话*/
    public IItemClickListener<DevListData> rightTextClickListener = null;
    /** 右侧图标被点击监听 若有图标可点击的话*/
    public IItemClickListener<DevListData> rightIconClickListener = null;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_comm_dev;
    }

    /**
     * Built once per row view, then rebound with other rows' data as the RecyclerView reuses it.
     */
    public static class CommDevListHolder extends BaseSwipeHolder<DevListData> {

        private TextView mTxtTitle = null;
        private TextView mTxtDesc = null;
        private TextView mTxtRightDesc = null;
        private TextView mTxtRichDesc = null;
        private ImageView mImgvArrow = null;
        private ImageView mImgvLabel = null;
        private BaseButton mBtnIcon = null;
        private ImageView mImgvRightIcon = null;

        public CommDevListHolder(View itemView) {
            super(itemView);

            mBtnIcon = (BaseButton) findViewById(R.id.btn_recv_item_icon);

            mBtnIcon.setShape(3);
            mBtnIcon.setStyle(2);
            // Not clickable, so a tap on the icon falls through to the views beneath it.
            mBtnIcon.setClickable(false);

            // This cast needs the button's parent in the layout to be a LinearLayout. Width is set
            // to the height to make the icon square: a fixed height of 40px gives a 40x40 icon.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnIcon.getLayoutParams();
            layoutParams.width = layoutParams.height;
            layoutParams.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            layoutParams.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            layoutParams.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            // The changed params take effect only once they are set back on the view.
            mBtnIcon.setLayoutParams(layoutParams);
            
            // The default tint comes from the theme attribute, with the gray color resource passed
            // as the fallback argument.
            mBtnIcon.setColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_icon_tint,
            		ThemeManager.getColor(R.color.comm_gray)));

            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            mTxtRichDesc = (TextView) findViewById(R.id.txt_recv_item_rich_desc);
            mImgvRightIcon = (ImageView) findViewById(R.id.imgv_recv_item_right_icon);
            mImgvArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
            mImgvLabel = (ImageView) findViewById(R.id.imgv_recv_item_label);

            // 标签颜色
            mImgvLabel.setColorFilter(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_ui_other_5,
            		0x33000000), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(final DevListData data, int position) {
            super.onBindView(data, position);
            
            // An icon id of 0 means no icon, and the button becomes GONE so it takes no space.
            if (data.icon != 0) {
            	mBtnIcon.setVisibility(View.VISIBLE);
	            mBtnIcon.setImageRid(data.icon);
	            // A nonzero iconColor is resolved and passed as both color arguments. With 0 the
	            // theme's offline color is used, falling back to the offline color resource. For
	            // example, an icon with iconColor 0 is drawn in the offline tint.
	            if (data.iconColor != 0)
	            {
	            	int icColor = ThemeManager.getColor(data.iconColor);
	            	mBtnIcon.setColors(icColor, icColor);
	            }
	            else
	            {
	            	int defOfflineColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_dev_offline,
	            			ThemeManager.getColor(R.color.comm_offline_color));
	            	mBtnIcon.setColors(defOfflineColor, defOfflineColor);
	            }
            } else {
            	mBtnIcon.setVisibility(View.GONE);
            }

            // A null title clears the text. A titleColor of 0 falls back to the theme's item title
            // color, and then to the black color resource.
            mTxtTitle.setText(data.title);
            if (data.titleColor != 0) {
            	 mTxtTitle.setTextColor(ThemeManager.getColor(data.titleColor));
            } else {
            	int defTitleC = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_item_title,
            			ThemeManager.getColor(R.color.comm_black_85));
            	 mTxtTitle.setTextColor(defTitleC);
            }

            // Each view is explicitly shown or hidden on every bind, because a reused holder still
            // carries the state of the row it showed before. TextUtils.isEmpty treats null and ""
            // alike.
            if (TextUtils.isEmpty(data.desc)) {
            	mTxtDesc.setVisibility(View.GONE);
            } else {
            	mTxtDesc.setVisibility(View.VISIBLE);
            	mTxtDesc.setText(data.desc);
            }

            // A null or empty rightDesc hides the right text. Its old listener is left in place,
            // but a GONE view receives no taps.
            if (TextUtils.isEmpty(data.rightDesc)) {
                mTxtRightDesc.setVisibility(View.GONE);
            } else {
                mTxtRightDesc.setVisibility(View.VISIBLE);
                mTxtRightDesc.setText(data.rightDesc);

                if (data.rightTextClickListener != null) {
                    mTxtRightDesc.setOnClickListener(new OnSwipeClickListener() {
                        @Override
                        public void onCompatClick(View v) {
                            // The anonymous listener reads the field when clicked, not when bound,
                            // so the field may have become null after binding.
                            if (data.rightTextClickListener != null) {
                                data.rightTextClickListener.onItemClick(v, data);
                            }
                        }
                    });
                } else {
                    // Passing null does not reset clickability, so setClickable(false) stops the
                    // view from still taking taps after an earlier row made it clickable.
                    mTxtRightDesc.setOnClickListener(null);
                    mTxtRightDesc.setClickable(false);
                }
            }

            if (TextUtils.isEmpty(data.richDesc)) {
                mTxtRichDesc.setVisibility(View.GONE);
            } else {
                mTxtRichDesc.setText(data.richDesc);
                mTxtRichDesc.setVisibility(View.VISIBLE);
            }

            // A rightIcon of 0 hides the right image entirely.
            if (data.rightIcon != 0) {
            	// 右边的图标
            	mImgvRightIcon.setVisibility(View.VISIBLE);
            	mImgvRightIcon.setImageResource(data.rightIcon);
            	// level picks the state of a level-aware drawable such as a level list; with the
            	// default 0 the first level is used.
            	mImgvRightIcon.setImageLevel(data.level);

            	// Same pattern as the right text: the listener is attached when present, otherwise
            	// removed and clickability turned off.
            	if (data.rightIconClickListener != null) {
                    mImgvRightIcon.setOnClickListener(new OnSwipeClickListener() {
                        @Override
                        public void onCompatClick(View v) {
                            if (data.rightIconClickListener != null) {
                                data.rightIconClickListener.onItemClick(v, data);
                            }
                        }
                    });
                } else {
                    mImgvRightIcon.setOnClickListener(null);
                    mImgvRightIcon.setClickable(false);
                }
            } else {
            	mImgvRightIcon.setVisibility(View.GONE);
            }

            // With showLabel false the label is GONE and takes no space.
            if (data.showLabel) {
                mImgvLabel.setVisibility(View.VISIBLE);
            } else {
                mImgvLabel.setVisibility(View.GONE);
            }

            // The arrow turns INVISIBLE rather than GONE, so it keeps its space in the layout
            // whether shown or not.
            if (data.showArrow) {
            	mImgvArrow.setVisibility(View.VISIBLE);
            } else {
            	mImgvArrow.setVisibility(View.INVISIBLE);
            }
        }
    }
}
