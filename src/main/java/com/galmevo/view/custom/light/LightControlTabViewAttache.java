/*
 * Keeps the icon, action id, visibility, enabled and selected state of one control tab and applies
 * them to an ImageView once attachIv binds it. Setters called before binding only store values.
 * attachIv tags the view with this object so click handlers can look it up, then replays icon,
 * visibility and enabled state. For the alpha-style actions, alpha is 1.0 only when enabled and
 * selected, otherwise 0.6.
 */
package com.galmevo.view.custom.light;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

/**
 * <p>
 * Description : 控制选项卡Item附着类
 * </p>
 */
public class LightControlTabViewAttache {
    /** 未选中和不可用透明度 */
    private static final float     DEF_ALPHA         = 0.6f;
    /** 非透明 */
    private static final float     DEF_NO_ALPHA      = 1.0f;

    private LightControlTabUiAction mUiAction        = LightControlTabUiAction.ACTION_ALPHA_NO_CLICK;
    private ImageView              mIvTabItem;
    private int                    mAction;
    private int                    mIcRes;
    private boolean                mVisible          = true;
    /**
     * Starts false, so a freshly attached alpha-style tab is dimmed until setEnable(true); for
     * ACTION_ALPHA_NO_CLICK it is also not clickable until then.
     */
    private boolean                mEnable;
    private boolean                mSelected         = true;

    /**
     * 灯控制选项卡,设置默认的UI形式,即{@link LightControlTabUiAction#ACTION_ALPHA_NO_CLICK}
     *
     * @param icRes 图标资源id.
     * @param action 动作.
     */
    public LightControlTabViewAttache(int icRes, int action) {
        mAction = action;
        setIcRes(icRes);
    }

    public LightControlTabViewAttache(int icRes, int action, @NonNull LightControlTabUiAction uiAction) {
        mAction = action;
        mUiAction = uiAction;
        setIcRes(icRes);
    }

    void attachIv(ImageView iv) {
        mIvTabItem = iv;

        mIvTabItem.setTag(this);

        // 初始化赋值
        setIcRes(mIcRes);
        setVisible(mVisible);
        setEnable(mEnable);
    }

    /** 设置生效 */
    public void setEnable(boolean enable) {
        mEnable = enable;
        if (mIvTabItem == null) {
            return;
        }

        // 动画形式,生效: alpha, 不生效: alpha + click
        switch (mUiAction) {
            // This type sets neither alpha by state nor the view's enabled flag, so the tab always
            // looks fully opaque here.
            case ACTION_ALL_HIGH_LIGHT: {
                // 全部高亮类型保持不透明
                mIvTabItem.setAlpha(DEF_NO_ALPHA);
            } break;
            case ACTION_ALPHA_NO_CLICK:
            case ACTION_ALPHA_CLICK: {
                setAlphaStyle();
                // ACTION_ALPHA_CLICK keeps the view enabled, and so clickable, even when the tab
                // is disabled, while ACTION_ALPHA_NO_CLICK follows mEnable.
                boolean enableEnable = mEnable | (mUiAction ==
                        LightControlTabUiAction.ACTION_ALPHA_CLICK);
                mIvTabItem.setEnabled(enableEnable);
            } break;
            default:
                break;
        }
    }

    /** 设置选中 */
    public void setSelected(boolean selected) {
        mSelected = selected;
        // Applies the alpha rule whatever the UI action type, and has a visible effect only once a
        // view is attached.
        setAlphaStyle();
    }

    /** 修改UI效果 */
    private void setAlphaStyle() {
        if (mIvTabItem == null) {
            return;
        }

        float alpha;
        if (mEnable) {
            // 生效状态有选中和未选中2种形式
            alpha = mSelected ? DEF_NO_ALPHA : DEF_ALPHA;
        } else {
            // 不生效,仅1种形式
            alpha = DEF_ALPHA;
        }
        mIvTabItem.setAlpha(alpha);
    }

    /** 图标资源Id */
    public void setIcRes(int icRes) {
        mIcRes = icRes;
        // An id of 0 is stored but leaves the current image in place.
        if (mIcRes != 0) {
            if (mIvTabItem != null) {
                mIvTabItem.setImageResource(icRes);
            }
        }
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        if (mIvTabItem != null) {
            // Hidden tabs use INVISIBLE, so they keep their slot in the layout.
            mIvTabItem.setVisibility(mVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public int getAction() {
        return mAction;
    }

    public boolean isAction(int compare) {
        return mAction == compare;
    }
}
