package com.galmevo.wukit.protocol.channel;

import android.os.Parcel;
import android.support.annotation.Nullable;

/**
 * 按key接收事件的回调, 见{@link CustomMediator#callbackEvent}
 */
public interface IEventCallBack {

    /**
     * @param event 事件
     * @param extra 额外的数据, 由回调方负责回收
     * @return true:成功响应事件
     */
    boolean onCallBackEvent(int event, @Nullable Parcel extra);
}
