/*
 * Default analytics hooks. init reports success at once; page, event and sign-in calls only write
 * a debug log line; resume, pause and kill-process do nothing. A subclass overrides only the calls
 * it needs.
 */
package com.galmevo.base.analysis;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.wukit.tools.Log;

import java.util.Map;

/**
 * 用户行为统计管理, 默认实现只把事件写入调试日志;
 * 接入统计服务的模块继承本类并替换 UiShareData.sAnalysisManager
 */
public class AnalysisManager {

    /** 初始化结果回调 */
    public interface AnalysisInitCallBack {
        void onInitResult(boolean result);
    }

    /** 初始化统计, 完成后回调结果 */
    public void init(@NonNull Context context, @NonNull AnalysisInitCallBack callBack) {
        // The callback runs synchronously, before init returns, on the caller's thread.
        callBack.onInitResult(true);
    }

    /**
     * Lifecycle hooks are left empty, so overriding them is optional.
     */
    public void onResume(@NonNull Context context) {
    }

    public void onPause(@NonNull Context context) {
    }

    public void onPageStart(@NonNull String pageName) {
        Log.Tools.d("analysis page start: %s", pageName);
    }

    public void onPageEnd(@NonNull String pageName) {
        Log.Tools.d("analysis page end: %s", pageName);
    }

    public void onEvent(@NonNull Context context, @NonNull String eventId) {
        Log.Tools.d("analysis event: %s", eventId);
    }

    public void onEvent(@NonNull Context context, @NonNull String eventId,
                        @NonNull Map<String, String> map) {
        // The map is formatted into the log line with its own toString.
        Log.Tools.d("analysis event: %s %s", eventId, map);
    }

    public void onProfileSignIn(@NonNull String userId) {
        Log.Tools.d("analysis sign in: %s", userId);
    }

    public void onProfileSignOff() {
        Log.Tools.d("analysis sign off");
    }

    public void onKillProcess(@NonNull Context context) {
    }
}
