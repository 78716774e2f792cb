/*
 * Stand-in for the Huawei HMS push agent (not served by any public registry): only the members the
 * app calls. Getting a token makes one for this phone and hands it to the app's PushReceiver by a
 * broadcast, as HMS does.
 */
package com.huawei.android.hms.agent;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

public final class HMSAgent {
    private static final String PREFS = "hms_standin";
    private static final String KEY_TOKEN = "token";
    private static Application sApp;

    public static boolean init(Application app) {
        sApp = app;
        return true;
    }

    public static final class Push {
        /** result code: 0 done, -1 not initialised */
        public static void getToken(GetTokenHandler handler) {
            if (sApp == null) {
                handler.onResult(-1);
                return;
            }
            SharedPreferences prefs = sApp.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = "hw" + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
            Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
            intent.setPackage(sApp.getPackageName());
            intent.putExtra(PushReceiver.EXTRA_TOKEN, token);
            intent.putExtra("belongId", "1");
            sApp.sendBroadcast(intent);
            handler.onResult(0);
        }

        public static void deleteToken(String token, DeleteTokenHandler handler) {
            if (sApp == null) {
                handler.onResult(-1);
                return;
            }
            SharedPreferences prefs = sApp.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (token != null && token.equals(prefs.getString(KEY_TOKEN, null))) {
                prefs.edit().remove(KEY_TOKEN).apply();
            }
            handler.onResult(0);
        }
    }
}
