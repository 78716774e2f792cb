package com.galmevo.mcblight.impl.helper;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.impl.LightControlHelper;

/**
 * 灯开关延时值来源，设置后取代按sn保存的延时
 */
public interface LightDelayValueInterface {
    /**
     * @return 本次控制命令带上的开关延时值
     */
    byte getDelayValue(@NonNull LightControlHelper ctrlHelper);
}
