/*
 * Shortcut power data of a central air-conditioner indoor unit, with a typed clone.
 */
package com.galmevo.centercontroller.data;

import com.galmevo.wukit.data.ClibShortcutPower;

/**
 * 中央空调室内机的快捷开关机信息.
 */
public class ClibAcShortcutPower extends ClibShortcutPower {

    @Override
    public ClibAcShortcutPower clone() {
        try {
            return (ClibAcShortcutPower) super.clone();
        } catch (Exception e) {
            // A clone failure becomes an unchecked error.
            throw new IllegalStateException(e);
        }
    }
}
