/*
 * UI-side device object for one irrt slave, wrapping a McbIrrtInfo record. The set methods send
 * commands straight to native code by handle and map the result through KitRs. The get and change
 * methods only read and edit the cached work state, without sending anything. It also supplies
 * icons, names, status text, page navigation, and code-match and detail helpers for the base
 * device framework.
 */
package com.galmevo.irrt.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.commonaircon.data.CmacFinalParam;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.CmacDevShortFragment;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchImpl;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchInterface;
import com.galmevo.irrt.R;
import com.galmevo.irrt.data.ClibIrrtNormalState;
import com.galmevo.irrt.data.ClibIrrtWorkState;
import com.galmevo.irrt.data.McbIrrtInfo;
import com.galmevo.irrt.impl.McbIrrtDetailInfoImpl;
import com.galmevo.irrt.impl.McbIrrtMatchImpl;
import com.galmevo.irrt.impl.McbIrrtShortCtrlImpl;
import com.galmevo.irrt.ui.McbIrrtTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;

public class McbIrrtSlave extends MacbeeSlave implements AcCtrlInterface, CmacCodeMatchImpl {

    public static final String BRANCH_ID = "mcb.irrt";

    /**
     * Null when the constructor received null. The accessors below then return null, 0 or false.
     */
    private McbIrrtInfo mInfo;
    /**
     * Captured once in the constructor from mInfo.mWorkStat. If that field is later replaced on
     * mInfo, this still points at the old object.
     */
    private ClibIrrtWorkState mWorkStat;

    /**
     * Reused across calls to getSwipeActions, so bits set on it persist.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    public McbIrrtSlave(DevInfoInterface info) {
        super(info);
        // A DevInfoInterface of any other type makes this cast throw ClassCastException.
        mInfo = (McbIrrtInfo) info;
        if(mInfo != null) {
            mWorkStat = mInfo.mWorkStat;
        }
    }

    /**
     * 交流红外控制设备-开关（用于控制单个交流红外设备）
     * onoff:true：on（开）  false: off（关）
     *
     * @return 如果调用失败就返回错误码
     */
    @Override
    public int setPower(boolean onoff) {
        // The raw native code is translated by KitRs.clibRsMap, and the cached work state is not
        // updated here.
        int rs = jniMcbIrrtCtrlPower(getHandle(), onoff);
        return KitRs.clibRsMap(rs);
    }

    /**
     * 交流红外控制设备-模式（用于控制单个交流红外设备）
     *
     * @param mode 0：Auto 1：Cool（制冷） 2：Dehumidify（除湿） 3：Hot（制热） 4：Ventilateair（纯送风）
     * @return 如果调用失败就返回错误码
     */
    @Override
    public int setMode(byte mode) {
        int rs = jniMcbIrrtCtrlMode(getHandle(), mode);
        return KitRs.clibRsMap(rs);
    }

    /**
     * 交流红外控制设备-温度（用于控制单个交流红外设备）
     *
     * @return 如果调用失败就返回错误码
     */
    @Override
    public int setTemp(byte temp) {
        int rs = jniMcbIrrtCtrlTemp(getHandle(), temp);
        return KitRs.clibRsMap(rs);
    }

    /**
     * 交流红外控制设备-风量（用于控制单个交流红外设备）
     *
     * @param wind 1：Low（低风速） 2：Mid（中风速） 3：Hig（高风速） 4：Auto（自动风速）
     * @return 如果调用失败就返回错误码
     */
    @Override
    public int setWind(byte wind) {
        int rs = jniMcbIrrtCtrlWind(getHandle(), wind);
        return KitRs.clibRsMap(rs);
    }

    /**
     * 交流红外控制设备-风向（用于控制单个交流红外设备）
     *
     * @param direct 0：UpDown（上下） 1：LeftRight（左右）
     * @return 如果调用失败就返回错误码
     */
    @Override
    public int setWindDirect(byte direct) {
        int rs = jniMcbIrrtCtrlDirect(getHandle(), direct);
        return KitRs.clibRsMap(rs);
    }

    /**
     * With no work state, power reads as off and the byte getters below read as 0.
     */
    public boolean getPower() {
        return mWorkStat != null && mWorkStat.getOnoff();
    }

    public byte getMode() {
        return mWorkStat != null ? mWorkStat.getMode() : 0;
    }

    public byte getTemp() {
        return mWorkStat != null ? mWorkStat.getTemp() : 0;
    }

    public byte getWind() {
        return mWorkStat != null ? mWorkStat.getWind() : 0;
    }

    public byte getWindDirect() {
        return mWorkStat != null ? mWorkStat.getWindDirect() : 0;
    }

    /**
     * Edits only the cached state, and no command reaches the device.
     */
    public void changePower(boolean onoff) {
        if (mWorkStat != null) {
            mWorkStat.setOnoff(onoff);
        }
    }

    public void changeNextWindDirect() {
        if (mWorkStat != null) {
            // Toggles between 0 and 1. Any value other than 0, including out-of-range ones,
            // becomes 0.
            if (mWorkStat.getWindDirect() == 0) {
                mWorkStat.setWindDirect((byte) 1);
            } else {
                mWorkStat.setWindDirect((byte) 0);
            }
        }
    }

    public void changeNextWind() {
        if (mWorkStat != null) {
            // Steps the wind down by one and wraps: 4 becomes 3 and 1 becomes 0. A stored 0 gives
            // -1, which resets to 3, and a value such as 6 gives 5, which also resets to 3.
            int wind = mWorkStat.getWind() - 1;
            if (wind < 0 || wind > 3) {
                wind = 3;
            }
            mWorkStat.setWind((byte) wind);
        }
    }

    public void changeNextMode() {
        if (mWorkStat != null) {
            // Steps the mode up by one: 3 becomes 4, while 4 gives 5, which wraps to 0. A stored
            // 127 overflows to -128 in the byte cast and also resets to 0.
            byte mode = (byte) (mWorkStat.getMode() + 1);
            if (mode < 0 || mode > 4) {
                mode = 0;
            }
            mWorkStat.setMode(mode);
        }
    }

    public void changeLocalTemp(byte temp) {
        if (mWorkStat != null) {
            // Clamps to 16 through 30 before storing, so 12 is stored as 16 and 35 as 30.
            if (temp < 16) {
                temp = 16;
            } else if (temp > 30) {
                temp = 30;
            }
            mWorkStat.setTemp(temp);
        }
    }

    public ClibIrrtWorkState getWorkStat() {
        return mWorkStat;
    }

    public boolean isIrtInvalid() {
        ClibIrrtNormalState state = getNormalState();
    	// True when there is no normal state or its mIrValid flag is false.
    	return state == null || state.mIrValid == false;
    }


    public boolean hasIrtCode() {
    	ClibIrrtNormalState state = getNormalState();
    	// Needs a normal state, a true mIrValid, and an IR id that CmacFinalParam.invalidIrtId
    	// does not reject.
    	if(state == null || state.mIrValid == false ||
    			CmacFinalParam.invalidIrtId(state.mIrId)){
    		return false;
    	}
    	return true;
    }


    public ClibIrrtNormalState getNormalState() {
        return mInfo != null ? mInfo.mNormalStat : null;
    }

    public void setNormalState(ClibIrrtNormalState normalStat) {
        if (mInfo != null) {
            // Writes into the shared info record, so other holders of mInfo see the change. The
            // call is ignored when mInfo is null.
            mInfo.mNormalStat = normalStat;
        }
    }

    public ClibCmacIrKey[] getIrKeys() {
        return mInfo != null ? mInfo.mIrKeys : null;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Sets bit 17 on every call and never clears any other bit.
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int getIconRid() {
        return R.drawable.irrt_ic_dev;
    }

    @Override
    public int getNameRid() {
        return R.string.irrt_dev_name;
    }

    @Override
    public int getMajorColorRid() {
        return R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int rid = getCommDevStatusRes(false);
        // A resource id of 0 means no special status, so the generic online text is shown.
        if (rid == 0) {
            sb.append(ThemeManager.getString(R.string.bsvw_comm_online));
        } else {
            sb.append(ThemeManager.getString(rid));
        }

        return sb;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean force) {
        // Without force, nothing is logged or opened, and false tells the caller no page was
        // shown.
        if (force) {
        	UserAnalysisAgent.Dev.mcbIrrt(context);
            McbIrrtTabFragment.showThisPage(context, getHandle());
        }
        return force;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public String branchId() {
        // Unbound slaves report a separate branch id, so they are not grouped under "mcb.irrt".
        return isUnBound() ? "branch.MacbeeUnbindSlave" : BRANCH_ID;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getMasterHandle() {
        ClibMcbCommInfo commInfo = getCommMcbInfo();
        // Returns 0 when the common info is missing.
        return commInfo != null ? commInfo.getMasterHandle() : 0;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_IRT;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.irrt_ic_dev_gw;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attrId, int value) {
        // Always returns -1, for any attribute id and value.
        return -1;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public CmacCodeMatchInterface getCodeMatchInterface() {
        return new McbIrrtMatchImpl();
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        return new McbIrrtDetailInfoImpl(this);
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.IRT_JD;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.irrt_colorful_dev_ic;
    }

    @NonNull
    @Override
    public CharSequence getShortDesc() {
        int rid = getShortDevStatusRes(false);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(rid == 0){
            builder.append(ThemeManager.getString(R.string.bsvw_comm_online));
        }else {
            builder.append(ThemeManager.getString(rid));
        }
        // The colour comes from the same status lookup called with true, and the span covers the
        // whole text.
        builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getShortDevStatusRes(true))),
                0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public boolean showControlPage(BaseFragment from, boolean force) {
        // Built from the master handle rather than this slave's own handle. When createData yields
        // no valid data, the superclass's page handling runs instead.
        McbIrrtShortCtrlImpl shortCtrl = new McbIrrtShortCtrlImpl(getMasterHandle());
        shortCtrl.createData();
        if(shortCtrl.isValid()) {
            CmacDevShortFragment.showThisPage(from, shortCtrl);
            return true;
        }
        return super.showControlPage(from, force);
    }
    /**
     * 交流红外控制设备-开关（用于控制单个交流红外设备）
     *
     * @param handle 设备句柄
     * @param onoff  true：on（开）  false: off（关）
     * @return 0表示调用成功，其它表示失败
     */
    public native static int jniMcbIrrtCtrlPower(int handle, boolean onoff);
    /**
     * 交流红外控制设备-模式（用于控制单个交流红外设备）
     *
     * @param handle 设备句柄
     * @param mode   0：Auto 1：Cool（制冷） 2：Dehumidify（除湿） 3：Hot（制热） 4：Ventilateair（纯送风）
     * @return 0表示调用成功，其它表示失败
     */
    public native static int jniMcbIrrtCtrlMode(int handle, byte mode);


    /**
     * 交流红外控制设备-温度（用于控制单个交流红外设备）
     *
     * @param handle 设备句柄
     * @param temp   16-30度
     * @return 0表示调用成功，其它表示失败
     */
    public native static int jniMcbIrrtCtrlTemp(int handle, byte temp);


    /**
     * 交流红外控制设备-风量（用于控制单个交流红外设备）
     *
     * @param handle 设备句柄
     * @param wind   1：Low（低风速） 2：Mid（中风速） 3：Hig（高风速） 4：Auto（自动风速）
     * @return 0表示调用成功，其它表示失败
     */
    public native static int jniMcbIrrtCtrlWind(int handle, byte wind);


    /**
     * 交流红外控制设备-风向（用于控制单个交流红外设备）
     *
     * @param handle     设备句柄
     * @param windDirect 0：UpDown（上下） 1：LeftRight（左右）
     * @return 0表示调用成功，其它表示失败
     */
    public native static int jniMcbIrrtCtrlDirect(int handle, byte windDirect);


}
