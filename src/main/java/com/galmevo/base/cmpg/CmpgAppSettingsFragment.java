/*
 * Builds the app's settings page as a flat list of rows. refreshPageUi asks one builder method per
 * row for its data. Builders read their current values from ShareData and UiShareData, then pass
 * the whole list to updateListDatas. Each row carries its own listener, which writes the choice
 * back to user config. Depending on the row, the listener then rebuilds the list, switches the
 * theme, or restarts the app from the start page. Protected builders can be overridden, and
 * refreshPageUi skips any row whose builder returns null or an empty list.
 */
package com.galmevo.base.cmpg;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.R;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.theme.WuThemeStyle;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.data.SimpleBtnData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.UserConfigHelper.TempUnit;
import com.galmevo.wukit.tools.LanguageManager.LanguageId;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>App用户配置页面</p>
 */
public class CmpgAppSettingsFragment extends BaseListFragment {

    /**
     * Starts this fragment inside a SimpleActivity and passes no arguments.
     */
    public static void showThisPage(Context context) {
        SimpleActivity.startFragment(context, CmpgAppSettingsFragment.class);
    }

    /**
     * Nothing is preloaded, because every row reads its values fresh each time refreshPageUi runs.
     */
    @Override
    protected boolean initDatas() {
        return true;
    }

    /**
     * When the title bar starts hidden, it is turned on and given a back button, so this page
     * always shows a title bar. The title itself is set in both cases.
     */
    @Override
    protected void initField() {
        // 设置强制显示标题栏
        if(mShowTitle == false) {
            mShowTitle = true;
            mCtrlBarHelper.setVisibility(true);
            mCtrlBarHelper.addBackButton();
        }

        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_setting_setting));
    }

    @Override
    protected void initView() {
        super.initView();
        // 设置不需要上下间隔的情况
        setItemDecoration(new PaddingItemDecoration(getContext()) {
            @Override
            protected boolean isSameHolder(BaseHolder<?> holder, RecyclerView.ViewHolder targetHolder) {
                // A pair is reported as not the same holder when either side is a section header
                // (SimpleTextHolder) or the next holder is a button row. Every other pair falls
                // back to PaddingItemDecoration's own comparison.
                if(holder instanceof SimpleTextData.SimpleTextHolder ||
                        targetHolder instanceof SimpleTextData.SimpleTextHolder) {
                    return false;
                } else if(targetHolder instanceof SimpleBtnData.SimpleBtnHolder) {
                    return false;
                } else {
                    return super.isSameHolder(holder, targetHolder);
                }
            }
        });
    }

    @Override
    public void refreshPageUi() {
        // The list is rebuilt from scratch on each call, in display order: feedback, colour mode
        // (whose header comes from buildThemeModeItems), unit, language, then other with about and
        // exit. The temperature rows call this method again so their check marks move.
        List<BaseHolderData> dataList = new LinkedList<>();

        // 操作反馈
        dataList.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_control_feedback)));
        // 声音
        SimpleCheckData soundItem = buildVoiceItem();
        // A null from a builder drops that row only; the section header above it is still added.
        if (soundItem != null) {
            dataList.add(soundItem);
        }
        // 震动
        SimpleCheckData vibrateItem = buildVibrateItem();
        if (vibrateItem != null) {
            dataList.add(vibrateItem);
        }
        // 颜色模式
        List<BaseHolderData> themeItem = buildThemeModeItems();
        // buildThemeModeItems returns null when fewer than two themes are supported, and an empty
        // list when neither theme pair matches. In both cases no colour-mode rows or header
        // appear.
        if (!SysUtils.Arrays.isEmpty(themeItem)) {
            dataList.addAll(themeItem);
        }

        // 单位
        dataList.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_temp_unit)));
        // 摄氏
        SimpleExpChildData centItem = buildTempCenItem();
        if (centItem != null) {
            dataList.add(centItem);
        }
        // 华氏
        SimpleExpChildData fahItem = buildTempFahItem();
        if (fahItem != null) {
            dataList.add(fahItem);
        }

        // 语言
        List<SimpleExpChildData> langDataList = buildLanguageItems();
        // The language header and rows are added only when at least two language rows exist. With
        // one supported language there is nothing to choose, so the whole section is hidden.
        if(!SysUtils.Arrays.isEmpty(langDataList) && langDataList.size() > 1) {
            dataList.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_language)));
            dataList.addAll(langDataList);
        }

        // 其他
        dataList.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_other)));
        // 关于我们
        SimpleNextData aboutUsItem = buildAboutUsItem();
        if (aboutUsItem != null) {
            dataList.add(aboutUsItem);
        }

        // 退出APP
        SimpleBtnData exitBtnItem = buildExitBtnItem();
        if (exitBtnItem != null) {
            dataList.add(exitBtnItem);
        }

        // Hands the finished rows to the list in a single call, replacing the previous content.
        updateListDatas(dataList);
    }

    @Nullable
    protected SimpleBtnData buildExitBtnItem() {
        // Builds an always-enabled button row that exits the whole app through ActivityManager
        // when tapped.
        SimpleBtnData exitItem = new SimpleBtnData();
        exitItem.title = ThemeManager.getString(R.string.bsvw_setting_exit_app);
        exitItem.enable = true;
        exitItem.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().appExit();
            }
        };
        return exitItem;
    }

    protected SimpleNextData buildFeedBackItem() {
        // Delegates building the row to UiShareData.sPrivProvider with this fragment's context.
        return UiShareData.sPrivProvider.getFeedBackItem(getContext());
    }

    protected SimpleNextData buildPraiseItem() {
        // Delegates building the row to UiShareData.sPrivProvider with this fragment's context.
        return UiShareData.sPrivProvider.getPraiseItem(getContext());
    }

    protected SimpleNextData buildAboutUsItem() {
        // The row has no right-side description (null). A tap records an analytics click before
        // opening the about page with mExtra.
        return buildNextItem(ThemeManager.getString(R.string.bsvw_about_about_us), null, new IItemClickListener<SimpleNextData>() {
            @Override
            public void onItemClick(View view, SimpleNextData data) {
                UserAnalysisAgent.Click.about(getContext());
                // 打开关于APP页面
                UiShareData.sCmpgManager.gotoAboutPage(getContext(), mExtra);
            }
        });
    }

    protected List<SimpleExpChildData> buildLanguageItems() {
        // The Chinese row, if supported, is always placed first. The loop below follows
        // getSupportLanguages order and skips LANG_ZH, so that row is not added twice. Languages
        // other than ZH, EN and FR get no row. For example, supported [EN, ZH, FR] gives rows in
        // the order Chinese, English, French.
        List<SimpleExpChildData> items = new ArrayList<>();
        LanguageId curLang = ShareData.sLanguageManager.getCurLanguage();
        ArrayList<LanguageId> supportLangs = ShareData.sLanguageManager.getSupportLanguages();
        if(supportLangs.contains(LanguageId.LANG_ZH)) {
            items.add(buildHookItem(ThemeManager.getString(R.string.bsvw_setting_chinese),
                    curLang == LanguageId.LANG_ZH, new IItemClickListener<SimpleExpChildData>() {
                        @Override
                        public void onItemClick(View view, SimpleExpChildData data) {
                            // Tapping the language already in use returns early, so the app is not
                            // restarted for no change.
                            if(ShareData.sLanguageManager.currentSameLanguage(LanguageId.LANG_ZH)) {
                                return;
                            }
                            //设置语言并应用
                            ShareData.sUserConfigHelper.setLanguage(LanguageId.LANG_ZH);
                            ShareData.sLanguageManager.switchLanguage(getContext(), LanguageId.LANG_ZH);
                            // 重新启动启动页
                            Bundle newInt = new Bundle();
                            newInt.putBoolean("simple.key.new_stack", true);
                            UiShareData.sCmpgManager.gotoStartPage(getContext(), newInt);
                            // 结束所有页面
                            ActivityManager.getInstance().finishAllActivity();
                        }
                    }));
        }

        // Each row is checked when its language equals the one read at build time.
        for(LanguageId langId : supportLangs) {
            switch (langId) {
                case LANG_ZH:
                    // 中文信息已在前头加入
                    break;

                case LANG_EN:
                    items.add(buildHookItem(ThemeManager.getString(R.string.bsvw_setting_english),
                            curLang == langId, new IItemClickListener<SimpleExpChildData>() {
                                @Override
                                public void onItemClick(View view, SimpleExpChildData data) {
                                    // Same flow as the Chinese row: return if unchanged, otherwise
                                    // save, switch, reopen the start page and finish all
                                    // activities.
                                    if(ShareData.sLanguageManager.currentSameLanguage(LanguageId.LANG_EN)) {
                                        return;
                                    }
                                    //设置语言并应用
                                    ShareData.sUserConfigHelper.setLanguage(LanguageId.LANG_EN);
                                    ShareData.sLanguageManager.switchLanguage(getContext(), LanguageId.LANG_EN);
                                    // 重新启动启动页
                                    Bundle newInt = new Bundle();
                                    newInt.putBoolean("simple.key.new_stack", true);
                                    UiShareData.sCmpgManager.gotoStartPage(getContext(), newInt);
                                    // 结束所有页面
                                    ActivityManager.getInstance().finishAllActivity();
                                }
                            }));
                    break;

                case LANG_FR:
                    items.add(buildHookItem(ThemeManager.getString(R.string.bsvw_setting_french),
                            curLang == langId, new IItemClickListener<SimpleExpChildData>() {
                                @Override
                                public void onItemClick(View view, SimpleExpChildData data) {
                                    // Same flow as the Chinese row, applied to LANG_FR.
                                    if(ShareData.sLanguageManager.currentSameLanguage(LanguageId.LANG_FR)) {
                                        return;
                                    }
                                    //设置语言并应用
                                    ShareData.sUserConfigHelper.setLanguage(LanguageId.LANG_FR);
                                    ShareData.sLanguageManager.switchLanguage(getContext(), LanguageId.LANG_FR);
                                    // 重新启动启动页
                                    Bundle newInt = new Bundle();
                                    newInt.putBoolean("simple.key.new_stack", true);
                                    UiShareData.sCmpgManager.gotoStartPage(getContext(), newInt);
                                    // 结束所有页面
                                    ActivityManager.getInstance().finishAllActivity();
                                }
                            }));
                    break;
            }
        }
        return items;
    }

    protected List<BaseHolderData> buildThemeModeItems() {
        List<WuThemeStyle> supportThemes = UiShareData.sThemeManager.getSupportThemes();
        // A single theme, or none, offers no choice, so the section is omitted and null is
        // returned.
        if(SysUtils.Arrays.isEmpty(supportThemes) || supportThemes.size() <= 1) {
            // 没有多种颜色模式可选
            return null;
        }

        // Capacity 3 fits one header plus two theme rows.
        List<BaseHolderData> items = new ArrayList<>(3);
        // If either LIGHT or DARK is supported, both LIGHT and DARK rows are added. Otherwise, if
        // WHITE or BLACK is supported, the same two labels map to WHITE and BLACK. For example,
        // supported [WHITE, BLACK] gives a header, a light row (WHITE) and a dark row (BLACK). A
        // list that matches neither pair returns an empty list.
        if(supportThemes.contains(WuThemeStyle.LIGHT) || supportThemes.contains(WuThemeStyle.DARK)) {
            items.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_color_mode)));
            items.add(buildThemeModeItem(ThemeManager.getString(R.string.bsvw_setting_color_light),
                    WuThemeStyle.LIGHT));
            items.add(buildThemeModeItem(ThemeManager.getString(R.string.bsvw_setting_color_dark),
                    WuThemeStyle.DARK));

        } else if(supportThemes.contains(WuThemeStyle.WHITE) || supportThemes.contains(WuThemeStyle.BLACK)) {
            items.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_color_mode)));
            items.add(buildThemeModeItem(ThemeManager.getString(R.string.bsvw_setting_color_light),
                    WuThemeStyle.WHITE));
            items.add(buildThemeModeItem(ThemeManager.getString(R.string.bsvw_setting_color_dark),
                    WuThemeStyle.BLACK));
        }

        return items;
    }

    private SimpleExpChildData buildThemeModeItem(String title, final WuThemeStyle specialTheme) {
        // The row is checked when the current theme equals specialTheme. A tap changes the theme
        // only if it differs, and plays sound 4 either way.
        return buildHookItem(title, UiShareData.sThemeManager.getWuTheme() == specialTheme,
                new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View view, SimpleExpChildData data) {
                        // 切换模式
                        if(UiShareData.sThemeManager.getWuTheme() != specialTheme) {
                            UiShareData.sThemeManager.changeTheme(specialTheme);
                        }
                        CommSoundHelper.getInstance().playSound(4);
                    }
                });
    }

    protected SimpleExpChildData buildTempFahItem() {
        // Checked only when the stored unit is TEMP_UNIT_FAH.
        boolean selected = ShareData.sUserConfigHelper.getTempUnit() == TempUnit.TEMP_UNIT_FAH;
        return buildHookItem(ThemeManager.getString(R.string.bsvw_setting_temp_fah), selected,
                new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View view, SimpleExpChildData data) {
                        // 点击华氏
                        UserAnalysisAgent.Click.fahSetting(getContext());
                        // Saves the unit, plays feedback sound 4, then rebuilds the list so the
                        // check moves from the Celsius row to this one.
                        ShareData.sUserConfigHelper.setTempUnit(TempUnit.TEMP_UNIT_FAH);
                        CommSoundHelper.getInstance().playSound(4);
                        refreshPageUi();
                    }
                });
    }

    protected SimpleExpChildData buildTempCenItem() {
        TempUnit curUnit = ShareData.sUserConfigHelper.getTempUnit();
        // An unset unit (TEMP_UNIT_NONE) shows Celsius as checked. So with nothing stored, Celsius
        // is checked and Fahrenheit is not.
        boolean selected = (curUnit == TempUnit.TEMP_UNIT_CEN || curUnit == TempUnit.TEMP_UNIT_NONE);
        return buildHookItem(ThemeManager.getString(R.string.bsvw_setting_temp_cen), selected,
                new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View view, SimpleExpChildData data) {
                        // 点击摄氏
                        UserAnalysisAgent.Click.centiSetting(getContext());
                        // Saves Celsius explicitly, which also replaces a NONE value. The list is
                        // then rebuilt to move the check mark.
                        ShareData.sUserConfigHelper.setTempUnit(TempUnit.TEMP_UNIT_CEN);
                        CommSoundHelper.getInstance().playSound(4);
                        refreshPageUi();
                    }
                });
    }

    protected SimpleCheckData buildVoiceItem() {
        // The checkbox starts from the stored voice flag.
        boolean voiceEnable = ShareData.sUserConfigHelper.getVoiceEnable();
        return buildCheckItem(ThemeManager.getString(R.string.bsvw_setting_voice),
                null,
                voiceEnable, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserAnalysisAgent.Click.soundFeedback(getContext());
                        boolean check = false;
                        // The new state is read from the clicked view. If that view is not a
                        // CheckBox, check stays false and sound gets turned off.
                        if (view instanceof CheckBox) {
                            check = ((CheckBox) view).isChecked();
                        }
                        // Applies the state to the sound helper right away, then saves it so it
                        // survives a restart.
                        CommSoundHelper.getInstance().setAudio(check);
                        ShareData.sUserConfigHelper.setVoiceEnable(check);
                    }
                });
    }

    protected SimpleCheckData buildVibrateItem() {
        // The checkbox starts from the stored vibrate flag.
        boolean vibrateEnable = ShareData.sUserConfigHelper.getVibrateEnable();
        return buildCheckItem(ThemeManager.getString(R.string.bsvw_setting_vibrate),
                null,
                vibrateEnable, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserAnalysisAgent.Click.vibrationFeedback(getContext());
                        boolean check = false;
                        // As with the voice row, a view that is not a CheckBox leaves check false
                        // and turns vibration off.
                        if (view instanceof CheckBox) {
                            check = ((CheckBox) view).isChecked();
                        }
                        // Updates the vibrator state in the sound helper first, then saves the
                        // choice to user config.
                        CommSoundHelper.getInstance().setVibrator(check);
                        ShareData.sUserConfigHelper.setVibrateEnable(check);
                    }
                });
    }

    protected SimpleTextData buildTipsItem(@NonNull String title) {
        // Builds a section header row that is not clickable.
        SimpleTextData tipsItem = new SimpleTextData();
        tipsItem.title = title;

        // The background and text colours come from the current theme's attributes. When the theme
        // lacks those attributes, the fixed colour given as the second argument is used instead.
        tipsItem.mBgColorRid = UiShareData.sThemeManager.getThemeResId(
                R.styleable.CustomTheme_color_page_intro_bg, R.color.bsvw_setting_shadow);

        tipsItem.mTxtSizePx = ThemeManager.getDimens(R.dimen.bsvw_font_default);
        // The header has a fixed 45-dimension row height and vertically centred text in the
        // default font size.
        tipsItem.itemHeightPx = ThemeManager.getDimens(R.dimen.fmwk_dimen_45);
        tipsItem.mTextGravity = Gravity.CENTER_VERTICAL;
        tipsItem.mTxtColorRid = UiShareData.sThemeManager.getThemeResId(
                R.styleable.CustomTheme_color_page_intro, R.color.comm_black_60);
        tipsItem.extraObj = true;
        return tipsItem;
    }

    protected SimpleCheckData buildCheckItem(String title, String desc, boolean isChecked, View.OnClickListener listener) {
        // Copies the arguments as given; desc may be null, as every caller here passes.
        SimpleCheckData checkData = new SimpleCheckData();
        checkData.title = title;
        checkData.desc = desc;
        checkData.checked = isChecked;
        checkData.checkListener = listener;
        return checkData;
    }

    protected SimpleExpChildData buildHookItem(String title, boolean isHooked, IItemClickListener<SimpleExpChildData> l) {
        // Builds a selectable row whose check mark reflects isHooked and whose taps go to l. Its
        // own divider line is turned off.
        SimpleExpChildData data = new SimpleExpChildData();
        data.title = title;
        data.selected = isHooked;
        data.mItemClickListener = l;
        data.useSelfDivideLine = false;
        return data;
    }

    protected SimpleNextData buildNextItem(String title, String des, IItemClickListener<SimpleNextData> l) {
        // Builds a row with a trailing arrow. The arrow tint comes from the theme, falling back to
        // comm_gray. des may be null for no right-side text.
        SimpleNextData data = new SimpleNextData();
        data.title = title;
        data.rightDesc = des;
        data.arrowColorRid = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_next_icon_tint, R.color.comm_gray);
        data.mItemClickListener = l;
        return data;
    }
}
