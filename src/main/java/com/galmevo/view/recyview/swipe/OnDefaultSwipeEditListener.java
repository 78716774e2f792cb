/*
 * An abstract OnSwipeEditListener that gives subclasses ready-made builders for common edit-menu
 * entries: delete device, bind or unbind sub-device, edit label, change name, change password and
 * upgrade. Each builder makes a SwipeEditItem with a localized title from ThemeManager, sets its
 * own level constant, and, where a handle is given, stores that handle on the item. All seven
 * level values differ, so each kind of entry can be told apart by its level.
 */
package com.galmevo.view.recyview.swipe;

import com.galmevo.base.R;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * Description :默认实现的编辑菜单按钮
 */

public abstract class OnDefaultSwipeEditListener implements OnSwipeEditListener {
    /** 删除设备 */ private static final int LEVEL_DEL_DEVICE = 0x05;
    /** 删除升级设备 */ private static final int LEVEL_DEL_UPGRADE = 0x06;
    /** 绑定子设备 */ private static final int LEVEL_BIND_SLAVE = 0x07;
    /** 解绑子设备 */ private static final int LEVEL_UNBIND_SLAVE = 0x08;
    /** 编辑标签 */ private static final int LEVEL_EDIT_LABEL = 0x0A;
    /** 修改密码 */ private static final int LEVEL_MODIFY_PWD = 0x0C;
    /** 修改名称 */ private static final int LEVEL_MODIFY_NAME = 0x0F;

    /** 构建删除设备菜单 */
    protected SwipeEditItem buildDelDevice(int handle) {
        // The delete entry uses the two-argument constructor, which pairs the title with the alarm
        // color, and carries the caller's handle.
        return new SwipeEditItem(
                ThemeManager.getString(R.string.bsvw_del_device), ThemeManager.getColor(R.color.comm_alarm_color))
                .setHandle(handle).setLevel(LEVEL_DEL_DEVICE);
    }

    /** 构建解绑子设备菜单 */
    protected SwipeEditItem buildUnBindSlave(int handle) {
        // Uses the same alarm color as delete, but with the unbind title and its own level.
        return new SwipeEditItem(
                ThemeManager.getString(R.string.bsvw_unbind_slave), ThemeManager.getColor(R.color.comm_alarm_color))
                .setHandle(handle).setLevel(LEVEL_UNBIND_SLAVE);
    }

    /** 构建绑定子设备菜单 */
    protected SwipeEditItem buildBindSlave(int handle) {
        // Built through setTitle with no color argument, unlike the delete and unbind entries.
        return new SwipeEditItem().setTitle(ThemeManager.getString(R.string.bsvw_bind_slave))
                .setHandle(handle).setLevel(LEVEL_BIND_SLAVE);
    }

    /** 编辑标签 */
    protected SwipeEditItem buildEditLabel() {
        // No handle is set on this entry; it carries only the title and its level.
        return new SwipeEditItem().setTitle(ThemeManager.getString(R.string.bsvw_edit_label))
                .setLevel(LEVEL_EDIT_LABEL);
    }

    /** 修改名称 */
    protected SwipeEditItem buildModifyName(int handle) {
        return new SwipeEditItem().setTitle(ThemeManager.getString(R.string.bsvw_modify_name))
                .setHandle(handle).setLevel(LEVEL_MODIFY_NAME);
    }

    /** 修改密码 */
    protected SwipeEditItem buildModifyPwd(int handle) {
        return new SwipeEditItem().setTitle(ThemeManager.getString(R.string.bsvw_modify_pwd))
                .setHandle(handle).setLevel(LEVEL_MODIFY_PWD);
    }

    /** 构建升级设备菜单 */
    protected SwipeEditItem buildClickUpgrade() {
        // Takes no handle and is given the LEVEL_DEL_UPGRADE value.
        return new SwipeEditItem().setTitle(ThemeManager.getString(R.string.bsvw_comm_click_upgrade))
                .setLevel(LEVEL_DEL_UPGRADE);
    }
}
