/*
 * Presents a paired remote-control panel as a Wi-Fi device in the device list. Its state comes
 * from a WukongEnhInfo snapshot that holds the common Wi-Fi info, a digest and the paired remote
 * data. Name, colour and status text are all read from that snapshot, and the status reads as
 * online only when the set-top-box or TV side is marked matched. A swipe action opens an edit
 * dialog with rename and match entries. Key lookups scan the fixed and user key arrays of each
 * paired remote item. Control methods pass the device handle, a remote id and a key id to native
 * calls, then map the raw result through KitRs.clibRsMap.
 */
package com.galmevo.wukong.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibPairRcFixedKey;
import com.galmevo.wukong.data.ClibPairRcItem;
import com.galmevo.wukong.data.ClibPairRcMatchStat;
import com.galmevo.wukong.data.ClibPairRcUserKey;
import com.galmevo.wukong.data.ClibWukongPairRc;
import com.galmevo.wukong.data.WukongEnhInfo;
import com.galmevo.wukong.ui.rcpanel.StbMatchFragment;
import com.galmevo.wukong.ui.rcpanel.StbPanelFragment;

import java.util.ArrayList;
import java.util.List;

public class WukongRcPanelDev extends WifiDev {
    /**
     * Returned unchanged by branchId().
     */
    public static final String  sBranchId = "branch.WukongRcPanelDev";
    // 遥控器类型
    public static final byte    RC_TV = 1;
    public static final byte    RC_STB = 2;
    public static final int     MAX_USER_KEY_NUM = 45;

    // 当前可滑动操作
    private EnhBitSet   mSwipeSet = new EnhBitSet();

    /**
     * Same object handed to the superclass. The constructor marks it non-null, yet every accessor
     * below still null-checks it.
     */
    private WukongEnhInfo   mInfo;

    public WukongRcPanelDev(@NonNull WukongEnhInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        if (mInfo != null) {
            return mInfo.mCommonInfo;
        }
        return null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.wukg_panel_rc;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.wukg_colorful_ic_stb;
    }

    @Override
    public int getNameRid() {
        return R.string.wukg_panel_device_name;
    }

    @Override
    public String getNickName() {
        // Falls back to the localized default device name when there is no pair data or its name
        // is empty.
        ClibWukongPairRc pairRc = getPairRc();
        if (pairRc != null && !SysUtils.Text.isEmpty(pairRc.mName)) {
            return pairRc.mName;
        }
        return ThemeManager.getString(getNameRid());
    }

    @Override
    public boolean hasNickName() {
        ClibWukongPairRc pairRc = getPairRc();
        // Uses the same test as getNickName, so the two always agree on whether a custom name
        // exists.
        return pairRc != null && !SysUtils.Text.isEmpty(pairRc.mName);
    }

    @Override
    public int modifyDevName(String newName) {
        // Renaming goes straight to native code, and the raw result is passed through
        // KitRs.clibRsMap before returning.
        return KitRs.clibRsMap(jniWkRcChangeName(getHandle(), newName));
    }

    @Override
    public int getIconColorRid() {
        // Uses the main colour when the device is online or its display stat equals 1. In every
        // other case it uses the themed offline colour.
        if (isOnline() || getDisplayStat() == 1) {
            return R.color.comm_main;
        }
        return UiShareData.sThemeManager.getThemeResId(
                R.styleable.CustomTheme_color_dev_offline, R.color.comm_offline_color);
    }

    @Override
    public int getMajorColorRid() {
        // A non-zero common status resource takes precedence. Otherwise the theme title colour is
        // used when info is present, and the offline colour when mInfo is null.
        int resid = getCommDevStatusRes(true);
        if (resid == 0) {
            if (mInfo != null) {
                resid = UiShareData.sThemeManager.getThemeResId(
                        R.styleable.CustomTheme_color_theme_item_title, R.color.comm_black_85);
            } else {
                resid = UiShareData.sThemeManager.getThemeResId(
                        R.styleable.CustomTheme_color_dev_offline, R.color.comm_offline_color);
            }
        }
        return resid;
    }

    @Override
    protected String parseCommDevStatusText(int statusID) {
        // Only the upgrade and not-authorized statuses are shown as they are. Any other status id
        // is replaced by the match-based text below.
        if (statusID == R.string.bsvw_comm_upgrade_process || statusID == R.string.bsvw_comm_not_auth) {
            return ThemeManager.getString(statusID);
        }
        return parseOnlineStatus();
    }

    private String parseOnlineStatus() {
        // Here "online" means a remote is matched, not that the network is up. With the STB
        // matched and the TV unmatched, the online string is still returned.
        if (isMatchedStb() || isMatchedTv()) {
            return ThemeManager.getString(R.string.bsvw_comm_online);
        }
        return ThemeManager.getString(R.string.wukg_rc_no_match);
    }

    @Override
    @NonNull
    public CharSequence getShortDesc() {
        // A zero from getShortDevStatusRes means there is no special status, so the match-based
        // text is shown instead.
        int resId = getShortDevStatusRes(false);
        if (resId == 0) {
            return parseOnlineStatus();
        } else {
            return ThemeManager.getString(resId);
        }
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int resId = getCommDevStatusRes(false);
        if (resId == 0) {
            String timer = parseOnlineStatus();
            ssb.append(timer);
        } else {
            ssb.append(ThemeManager.getString(resId));
        }
        // The span covers the whole text, so the description is drawn in the same colour that
        // getMajorColorRid reports.
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public boolean gotoControlPage(Context ctx, boolean anim) {
        // The panel page opens only when anim is true, and the method returns false in both cases.
        if (anim) {
            //跳转页面
            StbPanelFragment.showThisPage(ctx, getHandle());
        }
        return false;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Has no settings page, no attributes (0), and attribute control always returns -1.
        return null;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int type, int val) {
        return -1;
    }

    @Override
    @NonNull
    public DevRanks getDevRank() {
        return DevRanks.WUKONG_ENH;
    }

    @Override
    public boolean canUpgrade() {
        return false;
    }

    @Override
    public String branchId() {
        return sBranchId;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // The shared field is cleared and then set, so every call returns the same instance
        // holding only bit 17.
        mSwipeSet.clear();
        mSwipeSet.set(17);
        return mSwipeSet;
    }

    @Override
    public int doSwipeAction(@NonNull final BaseFragment fragment, int actionId) {
        // Only action 17 is handled, and any other id returns 0. When the device is offline, no
        // dialog is shown.
        if (actionId == 17) {
            if (!isOnline()) {
                return 0;
            }
            // 构建Swipe

            SwipeItemHelper.getInstance().showCustomSwipeEditDialog(fragment, getHandle(), new OnDefaultSwipeEditListener() {
                @Override
                public List<SwipeEditItem> getEditItems(int handle) {
                    List<SwipeEditItem> editItems = new ArrayList<>();
                    // Online state is checked again when the dialog builds its items, because it
                    // may have changed since the swipe. If it is offline by then, the dialog gets
                    // an empty list.
                    if (!isOnline()) {
                        return editItems;
                    }
                    editItems.add(buildModifyName(
                            handle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                        @Override
                        public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                            DialogFactory.showModifyNameDialog(fragment, "",
                                    ThemeManager.getString(R.string.bsvw_name_desc),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 检查权限
                                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                                return;
                                            }
                                            // The dialog passes the entered name through the
                                            // clicked view's tag. An empty name shows a toast and
                                            // sends nothing.
                                            String newName = (String) v.getTag();
                                            if (SysUtils.Text.isEmpty(newName)) {
                                                AlertToast.showAlert(fragment,
                                                        ThemeManager.getString(R.string.bsvw_name_not_empty));
                                                return;
                                            }
                                            modifyDevName(newName);
                                        }
                                    });
                        }
                    }));
                    editItems.add(buildMatchStb(handle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                        @Override
                        public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                            // The boolean selects the target: true opens STB matching here, and
                            // false opens TV matching below.
                            StbMatchFragment.showThisPage(fragment.getContext(), getHandle(), true);
                        }
                    }));
                    editItems.add(buildMatchTv(handle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                        @Override
                        public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                            StbMatchFragment.showThisPage(fragment.getContext(), getHandle(), false);
                        }
                    }));
                    return editItems;
                }
            });
        }
        return 0;
    }

    private SwipeEditItem buildMatchStb(int handle) {
        // The STB entry gets level 14 and the TV entry level 13.
        return new SwipeEditItem().setTitle(ThemeManager.getString(R.string.wukg_rc_match_stb)).setHandle(handle)
                .setLevel(14);
    }

    private SwipeEditItem buildMatchTv(int handle) {
        return new SwipeEditItem().setTitle(ThemeManager.getString(R.string.wukg_rc_match_tv)).setHandle(handle)
            .setLevel(13);
    }

    @Override
    public boolean isVirtualDev() {
        // 虚设
        return true;
    }

    public ClibWukongPairRc getPairRc() {
        return mInfo != null ? mInfo.mPairRc : null;
    }

    public boolean isMatchedStb() {
        ClibWukongPairRc pairRc = getPairRc();
        // All three must hold: pair data present, STB item present, and its matched flag set.
        return pairRc != null && pairRc.mStbItem != null && pairRc.mStbItem.mIsMatched;
    }

    public boolean isMatchedTv() {
        ClibWukongPairRc pairRc = getPairRc();
        return pairRc != null && pairRc.mTvItem != null && pairRc.mTvItem.mIsMatched;
    }

    public byte getStbRcId() {
        ClibPairRcItem stbRcItem = getStbRcItem();
        // Returns 0 when there is no STB item, so callers cannot tell a missing item from an item
        // whose id is 0.
        return stbRcItem != null ? stbRcItem.mId : 0;
    }

    public byte getTvRcId() {
        ClibPairRcItem tvRcItem = getTvRcItem();
        return tvRcItem != null ? tvRcItem.mId : 0;
    }

    public int getStbUserKeyNum() {
        ClibPairRcItem stbRcItem = getStbRcItem();
        // Counts user keys and returns 0 when either the item or its array is missing.
        return stbRcItem != null && stbRcItem.mUserKeys != null ? stbRcItem.mUserKeys.length : 0;
    }

    public ClibPairRcUserKey[] getStbAllUserKey() {
        ClibPairRcItem stbRcItem = getStbRcItem();
        // Unlike getStbUserKeyNum, returns null rather than an empty result when nothing is there.
        return stbRcItem != null ? stbRcItem.mUserKeys : null;
    }

    public ClibPairRcItem getStbRcItem() {
        ClibWukongPairRc pairRc = getPairRc();
        return pairRc != null ? pairRc.mStbItem : null;
    }

    public ClibPairRcItem getTvRcItem() {
        ClibWukongPairRc pairRc = getPairRc();
        return pairRc != null ? pairRc.mTvItem : null;
    }

    public ClibPairRcFixedKey[] getAllStbFixedKey() {
        ClibPairRcItem stbRcItem = getStbRcItem();
        return stbRcItem != null ? stbRcItem.mFixedKeys : null;
    }

    /**
     * Linear scan that returns the first key with a matching id. If ids repeat, later duplicates
     * are never found.
     */
    public ClibPairRcFixedKey findFixedKey(ClibPairRcItem rcItem, byte keyId) {
        if (rcItem == null || rcItem.mFixedKeys == null) {
            return null;
        }
        for (ClibPairRcFixedKey key :
                rcItem.mFixedKeys) {
            if (key.mKeyId == keyId) {
                return key;
            }
        }
        return null;
    }

    public ClibPairRcUserKey findUserKey(byte rcType, byte keyId) {
        // The STB id is checked first, so if both items report the same id, the STB item wins.
        // Example: STB id 2, TV id 1, rcType 1 skips the STB branch and searches the TV item. With
        // no STB item, rcType 0 matches the STB branch and yields null.
        if (getStbRcId() == rcType) {
            return findUserKey(getStbRcItem(), keyId);
        }
        if (getTvRcId() == rcType) {
            return findUserKey(getTvRcItem(), keyId);
        }
        return null;
    }

    public ClibPairRcUserKey findUserKey(ClibPairRcItem rcItem, byte keyId) {
        if (rcItem == null || rcItem.mUserKeys == null) {
            return null;
        }
        for (ClibPairRcUserKey key :
                rcItem.mUserKeys) {
            if (key.mKeyId == keyId) {
                return key;
            }
        }
        return null;
    }

    public ClibPairRcUserKey findUserKey(ClibPairRcItem rcItem, String keyName) {
        // A null name returns null at once. A key whose getKeyName() is null never matches,
        // because the comparison is keyName.equals(...).
        if (rcItem == null || rcItem.mUserKeys == null || keyName == null) {
            return null;
        }
        for (ClibPairRcUserKey key :
                rcItem.mUserKeys) {
            if (keyName.equals(key.getKeyName())) {
                return key;
            }
        }
        return null;
    }

    public boolean isSupportIrLearn() {
        // False when there is no info.
        return mInfo != null && mInfo.mIsSupportLearnNoMatch;
    }

    // 开始遥控器匹配
    public static native int jniWkRcStartMatch(int handle, byte rcType, int timeout);

    // 开始遥控器匹配下一个型号
    public static native int jniWkRcStartNextMatch(int handle, byte rcType, int timeout, byte softId);

    // 停止遥控器匹配
    public static native int jniWkRcStopMatch(int handle, byte rcType);

    // 获取遥控器匹配状态
    public static native int jniWkRcGetMatchStat(int handle, String clibDevSid,
                                                 @NonNull ClibPairRcMatchStat outStat);

    // 开始学习用户自定义按键
    public static native int jniWkRcStartLearn(int handle, byte rcType, byte keyId);

    // 停止学习用户自定义按键
    public static native int jniWkRcStopLearn(int handle, byte rcType, byte keyId);

    public static native int jniWkRcChangeName(int handle, String newName);

    public int ctrlKey(byte rcId, byte keyId) {
        // Instance native call. Its raw result is mapped through KitRs.clibRsMap, like the rename
        // and the modify and delete calls below.
        int ret = jniWcRcCtrlKey(getHandle(), rcId, keyId);
        return KitRs.clibRsMap(ret);
    }

    public int ctrlStbKey(byte keyId) {
        // Sends 0 as the remote id when no STB item exists, because getStbRcId() falls back to 0.
        return ctrlKey(getStbRcId(), keyId);
    }

    public int ctrlTvKey(byte keyId) {
        // Same pattern for the TV side, using getTvRcId() with the same 0 fallback.
        return ctrlKey(getTvRcId(), keyId);
    }

    public int ctrlModifyKey(byte rcId, byte keyId, String newName) {
        // Renames a single key on the given remote. The new name goes to native code as given,
        // with no empty check here.
        int ret = jniWcRcModifykey(getHandle(), rcId, keyId, newName);
        return KitRs.clibRsMap(ret);
    }

    public int ctrlDelKey(byte rcId, byte keyId) {
        int ret = jniWcRcDelKey(getHandle(), rcId, keyId);
        return KitRs.clibRsMap(ret);
    }

    /**
     * These key natives are instance methods, while the match, learn and rename natives above are
     * static. Each takes the handle explicitly.
     */
    public native int jniWcRcCtrlKey(int handle, byte rcId, byte keyId);

    public native int jniWcRcModifykey(int handle, byte rcId, byte keyId, String newName);

    public native int jniWcRcDelKey(int handle, byte rcId, byte keyId);
}
