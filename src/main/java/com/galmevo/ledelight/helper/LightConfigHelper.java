/*
 * Lazily created singleton over the "cfg_light" preference store, holding one flag for whether the
 * photo picker tip is shown.
 */
package com.galmevo.ledelight.helper;

import com.galmevo.wukit.storage.helper.AbsConfigHelper;

public final class LightConfigHelper extends AbsConfigHelper {

    private final static String CONFIG_NAME                 = "cfg_light";

    private final static String KEY_PHOTO_PICKER            = "key_photo_picker";

    private static volatile LightConfigHelper sInstance     = null;

    private LightConfigHelper() {
        super(CONFIG_NAME);
    }

    public final static LightConfigHelper getInstance() {
        // Double-checked locking. The volatile field ensures other threads see a fully constructed
        // instance.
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
     * 保存 photopicker 提示信息
     * */
    public void savePhotoPickerTip(boolean show){
        mSharedPrfHelper.save(KEY_PHOTO_PICKER, show);
    }

    public boolean isShowPhotoPickerTip(){
        // Defaults to false when no value has been saved.
        return mSharedPrfHelper.take(KEY_PHOTO_PICKER, false);
    }
}
