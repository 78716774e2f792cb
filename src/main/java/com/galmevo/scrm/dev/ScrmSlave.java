/*
 * Presents one scene remote to the list, alarm, history and settings screens, using the ScrmInfo
 * passed in at construction. Data counts as valid only when the base check passes and a state
 * object is present; swipe actions, alarms and opening the control page all depend on that check.
 * Native calls mark the remote lost or recovered and rename its four keys. After a call succeeds,
 * the cached state is updated at once and created if absent. Key names move from the serial-keyed
 * dictionary into the state's key array: getKeys overwrites names from the dictionary, getKey
 * fills in only empty names, and setKeyName writes both the dictionary and the device.
 */
package com.galmevo.scrm.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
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
import com.galmevo.scrm.R;
import com.galmevo.scrm.data.CLibScrmKey;
import com.galmevo.scrm.data.CLibScrmState;
import com.galmevo.scrm.data.ScrmInfo;
import com.galmevo.scrm.impl.ScrmHisRecdParser;
import com.galmevo.scrm.impl.ScrmSettingImpl;
import com.galmevo.scrm.ui.ScrmTabFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 场景遥控器
 *
 */
public class ScrmSlave extends MacbeeSlave implements
        HistoryRecordDev<ClibMcbHisRecdItem>, AlarmDev {

    /**
     * Action code for jniScrmCtrl; the value sent with it is VALUE_SC_LOSS to mark the remote lost
     * or VALUE_SC_RECOVER to undo that.
     */
    public static final byte ACT_SC_SET_LOSS = 1;

    public static final int VALUE_SC_RECOVER = 0;
    public static final int VALUE_SC_LOSS = 1;

    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser;

    private ScrmInfo mInfo;
    private ScrmSettingImpl mDevSetting;
    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI;

    public ScrmSlave(ScrmInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public String branchId() {
        return isUnBound() ? "branch.MacbeeUnbindSlave" : "branch.ScrmSlave";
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
        return (mInfo == null || mInfo.mCommonInfo == null)
                ? 0 : mInfo.mCommonInfo.mMasterHandle;
    }

    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem hisItem) {
        // 跟控制页一样
        ScrmTabFragment.showThisPage(context, getHandle(), true);
        // History entries open the same page as the control view, with the last flag set to true.
        return true;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        // Built once, on first use; the two support flags are read only then, so later changes to
        // them do not rebuild the UI.
        if (mHisRecdUI == null) {
            mHisRecdUI = HistoryRecordModule.createNormalHisRecdUIImpl(getHandle(),
                    mInfo != null && mInfo.isSupportMacbeeV2(),
                    mInfo != null && mInfo.isSupportHisIndex(),
                    HisRecdDataType.MCB_DETECT
            );
        }
        return mHisRecdUI;
    }

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        if (mHisRecdParser == null) {
            // The parser is shared per handle through the agent; if none exists yet, a new one is
            // created and registered so other users get the same instance. The cast below assumes
            // any parser stored for this handle is a ScrmHisRecdParser.
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new ScrmHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }

        ((ScrmHisRecdParser) mHisRecdParser).setHandle(getHandle());
        return mHisRecdParser;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Action 17 (history) is always offered; 18 (report lost) and 19 (recover) are offered
        // only with valid data, and never both, because isLost picks one.
        EnhBitSet swipeActions = new EnhBitSet();

        // 历史记录
        swipeActions.set(17);

        if (checkDataValid()) {
            // 未挂失时可挂失，已挂失时可恢复
            if (!isLost()) {
                swipeActions.set(18);
            } else {
                swipeActions.set(19);
            }
        }

        return swipeActions;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int actionId) {

        // Actions 18 and 19 return the mapped result of setLost; any other action falls through to
        // the parent class.
        switch (actionId) {
            case 18:
                return setLost(true);
            case 19:
                return setLost(false);
        }
        return super.doSwipeAction(fragment, actionId);
    }

    @NonNull @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.SCENE_REMOTER;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.scrm_dev_ic_in_gw;
    }

    @Override
    public int getIconRid() {
        return R.drawable.scrm_dev_ic;
    }

    @Override
    public int getNameRid() {
        return R.string.scrm_dev_name;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        int commDevStatRid = getCommDevStatusRes(false);

        SpannableStringBuilder majorDesc = new SpannableStringBuilder();
        // A non-zero common status resource takes priority. Otherwise, valid data shows lost or
        // online. Without valid data, the text shows online or connecting, depending on isOnline.
        if (commDevStatRid != 0) {
            majorDesc.append(ThemeManager.getString(commDevStatRid));
        } else if (checkDataValid()) {
            // 在线 或 有数据 就认为在线状态
            if (isLost()) {
                majorDesc.append(context.getString(R.string.bsvw_swipe_menu_lost));
            } else {
                majorDesc.append(context.getString(R.string.bsvw_comm_online));
            }
        } else {
            if (isOnline()) {
                majorDesc.append(context.getString(R.string.bsvw_comm_online));
            } else {
                majorDesc.append(context.getString(R.string.bsvw_comm_connecting));
            }
        }

        int majorColor = ThemeManager.getColor(getMajorColorRid());
        // One color span covers the whole text, whichever branch produced it.
        majorDesc.setSpan(new ForegroundColorSpan(majorColor),
                0, majorDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return majorDesc;
    }

    @Override
    public int getMajorColorRid() {
        int commDevStatRid = getCommDevStatusRes(true);

        // With no common status, the color is comm_main; otherwise the status resource itself is
        // used as the color resource.
        return commDevStatRid == 0 ? R.color.comm_main : commDevStatRid;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attrId, int attrVal) {
        // No attributes are controllable here; both attribute methods just return 0.
        return 0;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isIconClick) {
        // Only icon clicks with valid data open the page; anything else returns false so the
        // caller can handle the click.
        if (!isIconClick || !checkDataValid()) {
            return false;
        }

        // 上传用户统计
        UserAnalysisAgent.Dev.mcbHmRemoter(context);
        // 强制查询一下最新字典
        ShareData.sExtDataManager.forceQueryDict(mInfo);
        ScrmTabFragment.showThisPage(context, getHandle(), false);
        return true;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.scrm_colorful_dev_ic;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created lazily, but the handle is set on every call so it always matches this slave.
        if (mDevSetting == null) {
            // 设备设置
            mDevSetting = new ScrmSettingImpl();
        }

        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    // 实现告警
    @Override
    public int hasAlarm() {
        // Returns 2 for a low battery and 0 otherwise, including when data is invalid.
        if (!checkDataValid()) {
            return 0;
        }

        if (UiUtils.Dev.isLowPowerAlarm(getBatteryValue())) {
            return 2;
        }

        return 0;
    }
    @Nullable @Override
    public int[] getSupportAlarmType() {
        return null;
    }
    @Nullable @Override
    public String parseAlarm(int alarmType) {
        if (!checkDataValid()) {
            return null;
        }

        // alarmType is ignored; the only alarm text is for low power, and null means no alarm.
        boolean isLowPower = UiUtils.Dev.isLowPowerAlarm(getBatteryValue());
        return isLowPower ? ThemeManager.getString(R.string.bsvw_comm_alarm_power) : null;
    }
    @Nullable @Override
    public String parseAlarmType(int alarmType, Object param) {
        return null;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public boolean checkDataValid() {
        // Both the parent's check and a present state are required.
        return super.checkDataValid() && isDataValid();
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.SCENE_REMOTE;
    }

    private boolean isDataValid() {
        return (mInfo != null && mInfo.mState != null);
    }

    public boolean isLost() {
        // False when the info or state is missing.
        return (mInfo != null && mInfo.mState != null ? mInfo.mState.mIsLost : false);
    }

    public int setLost(boolean isLost) {
        // The native result goes through KitRs.clibRsMap; 0 means success.
        int ret = KitRs.clibRsMap(jniScrmCtrl(getHandle(), ACT_SC_SET_LOSS,
                isLost ? VALUE_SC_LOSS : VALUE_SC_RECOVER));
        // The cached lost flag changes only after success, so the list reflects the change before
        // the device reports again; a missing state is created for this.
        if (ret == 0 && mInfo != null) {
            if (mInfo.mState == null) {
                mInfo.mState = new CLibScrmState();
            }
            mInfo.mState.mIsLost = isLost;
        }
        return ret;
    }

    public byte getBatteryValue() {
        return (mInfo != null && mInfo.mState != null ? mInfo.mState.mBattery : (byte) 0);
    }

    @Nullable
    public CLibScrmKey[] getKeys() {
        if (mInfo == null || mInfo.mState == null) {
            return null;
        }

        // Names are restored in place on the cached array, so the returned array already carries
        // the dictionary names.
        restoreKeyNames(mInfo.mState.mKeys);
        return mInfo.mState.mKeys;
    }

    @Nullable
    public CLibScrmKey getKey(byte keyIdx) {
        // 不在有效范围之内
        if (mInfo == null || mInfo.mState == null || mInfo.mState.mKeys == null
                || keyIdx <= 0 || keyIdx > 4) {
            return null;
        }

        // Valid indexes are 1 to 4 and map to array positions 0 to 3; for example, keyIdx 3 reads
        // mKeys[2].
        CLibScrmKey key = mInfo.mState.mKeys[keyIdx - 1];
        // 数组有数据却没取到名字
        if (key != null && key.mIsValid && SysUtils.Text.isEmpty(key.mName)) {
            // The lookup runs only for a valid key with an empty name; a missing dictionary value
            // becomes an empty string, not null.
            String nameInDict = ShareData.sExtDataManager.getDictValue(getSn(), keyIdx);
            key.mName = SysUtils.Text.stringNotNull(nameInDict);
        }

        return key;
    }

    /**
     * 场景遥控每个按键都有个名字，但可由字典导入按键名字，这个地方解析还原回来
     *
     * @param keys
     *         按键信息
     */
    private void restoreKeyNames(@NonNull CLibScrmKey[] keys) {
        // An empty array needs no restoring.
        if (SysUtils.Arrays.isEmpty(keys)) {
            return;
        }

        final String key = DictUtils.getDefaultKey(getSn());
        // 自己定义的条目位置从 1 开始
        int keyIdx = 0;

        for (CLibScrmKey slvKey : keys) {
            // The index is incremented before any skip so it stays aligned with the array
            // position: the third element always uses dictionary entry 3.
            keyIdx++;
            if (slvKey == null || !slvKey.mIsValid) {
                continue;
            }

            String keyName = SysUtils.Text.stringNotNull(
                    ShareData.sExtDataManager.getDictValue(key, keyIdx));
            // 从字典库里面能找到就使用字典里的，没找到就不换
            if (!SysUtils.Text.isEmpty(keyName)) {
                // A dictionary name replaces the stored name only when it is non-empty.
                slvKey.mName = keyName;
            }
        }
    }

    @NonNull
    public String getKeyName(byte keyIdx) {
        // 无效
        CLibScrmKey key = getKey(keyIdx);
        // Invalid indexes, invalid keys and empty names all give an empty string, which
        // getRealOrDefaultKeyName turns into the default label.
        if (key == null || !key.mIsValid || TextUtils.isEmpty(key.mName)) {
            return "";
        }

        return key.mName;
    }

    public int setKeyName(byte keyIdx, String keyName) {
        // Only keys 1 to 4 exist; anything else returns -1 without writing anywhere.
        if (keyIdx <= 0 || keyIdx > 4) {
            // 不在有效范围之内
            return -1;
        }

        // The dictionary write is capped at the entry limit from getDictValidNum.
        int ret = ShareData.sExtDataManager.setDictValue(getSn(), keyIdx, keyName,
                mInfo.getDictValidNum());
        // 设备端设置成功也算成功
        if (KitRs.clibRsMap(jniScrmSetKey(getHandle(), keyIdx, keyName)) == 0) {
            // Success on the device alone is enough: the overall result is 0 if either the
            // dictionary or the device write succeeded.
            ret = 0;
        }
        // On success, the name is mirrored locally, creating the state, a four-slot key array and
        // the key object as needed, and the key is marked valid.
        if (ret == 0 && mInfo != null) {
            if (mInfo.mState == null) {
                mInfo.mState = new CLibScrmState();
            }
            if (mInfo.mState.mKeys == null) {
                mInfo.mState.mKeys = new CLibScrmKey[4];
            }
            if (mInfo.mState.mKeys[keyIdx - 1] == null) {
                mInfo.mState.mKeys[keyIdx - 1] = new CLibScrmKey();
            }
            mInfo.mState.mKeys[keyIdx - 1].mIsValid = true;
            mInfo.mState.mKeys[keyIdx - 1].mName = keyName;
        }
        return ret;
    }

    @NonNull
    public static String getDefaultKeyName(byte keyIdx) {
        // Default labels by position: 1 is top, 2 right, 3 bottom, 4 left; any other index gives
        // an empty string.
        switch (keyIdx) {
            case 1:
                return ThemeManager.getString(R.string.scrm_ctrl_top_key);
            case 2:
                return ThemeManager.getString(R.string.scrm_ctrl_right_key);
            case 3:
                return ThemeManager.getString(R.string.scrm_ctrl_bottom_key);
            case 4:
                return ThemeManager.getString(R.string.scrm_ctrl_left_key);

            default:
                return "";
        }
    }

    /**
     * 获取实际的名称，st为空取默认名字
     */
    public static String getRealOrDefaultKeyName(@Nullable ScrmSlave st, byte keyIdx) {
        // A null slave or an empty stored name both fall back to the default label.
        String name = st != null ? st.getKeyName(keyIdx) : "";
        return TextUtils.isEmpty(name) ? getDefaultKeyName(keyIdx) : name;
    }

    /**
     * Native control call; setLost passes ACT_SC_SET_LOSS with the loss or recover value.
     */
    public static native int jniScrmCtrl(int hdl, byte type, int value);

    /**
     * Native call that sets a key's name on the device; setKeyName maps its result through
     * KitRs.clibRsMap.
     */
    public static native int jniScrmSetKey(int hdl, byte keyIdx, String name);

}
