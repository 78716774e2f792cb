/*
 * Scene panel slave behind a Macbee gateway. It wraps ScpnInfo and turns its state into status
 * text, history hooks, settings and key data. Key names live in two places: the native key array
 * in mInfo.mState and a per-device dictionary keyed by serial. getKeys and getKey fill names in
 * from the dictionary, while setKeyName writes to the dictionary and the native side and then
 * mirrors the name into the local state. Keys use 1-based ids, with id n stored at array index
 * n-1, and key icons are kept by a helper created per serial.
 */
package com.galmevo.scpn.dev.cp;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.scpn.R;
import com.galmevo.scpn.data.CLibScpnKey;
import com.galmevo.scpn.data.CLibScpnState;
import com.galmevo.scpn.data.ScpnInfo;
import com.galmevo.scpn.impl.ScpnCpHisRecdParser;
import com.galmevo.scpn.impl.ScpnCpLocKeyIconHelper;
import com.galmevo.scpn.impl.ScpnCpSettingImpl;
import com.galmevo.scpn.ui.cp.ScpnCpTabFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.system.SysUtils;

public class ScpnCpSlave extends MacbeeSlave implements HistoryRecordDev<ClibMcbHisRecdItem> {
    /**
     * This is the same record handed to the parent constructor. Name restores and setKeyName
     * change its mState in place.
     */
    protected ScpnInfo mInfo;

    private DefaultDevSettingImpl mDevSetting;

    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI;
    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser;
    private ScpnCpLocKeyIconHelper mScpnCpLocKeyIconHelper;

    public ScpnCpSlave(ScpnInfo info) {
        super(info);
        mInfo = info;

        // The helper is built once per slave and keyed by serial, so icon choices follow the
        // device's serial.
        mScpnCpLocKeyIconHelper = new ScpnCpLocKeyIconHelper(getSn());
    }

    @Override
    public String branchId() {
        // An unbound panel uses the generic unbound branch. A bound panel uses the id that
        // ScpnModule.run registers.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return "branch.ScpnCpSlave";
    }



    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.SCENE_PANEL;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when either the info or its common info is missing.
        return mInfo != null && mInfo.mCommonInfo != null ? mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem clibMbHisRecdItem) {
        // Opens the panel's tab page with the history flag set, whichever record was chosen, and
        // always reports the request as handled.
        ScpnCpTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        // Built lazily only once, so the V2 and index flags are read at that moment. Later changes
        // to mInfo do not reach an existing UI object.
        if (mHisRecdUI == null) {
            mHisRecdUI = HistoryRecordModule.createNormalHisRecdUIImpl(getHandle(),
                    mInfo != null && mInfo.isSupportMacbeeV2(),
                    mInfo != null && mInfo.isSupportHisIndex(),
                    HisRecdDataType.MCB_DETECT);
        }
        return mHisRecdUI;
    }

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        if (mHisRecdParser == null) {
            // A parser already saved under this handle is reused. Otherwise a new one is created
            // and saved, so later slaves with the same handle share it.
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new ScpnCpHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }

        ((ScpnCpHisRecdParser) mHisRecdParser).setHandle(getHandle());

        return mHisRecdParser;
    }


    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet actions = new EnhBitSet();
        // Only action bit 17 is enabled, and doSwipeAction leaves its handling to the parent.
        actions.set(17);
        return actions;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        return super.doSwipeAction(fragment, action);
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.SCENE_PANEL;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.scpn_cp_dev_ic_in_gw;
    }

    @Override
    public int getIconRid() {
        return R.drawable.scpn_cp_dev_ic;
    }

    @Override
    public int getNameRid() {
        return R.string.scpn_cp_dev_name;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // A common status string takes priority. Only when that lookup gives 0 does the online
        // state choose between the online and connecting texts.
        int descId = getCommDevStatusRes(false);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (descId != 0) {
            builder.append(ThemeManager.getString(descId));
        } else {
            if (isOnline()) {
                builder.append(ThemeManager.getString(R.string.bsvw_comm_online));
            } else {
                builder.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
            }
        }

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
        // The colour covers the whole text and uses the same choice as getMajorColorRid.
        builder.setSpan(colorSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public int getMajorColorRid() {
        int colorId = getCommDevStatusRes(true);
        // Falls back to the main colour when the common status has no colour of its own.
        return colorId != 0 ? colorId : R.color.comm_main;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isAnim) {
        // Only an animated entry with valid data opens the page. Otherwise nothing happens and
        // false is returned.
        if (isAnim && checkDataValid()) {
            UserAnalysisAgent.Dev.mcbCpPanel(context);
            // 进入控制页之前，强制查询一次字典
            ShareData.sExtDataManager.forceQueryDict(mInfo);
            // 进入场景面板的CP管理Fragment
            ScpnCpTabFragment.showThisPage(context, getHandle(), false);
            return true;
        }
        return false;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.scpn_colorful_cp_dev_ic;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSetting == null) {
            mDevSetting = new ScpnCpSettingImpl();
        }
        // The setting object is reused, but its handle is refreshed on every call.
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }


    @Override
    public int ctrlDevAttr(@NonNull BaseFragment result, int attr, int value) {
        // Attribute control does nothing here and always returns 0, as getDevAttr does.
        return 0;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public boolean checkDataValid() {
        // Both the parent's check and the key count check must pass.
        return super.checkDataValid() && isDataValid();
    }

    protected boolean isDataValid() {
        if (mInfo == null || mInfo.mState == null) {
            return false;
        }

        // Valid only for 2 to 9 keys inclusive. For example, 10 keys fail this check even though
        // CLibScpnState allows counts up to 10.
        return 2 <= mInfo.mState.mKeyCount && 9 >= mInfo.mState.mKeyCount;
    }

    /* 获取场景面板的按键个数 */
    public int getKeyCount() {
        // Falls back to 2 when no state is known, which is the smallest count isDataValid accepts.
        return mInfo != null && mInfo.mState != null ? mInfo.mState.mKeyCount : 2;
    }

    /* 获取按键信息 */
    public @Nullable CLibScpnKey[] getKeys() {
        if (mInfo == null || mInfo.mState == null) {
            return null;
        }

        // Names are restored into the live array, and that same array is returned rather than a
        // copy.
        restoreKeyName(mInfo.mState.mKeys);
        return mInfo.mState.mKeys;
    }

    private void restoreKeyName(CLibScpnKey[] keys) {
        if (SysUtils.Arrays.isEmpty(keys)) {
            return;
        }

        // index counts every slot, including null and invalid ones, so it always equals the
        // 1-based key id. For example, the third slot looks up dictionary entry 3.
        int index = 0;
        String devKey = DictUtils.getDefaultKey(getSn());
        for (CLibScpnKey key : keys) {
            index++;
            if (key == null || !key.mIsValid) {
                continue;
            }

            String name = SysUtils.Text.stringNotNull(ShareData.sExtDataManager.getDictValue(devKey, index));
            // An empty dictionary value keeps whatever name the native state already had.
            if (!SysUtils.Text.isEmpty(name)) {
                key.mName = name;
            }
        }
    }

    /* 获取指定按键的信息 */
    public @Nullable CLibScpnKey getKey(byte keyId) {
        if (mInfo == null || mInfo.mState == null) {
            return null;
        }

        CLibScpnKey[] keys = mInfo.mState.mKeys;
        // A missing array, or an id outside 1 to the array length, gives null.
        if (keys == null || keyId <= 0 || keyId > keys.length) {
            return null;
        }

        CLibScpnKey key = keys[keyId - 1];
        // The dictionary is read only when the key has no name yet. The lookup here uses getSn()
        // and the key id, and the result is stored on the key.
        if (key != null && SysUtils.Text.isEmpty(key.mName)) {
            key.mName = SysUtils.Text.stringNotNull(ShareData.sExtDataManager.getDictValue(getSn(), keyId));
        }

        return key;
    }

    /* 获取指定按键的名字 */
    public @NonNull String getKeyName(byte keyId) {
        CLibScpnKey key = getKey(keyId);
        // A missing key or empty name both come back as an empty string, never null.
        return key != null && !TextUtils.isEmpty(key.mName) ? key.mName : "";
    }

    public @Nullable int[] getKeyIconResIds() {
        return mScpnCpLocKeyIconHelper != null ? mScpnCpLocKeyIconHelper.getKeyIconResIds() : null;
    }

    public @DrawableRes int getKeyIconResId(byte keyId) {
        // Without a helper, the first key icon is used as the default.
        return mScpnCpLocKeyIconHelper != null ?
                mScpnCpLocKeyIconHelper.getKeyIconResId(keyId)
                : R.drawable.scpn_cp_ic_key_icon1;
    }

    public void setKeyIconResId(byte keyId, @DrawableRes int resId) {
        if (mScpnCpLocKeyIconHelper == null) {
            return;
        }

        mScpnCpLocKeyIconHelper.setKeyIconRsId(keyId, resId);
    }

    public @NonNull String getLocalDefaultKeyName(byte keyId) {
        // The default name is the localized key label followed by the id, so id 3 ends in "3".
        return ThemeManager.getString(R.string.scpn_cp_his_key) + keyId;
    }

    public @NonNull String getKeyShowName(byte keyId) {
        String name = getKeyName(keyId);
        // Falls back to the local default name when neither the state nor the dictionary gives a
        // name.
        return SysUtils.Text.isEmpty(name) ? getLocalDefaultKeyName(keyId) : name;
    }

    public int setKeyName(byte keyId, String name) {
        if (mInfo == null) {
            return -1;
        }

        // The dictionary write comes first and is stamped with the device's reset count from
        // getDictValidNum.
        int ret = ShareData.sExtDataManager.setDictValue(getSn(), keyId, name, mInfo.getDictValidNum());
        // A mapped native result of 0 makes the method report 0 even if the dictionary write
        // failed; otherwise the dictionary result stands. Example: dictionary -1 with native 0
        // gives 0, and dictionary 0 with a native failure also gives 0.
        ret = KitRs.clibRsMap(jniScpnSetKey(getHandle(), keyId, name)) == 0 ? 0 : ret;

        // On success the name is mirrored into the local state so getKey sees it at once. The
        // state, a key array sized by getKeyCount and the key object are created when missing, and
        // keyId is used as a 1-based index into that array.
        if (ret == 0 && mInfo != null) {
            if (mInfo.mState == null) {
                mInfo.mState = new CLibScpnState();
            }
            if (mInfo.mState.mKeys == null) {
                mInfo.mState.mKeys = new CLibScpnKey[getKeyCount()];
            }
            if (mInfo.mState.mKeys[keyId - 1] == null) {
                mInfo.mState.mKeys[keyId - 1] = new CLibScpnKey();
            }
            mInfo.mState.mKeys[keyId - 1].mIsValid = true;
            mInfo.mState.mKeys[keyId - 1].mName = name;
        }

        return ret;
    }

    public static @NonNull String getDefaultKeyName(byte keyId) {
        // Gives the same text as getLocalDefaultKeyName without needing a slave instance.
        return ThemeManager.getString(R.string.scpn_cp_his_key) + keyId;
    }

    public static @NonNull String getRealOrDefaultKeyName(ScpnCpSlave slave, byte keyId) {
        String keyName = slave != null ? slave.getKeyName(keyId) : "";
        // A null slave or an empty name both fall back to the default name.
        return TextUtils.isEmpty(keyName) ? getDefaultKeyName(keyId) : keyName;
    }

    /**
     * Native key-name setter. setKeyName maps its result through KitRs.clibRsMap before comparing
     * it with 0.
     */
    native public static int jniScpnSetKey(int handle, byte keyId, String name);
}
