/*
 * Registers this module's menu entry with the shared menu mediator when run() is called. The other
 * lifecycle hooks do nothing, init() reports 0 and no JNI classes are listed. The registered
 * builder produces an item only when the current language matches LANG_ZH.
 */
package com.galmevo.lightmall;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.menu.MenuDataBuilderInterface;
import com.galmevo.decouple.menu.MenuItemData;
import com.galmevo.decouple.menu.MenuMediator;
import com.galmevo.lightmall.ui.LightMallTabFragment;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.LanguageManager;

import java.util.ArrayList;

public class LightMallModule implements ModuleInterface {
    private final static String NAME = "module_light_mall";
    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return null;
    }

    @Override
    public void run() {
        MenuMediator.addMenuDataBuilder(new MenuDataBuilderInterface() {

            @Nullable
            @Override
            public MenuItemData buildMenuData() {
                // For any other language null is returned, so no mall entry is offered. The item
                // opens the page named by the tab fragment's class name.
                if(ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)){
                    MenuItemData itemData = new MenuItemData();
                    itemData.mMenuDrawableRes = R.drawable.mall_menu_shopping_car;
                    itemData.mMenuDesc = ThemeManager.getString(R.string.mall_menu_mall);
                    itemData.mPage = LightMallTabFragment.class.getName();
                    return itemData;
                }
                return null;
            }

            @Override
            public String getMenuName() {
                // Fixed menu name reported alongside the item.
                return "menu.mall";
            }
        });
    }

    @Override
    public void release() {

    }

    @Override
    public void procCompatible(String oldVersion) {

    }
}
