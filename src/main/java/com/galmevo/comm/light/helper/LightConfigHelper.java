/*
 * Lazily created singleton over a preference store named cfg_light that holds one boolean: whether
 * the user has already picked a colour on the photo picker. The picture page reads it to decide
 * whether to show the hint text, and it sets the flag once a colour is picked. Absent values read
 * as false.
 */
package com.galmevo.comm.light.helper;

import com.galmevo.wukit.storage.helper.AbsConfigHelper;

/**
 * 灯相关配置类
 */

public final class LightConfigHelper extends AbsConfigHelper {
    private final static String CONFIG_NAME = "cfg_light";
    private final static String KEY_PHOTO_PICKER = "key_photo_picker";
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance and not a half-built one.
     */
    private static volatile LightConfigHelper sInstance = null;

    private LightConfigHelper() {
        super(CONFIG_NAME);
    }

    public final static LightConfigHelper getInstance() {
        if (sInstance == null) {
            synchronized (LightConfigHelper.class) {
                if (sInstance == null) {
                    sInstance = new LightConfigHelper();
                }
            }
        }

        return sInstance;
    }

    /**
     * 保存用户是否点击过取色板
     *
     * @param show
     */
    public void savePhotoPickerTip(boolean show) {
        mSharedPrfHelper.save(KEY_PHOTO_PICKER, show);
    }

    /**
     * 读取用户点击取色板提示配置信息
     *
     * @return 是否已经显示了点击取色板
     */
    public boolean isShowPhotoPickerTip() {
        return mSharedPrfHelper.take(KEY_PHOTO_PICKER, false);
    }
}
