/*
 * Singleton that coordinates swipe-to-reveal rows. It tracks the open row, maps numeric action
 * codes 1 to 25 onto themed menu buttons, and dispatches button clicks. SwipeItemLayout reports
 * open, close and move events here, and these are forwarded to one optional OnSwipeStateListener
 * as state 1 (a row is open), 2 (no row open) or 3 (movement began). Menu clicks come back through
 * handleClickSwipeMenu, which passes the code to the device's doSwipeAction. For code 17 it can
 * also build a strip dialog from SwipeEditItem lists, with the common items supplied by
 * mDefaultCommEditListener.
 */
package com.galmevo.view.recyview.swipe;

import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 侧滑帮助类, 负责管理侧滑状态, 侧滑操作, 侧滑按钮样式等操作.
 *
 */
public final class SwipeItemHelper {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-constructed helper.
     */
    private static volatile SwipeItemHelper sInstance;
    /**
     * Rows currently tracked as open. openedSwipeItem empties the list before adding, so it holds
     * at most one layout.
     */
    private List<SwipeItemLayout> mSwipeItemLayoutList;
    /**
     * May be null, in which case every state notification is dropped and swipeItemLayoutMoving
     * also skips its state-3 report.
     */
    private OnSwipeStateListener mSwipeStateListener;
    /**
     * Supplies the common edit entries that showCommSwipeEditDialog appends after the per-call
     * entries. The constructor installs a placeholder, so it is set from the start.
     */
    private OnSwipeEditListener mDefaultCommEditListener;

    private SwipeItemHelper() {
        mSwipeItemLayoutList = new ArrayList<>();

        // 默认的空回调
        setCommSwipeEditListener(new OnDefaultSwipeEditListener() {
            @Override
            public List<SwipeEditItem> getEditItems(int handle) {
                return null;
            }
        });
    }

    /**
     * Lazy double-checked initialisation: the unsynchronised first check skips the lock once the
     * instance exists, and the second check inside the lock stops two racing threads from each
     * creating one.
     */
    public static SwipeItemHelper getInstance() {
        if (sInstance == null) {
            synchronized (SwipeItemHelper.class) {
                if (sInstance == null) {
                    sInstance = new SwipeItemHelper();
                }
            }
        }
        return sInstance;
    }

    //region 侧滑操作

    void openedSwipeItem(SwipeItemLayout layout) {
        // Closing every other open row first (with animation, list cleared) keeps only one row
        // open at a time; the new layout then becomes the sole entry and state 1 is reported.
        _closeOpenedSwipeItemWithAnim();
        mSwipeItemLayoutList.add(layout);
        swipeItemStateChanged(layout, 1);
    }

    void closedSwipeItem(SwipeItemLayout layout) {
        // Reports 2 when no open row remains and 1 otherwise. For example, with the list [A],
        // closing A empties it and gives state 2.
        mSwipeItemLayoutList.remove(layout);
        swipeItemStateChanged(layout, mSwipeItemLayoutList.isEmpty() ? 2 : 1);
    }

    /**
     * The moving callback fires for every movement event, and the state-3 notice follows only when
     * isBegin is true; both are skipped without a listener.
     */
    void swipeItemLayoutMoving(SwipeItemLayout layout, boolean isBegin) {
        if (mSwipeStateListener != null) {
            mSwipeStateListener.OnSwipeItemMoving(layout, isBegin);
            if (isBegin) {
                swipeItemStateChanged(layout, 3);
            }
        }
    }

    private void swipeItemStateChanged(SwipeItemLayout layout, int state) {
        if (mSwipeStateListener != null) {
            mSwipeStateListener.OnSwipeStateChanged(layout, state);
        }
    }

    /**
     * Sends no notification itself, so callers decide what to report. The list is cleared even for
     * entries whose isOpened is false, and the result is true only if at least one row was
     * actually open and animated closed.
     */
    boolean _closeOpenedSwipeItemWithAnim() {
        boolean hasOpened = false;
        for (SwipeItemLayout layout : mSwipeItemLayoutList) {
            if (layout.isOpened()) {
                layout.closeWithAnim();
                hasOpened = true;
            }
        }
        mSwipeItemLayoutList.clear();
        return hasOpened;
    }

    /**
     * 设置侧滑监听器
     *
     * @param swipeStateListener 侧滑状态改变监听
     */
    public void setSwipeMovingListener(OnSwipeStateListener swipeStateListener) {
        mSwipeStateListener = swipeStateListener;
    }

    /**
     * 关闭已经滑开的侧滑, 带动画
     *
     * @return true已经关闭标志打开的条目, false无打开的条目
     */
    public boolean closeOpenedSwipeItemWithAnim() {
        // Public variant that reports state 2 with a null layout, but only when a row really was
        // closed, so an idle call produces no event.
        boolean isClosed = _closeOpenedSwipeItemWithAnim();
        if (isClosed) {
            swipeItemStateChanged(null, 2);
        }
        return isClosed;
    }

    /**
     * 是否有打开的滑动条目
     *
     * @return true有打开的条目, false无打开的条目
     */
    public boolean hasOpenedSwipeItems() {
        // Answers from the tracked list rather than querying each layout, so it follows the
        // open/close callbacks above.
        return !mSwipeItemLayoutList.isEmpty();

    }
    //endregion

    //region 侧滑按钮点击事件分发

    /** 处理通用的侧滑编辑逻辑 */
    public int handleClickSwipeMenu(BaseFragment fm, int handle, DevUiInterface view, int action) {
        // Codes outside 1 to 25, or a null view, are rejected with -15 before any dispatch.
        if (view == null || action <= 0 || action >= 26) {
            return -15;
        }
        int ret = -2;
        // Every code from 1 to 25 falls into exactly one of the three case groups below.
        switch (action) {
            case 1:
            case 21:
            case 24:
            case 23:
            case 4:
            case 10:
            case 5:
            case 11:
                // These codes just return the view's own result, with no sound.
                ret = view.doSwipeAction(fm, action);
                break;
            // 执行操作并播放提示音
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 16:
            case 19:
            case 18:
            case 20:
            case 22:
            case 12:
            case 13:
            case 14:
            case 15:
            case 25:
                // The sound plays after the action whatever ret the view returned.
                ret = view.doSwipeAction(fm, action);
                CommSoundHelper.getInstance().playSound(1);
                break;
            case 17:
                // Edit code: the view gets the first chance, and any nonzero result makes this
                // helper open the default edit dialog for the handle.
                int itemCallRet = view.doSwipeAction(fm, action);
                if (itemCallRet != 0) {
                    // 默认的编辑按钮操作
                    showCommSwipeEditDialog(fm, handle, new OnDefaultSwipeEditListener() {
                        @Override
                        public List<SwipeEditItem> getEditItems(int handle) {
                            List<SwipeEditItem> list = new ArrayList<>();
                            // Non-slave handles get a delete entry (action 20) only when they are
                            // WiFi handles; slave handles get an unbind entry (action 5) only if
                            // the device resolves and is online at the moment the menu is built.
                            if (!BsLogicUtils.Business.isMacbeeSlaveHandle(handle)) {
                                // WIFI自己的编辑菜单
                                if (BsLogicUtils.Business.isWiFiDevHandle(handle)) {
                                    list.add(buildDelDevice(handle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(@NonNull BaseFragment fm, @NonNull BaseDev dev) {
                                            dev.doSwipeAction(fm, 20);
                                        }
                                    }));
                                }
                            } else {
                                // Looked up when getEditItems runs, so a device that is offline at
                                // that point gets no unbind entry.
                                BaseDev slave = UiShareData.sApiFactory.getDev(handle);
                                if (slave != null && slave.isOnline()) {
                                    list.add(buildUnBindSlave(handle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(@NonNull BaseFragment fm, @NonNull BaseDev dev) {
                                            dev.doSwipeAction(fm, 5);
                                        }
                                    }));
                                }
                            }
                            return list;
                        }
                    });
                }
                // Code 17 always reports 0, whether or not the fallback dialog was shown.
                ret = 0;
                break;
        }
        return ret;
    }
    //endregion

    //region 通用的Dialog弹窗样式

    /**
     * 设置通用的编辑按钮监听
     *
     * @param listener 监听器
     */
    public void setCommSwipeEditListener(OnSwipeEditListener listener) {
        mDefaultCommEditListener = listener;
    }

    /**
     * 显示通用的编辑按钮, 在个性化编辑菜单的后面添加通用编辑按钮
     *
     * @param fm       fm
     * @param handle   点击按钮的设备句柄
     * @param listener 编辑按钮监听器
     */
    public void showCommSwipeEditDialog(@NonNull BaseFragment fm, int handle, @NonNull OnSwipeEditListener listener) {
        // Per-call items are collected before common ones, but the display order is decided by the
        // sort in showSwipeEditDialog, not by this insertion order.
        List<SwipeEditItem> editItems = new ArrayList<>();
        // 个性化编辑菜单
        List<SwipeEditItem> itemList = listener.getEditItems(handle);
        if (!SysUtils.Arrays.isEmpty(itemList)) {
            editItems.addAll(itemList);
        }

        // 通用编辑菜单
        itemList = mDefaultCommEditListener.getEditItems(handle);
        if (!SysUtils.Arrays.isEmpty(itemList)) {
            editItems.addAll(itemList);
        }
        showSwipeEditDialog(editItems, fm, handle);
    }

    /**
     * 显示仅包含个性化编辑按钮的弹窗
     *
     * @param fm       fm
     * @param handle   点击按钮的设备句柄
     * @param listener 编辑按钮监听器
     */
    public void showCustomSwipeEditDialog(@NonNull BaseFragment fm, int handle, @NonNull OnSwipeEditListener listener) {
        // Same as showCommSwipeEditDialog but without the common entries from
        // mDefaultCommEditListener.
        List<SwipeEditItem> editItems = new ArrayList<>();
        // 个性化编辑菜单
        List<SwipeEditItem> itemList = listener.getEditItems(handle);
        if (!SysUtils.Arrays.isEmpty(itemList)) {
            editItems.addAll(itemList);
        }
        showSwipeEditDialog(editItems, fm, handle);
    }

    /**
     * 根据给定的SwipeEditItem创建一个Dialog, 并在底部显示取消按钮
     *
     * @param editItems 编辑列表
     * @param fm        fm
     * @param handle    点击按钮的设备句柄
     */
    public void showSwipeEditDialog(List<SwipeEditItem> editItems, @NonNull BaseFragment fm, int handle) {
        // Sorts the caller's list in place using SwipeEditItem's natural ordering, so the list
        // passed in is reordered as a side effect.
        Collections.sort(editItems);
        if (!SysUtils.Arrays.isEmpty(editItems)) {
            // Nothing is shown when the handle no longer resolves to a device, even if there are
            // items.
            BaseDev dev = UiShareData.sApiFactory.getDev(handle);
            if (dev != null) {
                String title = BsLogicUtils.Business.formatSn(dev.getSn());
                // items and colors are parallel arrays filled by the same index i, in sorted
                // order.
                String[] items = new String[editItems.size()];
                int[] colors = new int[editItems.size()];
                int i = 0;
                for (SwipeEditItem item : editItems) {
                    items[i] = item.title();
                    // A colour of 0 counts as unset and falls back to the themed strip text
                    // colour.
                    if (item.color() != 0) {
                        colors[i] = item.color();
                    } else {
                        colors[i] = ThemeManager.getColor(R.color.bsvw_strip_text);
                    }
                    i++;
                }

                // 弹出条目选择对话框, 实现点击对应item后执行相应事件
                final StripDialogFragment dialog = DialogFactory.buildStripDialog(title, items, colors);
                final BaseDev finalDev = dev;
                // Clicks are matched by label text, not position. The first item whose title
                // equals the label runs, so with duplicate titles only the earliest sorted one
                // ever fires.
                dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(String label) {
                        for (SwipeEditItem item : editItems) {
                            if (item.title().equals(label)) {
                                item.onClick(fm, finalDev);
                                break;
                            }
                        }
                    }
                });
                // Adds the cancel button at the bottom, as promised in the method's doc comment.
                dialog.setShowCancel(true);
                dialog.show(fm);
            }
        }
    }
    //endregion

    //region 样式

    @NonNull
    public List<SwipeMenuItem> createSwipeMenuByBitSet(@NonNull EnhBitSet bitSet, @NonNull OnSwipeMenuItemClickListener listener) {
        // Returns an empty, non-null list when bitSet is null, so callers can iterate without
        // checking.
        List<SwipeMenuItem> list = new ArrayList<>();
        if (bitSet == null) {
            return list;
        }
        // Scans bits 0 to 25 in ascending order, which fixes the button order. For example, bits
        // {17, 2} yield the enable item first, then edit. Bit 0 has no style and is skipped
        // because createSwipeMenuItem returns null for it.
        for (int i = 0; i < 26; i++) {
            if (bitSet.get(i)) {
                SwipeMenuItem menuItem = createSwipeMenuItem(i);
                if (menuItem != null) {
                    // The same listener instance is shared by every generated item.
                    menuItem.setItemClickListener(listener);
                    list.add(menuItem);
                }
            }
        }
        return list;
    }

    @Nullable
    public SwipeMenuItem createSwipeMenuItemByType(int type, @NonNull OnSwipeMenuItemClickListener listener) {
        // Returns null for a code with no style, and in that case the listener is not attached.
        SwipeMenuItem menuItem = createSwipeMenuItem(type);
        if (menuItem != null) {
            menuItem.setItemClickListener(listener);
        }
        return menuItem;
    }


    /**
     * 创建不同用途的侧滑菜单, 不同的样式在此统一定义, 其它地方只需要关注功能定义.
     *
     * @param swipeFlag 侧滑菜单标志
     * @return 对应类型的侧滑菜单项, 无对应类型时返回null
     */
    private SwipeMenuItem createSwipeMenuItem(int swipeFlag) {
        // Defaults shared by all codes: full row height, themed width, text size 12, and the image
        // tinted with SRC_IN so its shape keeps the theme colour.
        int width = ThemeManager.getDimens(R.dimen.fmwk_swipe_menu_width);
        // setIndex stores the action code on the item, tying each button to the code that
        // handleClickSwipeMenu dispatches.
        SwipeMenuItem swipeMenuItem = new SwipeMenuItem()
                .setIndex(swipeFlag)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setWidth(width)
                .setTextSize(12)
                .setColorFilter(ThemeManager.getColor(R.color.bsvw_swipe_menu_image), PorterDuff.Mode.SRC_IN)
                .setTextColor(ThemeManager.getColor(R.color.bsvw_swipe_menu_text));

        // Each code only picks an image, a label and a background. Several codes share artwork and
        // differ only in text: 8 and 9 reuse the 6 and 7 images with "all" labels, 4, 5, 10 and 11
        // share the bind image, and 20 and 22 share the delete image.
        switch (swipeFlag) {
            case 2:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_enable)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_enable))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_enable);
                break;
            case 3:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_disable)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_disable))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_disable);
                break;
            case 6:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_defence)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_defence))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_defence);
                break;
            case 7:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_offence)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_offence))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_offence);
                break;
            case 8:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_defence)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_defence_all))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_defence);
                break;
            case 9:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_offence)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_offence_all))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_offence);
                break;
            case 1:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_look)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_look))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_look);
                break;
            case 17:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_edit)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_edit))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_edit);
                break;
            case 4:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_bind_or_unbind)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_bind))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_bind);
                break;
            case 10:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_bind_or_unbind)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_bind_all))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_bind);
                break;
            case 5:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_bind_or_unbind)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_unbind))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_unbind);

                break;
            case 11:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_bind_or_unbind)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_unbind_all))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_unbind);
                break;
            case 12:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_open)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_open))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_open);

                break;
            case 13:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_close)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_close))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_close);
                break;
            case 14:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_open)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_open_all))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_open);
                break;
            case 15:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_close)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_close_all))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_close);
                break;
            case 18:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_lost)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_lost))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_lost);
                break;
            case 19:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_unlost)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_unlost))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_unlost);
                break;
            case 21:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_dis_edit)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_dis_edit))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_dis_edit);
                break;
            case 20:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_delete)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_delete))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_delete);
                break;
            case 22:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_delete)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_remove))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_delete);
                break;
            case 23:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_up_top)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_up_top))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_up_top);
                break;
            case 24:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_revert_top)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_revert_top))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_revert_top);
                break;
            case 16:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_energy)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_energy))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_energy);
                break;
            case 25:
                swipeMenuItem.setImage(R.drawable.bsvw_swipe_menu_match)
                        .setText(ThemeManager.getString(R.string.bsvw_swipe_menu_match))
                        .setBackgroundDrawable(R.drawable.bsvw_selector_swipe_menu_match);
                break;
            default:
                // Any code without a case, including 0 and values above 25, yields null so that
                // callers can skip it.
                swipeMenuItem = null;
                break;
        }
        return swipeMenuItem;
    }
    //endregion

}
