/*
 * Shows the main notification settings list for an HtlLockSlave. The list has a top check row for
 * the type-1 all-notifications stat, one expandable group for each notice type 2 to 8 that the
 * device reports, and a final row that opens HtlLockOtherSettingFragment. initDatas caches the
 * device and its ClibNoticeStat array, and refreshPageUi turns those stats into rows. mNotifyAll,
 * taken from the type-1 stat, makes every type show as not notifying while it is off. Taps send a
 * ClibNoticeParam through ctrlSetNotice, then patch the cached stat and redraw on a zero return;
 * set-notice result events re-fetch the list and show an alert.
 */
package com.galmevo.htllock.ui;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.HtlLockEventMapper;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibNoticeParam;
import com.galmevo.htllock.data.ClibNoticeStat;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.ui.data.HtlLockSetChildData;
import com.galmevo.htllock.ui.data.HtlLockSetGroupData;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>智能门锁设置fragment</p>
 *
 */
public class HtlLockSettingFragment extends BaseListFragment implements KitEventHandler {
    /** 设备 */
    private HtlLockSlave mHtlLockSlave = null;
    /** 通知状态 */
    private ClibNoticeStat[] mCurrentNotice = null;

    /** 类型相关字符串资源 */
    private int[] mSettingRes = null;
    /** 标题描述相关资源 */
    private int[] mTitleDesc = null;
    /** 标题值相关资源 */
    private int[] mValueDesc = null;
    /** 通知类型 */
    private byte[] mSettingType = null;
    /** 是否开启全部通知 */
    private boolean mNotifyAll = true;

    /** 全部通知状态点击监听 */
    private View.OnClickListener mCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The CheckBox has already toggled when a non-admin taps it, so the redraw puts it
            // back to the stored state.
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                //刷新控件，重置Checkbox
                refreshPageUi();
                return;
            }

            boolean checked = false;
            // A view that is not a CheckBox counts as unchecked.
            if (v instanceof CheckBox &&((CheckBox)v).isChecked()) {
                checked = true;
            }

            // The flag carries the notice type in its low four bits and the enable bit 0x10. So 17
            // is 0x11, meaning type 1 with the bit set, and 1 means type 1 with the bit cleared.
            ClibNoticeParam param = new ClibNoticeParam();
            if (checked) {
                //开启提醒
                param.setNoticeFlag((byte) 17);
            } else {
                param.setNoticeFlag((byte) 1);
            }

            int ret = mHtlLockSlave.ctrlSetNotice(param);
            if (ret == 0) {
                // On success the cached type-1 stat is patched locally. The following redraw reads
                // mNotifyAll from that stat, so it shows the new state without waiting for an
                // event.
                ClibNoticeStat stat = findNoticeStat((byte) 1);
                if (stat != null) {
                    stat.setSupportRemind(checked);
                }
                refreshPageUi();
            }

            Log.Tools.i("control Htl notice app , ret = " + ret);

        }
    };

    /** 其他点击事件 */
    private IGroupClickListener<BaseGroupHolderData> mOtherClickListener = new IGroupClickListener<BaseGroupHolderData>() {
        @Override
        public void onGroupItemClick(View v, BaseGroupHolderData extra) {
            // Opens the secondary settings page for the same device handle.
            HtlLockOtherSettingFragment.showThisPage(HtlLockSettingFragment.this, mHandle);
        }
    };

    /** 点击事件监听 */
    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData extra) {
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }
            // Child taps are ignored while the all-notifications switch is off, which matches the
            // groups all showing the do-not-notify state.
            if (extra instanceof HtlLockSetChildData && mNotifyAll) {
                HtlLockSetChildData data = (HtlLockSetChildData) extra;
                //获取选中的值
                byte noticeType = (Byte) data.extraObj;
                //先重置标识位
                byte value = (byte) (noticeType & 0xf);

                // extraObj holds the Byte type set by buildChildItems. Masking with 0xf keeps the
                // type and clears 0x10, and only the first-title (notify) row sets the bit again.
                // For type 5, notify sends 0x15 (21) and do-not-notify sends 0x05.
                ClibNoticeParam param = new ClibNoticeParam();

                //获取标题
                String title = data.title;

                boolean checked = false;
                //开启提醒
                if (ThemeManager.getString(mTitleDesc[0]).equals(title)) {
                    value |= 0x10;
                    checked = true;
                }
                param.setNoticeFlag(value);
                int ret = mHtlLockSlave.ctrlSetNotice(param);
                if (ret == 0) {
                    // The stat is looked up by the unmasked type. The redraw happens only when
                    // that type exists in the cached array.
                    ClibNoticeStat stat = findNoticeStat(noticeType);
                    if (stat != null) {
                        stat.setSupportRemind(checked);
                        refreshPageUi();
                    }
                }

                Log.Tools.i("control Htl notice, ret = " + ret);
            }
        }
    };

    @Override
    protected void initField() {
        // mSettingType and mSettingRes are parallel arrays: index i pairs notice type i+2 with its
        // group title, so they must keep the same length and order. In mTitleDesc and mValueDesc,
        // index 0 is the notify option and index 1 the do-not-notify option.
        mSettingType = new byte[]{2,
                3,
                4,
                5,
                6,
                7,
                8};

        //类型相关字符串资源
        mSettingRes = new int[] {R.string.hlck_open_door_reminder,
                R.string.hlck_low_electric_alarm,
                R.string.hlck_pry_alarm,
                R.string.hlck_not_lock_alarm,
                R.string.hlck_error_alarm,
                R.string.hlck_rob_alarm,
                R.string.hlck_mechanical_lock_alarm};

        //标题描述相关资源
        mTitleDesc = new int[] {R.string.hlck_notify_alarm,
                R.string.hlck_do_not_notify};

        //标题值相关资源
        mValueDesc = new int[] {R.string.hlck_phone_notify_alarm,
                R.string.hlck_do_not_notify_forever};
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundImage(R.drawable.hlck_page_bg);
        //列表设置
        setItemDecoration(new SimpleItemDecoration(getContext()));
        // The expandable adapter lets each notice group open to show its two child rows.
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
    }

    @Override
    protected boolean initDatas() {
        // Succeeds only for an HtlLockSlave that has a non-empty notice array. With an empty array
        // mHtlLockSlave is still set, but false is returned.
        boolean bRet = false;
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null && dev instanceof HtlLockSlave) {
            mHtlLockSlave = (HtlLockSlave) dev;
            mCurrentNotice = mHtlLockSlave.getNoticeStats();
            bRet = (mCurrentNotice != null && mCurrentNotice.length > 0) ? true : false;
        }
        return bRet;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        //注册事件监听
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 0, 99);
        // In addition to ids 0 to 99 from the lock and its master handle, ids 1100 to 1199 are
        // taken from the lock's own handle.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1100, 1199);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Removes the registrations made in onCompatResume.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Nullable
    private ClibNoticeStat findNoticeStat(byte type) {
        // Performs a linear search over the array cached by the last initDatas. It returns the
        // first stat with a matching type, or null when the device does not report that type.
        for (ClibNoticeStat stat : mCurrentNotice) {
            if (stat.getType() == type) {
                return stat;
            }
        }
        return null;
    }

    @Override
    protected void refreshPageUi(boolean reGetDevSta) {
        // The base refresh runs only when initDatas finds the device with a non-empty notice list;
        // otherwise the page is left as it is.
        if (initDatas()) {
            super.refreshPageUi(reGetDevSta);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mHtlLockSlave);
        // A fresh array is read here only to check that it is non-empty. The rows themselves come
        // from mCurrentNotice through findNoticeStat.
        ClibNoticeStat[] noticeStats = mHtlLockSlave.getNoticeStats();
        if (noticeStats == null || noticeStats.length <= 0) {
            return;
        }

        List items = new ArrayList<>();
        //全部通知
        ClibNoticeStat stat = findNoticeStat((byte) 1);
        if (stat != null) {
            SimpleCheckData rc = new SimpleCheckData();
            rc.title = ThemeManager.getString(R.string.hlck_all_notify);
            rc.checked = stat.isSupportRemind();
            rc.checkListener = mCheckListener;
            rc.setStyle((byte) 3);
            rc.bgColor = ThemeManager.getColor(R.color.hlck_item_bg);
            items.add(rc);
            //保存所有通知状态
            mNotifyAll = stat.isSupportRemind();
        }

        // mNotifyAll is set before this loop because each group's summary and checked child use
        // stat.isSupportRemind() && mNotifyAll. When the type-1 stat is absent, mNotifyAll keeps
        // its last value, which starts as true. Types the device does not report are skipped, so
        // the list can show fewer than seven groups.
        for (int i = 0; i < mSettingType.length; ++i) {
            stat = findNoticeStat(mSettingType[i]);
            if (stat == null) {
                continue;
            }
            //设置组
            HtlLockSetGroupData group = new HtlLockSetGroupData();
            group.title = ThemeManager.getString(mSettingRes[i]);
            if (stat.isSupportRemind() && mNotifyAll) {
                group.value = ThemeManager.getString(mTitleDesc[0]);
            } else {
                group.value = ThemeManager.getString(mTitleDesc[1]);
            }
            // The group key is the notice type itself.
            group.setGroupHolderDataKey(mSettingType[i]);
            group.setExpanded(false);
            group.setChildList(buildChildItems(mSettingType[i], (stat.isSupportRemind() && mNotifyAll)));
            items.add(group);
        }
        //其他
        HtlLockSetGroupData group = new HtlLockSetGroupData();
        group.title = ThemeManager.getString(R.string.hlck_setting_other);
        // Because this row cannot expand, it acts only through its group click listener.
        group.mGroupClickListener = mOtherClickListener;
        group.setExpanded(false);
        group.setSupportExpand(false);
        items.add(group);
        //刷新
        updateListDatas(items);
    }

    private List<HtlLockSetChildData> buildChildItems(byte type, boolean check) {

        // Returns the notify row followed by the do-not-notify row, both carrying the type in
        // extraObj for mItemClickListener. Exactly one row is checked: the first when check is
        // true, the second otherwise.
        List<HtlLockSetChildData> childItems = new ArrayList<>(2);
        HtlLockSetChildData lc = new HtlLockSetChildData();
        //开启提醒
        lc.title = ThemeManager.getString(mTitleDesc[0]);
        lc.value = ThemeManager.getString(mValueDesc[0]);
        lc.mItemClickListener = mItemClickListener;
        lc.extraObj = type;
        lc.checked = check;
        childItems.add(lc);

        lc = new HtlLockSetChildData();
        //不通知提醒
        lc.title = ThemeManager.getString(mTitleDesc[1]);
        lc.value = ThemeManager.getString(mValueDesc[1]);
        lc.mItemClickListener = mItemClickListener;
        lc.extraObj = type;
        lc.checked = !check;
        childItems.add(lc);
        return childItems;
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int param) {
        // Events 1 to 3 re-check the offline state and event 4 re-fetches and redraws. The two
        // set-notice results also re-fetch the notice list, then show a success or failure alert.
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
            case HtlLockEventMapper.HTL_SET_NOTICE_OK:{
                //刷新页面
                refreshPageUi(true);
                //弹窗提示
                showAlert(ThemeManager.getString(R.string.hlck_notify_change_ok));
            }
            break;
            case HtlLockEventMapper.HTL_SET_NOTICE_FAIL:{
                //刷新页面
                refreshPageUi(true);
                //弹窗提示
                showAlert(ThemeManager.getString(R.string.hlck_notify_change_fail));
            }
            break;


            default:
                break;
        }
    }
}
