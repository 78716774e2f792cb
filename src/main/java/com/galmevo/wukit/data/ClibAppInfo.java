package com.galmevo.wukit.data;

/**
 * 推送给 clib 的应用信息(Clib.jniPushAppInfo); 应用层不读取其中任何成员
 */
public class ClibAppInfo {
    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        return new String[0];
    }
}
