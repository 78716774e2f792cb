/*
 * Shows a secondary settings list for an HtlLockSlave device: two expandable groups whose child
 * rows pick a voice-prompt volume and a language, plus two non-expanding rows that open a device
 * info page and an FAQ web page. initDatas resolves the device from mHandle, and refreshPageUi
 * rebuilds all four groups from the device's current getVolume and getLanguage values. A child tap
 * must pass the admin permission check; it then maps the tapped title back to a number and sends
 * that number with ctrlSample. A zero return stores the number on the device and redraws the page.
 * While the page is resumed, kit events on the page handle and the master handle trigger offline
 * checks or a full refresh.
 */
package com.galmevo.htllock.ui;

import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.R;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.ui.data.HtlLockSetChildData;
import com.galmevo.htllock.ui.data.HtlLockSetGroupData;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>其他设置 fragment</p>
 *
 */
public class HtlLockOtherSettingFragment extends BaseListFragment implements KitEventHandler {

    /**
     * Set by initDatas only when the handle resolves to an HtlLockSlave. The listeners, builders
     * and onCompatResume dereference it directly, so they assume initDatas has already found the
     * device.
     */
    private HtlLockSlave mHtlLockSlave = null;

    /**
     * 显示
     *
     */
    public static void showThisPage(BaseFragment fragment, int handle) {
        // Starts this fragment in a SimpleActivity. The bundle holds the caller's device handle
        // under "bf.k.handle" and true under "bf.k.st", and the caller fragment's context is used
        // to launch it.
        Bundle bd = new Bundle();
        bd.putBoolean("bf.k.st", true);
        bd.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(fragment.getContext(), HtlLockOtherSettingFragment.class, bd);
    }

    /** 语音提示监听 */
    private IItemClickListener<BaseHolderData> mVolumeListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData extra) {
            // For non-admin users the tap has no effect, because it returns before any command is
            // sent.
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }
            if (extra instanceof HtlLockSetChildData) {
                HtlLockSetChildData data = (HtlLockSetChildData) extra;
                //获取选中的值
                int value = 1;
                // The volume code is recovered by comparing the tapped row's title with the same
                // localized strings that buildVolumeItems used: high is 1, middle 2, low 3 and
                // mute 4. A title that matches none keeps the default 1; for example, tapping the
                // low row sends 3.
                String title = data.title;
                if (ThemeManager.getString(R.string.hlck_vol_high).equals(title)) {
                    value = 1;
                } else if (ThemeManager.getString(R.string.hlck_vol_middle).equals(title)) {
                    value = 2;
                } else if (ThemeManager.getString(R.string.hlck_vol_low).equals(title)) {
                    value = 3;
                } else if (ThemeManager.getString(R.string.hlck_vol_mute).equals(title)) {
                    value = 4;
                }
                // ctrlSample receives code 100, the same number as the volume group key, plus the
                // chosen value. Only a return of 0 caches the value through setVolume and redraws,
                // so the checked row and the group summary follow the device. A non-zero return is
                // only logged.
                int ret = mHtlLockSlave.ctrlSample((byte) 100, value);
                if (ret == 0) {
                    mHtlLockSlave.setVolume((byte)value);
                    // Passing false goes straight to the base refresh without re-running initDatas
                    // in the override below.
                    refreshPageUi(false);
                }
                Log.Tools.i("control Htl volume,value = %d,ret = %d.", value, ret);
            }
        }
    };

    /** 系统语言提示监听 */
    private IItemClickListener<BaseHolderData> mLanguageListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData extra) {
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }
            if (extra instanceof HtlLockSetChildData) {
                HtlLockSetChildData data = (HtlLockSetChildData) extra;
                //获取选中的值
                int value = 1;
                // Chinese maps to 1 and English to 2; any other title keeps the default 1.
                String title = data.title;
                if (ThemeManager.getString(R.string.hlck_lang_chinese).equals(title)) {
                    value = 1;
                } else if (ThemeManager.getString(R.string.hlck_lang_english).equals(title)) {
                    value = 2;
                }
                // Language changes use code 101, which matches the language group key. On success,
                // setLanguage caches the value before the redraw, so getLanguageDesc shows the new
                // name.
                int ret = mHtlLockSlave.ctrlSample((byte) 101, value);
                if (ret == 0) {
                    mHtlLockSlave.setLanguage((byte) value);
                    refreshPageUi(false);
                }

                Log.Tools.i("control Htl language,value = %d,ret = %d.", value, ret);
            }
        }
    };

    /** 设备信息点击事件 */
    private IGroupClickListener<BaseGroupHolderData> mDeviceInfoListener = new IGroupClickListener<BaseGroupHolderData>() {
        @Override
        public void onGroupItemClick(View v, BaseGroupHolderData extra) {
            // Forwards the current device handle under the same "bf.k.handle" key to the shared
            // device info page.
            Bundle bd = new Bundle();
            bd.putInt("bf.k.handle", mHandle);
            UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), bd);
        }
    };

    /** 帮助点击事件 */
    private IGroupClickListener<BaseGroupHolderData> mHelpListener = new IGroupClickListener<BaseGroupHolderData>() {
        @Override
        public void onGroupItemClick(View v, BaseGroupHolderData extra) {
            // The help row does nothing when the device reports an empty FAQ URL. Otherwise it
            // opens a web view titled with the FAQ string.
            String faqUrl = mHtlLockSlave.getFaqUrl();
            if (!SysUtils.Text.isEmpty(faqUrl)) {
                CmpgWebViewFragment.showThisPage(getContext(),
                        ThemeManager.getString(R.string.bsvw_dev_setting_faq), faqUrl);
            }
        }
    };

    @Override
    protected void initField() {
        // The title bar text is set only when the page is shown with a title.
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hlck_setting_other));
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundImage(R.drawable.hlck_page_bg);
        //列表设置
        setItemDecoration(new SimpleItemDecoration(getContext()));
        // The expandable adapter is what lets the volume and language groups open to show their
        // child rows.
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
    }

    @Override
    protected boolean initDatas() {
        // Returns true only when the handle resolves to an HtlLockSlave. A missing device or
        // another device type returns false and leaves mHtlLockSlave unchanged.
        boolean bRet = false;
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null && dev instanceof HtlLockSlave) {
            mHtlLockSlave = (HtlLockSlave) dev;
            bRet = true;
        }
        return bRet;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        //注册事件监听
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // Event ids 0 to 99 are taken from both the lock's own handle and its master handle, so
        // events on the master also reach onKitEventReceived.
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Removes the registrations made in onCompatResume, so events are not delivered while the
        // page is paused.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * 构建语音提示选项
     */
    private List<HtlLockSetChildData> buildVolumeItems() {
        // Builds four rows in the order high, middle, low, mute, all sharing mVolumeListener. The
        // row whose code (1 to 4) equals the device's current volume is checked; a value outside 1
        // to 4 leaves every row unchecked.
        List<HtlLockSetChildData> items = new ArrayList<>(4);
        //高语音
        byte value = mHtlLockSlave.getVolume();
        HtlLockSetChildData l = new HtlLockSetChildData();
        l.title = ThemeManager.getString(R.string.hlck_vol_high);
        l.checked = value == 1 ? true : false;
        l.mItemClickListener = mVolumeListener;
        items.add(l);
        //中语音
        l = new HtlLockSetChildData();
        l.title = ThemeManager.getString(R.string.hlck_vol_middle);
        l.checked = (value == 2) ? true : false;
        l.mItemClickListener = mVolumeListener;
        items.add(l);
        //低语音
        l = new HtlLockSetChildData();
        l.title = ThemeManager.getString(R.string.hlck_vol_low);
        l.checked = value == 3 ? true : false;
        l.mItemClickListener = mVolumeListener;
        items.add(l);
        //静音
        l = new HtlLockSetChildData();
        l.title = ThemeManager.getString(R.string.hlck_vol_mute);
        l.checked = (value == 4) ? true : false;
        l.mItemClickListener = mVolumeListener;
        items.add(l);
        return items;
    }

    /**
     * 构建系统语言选项
     */
    private List<HtlLockSetChildData> buildLanguageItems() {
        // Builds two rows, Chinese (1) and English (2). The row matching getLanguage is checked,
        // and any other value checks neither.
        List<HtlLockSetChildData> items = new ArrayList<>(2);
        byte value = mHtlLockSlave.getLanguage();
        //中文
        HtlLockSetChildData l = new HtlLockSetChildData();
        l.title = ThemeManager.getString(R.string.hlck_lang_chinese);
        l.checked = value == 1 ? true : false;
        l.mItemClickListener = mLanguageListener;
        items.add(l);
        // 英文
        l = new HtlLockSetChildData();
        l.title = ThemeManager.getString(R.string.hlck_lang_english);
        l.checked = value == 2 ? true : false;
        l.mItemClickListener = mLanguageListener;
        items.add(l);

        return items;
    }

    /**
     * 获取语音提示描述信息
     */
    private String getVolumeDesc(byte vol) {
        // Codes outside 1 to 4 return an empty string, so the volume group then shows no summary.
        String volumeDesc = "";
        switch (vol) {
            case 1: {
                volumeDesc = ThemeManager.getString(R.string.hlck_vol_high);
            }
            break;
            case 2: {
                volumeDesc = ThemeManager.getString(R.string.hlck_vol_middle);
            }
            break;
            case 3: {
                volumeDesc = ThemeManager.getString(R.string.hlck_vol_low);
            }
            break;
            case 4: {
                volumeDesc = ThemeManager.getString(R.string.hlck_vol_mute);
            }
            break;
            default:
                break;
        }
        return volumeDesc;
    }

    /**
     * 获取系统语言描述信息
     */
    private String getLanguageDesc(byte language) {
        // Codes other than 1 and 2 return an empty string, so the language group shows no summary.
        String languageDesc = "";
        switch (language) {
            case 1: {
                languageDesc = ThemeManager.getString(R.string.hlck_lang_chinese);
            }
            break;
            case 2: {
                languageDesc = ThemeManager.getString(R.string.hlck_lang_english);
            }
            break;
            default:
                break;
        }
        return languageDesc;
    }

    @Override
    protected void refreshPageUi(boolean reGetDevSta) {
        // Both branches pass the same flag on to the base class. The condition's only effect is
        // that initDatas runs first to re-fetch the device whenever a refetch is requested.
        if (reGetDevSta && initDatas()) {
            super.refreshPageUi(true);
        } else {
            super.refreshPageUi(reGetDevSta);
        }
    }

    @Override
    public void refreshPageUi() {
        // Rebuilds the whole list on every call, so every group comes back collapsed.
        super.refreshPageUi();
        checkDevOffline(mHtlLockSlave);
        List items = new ArrayList<>();
        //创建语音提示组
        HtlLockSetGroupData volumeGroup = new HtlLockSetGroupData();
        volumeGroup.title = ThemeManager.getString(R.string.hlck_lock_volume);
        volumeGroup.value = getVolumeDesc(mHtlLockSlave.getVolume());
        // Group keys 100 and 101 equal the codes the child listeners send to ctrlSample.
        volumeGroup.setGroupHolderDataKey(100);
        volumeGroup.setExpanded(false);
        volumeGroup.setChildList(buildVolumeItems());
        items.add(volumeGroup);
        //创建系统语言组
        HtlLockSetGroupData languageGroup = new HtlLockSetGroupData();
        languageGroup.title = ThemeManager.getString(R.string.hlck_lock_language);
        languageGroup.value = getLanguageDesc(mHtlLockSlave.getLanguage());
        languageGroup.setGroupHolderDataKey(101);
        languageGroup.setExpanded(false);
        languageGroup.setChildList(buildLanguageItems());
        items.add(languageGroup);
        //创建设备信息
        HtlLockSetGroupData deviceInfoGroup = new HtlLockSetGroupData();
        deviceInfoGroup.title = ThemeManager.getString(R.string.bsvw_dev_setting_dev_info);
        deviceInfoGroup.setExpanded(false);
        // The info and help rows cannot expand; they react to a click on the group row itself
        // through mGroupClickListener.
        deviceInfoGroup.setSupportExpand(false);
        deviceInfoGroup.mGroupClickListener = mDeviceInfoListener;
        items.add(deviceInfoGroup);
        //创建帮助
        HtlLockSetGroupData helpGroup = new HtlLockSetGroupData();
        helpGroup.title = ThemeManager.getString(R.string.bsvw_dev_setting_faq);
        helpGroup.setExpanded(false);
        helpGroup.setSupportExpand(false);
        helpGroup.mGroupClickListener = mHelpListener;
        items.add(helpGroup);
        //刷新
        updateListDatas(items);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int param) {
        // Events 1 to 3 only re-check the offline state, and event 4 re-fetches the device and
        // redraws; any other event is only logged.
        UiUtils.Dev.logKitEvent(this,eventId, handle, param);
        switch (eventId) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;

            case 4:
                refreshPageUi(true);
                break;

            default:
                break;
        }
    }



}
