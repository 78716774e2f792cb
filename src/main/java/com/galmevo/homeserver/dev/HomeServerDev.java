/*
 * Device object for a home server, built around a HomeServerInfo record and identified by the
 * branch id that HomeServerModule registers. It exposes no attributes or settings and turns down
 * control requests, so its role is display. It supplies icon and name resources, a status color
 * and text taken from the shared device status resource, a detail-info view, and navigation to
 * HomeServerFragment. getMajorDesc colors its text with getMajorColorRid, so text and color follow
 * the same status lookup.
 */
package com.galmevo.homeserver.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.DevRanks;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.homeserver.R;
import com.galmevo.homeserver.data.HomeServerInfo;
import com.galmevo.homeserver.impl.HomeServerDetailInfoImpl;
import com.galmevo.homeserver.ui.HomeServerFragment;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevInfoInterface;

public class HomeServerDev extends WifiDev {
    public static final String sBranchId = "branch.HomeServerDev";

    private HomeServerInfo mHomeServerInfo;

    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    public HomeServerDev(DevInfoInterface devInfo) {
        super(devInfo);
        // The cast assumes the record is a HomeServerInfo; any other DevInfoInterface makes this
        // constructor throw ClassCastException.
        mHomeServerInfo = (HomeServerInfo) devInfo;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        // Every control request gets -2, whatever attr and value are.
        return -2;
    }

    @Override
    public String branchId() {
        return sBranchId;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return mHomeServerInfo != null ? mHomeServerInfo.mCommonInfo : null;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mHomeServerInfo != null ? mHomeServerInfo.mDigest : null;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Setting the same bit on the reused set leaves it unchanged on later calls, so every call
        // returns one stable object.
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int getIconRid() {
        return R.drawable.hsvr_dev_icon_home_server;
    }

    @Override
    public int getNameRid() {
        return R.string.hsvr_dev_name;
    }

    @Override
    public int getMajorColorRid() {
        // 默认主题色
        int resId = getCommDevStatusRes(true);
        // A zero status resource means no special state. In that case the theme's title color is
        // used, falling back to comm_black_85 when the theme does not define it.
        return resId == 0 ? UiShareData.sThemeManager.getThemeResId(com.galmevo.base.R.styleable.CustomTheme_color_theme_item_title, com.galmevo.base.R.color.comm_black_85) : resId;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder spannableMajorDesc = new SpannableStringBuilder();
         int commStatus = getCommDevStatusRes(false);
        if (commStatus != 0) {
            // A non-zero status is turned into its text, otherwise the device is shown as online.
            // The color span then covers the whole text, from 0 to its length.
            spannableMajorDesc.append(parseCommDevStatusText(commStatus));
        } else {
            spannableMajorDesc.append(ThemeManager.getString(R.string.bsvw_comm_online));
        }
        spannableMajorDesc.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, spannableMajorDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableMajorDesc;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        return null;
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        return new HomeServerDetailInfoImpl(this);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isAutoFinished) {
        // Navigation happens only when isAutoFinished is true: it logs an analytics event, opens
        // the page for this device's handle and returns true. Otherwise nothing is opened and
        // false is returned.
        if (isAutoFinished) {
            UserAnalysisAgent.Dev.homeServer(context);
            HomeServerFragment.showThisPage(context, getHandle());
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.HOME_SERVER;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.hsvr_colorful_dev_icon_home_server;
    }
}
