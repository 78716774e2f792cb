/*
 * Row for a camera viewing angle, with the horizontal angle in the main description and the
 * vertical angle in the right-hand one. The row is bound to linked device serials taken from the
 * extra bundle. updateViewData and onClickItem both pass mDevSn to LnkgUiMediator, so
 * setExtraBundle is expected to run first. The text comes from the mediator when its answer splits
 * into two parts; otherwise it is built locally from themed strings. A click packs the current
 * values into a CameraAngle and hands it, together with the fragment, to the mediator.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.CameraAngle;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmtyUiTypeAngleData extends CmtyUiTypeTextData implements LnkgUiBunder {
    public int angleV;
    public int angleH;
    public int requestCode;
    /**
     * Both range lists are handed to CameraAngle as references on click; this class never reads
     * them.
     */
    public List<Integer> horizonRanges;
    public List<Integer> verticalRanges;

    /**
     * Filled only by the first setExtraBundle call that carries serials; later bundles do not
     * replace it.
     */
    private List<Long> mDevSn = new ArrayList<>();

    CmtyUiTypeAngleData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();

        boolean hasParse = false;
        // The mediator receives the serials, this row's ui type, and then the two angles in
        // horizontal, vertical order.
        String desc = LnkgUiMediator.getInstance().uiDataParse(mDevSn, getUiType(), angleH, angleV);
        if (!SysUtils.Text.isEmpty(desc)) {
            // The mediator text must split on "、" into exactly two pieces: the first becomes desc
            // and the second becomes rightDesc. Any other count, such as a single piece, leaves
            // hasParse false and falls back to local formatting.
            String[] strings = desc.split("、");
            if (strings != null && strings.length == 2) {
                hasParse = true;
                this.desc = strings[0];
                this.rightDesc = strings[1];
            }
        }

        if (!hasParse) {
            String hDesc;
            // Only the sign picks the direction, and the magnitude goes into the angle format. For
            // example, angleH -30 gives the "left" string followed by the angle format filled with
            // 30. An angleH of 0 counts as right.
            if (angleH < 0) {
                hDesc = ThemeManager.getString(R.string.bsvw_comm_left);
            } else {
                hDesc = ThemeManager.getString(R.string.bsvw_comm_right);
            }
            this.desc = hDesc + SysUtils.Text.format(ThemeManager.getString(R.string.bsvw_comm_angle), Math.abs(angleH));
            String vDesc;
            // For the vertical angle, positive values mean up, and zero or negative values mean
            // down.
            if (angleV > 0) {
                vDesc = ThemeManager.getString(R.string.bsvw_comm_up);
            } else {
                vDesc = ThemeManager.getString(R.string.bsvw_comm_down);
            }
            this.rightDesc = vDesc + SysUtils.Text.format(ThemeManager.getString(R.string.bsvw_comm_angle), Math.abs(angleV));
        }
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.VIDEO_ANGLE.ordinal();
    }

    @Override
    public boolean setExtraBundle(Bundle bundle) {
        // 没有额外的配置项
        if (bundle == null || bundle.isEmpty()) return false;

        // 如果没有设备sn, 则错误
        long[] sns = bundle.getLongArray("k.ui_type.dev_sn");
        // A null or empty serial array rejects the bundle.
        if (sns == null || sns.length <= 0) return false;

        // 初始化设备sn
        if (mDevSn.isEmpty()) {
            mDevSn.addAll(SysUtils.Arrays.asList(sns));
        }

        // 该功能只能支持单个联动设备
        return mDevSn.size() == 1;
    }

    @Override
    public void onClickItem(View ibCheck) {
        CameraAngle cameraAngle = new CameraAngle();
        cameraAngle.configName = this.configName;
        cameraAngle.configIndex = this.configIndex;
        cameraAngle.title = this.title;
        cameraAngle.angleH = this.angleH;
        cameraAngle.angleV = this.angleV;
        cameraAngle.horizonRanges = this.horizonRanges;
        cameraAngle.verticalRanges = this.verticalRanges;
        cameraAngle.requestCode = this.requestCode;
        // The mediator receives the payload array in this order: the fragment first, then the
        // CameraAngle.
        LnkgUiMediator.getInstance().uiDataRequest(mDevSn,
                this, new Object[]{mFragment, cameraAngle});
    }

    @Override
    protected boolean checkDataValid() {
        // Always true, so any tap that passes the mutex check in onItemClick reaches onClickItem.
        return true;
    }
}
