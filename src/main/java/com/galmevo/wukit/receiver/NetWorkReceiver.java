/*
 * Tracks the device's network kind from system connectivity broadcasts and keeps one shared state
 * in SysUtils.Net. On a connectivity change it classifies the active network as Wi-Fi, 2G, 3G, 4G
 * or disabled, and a hotspot broadcast sets AP when the hotspot is open. changeNetState acts only
 * when the state differs from the stored one: it stores the new state, posts a message to an
 * optional Handler, then passes a numeric code to the native library through Clib. The two Wi-Fi
 * state broadcasts are registered but ignored.
 */
package com.galmevo.wukit.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 网络状态改变广播接收器
 */
public class NetWorkReceiver extends BaseBroadcastReceiver {
    /**
     * These strings must match the framework's broadcast actions exactly, or the filter never
     * fires for them.
     */
    private final static String ACTION_AP_STATE = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private final static String ACTION_CONN_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private final static String ACTION_STATE_CHANGE = "android.net.wifi.STATE_CHANGE";
    private final static String ACTION_WIFI_STATE = "android.net.wifi.WIFI_STATE_CHANGED";
    // 3G网络类型
    private final static int NETWORK_TYPE_TD_SCDMA = 17;
    // 4G网络类型
    private final static int NETWORK_TYPE_IWLAN = 18;
    // 2G网络类型
    private final static int NETWORK_TYPE_GSM = 16;
    // 接口传递当前网络状态键值
    public final static String KEY_NETWORK_STATE = "net_state";
    // 网络状态改变时发出
    public final static int NETWORK_STATE_HANDLE_MSG = 0x00010001;

    /**
     * Optional. While it is null, state changes still update SysUtils and the native library, but
     * no message is posted. When set, messages are handled on the Handler's own thread.
     */
    private Handler mMsgHandler = null;

    public void setNetHandler(Handler handler) {
        mMsgHandler = handler;
    }

    /**
     * 网络相关的广播Action , WIFI_AP_STATE_CHANGED , CONNECTIVITY_CHANGE等
     */
    @Override
    @NonNull
    protected String[] takeActions() {
        return new String[]{
                ACTION_AP_STATE,
                ACTION_CONN_CHANGE,
                ACTION_WIFI_STATE,
                ACTION_STATE_CHANGE,
        };
    }

    /**
     * 改变网络状态，并通知界面
     *
     * @param state 网络状态
     */
    private void changeNetState(NetUtil.NetState state) {
        // Repeated broadcasts with the same classification do nothing, so the Handler and the
        // native layer each see a given change once.
        if (SysUtils.Net.getNetState() != state) {
            Log.Clib.d("net work status changed, state:%s", state.name());
            SysUtils.Net.changeNetState(state);

            // 通知界面网络状态变化
            if (mMsgHandler != null) {
                // obtainMessage sets this handler as the target. The receiving side checks what ==
                // NETWORK_STATE_HANDLE_MSG and reads the enum name under KEY_NETWORK_STATE, for
                // example "M_4G".
                Message msg = mMsgHandler.obtainMessage();
                msg.what = NETWORK_STATE_HANDLE_MSG;

                Bundle bundle = new Bundle();
                bundle.putString(KEY_NETWORK_STATE, state.name());
                msg.setData(bundle);

                mMsgHandler.sendMessage(msg);
            }
            // Runs after the Handler message is queued, on the same broadcast thread.
            doNotifyClib(state);
        }
    }

    // 将网络状态转换为底层库使用的网络类型值
    private void doNotifyClib(NetUtil.NetState state) {
        int netState;
        // M_2G, M_3G and UNKNOWN share code 2, so only the name passed as the second argument
        // tells them apart. For example, M_3G sends (2, "M_3G").
        switch (state) {
            case DISABLE :
                netState = 0;
                break;
            case WIFI :
                netState = 1;
                break;
            case M_2G :
            case M_3G :
            case UNKNOWN :
                netState = 2;
                break;
            case M_4G :
                netState = 3;
                break;
            case AP :
                netState = 4;
                break;
            default:
                netState = 0;
                break;
        }
        Clib.jniSetNetType(netState, state.name());
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (ACTION_AP_STATE.equals(action)) {
            // Only an opened hotspot is handled here. When the hotspot closes, the state stays AP
            // until a connectivity broadcast reclassifies it.
            if (SysUtils.Net.isWifiApOpen()) {
                changeNetState(NetUtil.NetState.AP);
            }
        } else if (ACTION_CONN_CHANGE.equals(action)) {
            // Any value other than TYPE_WIFI or TYPE_MOBILE leads to DISABLE.
            int curNetType = SysUtils.Net.getCurNetType();
            if (curNetType == ConnectivityManager.TYPE_WIFI) {
                changeNetState(NetUtil.NetState.WIFI);
            } else if (curNetType == ConnectivityManager.TYPE_MOBILE) {
                // Subtypes are grouped into generations, and NETWORK_TYPE_UNKNOWN is counted as
                // 2G.
                int netType = SysUtils.Net.getCurNetSubType();
                switch (netType) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    // NETWORK_TYPE_GSM and the local constants for TD-SCDMA and IWLAN mirror the
                    // TelephonyManager subtype values of the same names.
                    case NETWORK_TYPE_GSM:
                        changeNetState(NetUtil.NetState.M_2G);

                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case NETWORK_TYPE_TD_SCDMA:
                        changeNetState(NetUtil.NetState.M_3G);

                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case NETWORK_TYPE_IWLAN:
                        changeNetState(NetUtil.NetState.M_4G);

                        break;
                    default:
                        // Unlisted subtypes fall back on the subtype name. "WCDMA", "TD-SCDMA" or
                        // "CDMA2000", in any case, gives M_3G; anything else, including a null
                        // name, gives M_2G.
                        String subTypeName = SysUtils.Net.getCurNetSubTypeName();
                        if ("TD-SCDMA".equalsIgnoreCase(subTypeName)
                                || "WCDMA".equalsIgnoreCase(subTypeName)
                                || "CDMA2000".equalsIgnoreCase(subTypeName)) {
                            changeNetState(NetUtil.NetState.M_3G);
                        } else {
                            changeNetState(NetUtil.NetState.M_2G);
                        }
                        break;
                }
            } else {
                changeNetState(NetUtil.NetState.DISABLE);
            }
        } else if (ACTION_STATE_CHANGE.equals(action)) {
            // 暂不处理
        } else if (ACTION_WIFI_STATE.equals(action)) {
            // 暂不处理
        }
    }
}
