/*
 * Customizes the base shortcut group page for community device groups, choosing icons and open and
 * close behaviour by which action group the group contains. Both icon selection and the two click
 * handlers test containOpenCloseAction() first and containDefenceOffenceAction() second, then pass
 * the group's mBranchDev a numeric action code and show a short tip for the result. Colors come
 * from the theme managers. Leaving for the full control page opens CmtyDevTypeFragment with the
 * group's name and branch id, then closes this page.
 */
package com.galmevo.community.ui.home;

import android.graphics.Color;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.shortcut.DevShortcutGroupFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.community.ui.CmtyDevTypeFragment;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <br>FileName: com.galmevo.community.ui.home.CmtyHomeGroupShortFragment
 * <br>Description: 社区群组快捷控制页面。
 */
public class CmtyHomeGroupShortFragment extends DevShortcutGroupFragment {

    @Override
    protected int[] getDrawableRids() {
        // Open/close is tested first, so a group matching both checks gets the power icons; a
        // group matching neither falls back to the parent's drawables.
        if (containOpenCloseAction()) {
            return new int[]{R.drawable.bsvw_colorful_short_power_80, R.drawable.bsvw_colorful_short_power_80};
        } else if (containDefenceOffenceAction()) {
            return new int[]{R.drawable.bsvw_colorful_short_defence_80, R.drawable.bsvw_colorful_short_defence_80};
        }
        return super.getDrawableRids();
    }

    @Override
    protected int[] getFilterColors() {
        // The first filter color is fixed white; the second is read from the shared theme
        // manager's CustomTheme_color_bg_set attribute.
        return new int[]{Color.WHITE, UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_set, Color.WHITE)};
    }

    @Override
    protected int[] getShadowColors() {
        // Only the first entry carries the home shadow color from the community theme provider;
        // the second is 0.
        return new int[]{ThemeManager.getColor(CmntyThemeProvider.getProvider().getHomeShadowColor()), 0};
    }

    @Override
    protected void onClickOpen() {
        // ret starts at -1 so that, when neither action group matches, no action runs and the
        // failure tip is shown.
        int ret = -1;
        String text = null;
        if (containOpenCloseAction()) {
            ret = mBranchDev.doSwipeAction(this, 14);
            text = ThemeManager.getString(R.string.bsvw_swipe_menu_open_all);
        } else if (containDefenceOffenceAction()) {
            ret = mBranchDev.doSwipeAction(this, 8);
            text = ThemeManager.getString(R.string.bsvw_comm_defence_all);
        }

        // Only a return of 0 counts as success, and the tip then uses the text set in the matching
        // branch; any other value shows the shared failure text.
        if (ret == 0) {
            showShortMsgTips(SysUtils.Text.stringNotNull(text));
        } else {
            showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
        }
    }

    @Override
    protected void onClickClose() {
        int ret = -1;
        String text = null;
        if (containOpenCloseAction()) {
            // Close mirrors onClickOpen with its own action codes and texts, under the same
            // success and failure rule.
            ret = mBranchDev.doSwipeAction(this, 15);
            text = ThemeManager.getString(R.string.bsvw_swipe_menu_close_all);
        } else if (containDefenceOffenceAction()) {
            ret = mBranchDev.doSwipeAction(this, 9);
            text = ThemeManager.getString(R.string.bsvw_comm_offence_all);
        }

        if (ret == 0) {
            showShortMsgTips(SysUtils.Text.stringNotNull(text));
        } else {
            showShortMsgTips(ThemeManager.getString(R.string.bsvw_comm_fail));
        }
    }

    @Override
    protected void onGotoControlPageClick() {
        // 打开群组
        CmtyDevTypeFragment.showThisPage(this, ThemeManager.getString(mBranchDev.getNameRid()),
                mBranchDev.branchId(), 0L);
        // The current page is finished after the group page is requested, so going back does not
        // return to this shortcut page.
        finish();
    }
}
