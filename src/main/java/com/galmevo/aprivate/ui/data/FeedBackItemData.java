/*
 * Describes a tappable row of the feedback screen with a title, a right-side description and a
 * check state, and binds it through the nested holder. The mode is chosen on each bind. With a
 * check listener set, the row shows a check image whose level follows mCheckState, and tapping
 * that image hands the data to the listener. Without one, the row shows a next arrow. Under most
 * rows the holder draws a divider indented by a framework dimension. Group-final rows and the last
 * child currently laid out use the base decoration instead.
 */
package com.galmevo.aprivate.ui.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.aprivate.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 提交反馈界面 - 普通可点击项目数据实体
 */
public class FeedBackItemData extends BaseHolderData implements ICheckStateSet {

    /** 标题 */
    public String title;
    /** 右边描述 */
    public String rightDesc;
    /** 是否为分组中的尾元素 */
    public boolean lastItem;

    /**
     * A caller-defined tag returned by getType; the holder never reads it.
     */
    private byte type;
    /**
     * Starts unchecked; the holder turns it into an image level when binding.
     */
    private CheckState mCheckState = CheckState.ALL_UNCHECKED;
    /**
     * Null makes the row a plain arrow row; once set, the next bind switches the holder to check
     * mode.
     */
    private ICheckListener mCheckListener = null;

    public FeedBackItemData() {
    }

    public FeedBackItemData(String title) {
        this.title = title;
    }

    public FeedBackItemData(String title, IItemClickListener<BaseHolderData> listener) {
        this.title = title;
        this.mItemClickListener = listener;
    }

    /**
     * Returns this so it can be chained after a constructor, as in new
     * FeedBackItemData("x").setType(t).
     */
    public FeedBackItemData setType(byte type) {
        this.type = type;
        return this;
    }

    public byte getType() {
        return type;
    }

    @Override
    public void setChecked(@NonNull CheckState checkState) {
        // Only stores the state; the check image changes on the next bind, not right away.
        this.mCheckState = checkState;
    }

    @Override
    @NonNull
    public CheckState getChecked() {
        return this.mCheckState;
    }

    @Override
    public void setCheckListener(@NonNull ICheckListener checkListener) {
        this.mCheckListener = checkListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.priv_item_feedback_item;
    }

    public static final class FeedBackItemHolder extends BaseHolder<FeedBackItemData> implements View.OnClickListener {
        private TextView mTxtTile;
        private TextView mTxtRightDesc;
        private ImageView mImgVArrow;
        private ImageView mImgVCheck;

        public FeedBackItemHolder(View itemView) {
            super(itemView);
            mTxtTile = findViewById(R.id.txt_recv_item_title);
            mTxtRightDesc = findViewById(R.id.txt_recv_item_right_desc);
            mImgVArrow = findViewById(R.id.imgv_recv_item_arrow);
            mImgVCheck = findViewById(R.id.imgv_recv_item_select);
            // The arrow tint is applied once here because each holder keeps its arrow view across
            // binds; SRC_IN keeps the icon's shape and takes the tint's color.
            mImgVArrow.setColorFilter(UiShareData.sThemeManager.getColor(
                    R.styleable.CustomTheme_color_next_icon_tint,
                    855638016), PorterDuff.Mode.SRC_IN);

            // The check image is wired to this holder's onClick, which forwards to the data's
            // check listener.
            mImgVCheck.setOnClickListener(this);
        }

        @Override
        public boolean drawDecoration(Canvas c, RecyclerView parent, int childIndex, Paint paint) {
            FeedBackItemData data = getBindData();
            // Group-final rows use the base decoration instead of the indented line, and so does
            // the last child currently laid out in the parent.
            if (data != null && data.lastItem) {
                return super.drawDecoration(c, parent, childIndex, paint);
            }

            // 最后一条分割线不显示
            if (parent.getChildCount() - 1 == childIndex) {
                return super.drawDecoration(c, parent, childIndex, paint);
            }

            final View child = parent.getChildAt(childIndex);

            // Indented by the framework dimension, and drawn half a stroke below the row's bottom
            // so the whole line sits under the row.
            float dividerLeft = child.getLeft() + ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_10);
            int dividerRight = child.getRight();
            int dividerTop = child.getBottom();
            final float dividerY = dividerTop + paint.getStrokeWidth() / 2;

            c.drawLine(dividerLeft, dividerY, dividerRight, dividerY, paint);
            return true;
        }

        @Override
        public void onBindView(FeedBackItemData data, int position) {
            super.onBindView(data, position);

            mTxtTile.setText(SysUtils.Text.stringNotNull(data.title));
            mTxtRightDesc.setText(SysUtils.Text.stringNotNull(data.rightDesc));
            // The mode is picked from the data on every bind, and both views are set each time
            // because holders are reused.
            if (data.mCheckListener != null) {
                mImgVArrow.setVisibility(View.GONE);
                mImgVCheck.setVisibility(View.VISIBLE);
                // The state's level is passed as the image level, so the drawable picks its look
                // from the check state.
                mImgVCheck.setImageLevel(data.getChecked().getLevel());
            } else {
                mImgVArrow.setVisibility(View.VISIBLE);
                mImgVCheck.setVisibility(View.GONE);
            }
        }

        @Override
        protected View.OnClickListener getItemClickListener() {
            // Uses the base class's listener when there is one; otherwise this holder handles the
            // click itself.
            View.OnClickListener listener = super.getItemClickListener();

            return listener == null ? this : listener;
        }

        @Override
        public void onClick(View v) {
            final FeedBackItemData data = getBindData();
            if(data != null) {
                // Hands the whole bound row to the listener, which can read its type and current
                // check state.
                data.mCheckListener.onChecked(data);
            }
        }
    }
}
