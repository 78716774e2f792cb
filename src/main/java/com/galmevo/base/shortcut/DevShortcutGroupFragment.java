/*
 * Compact page for a device group with open and close buttons. updateDev looks up the device's
 * group by branch id, elects the group's prime device and reads the group's supported swipe
 * actions. The page is accepted only when containOpenCloseAction or containDefenceOffenceAction
 * finds a bit. When the group exists but is rejected, onInitDataFailed goes to the control page
 * instead of the default failure path. refreshDevPageUi shows the group name and applies icons,
 * tints and shadow colors from three overridable arrays, index 0 for open and 1 for close.
 */
package com.galmevo.base.shortcut;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.widget.ShadowLayout;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>简单组合设备页面</p>
 * <p>主要组成结构如下:</p>
 * <ol>
 *     <li>基类公共部分: 标题名称 && 进入控制页面</li>
 *     <li>两个按钮: "开" 和 "关" 按钮 && 刷新图标数据</li>
 * </ol>
 */
public abstract class DevShortcutGroupFragment extends CmpgDevShortFragment {
    protected BranchDev mBranchDev;
    private ImageView mImgVOpen;
    private ImageView mImgVClose;
    private ShadowLayout mShadowLayoutOpen;
    private ShadowLayout mShadowLayoutClose;
    /** 组设备支持的滑动动作 */
    protected EnhBitSet mSwipeAction;

    @Override
    protected boolean updateDev(@NonNull BaseDev dev) {
        // The group is looked up from the device's branchId; the device passed in is not kept by
        // this class.
        mBranchDev = UiShareData.sApiFactory.getBranchDevs(dev.branchId());
        if (mBranchDev != null) {
            // 选举主设备
            mBranchDev.electPrimeDev();
            mSwipeAction = mBranchDev.getSwipeActions();
            // 不包含这些功能不显示
            if (!containOpenCloseAction() && !containDefenceOffenceAction()) {
                // Rejects the group when neither check finds a bit; mBranchDev stays set, and
                // onInitDataFailed relies on that.
                return false;
            }
        }
        // Also false when no group exists or when the group reports no action set.
        return mBranchDev != null && mSwipeAction != null;
    }

    @Override
    protected void onInitDataFailed() {
        // A found group sends the failure to onGotoControlPageClick; with no group, the base
        // failure handling runs.
        if (mBranchDev != null) {
            // 进入控制页面
            onGotoControlPageClick();
        } else {
            super.onInitDataFailed();
        }
    }

    /**
     * 设备是否包含开关功能
     * @return {@code true} 包含; {@code false} 不包含
     */
    protected boolean containOpenCloseAction() {
        if (mSwipeAction == null) {
            return false;
        }
        // True when any of bits 12 to 15 is set; a null set counts as none.
        return mSwipeAction.get(12)
                || mSwipeAction.get(14)
                || mSwipeAction.get(13)
                || mSwipeAction.get(15);
    }

    /**
     * 是否包含布防撤防功能
     * @return {@code true} 包含; {@code false} 不包含
     */
    protected boolean containDefenceOffenceAction() {
        if (mSwipeAction == null) {
            return false;
        }
        // The same test applied to bits 6 to 9.
        return mSwipeAction.get(6)
                || mSwipeAction.get(8)
                || mSwipeAction.get(7)
                || mSwipeAction.get(9);
    }

    /**
     * 子类实现具体的 "开" 操作功能
     */
    protected abstract void onClickOpen();

    /**
     * 子类实现具体的 "关" 操作功能
     */
    protected abstract void onClickClose();

    @Override
    protected final boolean onClickChildView(View view) {
        // Both buttons always consume the click; any other view goes on to the base handling.
        if (mImgVOpen == view) {
            onClickOpen();
            return true;
        } else if (mImgVClose == view) {
            onClickClose();
            return true;
        }
        return false;
    }

    @Override
    protected boolean createDevChildView(@NonNull LinearLayout container) {
        // 添加子视图之后，获取子空间
        View view = View.inflate(getContext(), R.layout.bsvw_layout_dev_short_group, container);
        mShadowLayoutOpen = view.findViewById(R.id.shadow_short_ctrl_open);
        mShadowLayoutClose = view.findViewById(R.id.shadow_short_ctrl_close);
        mImgVOpen = view.findViewById(R.id.btn_ctrl_open);
        mImgVClose = view.findViewById(R.id.btn_ctrl_close);
        // The close button starts with the theme's disabled-button background.
        mImgVClose.setBackgroundResource(BsvwThemeProvider.getProvider().getDisableBtnDrawable());

        // 按钮监听
        setOnClickListener(mImgVOpen, mImgVClose);
        return true;
    }

    @Override
    protected void refreshDevPageUi() {
        // 页面显示
        setDevName(UiUtils.Dev.getDevShowName(mBranchDev));
        // Replaces the device name the base set just before this call.
        setControlPageText(ThemeManager.getString(R.string.bsvw_comm_goto_group_page));
        // 图标
        int[] resRids = getDrawableRids();
        // Null or empty keeps the layout icons; a single entry changes only the open button, and
        // entries past index 1 are ignored. Example: {a} sets the open icon to a and leaves the
        // close icon unchanged.
        if (!SysUtils.Arrays.isEmpty(resRids)) {
            mImgVOpen.setImageResource(resRids[0]);
            if (resRids.length > 1) {
                mImgVClose.setImageResource(resRids[1]);
            }
        }

        // 图标着色(可以覆写 getFilterColors 处理)
        int[] filterColors = getFilterColors();
        // Same pattern for tints with SRC_IN; a tint set once is not cleared when a later call
        // returns null.
        if (!SysUtils.Arrays.isEmpty(filterColors)) {
            mImgVOpen.setColorFilter(filterColors[0], PorterDuff.Mode.SRC_IN);
            if (filterColors.length > 1) {
                mImgVClose.setColorFilter(filterColors[1], PorterDuff.Mode.SRC_IN);
            }
        }

        // 阴影着色(这俩的颜色可以自定义)
        int[] shadowColors = getShadowColors();
        if (!SysUtils.Arrays.isEmpty(shadowColors)) {
            mShadowLayoutOpen.setShadowColor(shadowColors[0]);
            if (shadowColors.length > 1) {
                mShadowLayoutClose.setShadowColor(shadowColors[1]);
            }
        }
    }

    /**
     * 获取有效的图标资源
     */
    @DrawableRes
    protected int[] getDrawableRids() {
        // The null defaults here and in the two methods below leave the icons, tints and shadows
        // untouched.
        return null;
    }

    /**
     * 获取图标着色颜色
     */
    @ColorInt
    protected int[] getFilterColors() {
        return null;
    }

    /**
     * 获取阴影颜色着色
     */
    @ColorInt
    protected int[] getShadowColors() {
        return null;
    }
}
