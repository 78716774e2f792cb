/*
 * Lazily created singleton that stores speech wake-up preferences in the user config store through
 * the inherited mSharedPrfHelper. Double-checked locking on a volatile field ensures only one
 * instance is built across threads. When nothing is saved, the wake-up switch reads as off and the
 * reminder flag as on.
 */
package com.galmevo.shqb;

import com.galmevo.wukit.storage.helper.AbsConfigHelper;

public class ShqbConfigHelper extends AbsConfigHelper {
    /** 用户配置*/
    private static final String USER_CONFIG_NAME = "config_user";

    /** 语音唤醒开关*/
    private static final String KEY_SPEECH_WAKEUP_IDX = "speech_wakeup_idx";

    private final static String KEY_SPEECH_WAKEUP_REMIND_IDX = "speech_wakeup_remind_idx";

    private static volatile ShqbConfigHelper sInstance;

    private ShqbConfigHelper() {
        super(USER_CONFIG_NAME);
    }

    public static ShqbConfigHelper getInstance() {
        if (sInstance == null) {
            synchronized (ShqbConfigHelper.class) {
                if (sInstance == null) {
                    sInstance = new ShqbConfigHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置语音唤醒开关
     */
    public void setSpeechWakeUpEnable(boolean enable){
        mSharedPrfHelper.save(KEY_SPEECH_WAKEUP_IDX, enable);
    }

    /**
     * 获取语音唤醒开关，默认关闭
     */
    public boolean getSpeechWakeUpEnable() {
        return mSharedPrfHelper.take(KEY_SPEECH_WAKEUP_IDX, false);
    }

    /**
     * 获取语音唤醒提醒设置，默认开启
     */
    public boolean getSpeechWakeUpRemind(){
        return mSharedPrfHelper.take(KEY_SPEECH_WAKEUP_REMIND_IDX, true);
    }

    /**
     * Unlike setSpeechWakeUpEnable, this setter passes back the boolean returned by the save call.
     */
    public boolean setSpeechWakeUpRemind(boolean remind){
        return mSharedPrfHelper.save(KEY_SPEECH_WAKEUP_REMIND_IDX,remind);
    }

    public void startSpeechWakeUp(){
    }

    public void stopSpeechWakeUp(){
    }

}
