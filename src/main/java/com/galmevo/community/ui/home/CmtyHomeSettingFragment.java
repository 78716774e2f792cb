/*
 * Builds a settings page as one vertical list of four blocks, shown in this order: a user header
 * card, a general group (voice and vibration), a configuration group (display, temperature unit,
 * language, colour mode, gestures and network checks) and an app group (help, feedback, praise and
 * about). initField gives the three groups a shared style. initDatas takes the two community
 * interfaces from the shared API factory. refreshPageUi rebuilds every block from current state
 * and hands them all to updateListDatas. Entries that offer a choice open a wheel dialog through
 * showChoseItemDialog, and its callback saves and applies the value the user picked. Tapping the
 * text-setting entry quickly many times in a row opens a hidden item.
 */
package com.galmevo.community.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.OnSelectItemListener;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.ui.CmtyAppSettingsFragment;
import com.galmevo.community.ui.home.data.CmtyHomeUserItemData;
import com.galmevo.community.ui.menu.CmtyAccountManageFragment;
import com.galmevo.community.ui.menu.CmtyEditCommunityFragment;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.decouple.menu.MenuItemData;
import com.galmevo.decouple.menu.MenuMediator;
import com.galmevo.theme.WuThemeStyle;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.SimpleSpaceItemDecoration;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleVerticalListData;
import com.galmevo.view.recyview.home.SimpleCheckEnhData;
import com.galmevo.view.recyview.home.SimpleNextEnhData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.UserConfigHelper;
import com.galmevo.wukit.tools.LanguageManager.LanguageId;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 设置
 *
 */
public class CmtyHomeSettingFragment extends CmtyAppSettingsFragment {
    /** 选择对话框关闭后延迟回调的时间 */
    private static final int DELAY_HANDLE_DIALOG = 500;
    /** DoName自定义设置隐藏菜单的点击时间间隔 */
    private static final int DONAME_CLICK_SPACE = 1500;
    /** DoName设置隐藏菜单的最大点击次数，超过即弹出隐藏菜单 */
    private static final int DONAME_SETTING_MAX = 5;
    /**
     * References to the interface of the community module.
     */
    private CmntyInterface mCmntyInterface;
    /**
     * Supplies the nickname, account name, role id, email and weak-user flag that refreshUserItem
     * reads; assigned only in initDatas.
     */
    private CmntyUserInterface mCmntyUserInterface;

    /**
     * One instance kept for the page's life; each refreshUserItem call overwrites its texts and
     * click listeners in place.
     */
    private CmtyHomeUserItemData mUserItemData = new CmtyHomeUserItemData();
    /**
     * The three group holders are also reused: initField styles them once, and the refresh methods
     * replace only their mGroupList.
     */
    private SimpleVerticalListData mNormalItem = new SimpleVerticalListData(); // 通用设置
    private SimpleVerticalListData mSettingItem = new SimpleVerticalListData(); // 配置
    private SimpleVerticalListData mAppItem = new SimpleVerticalListData(); // 应用
    /**
     * Counts quick consecutive taps on the text-setting entry; it goes back to 0 after a slow tap
     * or once the hidden item has been opened.
     */
    private int mDonameSetEgg = 0;

    @Override
    protected void initField() {
        setImmerseTitle(true);

        // The text-set theme colour, with white as fallback, becomes the background of all three
        // groups.
        int bgColor = UiShareData.sThemeManager.
                getColor(R.styleable.CustomTheme_color_text_set, Color.WHITE);

        // One decoration instance is shared by all three groups, so changing its padding changes
        // every group.
        SimpleItemDecoration itemDeco = new SimpleItemDecoration(getContext());
        itemDeco.setVerticalPadding(ThemeManager.getDimens(R.dimen.fmwk_dimen_16));

        // 通用设置组(和头像部分逻辑上联系紧密，直接将其看成头像的一部分)
        mNormalItem.mBackgroundColor = bgColor;
        mNormalItem.mItemDecoration = itemDeco;
        mNormalItem.mMarginBottom = 0;

        // 配置组
        mSettingItem.mBackgroundColor = bgColor;
        mSettingItem.mItemDecoration = itemDeco;
        mSettingItem.mMarginBottom = 0;

        // 应用组
        mAppItem.mBackgroundColor = bgColor;
        mAppItem.mItemDecoration = itemDeco;
        // Only the app group gets a bottom margin; refreshPageUi adds it last, so this spacing
        // sits at the end of the page.
        mAppItem.mMarginBottom = ThemeManager.getDimens(R.dimen.fmwk_dimen_48);
    }

    @Override
    protected boolean initDatas() {
        // Both interfaces stay null unless the shared factory is the community factory.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            mCmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
            mCmntyUserInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
        }
        // True only when both interfaces were found; refreshUserItem and the home-manage click
        // call them without their own checks.
        return mCmntyInterface != null && mCmntyUserInterface != null;
    }

    @Override
    protected void initView() {
        // The base setup runs first, and the background colour and list decoration set below
        // follow it.
        super.initView();

        int bkColor = UiShareData.sThemeManager.
                getColor(R.styleable.CustomTheme_color_bg_icon, Color.WHITE);
        setBackgroundColor(bkColor);

        // This spacing decoration applies to the whole list, while each group keeps the
        // SimpleItemDecoration from initField for its own rows.
        setItemDecoration(new SimpleSpaceItemDecoration());
    }

    /**
     * Fills the header card: display name, role portrait, a second line of login or email status,
     * and the click actions for each part of the card.
     */
    private void refreshUserItem() {
        String userName = mCmntyUserInterface.getUserNickName();
        // An empty nickname falls back to the account name formatted by CmtyMenuUtils.
        if (SysUtils.Text.isEmpty(userName)) {
            userName = CmtyMenuUtils.formatUserName(mCmntyUserInterface.getUserName());
        }
        mUserItemData.userName = userName;
        // This default portrait stays only when the interface is null; otherwise the role id
        // decides it.
        int userRoleRid = R.drawable.cmty_ic_role_elder_borther;
        if (mCmntyUserInterface != null) {
            userRoleRid = CmtyMenuUtils.getMemberPortraitResByRoleId(mCmntyUserInterface.getRoldId());
        }
        mUserItemData.userPortraitRid = userRoleRid;

        // 用户名称或邮箱
        String userInfo = null;
        // A weak user is shown the not-logged-in text instead of an email.
        if (mCmntyUserInterface == null || mCmntyUserInterface.isWeakUser()) {
            userInfo = getStringSafely(R.string.cmty_unlogin);
        } else {
            String userAcc = mCmntyUserInterface.getEmail();
            // An address that fails the validity check is replaced by the unbound-email text.
            if (!SysUtils.Text.isEmailValid(userAcc)) {
                userAcc = getStringSafely(R.string.cmty_unbind_email);
            }
            userInfo = userAcc;
        }
        mUserItemData.userEmail = userInfo;

        // 管理家庭点击事件
        mUserItemData.homeManageClickListener = new IItemClickListener<CmtyHomeUserItemData>() {

            @Override
            public void onItemClick(View v, CmtyHomeUserItemData itemData) {
                // Passes the handle from the community interface so the edit page opens that
                // community.
                CmtyEditCommunityFragment.showThisPage(getContext(), mCmntyInterface.getHandle());
            }
        };
        // 账号个人信息点击事件
        mUserItemData.userInfoClickListener = new IItemClickListener<CmtyHomeUserItemData>() {

            @Override
            public void onItemClick(View v, CmtyHomeUserItemData itemData) {
                SimpleActivity.startFragment(getContext(), CmtyAccountManageFragment.class.getName());
            }
        };

        // The SMS and history shortcuts are set only when the menu mediator returns data for their
        // keys; if it returns null, the fields keep whatever an earlier refresh stored.
        MenuItemData msgData = MenuMediator.getMenuData("menu.sms");
        if (msgData != null) {
            mUserItemData.smsPushIconRid = msgData.mMenuColorDrawableRes;
            mUserItemData.smsPushText = msgData.mMenuDesc;
            mUserItemData.smsPushClickListener = new IItemClickListener<CmtyHomeUserItemData>() {

                @Override
                public void onItemClick(View v, CmtyHomeUserItemData itemData) {
                    // The lookup is repeated at click time, so the page opened is whatever is
                    // registered at that moment; if nothing is registered, the tap does nothing.
                    MenuItemData msgData = MenuMediator.getMenuData("menu.sms");
                    if (msgData != null) {
                        SimpleActivity.startFragment(getContext(), msgData.mPage);
                    }
                }
            };
        }
        MenuItemData hisData = MenuMediator.getMenuData("menu.history");
        if (hisData != null) {
            mUserItemData.historySetRid = hisData.mMenuColorDrawableRes;
            mUserItemData.historySetText = hisData.mMenuDesc;
            mUserItemData.historySetClickListener = new IItemClickListener<CmtyHomeUserItemData>() {

                @Override
                public void onItemClick(View v, CmtyHomeUserItemData itemData) {
                    MenuItemData hisData = MenuMediator.getMenuData("menu.history");
                    if (hisData != null) {
                        SimpleActivity.startFragment(getContext(), hisData.mPage);
                    }
                }
            };
        }

        // Apart from counting taps, this listener does nothing; it only opens a hidden item after
        // a run of quick taps.
        mUserItemData.textSettingClickListener = new IItemClickListener<CmtyHomeUserItemData>() {

            @Override
            public void onItemClick(View v, CmtyHomeUserItemData itemData) {
                // 不在连续点击事件内时，将点击事件清0
                if (BsLogicUtils.IntervalTime.clickInTime(DONAME_CLICK_SPACE)) {
                    // The counter must exceed DONAME_SETTING_MAX (5), so the hidden item opens on
                    // the sixth tap counted in a row, each one inside the 1500 ms window.
                    ++mDonameSetEgg;
                    if (mDonameSetEgg > DONAME_SETTING_MAX) {
                        SimpleNextData hideItem = UiShareData.sPrivProvider.getServerDoNameHideItem(getContext());
                        // If the provider returns no item, the counter is not reset, so every
                        // further quick tap tries again.
                        if (hideItem != null) {
                            // Runs the hidden item's own click listener directly, passing the item
                            // itself; the item is never added to the list.
                            hideItem.mItemClickListener.onItemClick(v, hideItem);
                            mDonameSetEgg = 0;
                        }
                    }
                } else {
                    mDonameSetEgg = 0;
                }
            }
        };
    }

    /**
     * Builders from the parent class may return null to leave an entry out, and each entry that is
     * kept is wrapped in SimpleCheckEnhData for this page.
     */
    private void refreshNormalItems() {
        List<BaseHolderData> groupItems = new ArrayList<>();

        // 语音播报
        SimpleCheckData voiceItem = buildVoiceItem();
        if (voiceItem != null) {
            groupItems.add(new SimpleCheckEnhData(voiceItem));
        }
        // 震动反馈
        SimpleCheckData vibrateItem = buildVibrateItem();
        if (vibrateItem != null) {
            groupItems.add(new SimpleCheckEnhData(vibrateItem));
        }

        // A fresh list replaces the old one on every refresh, so entries never build up as
        // duplicates.
        mNormalItem.mGroupList = groupItems;
    }

    private void refreshSettingItems() {
        List<BaseHolderData> groupItems = new ArrayList<>();

        // 显示设置
        List<BaseHolderData> displayItems = buildDisplayItems(false);
        if (!SysUtils.Arrays.isEmpty(displayItems)) {
            for (BaseHolderData item : displayItems) {
                if (item instanceof SimpleCheckData) {
                    groupItems.add(new SimpleCheckEnhData((SimpleCheckData) item));
                }
            }
        }
        // 温度单位
        SimpleNextData tempUnitItem = buildTempUnitItem();
        if (tempUnitItem != null) {
            groupItems.add(new SimpleNextEnhData(tempUnitItem));
        }
        // 语言
        SimpleNextData languageItem = buildLanguageItem();
        if (languageItem != null) {
            groupItems.add(new SimpleNextEnhData(languageItem));
        }
        // 颜色模式
        SimpleNextData themeItem = buildThemeModeItem();
        if (themeItem != null) {
            groupItems.add(new SimpleNextEnhData(themeItem));
        }
        // 快捷手势法
        SimpleNextData gestureItem = buildGestureItem();
        if (gestureItem != null) {
            groupItems.add(new SimpleNextEnhData(gestureItem));
        }

        // 网络检测
        List<BaseHolderData> netItems = buildNetworkDetectItems(false);
        if (!SysUtils.Arrays.isEmpty(netItems)) {
            // Unlike the display items, every network item is kept: known types are wrapped, and
            // any other type is added as it is.
            for (BaseHolderData item : netItems) {
                if (item instanceof SimpleNextData) {
                    groupItems.add(new SimpleNextEnhData((SimpleNextData) item));
                } else if (item instanceof SimpleCheckData) {
                    groupItems.add(new SimpleCheckEnhData((SimpleCheckData) item));
                } else {
                    groupItems.add(item);
                }
            }
        }
        mSettingItem.mGroupList = groupItems;
    }

    /**
     * Builds the help, feedback, praise and about entries in that order; a builder that returns
     * null leaves its entry out.
     */
    private void refreshAppItems() {
        List<BaseHolderData> groupItems = new ArrayList<>();

        // 帮助
        SimpleNextData helpItem = buildHelpFaqItem();
        if (helpItem != null) {
            groupItems.add(new SimpleNextEnhData(helpItem));
        }
        // 反馈入口
        SimpleNextData feedbackItem = buildFeedBackItem();
        if (feedbackItem != null) {
            groupItems.add(new SimpleNextEnhData(feedbackItem));
        }
        // 给个好评
        SimpleNextData praiseItem = buildPraiseItem();
        if (praiseItem != null) {
            groupItems.add(new SimpleNextEnhData(praiseItem));
        }
        // 关于我们
        SimpleNextData aboutItem = buildAboutUsItem();
        if (aboutItem != null) {
            groupItems.add(new SimpleNextEnhData(aboutItem));
        }

        mAppItem.mGroupList = groupItems;
    }

    /**
     * Each block is rebuilt just before it is added, so the list always reflects current settings,
     * and the list order is the on-screen order.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        LinkedList<BaseHolderData> allList = new LinkedList<>();
        refreshUserItem();
        allList.add(mUserItemData);
        refreshNormalItems();
        allList.add(mNormalItem);
        refreshSettingItems();
        allList.add(mSettingItem);
        refreshAppItems();
        allList.add(mAppItem);

        // The whole list is handed over at once, replacing what the page showed before.
        updateListDatas(allList);
    }

    /** 创建帮助SimpleNextItem */
    protected SimpleNextData buildHelpFaqItem() {
        // The right-hand text is empty. A click first logs a help event, then asks the component
        // manager to open help, passing mExtra from the parent fragment.
        return buildNextItem(ThemeManager.getString(R.string.bsvw_setting_help_faq), "", new IItemClickListener<SimpleNextData>() {

            @Override
            public void onItemClick(View v, SimpleNextData itemData) {
                // 用户行为分析
                UserAnalysisAgent.Click.help(getContext());

                // 跳转帮助页面
                UiShareData.sCmpgManager.gotoHelpPage(getContext(), mExtra);
            }
        });
    }

    /**
     * 温度单位，选择时加入了用户行为数据的统计
     */
    protected SimpleNextData buildTempUnitItem() {
        // The right-hand text shows the current unit. A click opens the two-unit wheel with the
        // current unit preselected and no delay before the callback.
        SimpleNextData nextItem = buildNextItem(ThemeManager.getString(R.string.bsvw_setting_temp_unit),
                UiUtils.TempHum.getTempUnit(), new IItemClickListener<SimpleNextData>() {
                    @Override
                    public void onItemClick(View v, final SimpleNextData itemData) {
                        showChoseItemDialog(ThemeManager.getString(R.string.bsvw_setting_temp_unit), new String[]{
                                        ThemeManager.getString(R.string.common_unit_cent),
                                        ThemeManager.getString(R.string.common_unit_fah)},
                                UiUtils.TempHum.getTempUnit(), false, new OnSelectItemListener<String>() {
                                    @Override
                                    public void onSelectItem(int position, String value) {
                                        // The choice is matched by its display string, so any
                                        // value other than the Fahrenheit string is saved as
                                        // Celsius.
                                        if (ThemeManager.getString(R.string.common_unit_fah).equals(value)) {
                                            // 用户行为分析
                                            UserAnalysisAgent.Click.fahSetting(getContext());

                                            ShareData.sUserConfigHelper.setTempUnit(
                                                    UserConfigHelper.TempUnit.TEMP_UNIT_FAH);
                                        } else {
                                            // 用户行为分析
                                            UserAnalysisAgent.Click.centiSetting(getContext());

                                            ShareData.sUserConfigHelper.setTempUnit(
                                                    UserConfigHelper.TempUnit.TEMP_UNIT_CEN);
                                        }
                                        // The unit is read back after saving and only this entry
                                        // is notified, so the rest of the list is not rebuilt.
                                        itemData.rightDesc = UiUtils.TempHum.getTempUnit();
                                        itemData.notifyDataChanged();
                                    }
                                });
                    }
                });
        // Both arrow flags are set, and GONE means the arrow takes up no space.
        nextItem.showArrow = false;
        nextItem.arrowNotShow = View.GONE;
        return nextItem;
    }

    /**
     * 语言
     */
    protected SimpleNextData buildLanguageItem() {
        final ArrayList<LanguageId> supportLanguages = ShareData.sLanguageManager.getSupportLanguages();
        // The entry is left out when the language list is empty or holds a single language, since
        // there is nothing to switch to.
        if (SysUtils.Arrays.isEmpty(supportLanguages) || supportLanguages.size() <= 1) {
            return null;
        }

        // The default text stays when the current language is none of Chinese, English or French.
        String rightDesc = ThemeManager.getString(R.string.bsvw_comm_default);
        // 获取当前语言
        LanguageId curLang = ShareData.sLanguageManager.getCurLanguage();
        if (curLang == LanguageId.LANG_ZH) {
            rightDesc = ThemeManager.getString(R.string.bsvw_setting_chinese);
        } else if (curLang == LanguageId.LANG_EN) {
            rightDesc = ThemeManager.getString(R.string.bsvw_setting_english);
        } else if (curLang == LanguageId.LANG_FR) {
            rightDesc = ThemeManager.getString(R.string.bsvw_setting_french);
        }
        // Captured as final for the listener; the dialog preselects the text from when this entry
        // was built, and the next page refresh updates it.
        final String curLangDesc = rightDesc;

        SimpleNextData nextItem = buildNextItem(ThemeManager.getString(R.string.bsvw_setting_language_short),
                curLangDesc, new IItemClickListener<SimpleNextData>() {
                    @Override
                    public void onItemClick(View v, final SimpleNextData itemData) {
                        // The dialog lists only the supported languages among these three, always
                        // in the order Chinese, English, French.
                        LinkedList<String> languages = new LinkedList<>();
                        if (supportLanguages.contains(LanguageId.LANG_ZH)) {
                            languages.add(ThemeManager.getString(R.string.bsvw_setting_chinese));
                        }
                        if (supportLanguages.contains(LanguageId.LANG_EN)) {
                            languages.add(ThemeManager.getString(R.string.bsvw_setting_english));
                        }
                        if (supportLanguages.contains(LanguageId.LANG_FR)) {
                            languages.add(ThemeManager.getString(R.string.bsvw_setting_french));
                        }
                        showChoseItemDialog(ThemeManager.getString(R.string.bsvw_setting_language_short), (String[]) SysUtils.Arrays.toArray(languages), curLangDesc, false,
                                new OnSelectItemListener<String>() {
                                    @Override
                                    public void onSelectItem(int position, String value) {
                                        // Each branch returns early when the chosen language is
                                        // already active, so the app does not restart for a choice
                                        // that changes nothing.
                                        if (ThemeManager.getString(R.string.bsvw_setting_chinese).equals(value)) {
                                            // 中文，未设置为中文才进行处理
                                            if (ShareData.sLanguageManager.currentSameLanguage(LanguageId.LANG_ZH)) {
                                                return;
                                            }
                                            // The language is saved to user config before it is
                                            // switched, so the saved setting and the live one
                                            // agree.
                                            ShareData.sUserConfigHelper.setLanguage(LanguageId.LANG_ZH);
                                            ShareData.sLanguageManager.switchLanguage(getContext(), LanguageId.LANG_ZH);
                                        } else if (ThemeManager.getString(R.string.bsvw_setting_english).equals(value)) {
                                            // 英文，未设置为英文才进行处理
                                            if (ShareData.sLanguageManager.currentSameLanguage(LanguageId.LANG_EN)) {
                                                return;
                                            }
                                            ShareData.sUserConfigHelper.setLanguage(LanguageId.LANG_EN);
                                            ShareData.sLanguageManager.switchLanguage(getContext(), LanguageId.LANG_EN);
                                        } else if (ThemeManager.getString(R.string.bsvw_setting_french).equals(value)) {
                                            // 法语，未设置为法语才进行处理
                                            if (ShareData.sLanguageManager.currentSameLanguage(LanguageId.LANG_FR)) {
                                                return;
                                            }
                                            ShareData.sUserConfigHelper.setLanguage(LanguageId.LANG_FR);
                                            ShareData.sLanguageManager.switchLanguage(getContext(), LanguageId.LANG_FR);
                                        }

                                        // 跳转开始页面
                                        Bundle extra = new Bundle();
                                        extra.putBoolean("simple.key.new_stack", true);
                                        UiShareData.sCmpgManager.gotoStartPage(getContext(), extra);

                                        ActivityManager.getInstance().finishAllActivity();
                                    }
                                });
                    }
                });
        nextItem.showArrow = false;
        nextItem.arrowNotShow = View.GONE;
        return nextItem;
    }

    /**
     * 主题
     */
    protected SimpleNextData buildThemeModeItem() {
        // The entry is left out unless at least two themes are supported.
        final List<WuThemeStyle> themeStyles = UiShareData.sThemeManager.getSupportThemes();
        if (SysUtils.Arrays.isEmpty(themeStyles) || themeStyles.size() <= 1) {
            return null;
        }

        String rightDesc = ThemeManager.getString(R.string.bsvw_setting_color_light);
        // 获取当前主题
        final WuThemeStyle curStyle = UiShareData.sThemeManager.getWuTheme();
        // LIGHT and WHITE both show the light text, and DARK and BLACK the dark text; any other
        // style keeps the light default.
        if (curStyle == WuThemeStyle.LIGHT || curStyle == WuThemeStyle.WHITE) {
            rightDesc = ThemeManager.getString(R.string.bsvw_setting_color_light);
        } else if (curStyle == WuThemeStyle.DARK || curStyle == WuThemeStyle.BLACK) {
            rightDesc = ThemeManager.getString(R.string.bsvw_setting_color_dark);
        }
        final String curThemeDesc = rightDesc;

        SimpleNextData nextItem = buildNextItem(ThemeManager.getString(R.string.bsvw_setting_color_mode),
                curThemeDesc, new IItemClickListener<SimpleNextData>() {
                    @Override
                    public void onItemClick(View v, final SimpleNextData itemData) {
                        // This is the only caller here that passes true for isDelay, so the theme
                        // change runs 500 ms after the dialog closes.
                        showChoseItemDialog(ThemeManager.getString(R.string.bsvw_setting_color_mode), new String[]{
                                        ThemeManager.getString(R.string.bsvw_setting_color_light),
                                        ThemeManager.getString(R.string.bsvw_setting_color_dark)}, curThemeDesc, true,
                                new OnSelectItemListener<String>() {
                                    @Override
                                    public void onSelectItem(int position, String value) {
                                        if (ThemeManager.getString(R.string.bsvw_setting_color_light).equals(value)) {
                                            // Light prefers LIGHT when it is supported and falls
                                            // back to WHITE; dark works the same way with DARK and
                                            // BLACK. For example, with {WHITE, BLACK} supported
                                            // and BLACK current, picking light skips LIGHT and
                                            // calls changeTheme(WHITE). A change is made only when
                                            // the target differs from the style captured when the
                                            // entry was built.
                                            if (themeStyles.contains(WuThemeStyle.LIGHT)) {
                                                if (curStyle != WuThemeStyle.LIGHT) {
                                                    UiShareData.sThemeManager.changeTheme(WuThemeStyle.LIGHT);
                                                }
                                            } else if (curStyle != WuThemeStyle.WHITE) {
                                                UiShareData.sThemeManager.changeTheme(WuThemeStyle.WHITE);
                                            }
                                        } else {
                                            if (themeStyles.contains(WuThemeStyle.DARK)) {
                                                if (curStyle != WuThemeStyle.DARK) {
                                                    UiShareData.sThemeManager.changeTheme(WuThemeStyle.DARK);
                                                }
                                            } else if (curStyle != WuThemeStyle.BLACK) {
                                                UiShareData.sThemeManager.changeTheme(WuThemeStyle.BLACK);
                                            }
                                        }
                                    }
                                });
                    }
                });
        nextItem.showArrow = false;
        nextItem.arrowNotShow = View.GONE;
        return nextItem;
    }

    /**
     * 选择条目对话框
     *
     * @param title    对话框标题
     * @param items    条目列表
     * @param sel      默认选择值
     * @param isDelay  是否延迟回调
     * @param listener 回调监听器
     */
    protected void showChoseItemDialog(String title, final String[] items, String sel, final boolean isDelay,
                                       final OnSelectItemListener<String> listener) {
        // Builds a wheel with a single column; the key passed to buildItem (2) must match the key
        // used in getSelectedValue and getSelectedIndex below.
        final WheelDialogFragment dialog = DialogFactory.buildWheelDialog(title, null);
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.addDataSource(items)
                .currentValue(sel)
        ;
        dialog.addItems(item);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, and the selection is read inside the posted runnable,
                // so the listener always runs after dismissal and never inline in the click.
                dialog.dismiss();
                final Runnable doUpDate = new Runnable() {
                    @Override
                    public void run() {
                        // 获取选择项
                        final String select = dialog.getSelectedValue(2);
                        final int selectPos = dialog.getSelectedIndex(2);
                        // 监听不为空的话就回调
                        if (listener != null) {
                            listener.onSelectItem(selectPos, select);
                        }
                    }
                };
                // A delayed callback waits DELAY_HANDLE_DIALOG (500 ms); otherwise the callback is
                // posted to run next.
                if (isDelay) {
                    postDelay(doUpDate, DELAY_HANDLE_DIALOG);
                } else {
                    post(doUpDate);
                }
            }
        });
        // Cancel only closes the dialog; the listener is not called.
        dialog.setNegativeMsg(R.string.common_cancel);
        dialog.show(CmtyHomeSettingFragment.this);
    }

}
