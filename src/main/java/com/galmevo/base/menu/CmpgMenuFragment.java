/*
 * Builds a drawer menu page with a header showing the app launcher icon and name, a list of FAQ,
 * About and Exit rows, and a separate Settings row at the bottom. Clicks on both the list rows and
 * the bottom row go to the single mMenuClickListener. That listener acts on the menu type and then
 * closes the drawer. The FAQ row is added only when the provider returns a non-empty FAQ URL, and
 * the click handler checks that URL again before opening it.
 */
package com.galmevo.base.menu;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.analysis.IPageNotAnalysis;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.CmpgAppAboutFragment;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.menu.data.MenuItemData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共更多页面列表菜单
 *
 */
public class CmpgMenuFragment extends BaseListFragment implements IPageNotAnalysis {
    private ImageView mImgVBottom;
    private TextView mTxtBottom;

    private int mNormalColor;
    private LinearLayout mLlMenuBottom;

    /**
     * Used by the list rows through MenuItemData and by the bottom Settings row; menuName is not
     * read here.
     */
    private MenuItemData.OnMenuItemClickListener mMenuClickListener = new MenuItemData.OnMenuItemClickListener() {
        @Override
        public void onClickMenu(int menuType, String menuName) {
            switch (menuType) {
                case MenuItemData.TYPE_FAQ:
                    UserAnalysisAgent.Click.help(getContext());
                    // The URL is fetched again at click time rather than reused from
                    // refreshPageUi. If it is empty, the click only records the analytics event
                    // and closes the drawer.
                    String faqUrl = UiShareData.sPrivProvider.getAppFaqUrl(true);
                    if (!SysUtils.Text.isEmpty(faqUrl)) {
                        CmpgWebViewFragment.showThisPage(getContext(),
                                ThemeManager.getString(R.string.bsvw_menu_faq), faqUrl);
                    }
                    break;

                case MenuItemData.TYPE_ABOUT:
                    CmpgAppAboutFragment.showThisPage(getContext(), true, false, true);
                    break;

                case MenuItemData.TYPE_EXIT:
                    ActivityManager.getInstance().appExit();
                    break;

                case MenuItemData.TYPE_SETTING:
                    UiShareData.sCmpgManager.gotoSettingsPage(getContext(), mExtra);
                    break;
                default:

                    break;
            }
            // Runs after every branch, including unknown types, so any click closes the drawer.
            mMoreMenuHelper.closeDrawer();
        }
    };

    @Override
    protected void initField() {
        // initView reads mNormalColor, so this must run before it, or the text colors get the
        // value 0.
        mNormalColor = ThemeManager.getColor(R.color.comm_black_85);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_cmpg_menu);
    }

    @Override
    protected void initView() {
        super.initView();

        mLlMenuBottom = (LinearLayout) findViewById(R.id.ll_menu_bottom_item);
        mImgVBottom = (ImageView) findViewById(R.id.imgv_cmpg_menu_bottom);
        mTxtBottom = (TextView) findViewById(R.id.txt_cmpg_menu_bottom);

        // The header views are null-checked, so a layout without them still works; the three
        // bottom views above are used without a check and must exist in the layout.
        CustomCircleImageView headIcon = (CustomCircleImageView) findViewById(R.id.civ_cmpg_menu_portrait);
        TextView appNameTxt = (TextView) findViewById(R.id.txt_cmpg_menu_desc);

        Drawable appLogo = BsLogicUtils.Apk.getAppLauncherIcon();
        // Without a launcher icon, the header icon keeps its layout defaults.
        if (appLogo != null && headIcon != null) {
            headIcon.setPaddings(ThemeManager.getDimens(R.dimen.fmwk_dimen_5));
            headIcon.setCircleBgColor(mMainColor);
            headIcon.setImageDrawable(appLogo);
        }

        if (appNameTxt != null) {
            appNameTxt.setTextColor(mNormalColor);
            appNameTxt.setText(getStringSafely(R.string.app_name));
        }

        mTxtBottom.setText(ThemeManager.getString(R.string.bsvw_menu_setting));
        mTxtBottom.setTextColor(mNormalColor);
        mImgVBottom.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
        mLlMenuBottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reuses the list click path with TYPE_SETTING, so this row gets the same settings
                // navigation and drawer closing.
                mMenuClickListener.onClickMenu(MenuItemData.TYPE_SETTING,
                        ThemeManager.getString(R.string.bsvw_menu_setting_sys));
            }
        });

        View listContainerView = findViewById(R.id.fmwk_list_fragment_container_fl);
        if (listContainerView != null) {
            // The list container is cleared to transparent, and the page background itself is set
            // to white just below.
            listContainerView.setBackgroundColor(ThemeManager.getColor(R.color.comm_transparent));
        }

        setBackgroundColor(ThemeManager.getColor(R.color.comm_white));
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(decoration);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // A new list is built on each refresh, so the FAQ row appears or disappears as the
        // provider's URL changes.
        List<BaseHolderData> datas = new ArrayList<>();
        String faqUrl = UiShareData.sPrivProvider.getAppFaqUrl(true);
        if (!SysUtils.Text.isEmpty(faqUrl)) {
            datas.add(MenuItemData.buildMenuItem(MenuItemData.TYPE_FAQ, mMenuClickListener));
        }
        datas.add(MenuItemData.buildMenuItem(MenuItemData.TYPE_ABOUT, mMenuClickListener));
        datas.add(MenuItemData.buildMenuItem(MenuItemData.TYPE_EXIT, mMenuClickListener));
        updateListDatas(datas);
    }

    @Override
    protected boolean initDatas() {
        // Reports true without loading anything; the rows come from refreshPageUi.
        return true;
    }
}
