/*
 * Device object for one bath heater slave on a gateway. It reads everything from the
 * McbBathHeaterInfo given at construction, guarding each read against a null record, and turns
 * that data into icons, names, coloured status text, rank and branch id for the UI. Control goes
 * through the native call, whose code is mapped to a kit result, and voice commands are translated
 * into those same control calls, with each outcome added to the SpeechData.
 */
package com.galmevo.mcbbathheater.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbbathheater.R;
import com.galmevo.mcbbathheater.data.ClibBathHeaterStat;
import com.galmevo.mcbbathheater.data.McbBathHeaterInfo;
import com.galmevo.mcbbathheater.ui.BthhControlFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

public class BathHeaterSlave extends MacbeeSlave implements WuSpeechController{
    /**
     * One set reused by getSwipeActions; each call clears and refills it, so a caller holding an
     * earlier result sees it change.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    private McbBathHeaterInfo mInfo;

    public BathHeaterSlave(McbBathHeaterInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getMasterHandle() {
        // 0 when the record or its common info is missing.
        return mInfo != null && mInfo.mCommonInfo != null ? mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_BATH_HEATER;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.bthh_dev_icon_in_gw;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }


    @Override
    public int getDevAttr() {
        // 暂无设备属性设置
        return 0;
    }

    /**
     * Does nothing and returns -2, the code BldBathHeaterSlave also reports for an unsupported
     * voice action.
     */
    @Override
    public int ctrlDevAttr(@NonNull BaseFragment whichUiFragment, int type, int val) {
        // 暂无设备属性设置
        return -2;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Clearing first drops bits left from an earlier call; only bit 17 ends up set.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int getIconRid() {
        return R.drawable.bthh_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.bthh_dev_name;
    }

    @Override
    public int getMajorColorRid() {
        // A non-zero common status colour takes priority; otherwise the main colour is used.
        int res = getCommDevStatusRes(true);
        if (res == 0) {
            res = R.color.comm_main;
        }
        return res;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A non-zero common status string replaces the state text entirely.
        int res = getCommDevStatusRes(false);
        if (res != 0) {
            ssb.append(ThemeManager.getString(res));
        } else {
            // Example: light on, gas on, heat 1 on gives the light-on text, a space, the gas text,
            // a space, then the heat and on texts joined.
            ClibBathHeaterStat bthhStat = getBathHeaterStat();
            if (bthhStat != null) {
                if (bthhStat.isLight()) {
                    // 照明开
                    ssb.append(ThemeManager.getString(R.string.bthh_state_light_on));
                } else {
                    // 照明关
                    ssb.append(ThemeManager.getString(R.string.bthh_state_light_off));
                }
                ssb.append(" ");
                if (bthhStat.isGasEnable()) {
                    // 燃气开
                    ssb.append(ThemeManager.getString(R.string.bthh_state_gas)).append(" ");
                }
                if (bthhStat.isHeat1() || bthhStat.isHeat2()) {
                    ssb.append(ThemeManager.getString(R.string.bthh_state_heat))
                            .append(ThemeManager.getString(R.string.bthh_state_on));
                }
            } else {
                ssb.append(ThemeManager.getString(R.string.bsvw_comm_online));
            }
        }

        // The whole text is coloured with the resource getMajorColorRid returns.
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.bthh_colorful_dev_icon;
    }

    @NonNull
    @Override
    public CharSequence getShortDesc() {
        return super.getShortDesc();
    }

    @Override
    public boolean gotoControlPage(Context context, boolean fromSwipe) {
        // Only a swipe opens the control page; other callers get false.
        if (fromSwipe) {
            UserAnalysisAgent.Dev.mcbBathHeater(context);
            BthhControlFragment.showThisPage(context, getHandle());
            return true;
        }
        return false;
    }

    @Override
    public String branchId() {
        // Unbound devices use the generic unbound branch; bound ones use the id registered in
        // BathHeaterModule.run.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return "branch.BathHeaterSlave";
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.YB_YS;
    }

    @Nullable
    public ClibBathHeaterStat getBathHeaterStat() {
        // Like the other accessors, returns null when no record was given.
        return mInfo != null ? mInfo.mStat : null;
    }

    /**
     * 控制子设备
     * @param act 选项ClibBathHeaterStat#ACT_BTHH_XXX
     * @param enable 1打开，0关闭（温度控制时为温度值）
     * @return 底层返回码
     */
    private static native int jniCtrlSimpleSlave(int handle, byte act, int enable);
    public int ctrlSampleSlave(byte act, int enable) {
        int ret = jniCtrlSimpleSlave(getHandle(), act, enable);
        // The raw native code is mapped to the kit's result code before returning.
        return KitRs.clibRsMap(ret);
    }
    public int ctrlSlaveHeat(boolean heat1, boolean heat2) {
        // Heat 1 sets bit 0 and heat 2 bit 1: both on sends 0x03, only heat 2 sends 0x02, both off
        // sends 0.
        byte enable = 0;
        enable = heat1 ? (byte) (enable | 0x01) : enable;
        enable = heat2 ? (byte) (enable | 0x02) : enable;
        return ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_HEAT, enable);
    }

    // <editor-fold desc="语音控制">
    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        ClibBathHeaterStat bthhStat = getBathHeaterStat();
        // With no state, no result at all is added for any action.
        if (bthhStat == null) {
            return;
        }

        // -1 is reported when no command is sent. rs is reset before the power block, so each
        // result reflects only its own command.
        int rs = -1;
        if (speechData.hasAction(ActionType.ACTION_AIRCON_TEMP)) {
            int tempToSet;
            byte tempCurr = bthhStat.getTemp();
            if (speechData.hasTrendTransfor()) {
                // The step is taken from the cached temperature; the sum is computed as int, so
                // current 30 stepped up gives 31.
                tempToSet = speechData.getTrendTrandforUp() ? (tempCurr + 1) : (tempCurr - 1);
            } else {
                tempToSet = (int)speechData.getTemp();
            }
            tempToSet = SpeechData.rangValue(tempToSet, ClibBathHeaterStat.TEMP_MIN, ClibBathHeaterStat.TEMP_MAX);
            // ACT_BTHH_TEMP carries the temperature itself in place of an on/off value.
            rs = ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_TEMP, tempToSet);
            // The cached temperature is updated only when the command returned 0.
            if (rs == 0) {
                bthhStat.setTemp((byte) tempToSet);
            }
            speechData.addResult(this, ActionType.ACTION_AIRCON_TEMP, rs);
        }

        if (speechData.hasAction(ActionType.ACTION_POWER)
                && speechData.hasBathMode()) {
            // The same power value is used for whichever function the bath mode picks.
            boolean isOn = speechData.getPower();
            rs = -1;
            // A bath mode outside 1 to 8 sends nothing and reports -1.
            switch (speechData.getBathMode()) {
                case 1: // 照明
                    rs = ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_LIGHT, isOn ? 1 : 0);
                    break;
                case 2: // 换气
                    rs = ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_WIND, isOn ? 1 : 0);
                    break;
                case 3: // 取暖 1
                    // Cases 3 and 4 send the whole mask with the other heater's bit kept as it is.
                    // Case 3 with on sends 0x01 when heat 2 is off.
                    rs = ctrlSlaveHeat(isOn, bthhStat.isHeat2());
                    break;
                case 4: // 取暖 2
                    rs = ctrlSlaveHeat(bthhStat.isHeat1(), isOn);
                    break;
                case 5: // 全部取暖
                    // Both heaters get the same state: on sends 0x03, off sends 0.
                    rs = ctrlSlaveHeat(isOn, isOn);
                    break;
                case 6: // 燃气
                    rs = ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_GAS, isOn ? 1 : 0);
                    break;
                case 7: // 自动沐浴, 仅智能模式下
                    // In normal mode (0), nothing is sent and rs stays -1.
                    if (bthhStat.getMode() != 0) {
                        rs = ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_BATH_AUTO, isOn ? 1 : 0);
                    }
                    break;
                case 8: // 智能等待
                    rs = ctrlSampleSlave(ClibBathHeaterStat.ACT_BTHH_SMART_WAIT, isOn ? 1 : 0);
                    break;
            }
            // A result is added even when nothing was sent.
            speechData.addResult(this, ActionType.ACTION_POWER, rs);
        }
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_BATH_HEATER;
    }
    // </editor-fold>
}
