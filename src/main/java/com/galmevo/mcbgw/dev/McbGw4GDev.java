/*
 * Describes a gateway device that reuses the S3 gateway behaviour but supplies its own icons,
 * control page, detail view and settings object. It also adds two native calls. The constructor
 * keeps the typed info object so that getG4Info and the detail implementation can read it. Both
 * native calls pass the current handle and turn the raw result into a status code through
 * KitRs.clibRsMap.
 */
package com.galmevo.mcbgw.dev;

import android.content.Context;
import android.os.Bundle;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibG4GwInfo;
import com.galmevo.mcbgw.data.McbGw4GInfo;
import com.galmevo.mcbgw.impl.McbGw4GDetailInfoImpl;
import com.galmevo.mcbgw.impl.McbGw4GDevSettingImpl;
import com.galmevo.mcbgw.ui.McbGw4GTabFragment;
import com.galmevo.wukit.data.KitRs;

public class McbGw4GDev extends McbGwS3Dev {
    /**
     * Typed copy of the info given to the superclass; it may be null, which getG4Info checks.
     */
    private McbGw4GInfo mInfo;

    public McbGw4GDev(McbGw4GInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public int getNameRid() {
        return super.getNameRid();
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_4g;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.mbgw_colorful_dev_icon_4g;
    }

    public ClibG4GwInfo getG4Info() {
        // Returns null when the device was built with no info.
        return mInfo != null ? mInfo.mG4GwInfo : null;
    }


    @Override
    public boolean gotoControlPage(Context context, boolean force) {
        // Only a forced call opens the page; otherwise nothing starts and false tells the caller
        // the page was not shown.
        if (force) {
            UserAnalysisAgent.Dev.gateway(context);

            Bundle bundle = new Bundle();
            // The fragment receives the device handle under "bf.k.handle" together with the
            // "bf.k.st" flag.
            bundle.putInt("bf.k.handle", getHandle());
            bundle.putBoolean("bf.k.st", true);
            SimpleActivity.startFragment(context, McbGw4GTabFragment.class.getName(), bundle);
            return true;
        }
        return false;
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        // A new detail object is built on each call, unlike the settings object below.
        return new McbGw4GDetailInfoImpl(mInfo);
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The settings object is created once and reused, but its handle is reset on every call so
        // it follows the current handle.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new McbGw4GDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    // GW4G网关特有接口

    /**
     * 查询Gw4G信息
     *
     * @return 操作状态码
     * @see KitRs
     */
    public int queryGw4GInfo() {
        return KitRs.clibRsMap(jniGw4GQueryInfo(getHandle()));
    }

    /**
     * 配置G4Gw网络
     *
     * @param enable 启用状态
     * @param sync 同步状态
     * @param net_type 网络类型
     * @return 操作状态码
     * @see KitRs
     */
    public int configGw4GNet(boolean enable, boolean sync, byte net_type) {
        // The native call takes sync before enable, the reverse of this method's parameter order.
        return KitRs.clibRsMap(jniGw4GConfigNet(getHandle(), sync, enable, net_type));
    }

}
