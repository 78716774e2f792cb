/*
 * Builds the app settings page as a flat list of rows and hands the whole list to updateListDatas.
 * Each builder returns null or an empty list to leave its row out, and refreshPageUi skips those
 * results. A hidden entry appears after quick repeated taps on the "other" title: the tap counter
 * sets mShowMoreItem and rebuilds the list, and buildDoNameSettingItem then returns the provider's
 * item. The gesture row depends on the current account, and a click on a network-detect row
 * rebuilds the page.
 */
package com.galmevo.community.ui;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgAppSettingsFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.ui.gesture.CmtyGestureCreateFragment;
import com.galmevo.community.ui.gesture.CmtyGestureSettingFragment;
import com.galmevo.community.ui.gesture.CmtyLogicUiUtil;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleBtnData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CmtyAppSettingsFragment extends CmpgAppSettingsFragment{

    /** 设置进入特殊设置需要点击非常快，超过1.5秒就无效 */
    private static final int DONAME_CLICK_SPACE = 1500;
    /** 设置进入特殊设置需要点击的次数 */
    private static final int DONAME_SETTING_MAX = 5;
    /**
     * Once set by the tap sequence it stays true for this fragment instance, because nothing in
     * this class resets it.
     */
    private boolean mShowMoreItem = false;
    /** 用于统计是否满足进入特殊设置 */
    private int mDonameSetEgg = 0;

    @Override
    public void refreshPageUi() {
        // Rows appear in the order they are added below, and each section title is added right
        // before its items.
        List<BaseHolderData> datas = new LinkedList<>();
        datas.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_control_feedback)));
        // 声音
        SimpleCheckData voiceItem = buildVoiceItem();
        if (voiceItem != null) {
            datas.add(voiceItem);
        }
        // 震动
        SimpleCheckData vibrateItem = buildVibrateItem();
        if (vibrateItem != null) {
            datas.add(vibrateItem);
        }
        // 主题模式
        List<BaseHolderData> themeModeItems = buildThemeModeItems();
        if (!SysUtils.Arrays.isEmpty(themeModeItems)) {
            datas.addAll(themeModeItems);
        }
        // 显示设备
        List<BaseHolderData> displayItems = buildDisplayItems();
        if (!SysUtils.Arrays.isEmpty(displayItems)) {
            datas.addAll(displayItems);
        }

        // 摄氏度
        datas.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_temp_unit)));
        SimpleExpChildData tempCenItem = buildTempCenItem();
        if (tempCenItem != null) {
            datas.add(tempCenItem);
        }
        // 华氏度
        SimpleExpChildData tempFahItem = buildTempFahItem();
        if (tempFahItem != null) {
            datas.add(tempFahItem);
        }

        // 语言版本,只有一个可选择得时候，不显示
        List<SimpleExpChildData> languageItems = buildLanguageItems();
        // The size check alone already excludes an empty list; the language title and items are
        // shown only when there are at least two choices.
        if (!SysUtils.Arrays.isEmpty(languageItems) && languageItems.size() > 1) {
            datas.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_language)));
            datas.addAll(languageItems);
        }

        // 网络使用
        List<BaseHolderData> networkDetectItems = buildNetworkDetectItems();
        if (!SysUtils.Arrays.isEmpty(networkDetectItems)) {
            datas.addAll(networkDetectItems);
        }

        // 手势密码
        SimpleNextData gestureItem = buildGestureItem();
        if (gestureItem != null) {
            datas.add(gestureItem);
        }

        // 其他
        SimpleTextData hideOtherTitleItem = buildHideOtherTitleItem();
        if (hideOtherTitleItem != null) {
            datas.add(hideOtherTitleItem);
        }

        // 意见反馈
        SimpleNextData feedBackItem = buildFeedBackItem();
        if (feedBackItem != null) {
            datas.add(feedBackItem);
        }

        // 评价
        SimpleNextData praiseItem = buildPraiseItem();
        if (praiseItem != null) {
            datas.add(praiseItem);
        }

        // 关于我们
        SimpleNextData aboutUsItem = buildAboutUsItem();
        if (aboutUsItem != null) {
            datas.add(aboutUsItem);
        }

        // 隐匿设置入口
        BaseHolderData doNameSettingItem = buildDoNameSettingItem();
        if (doNameSettingItem != null) {
            datas.add(doNameSettingItem);
        }

        // 退出
        SimpleBtnData exitBtnItem = buildExitBtnItem();
        if (exitBtnItem != null) {
            datas.add(exitBtnItem);
        }

        // Every refresh replaces the whole list rather than patching single rows.
        updateListDatas(datas);
    }

    protected SimpleTextData buildHideOtherTitleItem() {
        SimpleTextData data = buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_other));
        data.mItemClickListener = new IItemClickListener() {
            @Override
            public void onItemClick(View itemView, BaseHolderData data) {
                // clickInTime judges this tap against DONAME_CLICK_SPACE (1500 ms); the counter
                // must pass DONAME_SETTING_MAX (5), so the list rebuilds when the count reaches 6
                // and on every further quick tap.
                if (BsLogicUtils.IntervalTime.clickInTime(DONAME_CLICK_SPACE)) {
                    mDonameSetEgg++;
                    if (mDonameSetEgg > DONAME_SETTING_MAX) {
                        mShowMoreItem = true;
                        refreshPageUi();
                    }
                } else {
                    // A slow tap starts the count over.
                    mDonameSetEgg = 0;
                }
            }
        };

        return data;
    }

    protected List<BaseHolderData> buildDisplayItems() {
        // The default form includes the section title.
        return buildDisplayItems(true);
    }

    protected List<BaseHolderData> buildDisplayItems(boolean hasTitle) {
        List<BaseHolderData> items = new ArrayList<>();
        if (hasTitle) {
            items.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_display)));
        }
        // The checkbox state is read from user config only when the list is built, and each click
        // writes the new state straight back.
        SimpleCheckData checkItem = buildCheckItem(ThemeManager.getString(R.string.bsvw_dev_use_org_name),
                ThemeManager.getString(R.string.bsvw_dev_use_org_name_desc),
                ShareData.sUserConfigHelper.getOrgNameEnable(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click from a view that is not a CheckBox saves false.
                        boolean checked = v instanceof CheckBox ? ((CheckBox)v).isChecked() : false;
                        ShareData.sUserConfigHelper.setOrgNameEnable(checked);
                    }
                });
        items.add(checkItem);

        // The provider may return null, and then the daily-notify row is left out.
        SimpleCheckData notifyDailyItem = UiShareData.sPrivProvider.getNotifyDailyItem();
        if (notifyDailyItem != null) {
            items.add(notifyDailyItem);
        }
        return items;
    }

    protected List<BaseHolderData> buildNetworkDetectItems() {
        return buildNetworkDetectItems(true);
    }

    @Nullable
    protected List<BaseHolderData> buildNetworkDetectItems(boolean hasTitle) {
        // A click on any network item rebuilds the whole page so the rows show the new state.
        List<BaseHolderData> items = UiShareData.sPrivProvider.getDetectNetworkItems(getContext(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshPageUi();
                    }
                });
        // When the provider gives no items, null is returned and the title is left out too.
        if (!SysUtils.Arrays.isEmpty(items)) {
            List<BaseHolderData> datas = new ArrayList<>();
            if (hasTitle) {
                datas.add(buildTipsItem(ThemeManager.getString(R.string.bsvw_setting_network_detect)));
            }
            datas.addAll(items);
            return datas;
        }
        return null;
    }

    protected SimpleNextData buildGestureItem() {
        // 仅对非弱用户且已设置用户名和邮箱的账号显示
        CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
        CmntyUserInterface userInterface = apiFactory.getLnkgInterface();
        // The row is hidden when there is no user interface, when the user name or email is empty,
        // or for a weak user.
        if (userInterface == null || TextUtils.isEmpty(userInterface.getUserName())
                || TextUtils.isEmpty(userInterface.getEmail())
                || userInterface.isWeakUser()) {
            return null;
        }
        String gestureStat;
        // The status text reflects the enable flag when the list is built and changes only on the
        // next refresh.
        if (!CmtyLogicUiUtil.getInstance().getGestureEnable()) {
            gestureStat = ThemeManager.getString(R.string.bsvw_gesture_disable);
        } else {
            gestureStat = ThemeManager.getString(R.string.bsvw_gesture_enable);
        }
        return buildNextItem(ThemeManager.getString(R.string.bsvw_setting_gesture),
                gestureStat, new IItemClickListener<SimpleNextData>() {
                    @Override
                    public void onItemClick(View itemView, SimpleNextData data) {
                        // With no stored gesture password the user goes to the create screen, and
                        // otherwise to the gesture settings screen.
                        String pwd = CmtyLogicUiUtil.getInstance().getGesturePwd();
                        if (TextUtils.isEmpty(pwd)) {
                            // 没有手势密码，直接开启设置
                            SimpleActivity.startFragment(getContext(),
                                    CmtyGestureCreateFragment.class);
                        } else {
                            SimpleActivity.startFragment(getContext(),
                                           CmtyGestureSettingFragment.class);
                        }
                    }
                });
    }

    protected BaseHolderData buildDoNameSettingItem() {
        if (mShowMoreItem) {
            // Reached only after the hidden tap sequence has set mShowMoreItem; the provider's
            // item may itself be null, which refreshPageUi skips.
            return UiShareData.sPrivProvider.getServerDoNameHideItem(getContext());
        } else {
            return null;
        }
    }
}
