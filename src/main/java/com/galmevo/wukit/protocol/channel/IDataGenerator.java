package com.galmevo.wukit.protocol.channel;

import android.os.Parcel;
import android.support.annotation.Nullable;

/**
 * 按key提供数据的生成者, 见{@link CustomMediator#getGeneratedData}
 */
public interface IDataGenerator {

    /**
     * @param data 请求方传入的数据, 返回后会被回收
     * @return 生成的数据
     */
    Parcel getGeneraData(@Nullable Parcel data);
}
