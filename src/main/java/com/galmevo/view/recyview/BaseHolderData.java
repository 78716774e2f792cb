/*
 * Base class for list item data: each instance carries a stable id from a shared counter, its
 * layout id (which serves as view type), grid span, click and swipe-menu settings, a style byte
 * and a lazily created extras map. The adapter reads the id, layout id and span; a holder is
 * linked through mHolder while bound. notifyDataChanged reaches the UI only through that link, so
 * the holder must still be bound to this very object.
 */
package com.galmevo.view.recyview;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.impl.IItemLongClickListener;
import com.galmevo.view.recyview.swipe.SwipeMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 列表项数据的基类: 布局Id即Adapter的ViewType, 布局根View的Tag指明Holder类(见{@link SimpleHolderFactory}).
 */
public abstract class BaseHolderData {

    /** 下一个数据的Id */
    private static final AtomicLong sNextId = new AtomicLong(1);
    /** 每个数据对象唯一的Id, 作为Adapter的稳定Id */
    final long mStableId = sNextId.getAndIncrement();

    /** 布局Id, 子类不重写{@link #getLayoutId()}时使用 */
    @LayoutRes
    private int mViewType;

    /** 项占用的Grid列数, 见{@link #getItemSpanSize(int)} */
    public int mItemSpanSize = 1;
    /** 附加数据 */
    public Object extraObj;
    /** 生成本项的原始数据 */
    public Object mOriData;
    /** 项的下边距(px), 小于0时保持布局中的值 */
    public int mMarginBottom = -1;
    /** 点击回调 */
    public IItemClickListener mItemClickListener;
    /** 长按回调 */
    public IItemLongClickListener mItemLongClickListener;
    /** 侧滑菜单, 空时不可侧滑 */
    public List<SwipeMenuItem> mSwipeMenuList;
    /** 当前绑定的Holder, 解绑后为null */
    public BaseHolder mHolder;

    /** 样式, 绑定时交给Holder的{@link BaseHolder#setStyle(byte)} */
    private byte mStyle = 0;
    /** 按键存取的附加数据 */
    private Map<String, Object> mExtras;

    public BaseHolderData() {
    }

    public BaseHolderData(@LayoutRes int viewType) {
        mViewType = viewType;
    }

    /**
     * 拷贝基类字段(不含绑定的Holder)
     */
    protected BaseHolderData(BaseHolderData obj) {
        // A null source leaves every field at its default. The swipe list and extras map become
        // new containers, but their items and values are shared with the source; mHolder is not
        // copied.
        if (obj != null) {
            mViewType = obj.mViewType;
            mItemSpanSize = obj.mItemSpanSize;
            extraObj = obj.extraObj;
            mItemClickListener = obj.mItemClickListener;
            mItemLongClickListener = obj.mItemLongClickListener;
            mSwipeMenuList = obj.mSwipeMenuList == null ? null : new ArrayList<>(obj.mSwipeMenuList);
            mOriData = obj.mOriData;
            mMarginBottom = obj.mMarginBottom;
            mStyle = obj.mStyle;
            if (obj.mExtras != null) {
                mExtras = new HashMap<>(obj.mExtras);
            }
        }
    }

    public void setStyle(byte style) {
        mStyle = style;
    }

    public byte getStyle() {
        return mStyle;
    }

    public void putExtra(String key, Object value) {
        // The map is created on the first put, so items that never use extras hold no map.
        if (mExtras == null) {
            mExtras = new HashMap<>();
        }
        mExtras.put(key, value);
    }

    @Nullable
    public Object getExtra(String key) {
        return mExtras == null ? null : mExtras.get(key);
    }

    /**
     * 设置侧滑菜单, 空时不可侧滑
     */
    public void setSwipeMenuItem(List<SwipeMenuItem> items) {
        mSwipeMenuList = items;
    }

    /**
     * 添加一个侧滑菜单项
     */
    public void addSwipeMenuItem(SwipeMenuItem item) {
        if (item == null) {
            return;
        }
        if (mSwipeMenuList == null) {
            mSwipeMenuList = new ArrayList<>();
        }
        mSwipeMenuList.add(item);
    }

    /**
     * 数据改变后刷新其当前绑定的Holder(未显示时不处理)
     */
    public void notifyDataChanged() {
        BaseHolder holder = mHolder;
        // The holder may have been recycled and rebound to other data since mHolder was set; the
        // identity check keeps this item from refreshing someone else's view.
        if (holder != null && holder.getBindData() == this) {
            holder.notifyDataChanged();
        }
    }

    @LayoutRes
    public int getLayoutId() {
        return mViewType;
    }

    /**
     * Grid中占用的列数, 不超过列数, 至少为1
     */
    public int getItemSpanSize(int spanCount) {
        // Worked values: span 3 with spanCount 2 gives 2; span 3 with spanCount 0 gives 3; span 0
        // or negative gives 1.
        if (mItemSpanSize <= 0) {
            return 1;
        }
        return spanCount > 0 ? Math.min(mItemSpanSize, spanCount) : mItemSpanSize;
    }
}
