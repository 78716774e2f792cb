/*
 * Device wrapper chosen for S0CbenGwInfo when its board data is valid. It mirrors CbenGwDev but
 * opens the tab page instead of the board list, and on swipe action 20 it clears the gateway's
 * stored home IDs before delegating.
 */
package com.galmevo.mcbgw.cben.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.cben.data.S0CbenGwInfo;
import com.galmevo.mcbgw.cben.ui.CbenGwTabFragment;
import com.galmevo.mcbgw.cben.ui.helper.CbenConfigHelper;
import com.galmevo.mcbgw.dev.McbGwS0Dev;

/**
 * CB网关设备类
 */
public class McbGwS0CbenDev extends McbGwS0Dev {

    /**
     * Kept with its narrow type so getMcbGwInfo can return S0CbenGwInfo without a cast.
     */
    private S0CbenGwInfo mInfo;

    public McbGwS0CbenDev(S0CbenGwInfo info) {
        super(info);
        mInfo = info;
    }

    @Nullable
    @Override
    public S0CbenGwInfo getMcbGwInfo() {
        return mInfo;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean userClick) {
        // Only a user click opens the page and returns true; other calls do nothing and return
        // false.
        if (userClick) {
            UserAnalysisAgent.Dev.gateway(context);
            Bundle bundle = new Bundle();
            bundle.putInt("bf.k.handle", getHandle());
            bundle.putBoolean("bf.k.st", true);
            SimpleActivity.startFragment(context, CbenGwTabFragment.class, bundle);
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

        // Every action, including 20, still reaches the base handler.
        return super.doSwipeAction(fragment, action);
    }
}
