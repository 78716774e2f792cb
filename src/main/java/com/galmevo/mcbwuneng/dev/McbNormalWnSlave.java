/*
 * Wraps one slave device's info object and exposes it to the app's device, timer, swipe, settings
 * and launcher hooks. Power state is read from the info's state part. Every power change from an
 * attribute control or a swipe goes through ctrlPower, which calls a native control with code 67
 * and maps its result through KitRs. Names, status text, colours and icons use a resource looked
 * up by status or serial number and fall back to fixed resources when that lookup gives 0. The
 * timer-extra and setting helpers are created lazily and re-pointed at the current handle each
 * time they are fetched.
 */
package com.galmevo.mcbwuneng.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.helper.WnEquipTypeHelper;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.data.McbNormalWnInfo;
import com.galmevo.mcbwuneng.impl.McbWunengDevSettingImpl;
import com.galmevo.mcbwuneng.ui.McbWnDevShortFragment;
import com.galmevo.mcbwuneng.ui.McbWnNormalTabFragment;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.timer.impl.OnOffTimerExtraImpl;
import com.galmevo.timer.impl.OnOffTimerUiParser;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;

public class McbNormalWnSlave extends MacbeeSlave implements TimerDev, IMcbWunengCtrl, LauncherInterface {
    /**
     * Shared with the superclass through the constructor; every getter here null-checks it and its
     * sub-objects rather than assuming they were filled.
     */
    private McbNormalWnInfo mInfo;
    /**
     * Reused across getSwipeActions calls, so the returned set is overwritten on the next call and
     * callers should not keep it.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    /**
     * Built on first request and reused; its handle is refreshed on every fetch, as with the
     * timer-extra helper below.
     */
    private DefaultDevSettingImpl mDevSettingImpl = null;
    private TimerExtraInterface mTimerExtraImpl = null;

    public McbNormalWnSlave(McbNormalWnInfo info) {
        super(info);
        mInfo = info;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.WUNENG;
    }

    @Override
    public int getMasterHandle() {
        // Falls back to 0 when the info or its common part is missing.
        return (mInfo != null && mInfo.mCommonInfo != null) ? mInfo.mCommonInfo.getMasterHandle() : 0;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean bControl) {
        // Only a control request opens a page; false tells the caller nothing was shown.
        if (!bControl) {
            return false;
        }
        // ext type 118 is the JD variant
        if (getExtType() == 118) {
            UserAnalysisAgent.Dev.mcbJdWuneng(context);
        } else {
            UserAnalysisAgent.Dev.mcbWuneng(context);
        }
        // Forces a fresh dictionary query for this device's info before the page is started.
        ShareData.sExtDataManager.forceQueryDict(mInfo);

        // The handle lets the started fragment find this device again.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", getHandle());
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragmentSingleTop(context, McbWnNormalTabFragment.class, bundle);
        return true;
    }

    @Override
    public boolean showControlPage(BaseFragment from, boolean bShowChildPage) {
        // A child-page request shows the short control fragment for this handle; otherwise the
        // superclass decides.
        if (bShowChildPage) {
            CmpgDevShortFragment.showThisPage(from, getHandle(), McbWnDevShortFragment.class);
            return true;
        } else {
            return super.showControlPage(from, false);
        }
    }

    @Override
    public int getDevAttr() {
        // 1: on, 2: off
        return isPowerOn() ? 1 : 2;

    }

    /**
     * Attribute 1 turns power on and 2 turns it off, matching the values getDevAttr reports; any
     * other attribute returns -2 without sending a command.
     */
    @Override
    public int ctrlDevAttr(@NonNull BaseFragment from, int attr, int intval) {
        int resultCode = -2;
        switch (attr) {
            case 1:
                resultCode = ctrlPower(true);
                break;
            case 2:
                resultCode = ctrlPower(false);
                break;
            default:
                break;
        }
        return resultCode;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment from, int swipe) {
        // Swipe 12 turns power on and 13 turns it off, the same codes getSwipeActions offers;
        // other swipes go to the superclass.
        switch (swipe) {
            case 12:
                return ctrlPower(true);
            case 13:
                return ctrlPower(false);
            default:
                break;
        }
        return super.doSwipeAction(from, swipe);
    }

    @Override
    public TimerInterface getTimerInterface() {
        // Stamps the current handle and period-timer support onto the stored timer info on each
        // call, so the returned object reflects the latest state; null when there is no timer
        // info.
        if (mInfo != null && mInfo.mMcbTimerInfo != null) {
            mInfo.mMcbTimerInfo.setDevHandle(getHandle());
            mInfo.mMcbTimerInfo.setSupportPeriodTimer(isSupportPeriodTimer());
            return mInfo.mMcbTimerInfo;
        }
        return null;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mTimerExtraImpl == null) {
            mTimerExtraImpl = new OnOffTimerExtraImpl();
        }
        mTimerExtraImpl.setHandle(getHandle());
        return mTimerExtraImpl;
    }

    @Override
    public TimerUiParser getTimerParser() {
        return new OnOffTimerUiParser();
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        // Offline devices get no power action; an online device is offered only the action
        // opposite its current state, so a powered-on device gets 13.
        if (isOnline()) {
            // 13: power off, 12: power on
            if (isPowerOn()) {
                mSwipeBitSet.set(13);
            } else {
                mSwipeBitSet.set(12);
            }
        }
        // Action 17 is added whatever the online or power state.
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new McbWunengDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_WUNENG;
    }

    @Override
    public int getNameRid() {
        // Looked up by serial number; 0 means no match, so the generic name is used.
        int nameRid = WnEquipTypeHelper.getInstance().getEquipDevNameRid(getSn());
        if (nameRid != 0) {
            return nameRid;
        }
        return R.string.mbpg_device_name;
    }

    @NonNull
    @Override
    public CharSequence getShortDesc() {
        // A non-zero short status resource takes precedence over the power text.
        int statusRid = getShortDevStatusRes(false);
        if (statusRid != 0) {
            return ThemeManager.getString(statusRid);
        }
        if (isPowerOn()) {
            return ThemeManager.getString(R.string.mbpg_power_on);
        } else {
            return ThemeManager.getString(R.string.mbpg_power_off);
        }
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mbpg_dev_icon_normal_gw;
    }

    @Override
    public int getSmallIconRid() {
        // As with the name, 0 from the serial lookup selects the default icon.
        int smallIconRid = WnEquipTypeHelper.getInstance().getEquipColorfulDevIconRid(getSn());
        if (smallIconRid != 0) {
            return smallIconRid;
        }
        return R.drawable.mbpg_colorful_dev_icon_normal;
    }

    @Override
    public int getIconRid() {
        int iconRid = WnEquipTypeHelper.getInstance().getEquipDevIconRid(getSn());
        if (iconRid != 0) {
            return iconRid;
        }
        return R.drawable.mbpg_dev_icon_normal;
    }

    @Override
    public int getMajorColorRid() {
        // Here the result of getCommDevStatusRes(true) is used as a colour resource, while
        // getMajorDesc uses getCommDevStatusRes(false) as a string resource; 0 means no special
        // status.
        int resid = getCommDevStatusRes(true);
        return resid == 0 ? R.color.comm_main : resid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder val = new SpannableStringBuilder();
        int statusRes = getCommDevStatusRes(false);
        if (statusRes != 0) {
            val.append(ThemeManager.getString(statusRes));
        } else if (isPowerOn()) {
            val.append(ThemeManager.getString(R.string.mbpg_power_on));
        } else {
            val.append(ThemeManager.getString(R.string.mbpg_power_off));
        }
        // The whole text, whether status or power wording, gets the colour that getMajorColorRid
        // returns.
        val.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, val.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return val;
    }

    @Override
    public ClibDevDigest getDigest() {
        if (null != mInfo) {
            return mInfo.mDigest;
        }
        return null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        if (null != mInfo) {
            return mInfo.mCommonInfo;
        }
        return null;
    }

    @Override
    public boolean isPowerOn() {
        // A missing info or state counts as off, which also makes getDevAttr report 2.
        if (mInfo != null && mInfo.mState != null) {
            return mInfo.mState.isOnoff();
        }
        return false;
    }

    private boolean isSupportPeriodTimer() {
        if (mInfo != null && mInfo.mState != null) {
            return mInfo.mState.isSupportPeriodTimer();
        }
        return false;
    }

    @Override
    public int ctrlPower(boolean on) {
        // Sends control code 67 with data 1 for on or 0 for off, and converts the native result
        // with KitRs.clibRsMap; the branch groups treat 0 as success.
        return KitRs.clibRsMap(jniCtrlSample(getHandle(), (byte) 67, (byte) (on ? 1 : 0)));
    }

    @Override
    public void createLauncher(@NonNull String tag) {
        Master master = UiShareData.sApiFactory.tryGetMaster(this);
        // Without a master, the launcher is stored with master serial 0.
        long masterSn = master == null ? 0 : master.getSn();
        LauncherHelper helper = new LauncherHelper(tag,
                R.drawable.mbpg_ic_launcher_drawable_normal, new LauncherHelper.Builder()
                .setDeviceSn(getSn()).setMasterDeviceSn(masterSn));
        LauncherHelper.showCreateToast(helper.create());
    }

    @Override
    public void loadLauncher(Context context) {
        // Opening from a launcher acts like a control request, so it also logs the analytics event
        // and forces the dictionary query.
        gotoControlPage(context, true);
    }

    @Override
    public String branchId() {
        // Unbound slaves join the unbound branch; bound ones are grouped under the branch id of
        // McbWnNormalBranchSlave.
        return isUnBound() ? "branch.MacbeeUnbindSlave" : McbWnNormalBranchSlave.sBranchId;
    }

    private native static int jniCtrlSample(int handle, byte ctrl, byte data);
}
