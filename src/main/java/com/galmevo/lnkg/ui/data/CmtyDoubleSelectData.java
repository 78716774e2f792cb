/*
 * Describes one list row holding a circular two-button selector (a center button and a top-right
 * button), optional side lines and a bottom caption. The public fields are the row's whole state:
 * colors, images, text, selection flags and two click callbacks. getLayoutId names the row layout.
 * The nested holder looks up its views once in the constructor and copies every field onto them in
 * onBindView. It sends the selector's clicks to the listeners stored on the data returned by
 * getBindData. The fields are read only when a row is bound, so changing one shows on screen only
 * after the row is bound again.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.widget.CircleDoubleSelectView;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyDoubleSelectData extends BaseHolderData {

    /**
     * These two flags drive both the standalone line views and the selector's own line drawing, so
     * one flag keeps the two in step.
     */
    public boolean mIsShowLeftLine;
    public boolean mIsShowRightLine;
    public boolean mIsShowTopRight;
    public boolean mIsCenterSelected;
    public boolean mIsTopRightSelected;

    public @DrawableRes int mCenterBitmapRes = 0;
    /**
     * Color defaults are field initializers, so they are read from ThemeManager when the object is
     * constructed, not when the row is bound.
     */
    public @ColorInt int mCenterTextColor = ThemeManager.getColor(R.color.comm_white);
    public String mCenterText;
    /**
     * This uses the same expression as mLineColor, so by default the unselected center and the
     * lines share one color.
     */
    public @ColorInt int mCenterNormalColor = UiShareData.sThemeManager.getColor(
            R.styleable.CustomTheme_color_next_icon_tint, ThemeManager.getColor(R.color.comm_black_20));
    public @ColorInt int mCenterSelectedColor = ThemeManager.getColor(R.color.comm_main);
    public @ColorInt int mLineColor = UiShareData.sThemeManager.getColor(
            R.styleable.CustomTheme_color_next_icon_tint, ThemeManager.getColor(R.color.comm_black_20));
    public @ColorInt int mTopRightNormalColor = ThemeManager.getColor(R.color.comm_green);
    public @ColorInt int mTopRightSelectedColor = ThemeManager.getColor(R.color.comm_red);
    /**
     * Top-right defaults pair the add image and green tint for the normal state with the delete
     * image and red tint for the selected state.
     */
    public @DrawableRes int mTopRightNormalImg = R.drawable.cmty_ic_add;
    public @DrawableRes int mTopRightSelectedImg = R.drawable.cmty_ic_delete;
    /**
     * Both listeners receive the clicked view and this data object. A null listener makes the
     * matching click handler report the click as not handled.
     */
    public IItemClickListener<CmtyDoubleSelectData> mCenterClickListener;
    public IItemClickListener<CmtyDoubleSelectData> mTopRightClickListener;

    public int mIndex;

    public String mBottomDesc;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_double_select;
    }

    /**
     * RecyView Item数据
     */
    public static final class CmtyDoubleSelectHolder extends BaseHolder<CmtyDoubleSelectData>
            implements CircleDoubleSelectView.OnDoubleSelectClickListener{

        // 左侧线条
        private View mLineLeft;
        // 右侧线条
        private View mLineRight;

        // 描述
        private TextView mTxtBottomDesc;

        // 双选视图
        private CircleDoubleSelectView mCdsSwitchPanel;


        public CmtyDoubleSelectHolder(View itemView) {
            super(itemView);
            mLineLeft = findViewById(R.id.view_line_left);
            mLineRight = findViewById(R.id.view_line_right);
            mTxtBottomDesc = (TextView) findViewById(R.id.txt_bottom_desc);
            mCdsSwitchPanel = (CircleDoubleSelectView) findViewById(R.id.cds_switch_panel);
            // The holder registers itself once, so the click methods below always read whichever
            // data was bound last rather than capturing one object.
            mCdsSwitchPanel.setOnDoubleSelectClickListener(this);
        }

        @Override
        public void onBindView(CmtyDoubleSelectData data, int position) {
            super.onBindView(data, position);
            // INVISIBLE rather than GONE keeps the line's space, so the selector stays in the same
            // place whether or not the line shows.
            mLineLeft.setVisibility(data.mIsShowLeftLine ? View.VISIBLE : View.INVISIBLE);
            mLineRight.setVisibility(data.mIsShowRightLine ? View.VISIBLE : View.INVISIBLE);
            mLineLeft.setBackgroundColor(data.mLineColor);
            mLineRight.setBackgroundColor(data.mLineColor);


            // Every selector property is set on each bind, so a reused holder never keeps state
            // from the row it showed before.
            mCdsSwitchPanel.setCenterBitmapRes(data.mCenterBitmapRes);
            mCdsSwitchPanel.setLineColor(data.mLineColor);
            mCdsSwitchPanel.setLeftLineVisible(data.mIsShowLeftLine);
            mCdsSwitchPanel.setRightLineVisible(data.mIsShowRightLine);

            mCdsSwitchPanel.setTopRightVisible(data.mIsShowTopRight);
            mCdsSwitchPanel.setCenterSelected(data.mIsCenterSelected);
            mCdsSwitchPanel.setTopRightSelected(data.mIsTopRightSelected);

            mCdsSwitchPanel.setCenterTextColor(data.mCenterTextColor);
            mCdsSwitchPanel.setCenterNormalColor(data.mCenterNormalColor);
            mCdsSwitchPanel.setCenterSelectedColor(data.mCenterSelectedColor);
            mCdsSwitchPanel.setTopRightNormalColor(data.mTopRightNormalColor);
            mCdsSwitchPanel.setTopRightSelectedColor(data.mTopRightSelectedColor);

            mCdsSwitchPanel.setTopRightNormalImg(data.mTopRightNormalImg);
            mCdsSwitchPanel.setTopRightSelectedImg(data.mTopRightSelectedImg);
            // The center text passes through stringNotNull before reaching the view, so the
            // selector never receives mCenterText unguarded.
            mCdsSwitchPanel.setCenterText(SysUtils.Text.stringNotNull(data.mCenterText));

            // The caption collapses with GONE when isEmpty holds. The else branch is needed
            // because a reused holder may still show a caption from an earlier row.
            if (!SysUtils.Text.isEmpty(data.mBottomDesc)) {
                mTxtBottomDesc.setText(data.mBottomDesc);
                mTxtBottomDesc.setVisibility(View.VISIBLE);
            } else {
                mTxtBottomDesc.setVisibility(View.GONE);
            }
        }

        /**
         * Returns true only when bound data exists and has a center listener. That boolean goes
         * back to CircleDoubleSelectView as the click result.
         */
        @Override
        public boolean onCenterClick(View view) {
            CmtyDoubleSelectData data = getBindData();
            if (data != null && data.mCenterClickListener != null) {
                data.mCenterClickListener.onItemClick(view, data);
                return true;
            }
            return false;
        }

        /**
         * Follows the same rule as onCenterClick, but uses mTopRightClickListener for the
         * top-right button.
         */
        @Override
        public boolean onTopRightClick(View view) {
            CmtyDoubleSelectData data = getBindData();
            if (data != null && data.mTopRightClickListener != null) {
                data.mTopRightClickListener.onItemClick(view, data);
                return true;
            }
            return false;
        }
    }
}
