/*
 * Supplies the linkage UI for a camera viewing angle. It opens the angle-editing page for the
 * first caller device and turns a pair of angle values into readable text.
 */
package com.galmevo.camera2.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.camera2.R;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.decouple.lnkg.data.CameraAngle;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class CameraAngleGenerator implements LnkgUiDataGenerator {
    @Override
    public LnkgUiDataBase generatUiData(List<Long> callerHandles, Object... args) {
        // An empty handle list, or fewer than two arguments, or arguments of the wrong types, all
        // give null and open no page.
        if (SysUtils.Arrays.isEmpty(callerHandles)) return null;
        if (args == null || args.length <= 1
                || !(args[0] instanceof BaseFragment)
                || !(args[1] instanceof CameraAngle)) return null;
        BaseFragment fragment = (BaseFragment) args[0];
        CameraAngle mUiData = (CameraAngle) args[1];
        // Only the first caller handle is used; any further handles are ignored.
        long devHandle = callerHandles.get(0).longValue();
        LnkgCameraAngleFragment.showThisPage(fragment, devHandle, mUiData);
        return mUiData;
    }

    @Override
    public String parseUiValue(List<Long> callerHandles, Integer... uiValues) {
        StringBuffer sb = new StringBuffer();
        // With fewer than two values, the result is an empty string.
        if (uiValues != null && uiValues.length >= 2) {
            int watchHAngle = uiValues[0];
            int watchVAngle = uiValues[1];
            // Zero and negative values count as left or down. Example: (-30, 15) gives left plus
            // the angle text for 30, then "、", then up plus the angle text for 15.
            sb.append(ThemeManager.getString(watchHAngle > 0 ?  R.string.bsvw_comm_right : R.string.bsvw_comm_left));
            sb.append(SysUtils.Text.format(ThemeManager.getString(R.string.bsvw_comm_angle), Math.abs(watchHAngle)));
            sb.append("、");
            sb.append(ThemeManager.getString(watchVAngle > 0 ? R.string.bsvw_comm_up : R.string.bsvw_comm_down));
            sb.append(SysUtils.Text.format(ThemeManager.getString(R.string.bsvw_comm_angle),  Math.abs(watchVAngle)));
        }
        return sb.toString();
    }

    @Override
    public boolean onClickUiItem(@NonNull BaseFragment fragment, Bundle outBundle, int subUiIdx) {
        return false;
    }
}
