/*
 * Provides static linear scans over speech protocol item lists. Two methods report whether an
 * action or a parameter of a given type is present, and three return the first executor that meets
 * a condition, or null. Each scan stops at the first hit, so list order decides which executor is
 * returned.
 */
package com.galmevo.speech.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.protocol.speech.data.word.ActionItem;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.ParamItem;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;

import java.util.List;

public final class ConstUtils {

    /**
     * 判断动作列表中是否有指定的动作
     */
    public static boolean hasActionInList(@NonNull List<ActionItem> actions, ActionType type) {
        // Types are compared with ==, by identity; an empty list yields false.
        for (ActionItem action : actions) {
            if (action.getActionType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断参数列表中是否有指定的参数
     */
    public static boolean hasParamInList(@NonNull List<ParamItem> params, ParamType type) {
        for (ParamItem param : params) {
            if (param.getParamType() == type) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static ExecutorItem getFirstSceneItem(@NonNull List<ExecutorItem> executes) {
        for (ExecutorItem exe : executes) {
            // Expects every item to have a non-null executor type; the first scene-type executor
            // wins.
            if (exe.getExeType().isSceneType()) {
                return exe;
            }
        }
        return null;
    }

    @Nullable
    public static ExecutorItem getFirstTagItem(@NonNull List<ExecutorItem> executes) {
        for (ExecutorItem exe : executes) {
            // Returns the first executor whose type is exactly EXE_TAG, or null for an empty list
            // or no match.
            if (exe.getExeType() == ExecutorType.EXE_TAG) {
                return exe;
            }
        }
        return null;
    }

    @Nullable
    public static ExecutorItem getFirstTypeItem(@NonNull List<ExecutorItem> executes) {
        for (ExecutorItem exe : executes) {
            // Skips executors bound to a specific device and returns the first general device-type
            // one.
            if (!exe.isSpecificDev() && exe.getExeType().isDeviceType()) {
                return exe;
            }
        }
        return null;
    }


}
