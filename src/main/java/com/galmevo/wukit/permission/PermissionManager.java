package com.galmevo.wukit.permission;

import android.support.annotation.NonNull;

import com.galmevo.wukit.ShareData;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限管理器，管理权限
 *
 */
public abstract class PermissionManager {
    /**
     * Default level per permission key. Registering the same key again replaces the earlier level.
     */
    private Map<String, PermissionLevel> mMap = new HashMap<>();

    /**
     *  检查权限
     * @param permission 权限key
     * @param isShowToast 是否显示toast
     * @return true：具备权限
     */
    private boolean localCheckPermission(String permission,
            boolean isShowToast) {
        // A key that was never registered gives a null level, and that null is passed to the
        // subclass check as is.
        PermissionLevel level = getPermissionLevel(permission);
        return localCheckPermission(level, isShowToast);
    }

    /**
     * 注册需要管理的权限
     * @param permission 权限的key
     * @param level 默认权限级别
     */
    public void localRegisterPermission(@NonNull String permission, @NonNull PermissionLevel level) {
        mMap.put(permission, level);
    }

    protected PermissionLevel getPermissionLevel(String permission) {
        return mMap.get(permission);
    }

    /**
     * 检查是否具备权限
     * @param level 权限的level
     * @param isShowToast 没权限时，是否需要显示一个toast
     * @return true,有权限
     */
    protected abstract boolean localCheckPermission(PermissionLevel level, boolean isShowToast);


    /** 注册需要管理的权限，仅在设置了自定义权限管理器时生效 */
    public static void registerPermission(@NonNull String permission, @NonNull PermissionLevel level) {
        // With no custom manager set, the registration is dropped. It is not kept for a manager
        // set later.
        if(ShareData.sPmsManager != null) { // 自定义管理器
            ShareData.sPmsManager.localRegisterPermission(permission, level);
        }
    }

    /**
     * 检查是否具备权限
     * @param level 权限的level
     * @return true,有权限
     */
    public static boolean checkPermission(@NonNull PermissionLevel level){
        // The one-argument overloads always show a toast when the check fails.
        return checkPermission(level, true);
    }

    /**
     * 检查是否具备权限
     * @param level 权限的level
     * @param isShowToast 没权限时，是否需要显示一个toast
     * @return true,有权限
     */
    public static boolean checkPermission(@NonNull PermissionLevel level,boolean isShowToast){
        // With no custom manager, every check passes.
        if(ShareData.sPmsManager == null){
            return true;
        }
        return ShareData.sPmsManager.localCheckPermission(level, isShowToast);
    }

    /**
     *  检查权限
     * @param permission 权限key
     * @return true：具备权限
     */
    public  static boolean checkPermission(@NonNull String permission){
        return checkPermission(permission, true);
    }

    /**
     *  检查权限
     * @param permission 权限key
     * @param isShowToast 是否显示toast
     * @return true：具备权限
     */
    public static boolean checkPermission(@NonNull String permission,boolean isShowToast){
        if(ShareData.sPmsManager == null){
            return true;
        }
        return ShareData.sPmsManager.localCheckPermission(permission, isShowToast);
    }
}
