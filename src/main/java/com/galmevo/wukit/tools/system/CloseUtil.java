/*
 * Closes each given resource in turn and skips nulls. A failing close is printed, not thrown, so
 * the remaining resources are still closed.
 */
package com.galmevo.wukit.tools.system;

import java.io.Closeable;

/**
 * 关闭资源的工具类
 */
public final class CloseUtil {
    private CloseUtil() {
    }

    static CloseUtil newInstance() {
        return new CloseUtil();
    }

    /**
     * 关闭资源, 忽略空对象及关闭时的异常
     */
    public void closeIO(Closeable... closeables) {
        // A null array arrives only when the caller passes null itself instead of separate
        // arguments.
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
