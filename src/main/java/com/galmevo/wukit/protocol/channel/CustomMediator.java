/*
 * Process-wide singleton that links modules through string keys. One map holds data generators
 * that answer getGeneratedData with a Parcel, and another holds event callbacks that receive
 * callbackEvent notifications. Each key holds one entry per map, and the first registration wins
 * until the key is unregistered.
 */
package com.galmevo.wukit.protocol.channel;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;

public final class CustomMediator {

    // 家庭和用户通用数据获取、事件通知key
    public static final String KEY_GENERA_HOME_INFO = "cmty.genera.home_info";
    public static final String KEY_GENERA_USERINFO = "cmty.genera.userinfo";
    // 设备列表sdl数据获取、点击的key
    public static final String KEY_GENERA_SDL_KEY = "cmty.genera.sdl";
    // 设备列表sdl点击的key
    public static final String KEY_GENERA_SDL_POINT_KEY = "gw.genera.sdl.point";

    /**
     * volatile lets the double-checked creation in getMediator publish a fully built instance.
     */
    private static volatile CustomMediator sMediator;

    private CustomMediator() {
    }

    public static CustomMediator getMediator() {
        if(sMediator == null) {
            synchronized (CustomMediator.class) {
                if(sMediator == null) {
                    sMediator = new CustomMediator();
                }
            }
        }
        return sMediator;
    }


    private HashMap<String, IEventCallBack> mEventCallBackMaps = new HashMap<>();

    private HashMap<String, IDataGenerator> mDataGeneratorMaps = new HashMap<>();

    /**
     * Returns false and keeps the existing generator when the key is already taken.
     */
    public boolean register(@NonNull String key, @NonNull IDataGenerator generator) {
        if(mDataGeneratorMaps.containsKey(key)) {
            return false;
        }
        mDataGeneratorMaps.put(key, generator);
        return true;
    }

    public void unregisterGenerator(String key) {
        mDataGeneratorMaps.remove(key);
    }

    /**
     * 采集指定key的数据，传入的data会被回收
     * @param key
     * @param data 回传的自定义数据
     * @return 额外的数据
     */
    @Nullable
    public Parcel getGeneratedData(@NonNull String key, @Nullable Parcel data) {
        IDataGenerator generator = mDataGeneratorMaps.get(key);
        if(generator != null) {
            if(data != null) {
                // Both parcels are rewound to position 0, so the generator reads the input from
                // its start and the caller reads the result from its start.
                data.setDataPosition(0);
            }
            Parcel result = generator.getGeneraData(data);
            if(result != null) {
                result.setDataPosition(0);
            }

            if(data != null) {
                // The input is recycled after the generator returns, and neither side may use it
                // afterwards; when there is no generator, null is returned and data is not
                // recycled.
                data.recycle();
            }
            return result;
        }
        return null;
    }


    public boolean register(@NonNull String key, @NonNull IEventCallBack callBack) {
        if(mEventCallBackMaps.containsKey(key)) {
            return false;
        }
        mEventCallBackMaps.put(key, callBack);
        return true;
    }

    public void unregisterCallBack(String key) {
        mEventCallBackMaps.remove(key);
    }

    /**
     * 通知指定key的事件
     * @param key
     * @param event 事件
     * @param extra 额外的数据
     * @return true:成功响应事件
     */
    public boolean callbackEvent(@NonNull String key, int event, @Nullable Parcel extra) {
        IEventCallBack callBack = mEventCallBackMaps.get(key);
        if(callBack != null) {
            // When a callback exists, extra goes to it unrecycled, and its return value is passed
            // back.
            return callBack.onCallBackEvent(event, extra);
        }

        // With no callback for the key, extra is recycled here and false is returned.
        if(extra != null) {
            extra.recycle();
        }
        return false;
    }
}
