package com.galmevo.decouple.menu;

import android.support.annotation.Nullable;

/**
 * 菜单入口数据构建器, 各子模块实现后通过 {@link MenuMediator#addMenuDataBuilder} 注册
 */
public interface MenuDataBuilderInterface {

    /**
     * @return 菜单入口数据, 当前不提供该入口时返回 {@code null}
     */
    @Nullable
    MenuItemData buildMenuData();

    /**
     * @return 菜单名, 如 {@link MenuMediator#MENU_MALL}
     */
    String getMenuName();
}
