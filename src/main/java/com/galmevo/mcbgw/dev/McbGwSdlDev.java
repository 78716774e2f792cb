/*
 * Gateway device that keeps the S3 network accessors and supplies its own name and icons. It files
 * itself under the SDL branch, and in scene-model mode it opens a control page whose fragment
 * class name comes at run time from CustomMediator.
 */
package com.galmevo.mcbgw.dev;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.wukit.protocol.channel.CustomMediator;

public class McbGwSdlDev extends McbGwS3Dev {

    public McbGwSdlDev(McbGwS3Info info) {
        super(info);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean haveSceneModel) {
        // Only the scene-model case opens anything here. It returns true even when the mediator
        // yields no parcel and no page starts.
        if (haveSceneModel) {
            Parcel parcel = CustomMediator.getMediator().getGeneratedData("gw.genera.sdl.point", null);
            if (parcel != null) {
                // The first string in the parcel is taken as the fragment class to start, and the
                // bundle carries this device's handle to it.
                String pageClass = parcel.readString();
                Bundle bundle = new Bundle();
                bundle.putBoolean("ba.k.ifs", true);
                bundle.putInt("bf.k.handle", getHandle());
                SimpleActivity.startFragment(context, pageClass, bundle);
                // Recycled after its single string is read, since the parcel is not used again.
                parcel.recycle();
            }
            return true;
        }
        return false;
    }

    @Override
    public int getNameRid() {
        return R.string.mbgw_dev_name_gateway_sdl;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_sdl;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.mbgw_colorful_dev_icon_sdl;
    }

    @Override
    public String branchId() {
        // Uses McbSdlGwBranchDev's constant so every SDL gateway groups under that branch.
        return McbSdlGwBranchDev.sBranchId;
    }
}
