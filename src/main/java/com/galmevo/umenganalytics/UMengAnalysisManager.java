/*
 * Implements the AnalysisManager calls by passing each lifecycle, page, event and profile call
 * straight to MobclickAgent. init does its setup on a new thread. It reads the APK channel with
 * WalleChannelReader, falling back to "official", reads the app key from APK meta-data, sets debug
 * mode and crash capture from whether the APK is debuggable, and starts the agent. The result
 * arrives on the main thread: there, activity duration tracking is turned off and the callback
 * receives true, while an exception during setup makes it receive false.
 */
package com.galmevo.umenganalytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmevo.base.analysis.AnalysisManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.SimpleSubscriber;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * 友盟统计管理类
 */
public class UMengAnalysisManager extends AnalysisManager {
    /**
     * Used whenever the channel reader returns null or an empty string.
     */
    private final static String DEF_CHANNEL_ID = "official";
    /**
     * Name of the meta-data entry that holds the app key, not the key itself.
     */
    private final static String UMENG_APP_KEY = "UMENG_APPKEY";

    @Override
    public void init(@NonNull final Context context, @NonNull final AnalysisInitCallBack callBack) {
        // The source emits exactly one channel id and then completes, unless the setup throws.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String channelId = WalleChannelReader.getChannel(context);
                if (TextUtils.isEmpty(channelId)) {
                    channelId = DEF_CHANNEL_ID;
                }
                String appKey = BsLogicUtils.Apk.getAppMetaData(UMENG_APP_KEY);
                Log.Tools.i("UserAnalysisAgent init channelId=%s, appKey=%s",
                        channelId, appKey);
                MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context,
                        appKey,
                        channelId, MobclickAgent.EScenarioType.E_UM_NORMAL);
                boolean isDebug = BsLogicUtils.Apk.isApkDebuggable(context);
                // debug模式跟随APK是否可调试
                MobclickAgent.setDebugMode(isDebug);
                // 非调试包采用错误上传
                MobclickAgent.setCatchUncaughtExceptions(!isDebug);

                MobclickAgent.startWithConfigure(config);
                // onNext is sent before onComplete, so the success callback fires before the
                // completion log.
                e.onNext(channelId);
                e.onComplete();
            }
        })
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SimpleSubscriber<String>() {
            @Override
            public void onComplete() {
                Log.Tools.e("UserAnalysisAgent initialized finished.");
            }

            @Override
            public void onError(Throwable e) {
                // Any exception thrown inside subscribe above is routed here by Observable.create,
                // so onNext never runs and the callback reports failure.
                callBack.onInitResult(false);
            }

            @Override
            public void onNext(String channelId) {
                // 关闭默认的Activity页面统计
                MobclickAgent.openActivityDurationTrack(false);
                callBack.onInitResult(true);
            }
        });
    }

    @Override
    public void onResume(@NonNull Context context) {
        // The lifecycle and page methods below are pure pass-throughs; pairing onResume with
        // onPause and onPageStart with onPageEnd is left to the callers.
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPageStart(@NonNull String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause(@NonNull Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void onPageEnd(@NonNull String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onEvent(@NonNull Context context, @NonNull String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    @Override
    public void onEvent(@NonNull Context context, @NonNull String eventId,
                        @NonNull Map<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }

    @Override
    public void onProfileSignIn(@NonNull String userId) {
        MobclickAgent.onProfileSignIn(userId);
    }

    @Override
    public void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    @Override
    public void onKillProcess(@NonNull Context context) {
        MobclickAgent.onKillProcess(context);
    }
}
