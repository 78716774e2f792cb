/*
 * Describes one remote-controller item in a list and the view holder that draws it. The holder
 * binds the item's tint color, state, name and loss icon onto an icon, a loss marker and a name
 * label. These sit in a container whose background must be a GradientDrawable. When mShowAnim is
 * set, the icon plays a frame animation over a circle filled with the item color, and a Handler
 * restores the tinted static icon 1500 ms later. Each bind first clears pending restores, so a
 * recycled holder is not changed by a callback from an earlier item.
 */
package com.galmevo.bolt.ui.data;

import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.bolt.R;
import com.galmevo.bolt.theme.BoltThemeProvider;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 遥控器Data
 */
public class McbBoltRemoterData extends BaseHolderData {

    public int mId;
    /**
     * onBindView reads this state: 1 hides the loss marker and shows the plain name, 2 shows the
     * loss icon and appends the loss text, and any other value leaves the marker and label as the
     * last bind set them.
     */
    public int mState;
    public String mName;
    @ColorInt
    public int mColor;
    @DrawableRes
    public int mLossRid;
    /**
     * The holder never resets this flag, so every bind with it set replays the animation.
     */
    public boolean mShowAnim = false;// 是否显示动效

    public McbBoltRemoterData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.bolt_item_remoter_ctrl;
    }

    public static class McbBoltRemoterHolder extends BaseHolder<McbBoltRemoterData> {
        /**
         * Milliseconds between starting the animation and the posted call to setDefaultIcon.
         */
        private static final int ANIM_DURATION = 1500;// 动画播放时间

        private RelativeLayout mRlContainer;
        /**
         * Holds only this holder's delayed restore tasks; removeCallbacksAndMessages(null) clears
         * all of them.
         */
        private Handler mHandler = new Handler();
        private ImageView mImgVIcon;
        private ImageView mImgVLost;
        private TextView mTxtName;

        public McbBoltRemoterHolder(View view) {
            super(view);
            mRlContainer = (RelativeLayout) findViewById(R.id.rl_bolt_remoter_container);
            mImgVIcon = (ImageView) findViewById(R.id.imgv_bolt_remoter_icon);
            mImgVLost = (ImageView) findViewById(R.id.imgv_bolt_remoter_loss);
            mTxtName = (TextView) findViewById(R.id.txt_bolt_remoter_name);

            // Set once at construction, so only holders created later pick up a different theme
            // background.
            view.setBackgroundResource(BoltThemeProvider.getProvider().getRemoterBgRid());
        }

        @Override
        public void onBindView(McbBoltRemoterData data, int pos) {
            super.onBindView(data, pos);
            // The tint is applied before the state switch; the animated branch clears it again.
            mImgVIcon.setColorFilter(data.mColor, PorterDuff.Mode.SRC_IN);
            switch (data.mState) {
                case 1:// 已添加
                    mImgVLost.setVisibility(View.GONE);
                    mTxtName.setText(data.mName);
                    break;

                case 2:// 丢失
                    mImgVLost.setVisibility(View.VISIBLE);
                    mImgVLost.setImageResource(data.mLossRid);
                    mTxtName.setText(data.mName + " "
                            + ThemeManager.getString(R.string.bolt_remoter_loss));
                    break;
                default:
                    break;
            }

            // 中间圆标动画播放
            GradientDrawable background = (GradientDrawable) mRlContainer.getBackground();
            // The cast above throws ClassCastException unless the container background is a
            // GradientDrawable.
            if (data.mShowAnim) {
                // Cancels a restore still pending from an earlier bind; otherwise it could swap
                // the icon partway through this animation using the old item's color.
                mHandler.removeCallbacksAndMessages(null);
                // The tint is removed so the animation frames show their own colors.
                mImgVIcon.clearColorFilter();
                background.setColor(data.mColor);
                mImgVIcon.setImageResource(R.drawable.bolt_anim_list_remoter);
                // This cast requires bolt_anim_list_remoter to be an animation-list drawable.
                AnimationDrawable drawable = (AnimationDrawable) mImgVIcon.getDrawable();
                // If no drawable is present, no restore is posted and the circle keeps the item
                // color.
                if (drawable != null) {
                    drawable.start();
                    // Example: a bind at t=0 starts the frames, and at t=1500 ms the icon is
                    // re-tinted and the circle turns transparent.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setDefaultIcon(data);
                        }
                    }, ANIM_DURATION);
                }
            } else {
                // The non-animated path also cancels an earlier pending restore, which would
                // otherwise reapply an older item's color.
                mHandler.removeCallbacksAndMessages(null);
                setDefaultIcon(data);
            }
        }

        /**
         * Returns the holder to its resting look: a static icon tinted with data.mColor inside a
         * transparent circle. It is called directly on the non-animated path and later from the
         * delayed Runnable.
         */
        private void setDefaultIcon(McbBoltRemoterData data) {
            GradientDrawable background = (GradientDrawable) mRlContainer.getBackground();
            // clearAnimation stops only View animations; the running AnimationDrawable is dropped
            // when the image resource is replaced below.
            mImgVIcon.clearAnimation();
            mImgVIcon.setColorFilter(data.mColor, PorterDuff.Mode.SRC_IN);
            mImgVIcon.setImageResource(R.drawable.bolt_remote_ctrl_3);
            background.setColor(ThemeManager.getColor(R.color.comm_transparent));
        }
    }
}
