/*
 * Variant of the parent device whose list entry cannot open a control page or take part in scenes.
 * Tapping only shows a centered tip. The swipe set holds just action 17, and the label reuses the
 * parent's status-colored major description. Scene data, scene support and device attributes are
 * all switched off, while the branch id stays the same as the parent's.
 */
package com.galmevo.kxmaircon.dev;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.data.KxmAirconInfo;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;

public class KxmAirconBSDev extends KxmAirconDev {
    public KxmAirconBSDev(KxmAirconInfo info) {
        super(info);
    }

    @Override
    public int getNameRid() {
        return R.string.kmac_dev_bs_name;
    }

    @Override
    public boolean gotoControlPage(Context ctx, boolean isByUser) {
        // Returns true after the toast, so callers treat the tap as handled even though no page
        // opens.
        AlertToast.showAlertCenter(ctx, ThemeManager.getString(R.string.kmac_tip_disable_control));
        return true;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context ctx) {
        return super.getMajorDesc(ctx);
    }

    @Override
    public String branchId() {
        return "branch.KxmAirconDev";
    }

    @Override
    public int getDevAttr() {
        // 不支持场景相关功能
        return 0;
    }

    @Override
    public SceneDevJson getSceneData() {
        return null;
    }

    @Override
    public boolean isSupportScene() {
        return false;
    }
}
