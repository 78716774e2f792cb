/*
 * Keeps a static registry of menu data builders, keyed by the menu name each builder reports, so
 * modules can register entries and the app can later ask for an entry's display data by name.
 * addMenuDataBuilder must run before getMenuData for a name to be found. The list is created
 * lazily on the first add, and a lookup before any add returns null. Registering a builder first
 * removes every earlier builder whose name matches, so the latest registration wins.
 */
package com.galmevo.decouple.menu;

import android.support.annotation.Nullable;

import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 菜单模块解耦的中介者，实现模块间的相互交互。
 */
public class MenuMediator {
    /**
     * Menu names that builders can report and that getMenuData and getLightMallData look up.
     */
    public static final String MENU_MALL  = "menu.mall";
    public static final String MENU_SDL   = "menu.sdl";
    public static final String MENU_HISTORY = "menu.history";
    public static final String MENU_SMS  = "menu.sms";

    /**
     * {@link MenuDataBuilderInterface} 列表。
     */
    private static List<MenuDataBuilderInterface> sMenuDataBuilderList;

    /**
     * 添加一个实现了 {@link MenuDataBuilderInterface} 接口的数据构建器，用于构建 menuDesc。<br/>
     * 可声明的菜单有：<i>{@link #MENU_MALL}、{@link #MENU_SDL}、{@link #MENU_HISTORY}、{@link #MENU_SMS}</i><br/>
     * @param mdbi 实现了 {@link MenuDataBuilderInterface} 的数据构建器。
     * @see MenuItemData
     */
    public static void addMenuDataBuilder(MenuDataBuilderInterface mdbi){
        if(sMenuDataBuilderList == null){
            sMenuDataBuilderList = new ArrayList<>(5);
        }

        // 先移除同名菜单的所有项
        Iterator<MenuDataBuilderInterface> iterator = sMenuDataBuilderList.iterator();
        while (iterator.hasNext()) {
            MenuDataBuilderInterface next = iterator.next();
            if(SysUtils.Text.equals(next.getMenuName(), mdbi.getMenuName())) {
                iterator.remove();
            }
        }

        sMenuDataBuilderList.add(mdbi);
    }

    /**
     * @return 返回灯光商城的数据，不存在返回 {@code null}
     */
    @Nullable
    public static MenuItemData getLightMallData(){
        return getMenuData(MENU_MALL);
    }

    /**
     * 获取指定菜单入口的数据。
     * @param menuName 目标菜单编号。
     * @return {@link MenuItemData}，不存在返回 {@code null}
     */
    public static MenuItemData getMenuData(String menuName){
        // A null name, or a registry that was never created because nothing was added, yields null
        // instead of throwing.
        if(sMenuDataBuilderList == null || menuName == null){
            return null;
        }

        for (int i = 0; i < sMenuDataBuilderList.size(); i++) {
            // buildMenuData is called afresh on every lookup, and the first builder whose name
            // equals the request decides the result.
            if(menuName.equals(sMenuDataBuilderList.get(i).getMenuName())) {
                return sMenuDataBuilderList.get(i).buildMenuData();
            }
        }

        return null;
    }
}
