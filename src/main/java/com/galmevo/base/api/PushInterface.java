package com.galmevo.base.api;

import android.os.Bundle;

/**
 * @ingroup WUFactory
 * @brief 推送跳转接口
 */
public interface PushInterface {
    /**
     * The instance in use is held in UiShareData.sPushInterface.
     */
    boolean shortcutEnterance(Bundle b);
}
