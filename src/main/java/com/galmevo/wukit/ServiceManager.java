/*
 * Keeps a registry of Service instances and starts or stops services through the application
 * context held in ShareData. Instances enter the registry through add and leave through remove.
 * isAlive searches only this registry, while startService and stopService act through the context
 * and never change it. stopAllService asks every registered instance to stop and empties the
 * registry. When ShareData.sAppContext is null, starting returns false and stopping does nothing.
 */
package com.galmevo.wukit;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.PhoneInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * Service运行管理器. <br/>
 * <br/>
 * 在对当前运行中的Service进行 添加、删除，检查指定Service是否运行，同时提供停止所有Service的操作。
 */
public final class ServiceManager {

    /** 静态实例 */
    private volatile static ServiceManager sInstance;

    private List<Service> mServiceList;

    private ServiceManager() {
        mServiceList = new LinkedList<>();
    }

    /**
     * 获取Service管理器实例。
     *
     * @return 管理器实例
     */
    public static ServiceManager getsInstance() {
        if (sInstance == null) {
            synchronized (ServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new ServiceManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * 添加一个Service到管理器储存列表中。
     *
     * @param service  Service实例
     */
    public void add(Service service) {
        // Null and already registered instances are ignored, so each instance appears at most
        // once, compared with the Service's equals.
        if (service == null || mServiceList.contains(service)) {
            return;
        }

        mServiceList.add(service);
    }

    public boolean remove(Service service) {
        // Returns false for null or for an instance that was never registered.
        return service != null && mServiceList.remove(service);
    }

    /**
     * 检查指定Service是否已经被其他组件创建并保存住了。
     *
     * @param cls 带查询的Service类型
     * @return true表示Service已经创建。false表示没有创建。
     */
    public boolean isAlive(Class<? extends Service> cls) {
        if (cls != null) {
            for (Service service : mServiceList) {
                // Subclasses also match, so asking for a base class returns true when any
                // registered instance is of that class or extends it.
                if (cls.isAssignableFrom(service.getClass())
                        || cls == service.getClass()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 接口开放出Context，外部可以自由决定如何开启Service。<br/>
     * 注意，在Android 8.0及以上且isForeground为true时，是用context.{@link Context#startForegroundService(Intent)}的形式开启Service。这些Service一般需要在
     * onStartCommand()中快速执行 {@link Service#startForeground(int, Notification)}。
     * @param cls   待启动的Service的类型
     * @param bundle 需要传入Service中的Bundle参数
     * @param isForeground 开启是是否当做前台服务
     * @return 是否启动成功
     */
    public boolean startService(@NonNull Class<? extends Service> cls, Bundle bundle, boolean isForeground) {
        if (null != ShareData.sAppContext) {
            Intent intent = new Intent(ShareData.sAppContext, cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // startForegroundService exists only from API 26, so below that the plain startService
            // is used even when isForeground is true.
            if (PhoneInfo.AndroidSDK < 26 || !isForeground) {
                ShareData.sAppContext.startService(intent);
            } else {
                // Android 8.0及以上的前台服务使用startForegroundService()启动
                ShareData.sAppContext.startForegroundService(intent);
            }
            Log.Tools.i("start service is %s", cls);
            // True only means the start request was handed to the context; it says nothing about
            // whether the service actually came up.
            return true;
        }
        return false;
    }

    /**
     * 接口开放出Context，外部可以自由决定如何开启Service。<br/>
     * 注意，在Android 8.0及以上，调用此方法是用context.{@link Context#startForegroundService(Intent)}的形式开启Service。这些Service一般需要在
     * onStartCommand()中快速执行 {@link Service#startForeground(int, Notification)}。
     * @param cls   待启动的Service的类型
     * @param bundle 需要传入Service中的Bundle参数
     * @return 是否启动成功
     */
    public boolean startService(@NonNull Class<? extends Service> cls, Bundle bundle) {
        // Defaults to foreground, so on API 26 and above the started service must call
        // startForeground promptly.
        return startService(cls, bundle, true);
    }

    /**
     * 使用携带的Context.stopService()方法来停止服务。
     * @param cls 待停止的Service类型
     */
    public void stopService(@NonNull Class<? extends Service> cls) {
        if (null != ShareData.sAppContext) {
            Intent intent = new Intent(ShareData.sAppContext, cls);
            ShareData.sAppContext.stopService(intent);
            Log.Tools.i("stop service is %s.", cls);
        }
    }
    /** 关闭所有运行中的Service。*/
    public void stopAllService() {
        for (Service service : mServiceList) {
            // stopSelf only requests the stop, and the registry is cleared right afterwards
            // without waiting for the services to be destroyed.
            service.stopSelf();
        }

        mServiceList.clear();
    }

}
