/*
 * Device wrapper for a CbenGwInfo gateway. It keeps a typed reference to the info and opens the
 * board list page on a user click. On swipe action 20 it also clears the gateway's stored home
 * IDs, then lets the base swipe handling run.
 */
package com.galmevo.mcbgw.cben.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.cben.data.CbenGwInfo;
import com.galmevo.mcbgw.cben.ui.CbenGwZkListFragment;
import com.galmevo.mcbgw.cben.ui.helper.CbenConfigHelper;
import com.galmevo.mcbgw.dev.McbGwDev;

/**
 * CB网关设备类
 */
public class CbenGwDev extends McbGwDev {

    /**
     * Same object that is passed to super, kept with its narrow type so getMcbGwInfo can return
     * CbenGwInfo.
     */
    private CbenGwInfo mInfo;

    public CbenGwDev(CbenGwInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    @Nullable
    public CbenGwInfo getMcbGwInfo() {
        return mInfo;
    }

    @Override
    public int getIconRid() {
        return R.drawable.cbgw_dev_icon_gw;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.cbgw_colorful_dev_icon_gw;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean userClick) {
        // Non-user calls open nothing and return false. A click records the analytics event and
        // passes the handle plus the bf.k.st flag set to true.
        if (userClick) {
            UserAnalysisAgent.Dev.gateway(context);
            Bundle bundle = new Bundle();
            bundle.putInt("bf.k.handle", getHandle());
            bundle.putBoolean("bf.k.st", true);
            SimpleActivity.startFragment(context, CbenGwZkListFragment.class, bundle);
            return true;
        }
        return false;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        switch (action) {
            case 20:
                // 同时删除 ID 相关的内容
                CbenConfigHelper.getInstance().removeDevAtHomeIds(getSn());
                break;

            default:
                break;
        }

        // Every action, including 20, reaches this line, so base handling always runs after the
        // extra cleanup.
        return super.doSwipeAction(fragment, action);
    }

    @Override
    public String branchId() {
        return CbenGwBranchDev.sBranchId;
    }
}
