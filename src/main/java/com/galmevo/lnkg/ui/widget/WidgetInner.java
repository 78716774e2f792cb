/*
 * Runs each widget command that arrives as a started-service intent, reading an int code from the
 * "commad" extra and handing it to the WidgetHelper singleton: refresh query, page forward or
 * back, run a rule, or run a notification scene. It plays a sound before each run. Kit events 1700
 * to 1799 are registered while the service lives.
 */
package com.galmevo.lnkg.ui.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.lnkg.ui.widget.data.WidgetHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

public class WidgetInner extends Service implements KitEventHandler {

    @Override
    public IBinder onBind(Intent intent) {

        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent, which the platform can pass when it restarts a sticky service, is treated
        // as the refresh query (-100), while an intent without the extra yields 0.
        int ruleId = intent == null ? -100 : intent.getIntExtra("commad", 0);
        boolean execNotiScene = intent != null && intent.getBooleanExtra("exec_noti_scene", false);
        CommSoundHelper soundHelper = CommSoundHelper.getInstance();
        Log.Tools.d("lllyyy WidgetInner mRuleId="+ruleId);

        // The scene flag is checked before the command codes, so a scene run with rule id 900
        // still runs the scene; the flag is false for a null intent, so intent is non-null inside
        // this branch.
        if (execNotiScene && ruleId != 0 ) {
            soundHelper.playSound(1);
            int sceneHomeId = intent.getIntExtra("scene_home_id", 0);
            int sceneUserId = intent.getIntExtra("scene_user_id", 0);
            WidgetHelper.getInstance().execNotiScene(sceneUserId, sceneHomeId, ruleId);
        } else if (ruleId == -100) {
            //对应的命令是:查询
            WidgetHelper.getInstance().queryWidgetData();
        } else if (ruleId == 900) {
            //对应的命令是:翻页
            WidgetHelper.getInstance().addPage();
        } else if (ruleId == 901) {
            //对应的命令是:翻页
            WidgetHelper.getInstance().descPage();
        } else {
            //对应的命令是:执行
            soundHelper.playSound(1);
            WidgetHelper.getInstance().excuteWidget(ruleId);
        }

        // The default return value keeps the service running after each command.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //注册智联快捷方式事件
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1700, 1799);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册智联快捷方式事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * Events in the registered range arrive here but are ignored.
     */
    @Override
    public void onKitEventReceived(int evtId, int errCode, int param) {

    }

}
