/*
 * Adds an array of local image paths to the mapped-value module, filled from the config item's
 * local image path list each time setLnkgData runs. getImageByIdx returns the path at an index, or
 * an empty string when no array is set or the index is past its end.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV1;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 用户值界面 - 用于本地图像预览的基类
 *
 * @hide
 */
public abstract class CmtyTpBaseUiTypeImageArrayData extends CmtyTpBaseUiTypeMapValueData {
    /**
     * 路径
     */
    private String[] mImgArray;

    public CmtyTpBaseUiTypeImageArrayData(BaseFragment fragment) {
        super(fragment);
    }

    /**
     * 设置图像路径数组
     *
     * @param imgArray 要设置的图像路径数组
     */
    public void setImageArray(String[] imgArray) {
        this.mImgArray = imgArray;
    }

    /**
     * 根据下标获取图像路径
     *
     * @param idx 下标
     */
    public String getImageByIdx(int idx) {
        if (this.mImgArray == null || idx >= this.mImgArray.length) {
            return "";
        }
        return this.mImgArray[idx];
    }

    @Override
    public void setLnkgData(@NonNull LnkgManifestCfgItemV1 itemCfg) {
        super.setLnkgData(itemCfg);
        // Runs after super, so the value, title and mapping are already set.
        setImageArray(SysUtils.Arrays.toArray(itemCfg.getImageLocalPath()));
    }
}
