/*
 * Starts and stops Huawei HMS push for the app. registerPush initialises HMSAgent with the
 * application context and asks for a push token. The token itself arrives later through
 * HuaweiPushRevicer.onToken, which hands it to PushManager. unRegisterPush deletes whichever
 * registration id PushManager currently holds.
 */
package com.galmevo.push.huawei;

import android.app.Application;

import com.galmevo.push.BasePush;
import com.galmevo.push.PushManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HuaweiPush extends BasePush {
    @Override
    public boolean registerPush() {
        // Returns false without touching HMS when the shared context is not an Application,
        // because HMSAgent.init only accepts one.
        if (ShareData.sAppContext instanceof Application) {
            // HMSAgent 需要 Application 的 Context 进行初始化
            HMSAgent.init((Application) ShareData.sAppContext);

            HMSAgent.Push.getToken(new GetTokenHandler() {
                @Override
                public void onResult(int rtnCode) {
                    Log.Tools.d("get token: end" + " code=" + rtnCode);
                }
            });

            return true;
        }

        return false;
    }

    @Override
    public void unRegisterPush() {
        HMSAgent.Push.deleteToken(PushManager.getInstance().getRegId(), new DeleteTokenHandler() {

            @Override
            public void onResult(int rtnCode) {
                Log.Tools.d("deleteToken:end" + " code=" + rtnCode);
            }
        });
    }
}
