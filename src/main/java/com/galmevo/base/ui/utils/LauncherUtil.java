/*
 * Builds a pinned home-screen shortcut that launches this app through an implicit intent whose
 * action is the package name plus a suffix, carrying a Bundle. The shortcut id comes from the
 * action and the sorted bundle contents, so identical targets share an id. Instances come only
 * from the package-private newInstance.
 */
package com.galmevo.base.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.galmevo.wukit.tools.Log;

import java.util.TreeSet;

/**
 * <p>
 *     桌面快捷方式工具类
 * </p>
 */
public final class LauncherUtil {
    private LauncherUtil() {}

    static LauncherUtil newInstance() {
        return new LauncherUtil();
    }

    /**
     * 添加桌面快捷方式, 点击时以 "包名+action" 启动本应用并带上 bundle
     * @param bundle 传给启动页面的数据
     * @param title 快捷方式名称
     * @param iconRes 图标
     * @param action action 后缀, 如 ".launcher.SPLASH"
     */
    public void addShortcut(@NonNull Context context, @NonNull Bundle bundle, @NonNull String title,
                            @DrawableRes int iconRes, @NonNull String action) {
        String packageName = context.getPackageName();
        // For example, package a.b with suffix ".launcher.SPLASH" gives action
        // a.b.launcher.SPLASH; setPackage keeps the intent inside this app.
        Intent intent = new Intent(packageName + action);
        intent.setPackage(packageName);
        intent.putExtras(bundle);
        // NEW_TASK lets the launcher start it outside the app's tasks, and CLEAR_TOP removes
        // activities above an existing instance instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, buildShortcutId(action, bundle))
                .setShortLabel(title)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        // requestPinShortcut is called only when pinning is supported; the result only says the
        // request was sent, and no callback is registered.
        boolean requested = ShortcutManagerCompat.isRequestPinShortcutSupported(context)
                && ShortcutManagerCompat.requestPinShortcut(context, info, null);
        Log.Tools.d("add shortcut %s, requested=%b", title, requested);
    }

    /** 同一目标(action与数据相同)的快捷方式使用同一个id */
    private static String buildShortcutId(String action, Bundle bundle) {
        StringBuilder id = new StringBuilder(action);
        // Sorting the keys makes insertion order irrelevant: action ".x" with {b=2, a=1} gives
        // ".x;a=1;b=2". Values use their string form, and a null value appears as "null".
        for (String key : new TreeSet<>(bundle.keySet())) {
            id.append(';').append(key).append('=').append(bundle.get(key));
        }
        return id.toString();
    }
}
