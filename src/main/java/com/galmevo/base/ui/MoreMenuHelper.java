/*
 * Manages a side drawer menu inside a DrawerLayout. setDrawerLayout stores the layout and fragment
 * manager, registers a close listener, and then finds the menu container; after that, the open,
 * close and toggle calls act on that container. Style and slide support are read only once, while
 * the container is set up, so they must be set before setDrawerLayout. The background color is
 * stored and applied at setup, and again whenever it changes later. setMenuFragment fills the
 * container with a BaseFragment that is linked back to this helper. setNextTask queues one action
 * to run when the drawer has fully closed.
 */
package com.galmevo.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.base.R;

/**
 * 更多菜单辅助类
 *
 */

public final class MoreMenuHelper {

    public static final int MENU_STYLE_LEFT = 1;
    public static final int MENU_STYLE_RIGHT = 2;

    private DrawerLayout mDrawerLayout;
    private ViewGroup mMenuContainer;
    private int mMenuBackgroundColor;
    private FragmentManager mFragmentManager;
    private BaseFragment mMenuFragment;
    private Context mContext;
    /**
     * Any value other than MENU_STYLE_LEFT places the menu on the right edge.
     */
    private int mMenuStyle = MENU_STYLE_LEFT;
    private boolean mSupportMoreMenu;
    /**
     * Held until the next drawer close, then run once and cleared; calling setNextTask again
     * before that replaces the pending task.
     */
    private Runnable mNextTask;

    public MoreMenuHelper(@NonNull Context context) {
        mContext = context;
    }

    /**
     * 设置滑动控件
     *
     * @param drawerLayout 滑动控件
     * @param manager      Framgent管理器
     */
    public void setDrawerLayout(@NonNull DrawerLayout drawerLayout, @NonNull FragmentManager manager) {
        // A second call is ignored once the container has been found, so the first layout and
        // manager stay in use.
        if (hasInit()) {
            return;
        }

        mDrawerLayout = drawerLayout;
        mFragmentManager = manager;
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The task runs on any drawer close of this layout, not only the menu's, and is
                // cleared afterwards so it fires once.
                if (mNextTask != null) {
                    mNextTask.run();
                    mNextTask = null;
                }
            }
        });
        // init runs last because it reads mDrawerLayout and the style and slide settings stored
        // before this point.
        init();
    }

    /**
     * 设置是否支持滑动开启菜单
     *
     * @param enabled
     */
    public void setSupportMoreMenuSlid(boolean enabled) {
        mSupportMoreMenu = enabled;
    }

    /**
     * 是否支持滑动开启菜单
     *
     * @return
     */
    public boolean isSupportMoreMenuSlid() {
        return mSupportMoreMenu;
    }

    /**
     * 设置菜单样式
     *
     * @param style
     */
    public void setMenuStyle(int style) {
        mMenuStyle = style;
    }

    /**
     * 是否已经初始化
     *
     * @return
     */
    public boolean hasInit() {
        return mMenuContainer != null;
    }

    private void init() {
        // The container is found by the fixed stub id and must be a direct child of the
        // DrawerLayout, since its layout params are cast to DrawerLayout.LayoutParams below.
        mMenuContainer = (ViewGroup) mDrawerLayout.findViewById(R.id.fmwk_base_menu_stub);
        mMenuContainer.setVisibility(View.VISIBLE);
        mMenuContainer.setBackgroundColor(mMenuBackgroundColor);
        ((DrawerLayout.LayoutParams) mMenuContainer.getLayoutParams()).gravity =
                mMenuStyle == MENU_STYLE_LEFT ? Gravity.LEFT : Gravity.RIGHT;
        // This only unlocks; when slide support is off, the existing lock mode is left unchanged.
        if (isSupportMoreMenuSlid()) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * 打开菜单
     */
    public void openDrawer() {
        if (hasInit()) {
            mDrawerLayout.openDrawer(mMenuContainer);
            // The menu fragment, if one has been set, is asked to refresh each time the drawer is
            // opened.
            if (mMenuFragment != null) {
                mMenuFragment.refreshPageUi(true);
            }
        }
    }

    /**
     * 关闭菜单
     */
    public void closeDrawer() {
        if (hasInit()) {
            mDrawerLayout.closeDrawer(mMenuContainer);
        }
    }

    /**
     * 开关菜单
     */
    public void opposedDrawer() {
        if (hasInit()) {
            if (mDrawerLayout.isDrawerOpen(mMenuContainer)) {
                closeDrawer();
            } else {
                openDrawer();
            }
        }
    }

    /**
     * 设置菜单背景色
     *
     * @param color 菜单背景色
     */
    public void setMenuBackgroundColor(@ColorInt int color) {
        mMenuBackgroundColor = color;
        if (mMenuContainer != null) {
            mMenuContainer.setBackgroundColor(color);
        }
    }

    /**
     * 设置菜单 Framgent
     *
     * @param menuClass
     * @param extData
     */
    public void setMenuFragment(String menuClass, Bundle extData) {
        // Before setDrawerLayout has supplied a manager, this call does nothing.
        if (mFragmentManager == null) {
            return;
        }
        BaseFragment fm = (BaseFragment) mFragmentManager.findFragmentById(R.id.fmwk_base_menu_stub);
        // A fragment already in the stub, such as one restored by the manager, is reused and
        // nothing is added; the given class and extras are then ignored.
        if (fm != null) {
            mMenuFragment = fm;
            mMenuFragment.setMoreMenuHelper(this);
            return;
        } else if (extData == null) {
            extData = new Bundle();
        }
        // When the caller passes a Bundle, it is modified in place.
        extData.putBoolean("bf.k.st", false);
        FragmentTransaction tran = mFragmentManager.beginTransaction();
        BaseFragment newFragment = BaseFragment.newInstance(menuClass, extData);
        // If newInstance returns null, the transaction is committed with nothing added and
        // mMenuFragment keeps its earlier value.
        if (newFragment != null) {
            mMenuFragment = newFragment;
            mMenuFragment.setMoreMenuHelper(this);
            tran.add(R.id.fmwk_base_menu_stub, newFragment);
        }
        tran.commit();
    }

    /**
     * 设置菜单 Framgent
     *
     * @param menuClass
     * @param extras
     */
    public void setMenuFragment(Class<? extends BaseFragment> menuClass, Bundle extras) {
        setMenuFragment(menuClass.getName(), extras);
    }

    /**
     * 菜单是否已打开
     */
    public boolean isOpen() {
        if (mDrawerLayout == null || mMenuContainer == null) {
            return false;
        }
        return mDrawerLayout.isDrawerOpen(mMenuContainer);
    }

    /**
     * 设置下一步任务，当菜单完全关闭之后执行
     *
     * @param nextTask
     */
    public void setNextTask(Runnable nextTask) {
        mNextTask = nextTask;
    }
}
