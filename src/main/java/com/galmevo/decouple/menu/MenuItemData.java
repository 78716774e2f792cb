package com.galmevo.decouple.menu;

/**
 * 菜单入口的简要数据，用于此 lib 组件菜单入口的UI展示。<br/>
 * 各子模块可以定义返回自己的该实例，在 app 模块调取。
 * @see MenuMediator
 */
public class MenuItemData {
    /**
     * Plain public fields with no checks; any of them may stay null or zero.
     */
    public String mMenuDesc;
    public String mMenuExtra;
    public int mMenuDrawableRes;
    public int mMenuColorDrawableRes;

    public String mPage;

}
