/*
 * Base RecyclerView holder that keeps the bound data and links that data back to itself while
 * bound. onBindView stores the data, applies its style and bottom margin, then installs click and
 * long-click wrappers built from the data's callbacks. onUnbindView breaks the back link before
 * clearBindData drops the data. Subclasses can override hooks for style, divider drawing, item
 * offsets and refresh handling; the defaults draw nothing, add no offset and intercept nothing.
 */
package com.galmevo.view.recyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 列表项Holder的基类, 子类需有一个(View)构造函数, 由{@link SimpleHolderFactory}反射创建.
 */
public abstract class BaseHolder<T extends BaseHolderData> extends RecyclerView.ViewHolder {

    /** 主题主色 */
    protected int mMainColor = ThemeManager.getColor(R.color.comm_main);

    private T mBindData;

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public <V extends View> V findViewById(@IdRes int id) {
        return itemView.findViewById(id);
    }

    public final <V extends View> V findViewById(View parent, @IdRes int id) {
        return parent.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public String getString(@StringRes int resId) {
        return itemView.getContext().getString(resId);
    }

    /**
     * 绑定数据, 子类重写时需先调用super, 点击/长按监听在此按当前数据重新设置
     */
    public void onBindView(T data, int position) {
        mBindData = data;
        if (data != null) {
            // A back link, so code holding the data can reach the holder currently showing it.
            data.mHolder = this;
            setStyle(data.getStyle());
            // A negative mMarginBottom leaves the layout's margin untouched.
            if (data.mMarginBottom >= 0 && itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin = data.mMarginBottom;
            }
        }
        // Set on every bind, so a null listener removes a click handler left over from earlier
        // data.
        itemView.setOnClickListener(getItemClickListener());
        // A long-click listener a holder set on its own row is kept when the data has none.
        View.OnLongClickListener longClickListener = getItemLongClickListener();
        if (longClickListener != null) {
            itemView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * 按数据的样式设置项的外观, 每次绑定时(onBindView内)调用; 默认不处理
     */
    public void setStyle(byte style) {
    }

    /**
     * 解绑数据(Holder被回收或重新绑定前)
     */
    public void onUnbindView() {
        // Cleared only if the data still points here; if the data was rebound to another holder,
        // that newer link is kept.
        if (mBindData != null && mBindData.mHolder == this) {
            mBindData.mHolder = null;
        }
    }

    /** 解绑后再清除数据, 使onUnbindView中仍可读取 */
    final void clearBindData() {
        mBindData = null;
    }

    @Nullable
    public T getBindData() {
        return mBindData;
    }

    /**
     * 用当前数据重新绑定(刷新显示), 未绑定时不处理
     */
    public void notifyDataChanged() {
        T data = getBindData();
        if (data != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION when the holder is not tied to
            // adapter data, for example during removal.
            onBindView(data, getAdapterPosition());
        }
    }

    /**
     * 项的点击监听, 数据无点击回调时返回null(不设置点击)
     */
    @Nullable
    protected View.OnClickListener getItemClickListener() {
        final T data = getBindData();
        if (data == null || data.mItemClickListener == null) {
            return null;
        }
        return new View.OnClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onClick(View v) {
                // Reads the data at click time rather than the value seen when the listener was
                // built.
                T data = getBindData();
                if (data != null && data.mItemClickListener != null) {
                    data.mItemClickListener.onItemClick(v, data);
                }
            }
        };
    }

    /**
     * 项的长按监听, 数据无长按回调时返回null
     */
    @Nullable
    protected View.OnLongClickListener getItemLongClickListener() {
        final T data = getBindData();
        if (data == null || data.mItemLongClickListener == null) {
            return null;
        }
        return new View.OnLongClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public boolean onLongClick(View v) {
                T data = getBindData();
                // Returns false when no callback is present, so the long press is treated as
                // unhandled.
                return data != null && data.mItemLongClickListener != null
                        && data.mItemLongClickListener.onItemLongClick(v, data);
            }
        };
    }

    /**
     * 由分割线装饰器调用, 返回true表示已自行绘制(或不需要)分割线, false使用默认分割线
     */
    public boolean drawDecoration(Canvas canvas, RecyclerView parent, int childIndex, Paint paint) {
        return false;
    }

    /**
     * 由{@link SimpleSpaceItemDecoration}调用, 默认无偏移
     */
    public void getItemOffsets(Rect outRect, RecyclerView parent, RecyclerView.State state) {
        // Writes zeros explicitly so a reused Rect carries no values over from another item.
        outRect.set(0, 0, 0, 0);
    }

    /**
     * 局部刷新时调用, 返回true表示Holder自己处理了刷新, Adapter不再通知该项
     */
    public boolean interceptNotify() {
        return false;
    }
}
