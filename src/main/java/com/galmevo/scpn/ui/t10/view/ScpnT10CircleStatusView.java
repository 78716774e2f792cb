/*
 * Draws a ring split into 1 to 8 segments, one per key, each lit or dimmed by its key's status,
 * with a text label centred inside. setKeyStatus picks the segment image set that matches the
 * number of statuses. It builds a LayerDrawable from those images, with a background shape as the
 * last layer, and installs it in an ImageView. Repeated calls with an equal status array are
 * skipped by comparing against the cached mKeyStatus. setCenterText changes only the label.
 */
package com.galmevo.scpn.ui.t10.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.scpn.R;

public class ScpnT10CircleStatusView extends FrameLayout {
    /* 圆环图层 */
    private ImageView mIvBackground;

    /* 中心文字 */
    private TextView mTvCircleText;

    /**
     * 各按键数量对应的圆环分段图
     */
    private int[] mOneDrawables = new int[]{
            R.drawable.scpn_t10_ic_ring_one
    };

    private int[] mTwoDrawables = new int[]{
            R.drawable.scpn_t10_ic_ring_two1,
            R.drawable.scpn_t10_ic_ring_two2
    };

    private int[] mThreeDrawables = new int[]{
            R.drawable.scpn_t10_ic_ring_three1,
            R.drawable.scpn_t10_ic_ring_three3,
            R.drawable.scpn_t10_ic_ring_three2
    };

    /**
     * Within each set, entry i is the segment driven by status[i]; the order interleaves the
     * numbered resources, so for four keys status[1] controls four4 and status[3] controls four3.
     */
    private int[] mFourDrawables = new int[]{
            R.drawable.scpn_t10_ic_ring_four1,
            R.drawable.scpn_t10_ic_ring_four4,
            R.drawable.scpn_t10_ic_ring_four2,
            R.drawable.scpn_t10_ic_ring_four3
    };

    private int[] mFiveDrawables = new int[]{
            R.drawable.scpn_t10_ic_ring_five1,
            R.drawable.scpn_t10_ic_ring_five5,
            R.drawable.scpn_t10_ic_ring_five2,
            R.drawable.scpn_t10_ic_ring_five4,
            R.drawable.scpn_t10_ic_ring_five3
    };

    private int[] mSixDrawables = new int[]{
            R.drawable.scpn_t10_ic_ring_six1,
            R.drawable.scpn_t10_ic_ring_six6,
            R.drawable.scpn_t10_ic_ring_six2,
            R.drawable.scpn_t10_ic_ring_six5,
            R.drawable.scpn_t10_ic_ring_six3,
            R.drawable.scpn_t10_ic_ring_six4
    };

    private int[] mSevenDrawables = new int[]{
            R.drawable.scpn_t10_ic_ring_seven1,
            R.drawable.scpn_t10_ic_ring_seven7,
            R.drawable.scpn_t10_ic_ring_seven2,
            R.drawable.scpn_t10_ic_ring_seven6,
            R.drawable.scpn_t10_ic_ring_seven3,
            R.drawable.scpn_t10_ic_ring_seven5,
            R.drawable.scpn_t10_ic_ring_seven4
    };

    private int[] mEightDrawables = new int[]{
            R.drawable.scpn_t10_ic_ring_eight1,
            R.drawable.scpn_t10_ic_ring_eight8,
            R.drawable.scpn_t10_ic_ring_eight2,
            R.drawable.scpn_t10_ic_ring_eight7,
            R.drawable.scpn_t10_ic_ring_eight3,
            R.drawable.scpn_t10_ic_ring_eight6,
            R.drawable.scpn_t10_ic_ring_eight4,
            R.drawable.scpn_t10_ic_ring_eight5
    };

    /* 按键状态缓存 */
    private boolean[] mKeyStatus;

    public ScpnT10CircleStatusView(@NonNull Context context) {
        super(context);
        // Each constructor runs init, so both child views exist before any setter is called.
        init();
    }

    public ScpnT10CircleStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScpnT10CircleStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化操作
     */
    private void init() {
        // 初始化中间文字的外观
        mTvCircleText = new TextView(getContext());
        // The size is in sp, the default unit of setTextSize.
        mTvCircleText.setTextSize(45);
        mTvCircleText.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLp.gravity = Gravity.CENTER;
        mTvCircleText.setLayoutParams(textLp);
        addView(mTvCircleText);

        // 初始化背景
        mIvBackground = new ImageView(getContext());
        // Added after the label and with no LayoutParams, so it gets FrameLayout's default
        // match-parent size and draws above the text.
        addView(mIvBackground);
    }

    /**
     * 获取对应按键数量下的环形图集
     */
    @Nullable
    private int[] getDrawables(int keyCount) {
        // Any count outside 1 to 8, including 0 from a setKeyStatus call with no arguments, yields
        // null, which setKeyStatus turns into an exception.
        switch (keyCount) {
            case 1: return mOneDrawables;
            case 2: return mTwoDrawables;
            case 3: return mThreeDrawables;
            case 4: return mFourDrawables;
            case 5: return mFiveDrawables;
            case 6: return mSixDrawables;
            case 7: return mSevenDrawables;
            case 8: return mEightDrawables;
            default: return null;
        }
    }

    /**
     * 判断两组布尔数组是否一致
     * @return false为不一致
     */
    private boolean isEqual(boolean[] arr1, boolean[] arr2) {
        // Two nulls compare equal. On the first setKeyStatus call mKeyStatus is null, so any
        // non-null status counts as different and the ring is drawn.
        if (arr1 == null) {
            return arr2 == null;
        }
        if (arr2 == null) {
            return false;
        }
        if (arr1.length != arr2.length) {
            return false;
        }
        for (int i = 0; i < arr1.length; i++) {
            if (arr1[i] != arr2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 设置环形状态
     *
     * @param status 各按键状态，用于表示是否点亮
     */
    public void setKeyStatus(boolean... status) {
        if (status == null) {
            throw new RuntimeException("ERROR: The key length not right.");
        }
        // 对比当前Key的状态是否一致，一样则不多余刷新
        if (isEqual(status, mKeyStatus)) {
            // Identical content means the current LayerDrawable is still correct, so no resources
            // are reloaded. The array is kept by reference, so a caller who changes the same array
            // in place and passes it again will compare it equal to itself and see no refresh.
            return;
        }
        // 缓存当前数据
        mKeyStatus = status;

        // 更新组合图集
        int[] keyDrawables = getDrawables(status.length);
        if (keyDrawables == null) {
            throw new RuntimeException("ERROR: The key length not right.");
        }
        // One extra slot holds the background shape. LayerDrawable draws layers in array order, so
        // the shape is drawn over the segments.
        Drawable[] drawables = new Drawable[keyDrawables.length + 1];
        for (int i = 0; i < keyDrawables.length; i++) {
            // mutate gives this drawable its own state, so the alpha set next does not leak into
            // other users of the same resource.
            Drawable drawable = getResources().getDrawable(keyDrawables[i]).mutate();
            // Lit segments are fully opaque (255); unlit ones keep 50 of 255, about 20 percent.
            drawable.setAlpha(status[i] ? 255 : 50);
            drawables[i] = drawable;
        }
        // 添加最后一个，背景图
        drawables[drawables.length - 1] = getResources().getDrawable(R.drawable.scpn_t10_shape_ring_ctrl_key_bg);
        LayerDrawable ld = new LayerDrawable(drawables);
        mIvBackground.setImageDrawable(ld);
    }

    public void setCenterText(String text) {
        if (mTvCircleText != null) {
            mTvCircleText.setText(text);
        }
    }
}
