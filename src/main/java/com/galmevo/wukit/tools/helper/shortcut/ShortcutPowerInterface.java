/*
 * Marks a device that can supply its shortcut power implementation, annotated as non-null.
 */
package com.galmevo.wukit.tools.helper.shortcut;

import android.support.annotation.NonNull;

/**
 * 支持快捷开关机的设备
 */
public interface ShortcutPowerInterface {

    @NonNull
    ShortcutPowerImpl getShortcutPowerImpl();
}
