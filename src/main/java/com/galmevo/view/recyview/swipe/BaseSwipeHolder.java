/*
 * A list item holder whose root view must be a SwipeItemLayout that contains a LinearLayout menu
 * container, so a row can slide sideways to show buttons. On bind it builds one button view per
 * entry in the data's mSwipeMenuList and enables swiping only when that list has entries; on
 * unbind it empties the container and turns swiping off. The holder sets itself as the layout's
 * delegate and passes its open, close, start-open and move events to the SwipeItemHelper
 * singleton, which is shared by all holders. The open, close and state methods pass straight
 * through to the layout.
 */
package com.galmevo.view.recyview.swipe;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>ViewHolder支持横向滑动
 *
 */
public class BaseSwipeHolder<T extends BaseHolderData> extends BaseHolder<T> implements SwipeItemLayout.SwipeItemLayoutDelegate {


    private SwipeItemLayout mSwipeItemLayout;
    private LinearLayout mLlMenuContainer;
    /**
     * Fails fast with IllegalArgumentException when the root is not a SwipeItemLayout or when no
     * LinearLayout with id bsvw_ll_swipe_menu_item is found, so the other methods can use both
     * fields without checks.
     */
    public BaseSwipeHolder(View itemView) {
        super(itemView);
        this.mSwipeItemLayout = null;
        this.mLlMenuContainer = null;

        if (! (itemView instanceof SwipeItemLayout)) {
            throw new IllegalArgumentException("The Root View must be SwipeItemLayout.");
        }

        final View ll = itemView.findViewById(R.id.bsvw_ll_swipe_menu_item);
        if (ll == null || !(ll instanceof  LinearLayout)) {
            throw new IllegalArgumentException("The First Child View must be 'bsvw_ll_swipe_menu_item'.");
        }

        this.mSwipeItemLayout = (SwipeItemLayout) itemView;
        this.mLlMenuContainer = (LinearLayout) ll;

        mSwipeItemLayout.setDelegate(this);
    }

    /**
     * Returns null when nothing is bound or the data has no click listener at the time of the
     * call; the listener it returns reads getBindData() again on each click, so it reports the
     * data bound when the click happens.
     */
    @Override
    protected View.OnClickListener getItemClickListener() {
        final T data = getBindData();
        if (data == null || data.mItemClickListener == null) {
            return null;
        }

        return new OnSwipeClickListener() {
            @Override
            public void onCompatClick(View v) {
                final T data = getBindData();
                if (data == null || data.mItemClickListener == null) {
                    return;
                }
                data.mItemClickListener.onItemClick(v, data);
            }
        };
    }

    @Override
    public void onBindView(T bindData, int position) {
        super.onBindView(bindData, position);

        createSwipeMenuItem(bindData);
    }

    /**
     * Hiding the container and disabling swipe here means a recycled holder shows no stale menu
     * even before the next bind.
     */
    @Override
    public void onUnbindView() {
        super.onUnbindView();
        mLlMenuContainer.setVisibility(View.GONE);

        // Only the menu views of this holder are removed; the data keeps its menu list, so binding
        // the same data again rebuilds the menu.
        mLlMenuContainer.removeAllViews();
        mSwipeItemLayout.setSwipeAble(false);
    }

    /**
     * Null data or an empty menu list takes the early return, which leaves swiping off and the
     * container hidden.
     */
    private void createSwipeMenuItem(BaseHolderData bindData) {
        if (bindData == null || SysUtils.Arrays.isEmpty(bindData.mSwipeMenuList)) {
            mSwipeItemLayout.setSwipeAble(false);
            mLlMenuContainer.setVisibility(View.GONE);
            return ;
        }

        mSwipeItemLayout.setSwipeAble(true);
        mLlMenuContainer.setVisibility(View.VISIBLE);
        // Clearing first keeps a rebind from adding a second set of buttons next to the old ones.
        mLlMenuContainer.removeAllViews();

        Context context = ShareData.sAppContext;

        int index = 0;
        // index counts from 0 in list order and is used as the button id when an item gives no
        // index of its own.
        for (final SwipeMenuItem menuItem : bindData.mSwipeMenuList) {
            mLlMenuContainer.addView(createMenuItem(context, menuItem, index++));
        }
    }

    /**
     * Builds one vertical, centered button sized and weighted from the item. If an image and text
     * are both set, the tag ends as the text; with only an image it is ""; with neither it stays
     * null, and the click passes String.valueOf(null), which is "null". Example: a "Delete" item
     * with an icon is reported as id, "Delete".
     */
    private LinearLayout createMenuItem(Context context,
                                        final SwipeMenuItem menuItem,
                                        int index) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                menuItem.getWidth(), menuItem.getHeight());
        params.weight = menuItem.getWeight();

        LinearLayout menuItemLinearLayout = new LinearLayout(context);
        // -1 means no explicit index, so the position in the menu is used as id
        if (menuItem.getIndex() != -1) {
            menuItemLinearLayout.setId(menuItem.getIndex());
        } else {
            menuItemLinearLayout.setId(index);
        }
        menuItemLinearLayout.setGravity(Gravity.CENTER);
        menuItemLinearLayout.setOrientation(LinearLayout.VERTICAL);
        menuItemLinearLayout.setLayoutParams(params);
        ThemeManager.setBackground(menuItemLinearLayout, menuItem.getBackground());

        final OnSwipeMenuItemClickListener clickListener = menuItem.getItemClickListener();
        if (clickListener != null) {
            menuItemLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition() is read when the click happens, so the position stays
                    // current after the list shifts.
                    clickListener.onMenuItemClick(BaseSwipeHolder.this,
                            getAdapterPosition(),
                            view.getId(),
                            String.valueOf(view.getTag()));
                }
            });
        }

        if (menuItem.getImage() != null) {
            menuItemLinearLayout.addView(createIcon(context, menuItem));
            menuItemLinearLayout.setTag("");
        }
        if (!TextUtils.isEmpty(menuItem.getText())) {
            menuItemLinearLayout.addView(createTitle(context, menuItem));
            menuItemLinearLayout.setTag(menuItem.getText());
        }

        return menuItemLinearLayout;
    }


    private ImageView createIcon(Context context, SwipeMenuItem swipeMenuItem) {
        ImageView image = new ImageView(context);
        image.setImageDrawable(swipeMenuItem.getImage());
        image.setColorFilter(swipeMenuItem.getFilterColor(), swipeMenuItem.getFilterMode());
        return image;
    }

    private TextView createTitle(Context context, SwipeMenuItem swipeMenuItem) {
        TextView text = new TextView(context);
        text.setText(swipeMenuItem.getText());
        text.setGravity(Gravity.CENTER);
        // Each style is applied only when set: a size above 0, a non-null color, a non-zero
        // appearance or a non-null typeface; otherwise the TextView keeps its default.
        int titleSize = swipeMenuItem.getTextSize();
        if (titleSize > 0) {
            text.setTextSize(titleSize);
        }
        ColorStateList color = swipeMenuItem.getTitleColor();
        if (color != null) {
            text.setTextColor(color);
        }
        int textAppearance = swipeMenuItem.getTextAppearance();
        if (textAppearance != 0) {
            ThemeManager.setTextAppearance(text, textAppearance);
        }
        Typeface typeface = swipeMenuItem.getTextTypeface();
        if (typeface != null) {
            text.setTypeface(typeface);
        }
        return text;
    }

    /**
     * withAnim picks the animated or the immediate open; the null check makes the call a no-op if
     * the layout is missing.
     */
    public void open(boolean withAnim) {
        if (mSwipeItemLayout == null) {
            return ;
        }

        if (withAnim) {
            mSwipeItemLayout.openWithAnim();
        } else {
            mSwipeItemLayout.open();
        }
    }

    public void close(boolean withAnim) {
        if (mSwipeItemLayout == null) {
            return ;
        }

        if (withAnim) {
            mSwipeItemLayout.closeWithAnim();
        } else {
            mSwipeItemLayout.close();
        }
    }

    public boolean isOpened() {
        if (mSwipeItemLayout != null) {
            return mSwipeItemLayout.isOpened();
        }
        return false;
    }

    public boolean isClosed() {
        if (mSwipeItemLayout != null) {
            return mSwipeItemLayout.isClosed();
        }
        return false;
    }

    /**
     * Bind and unbind also set this flag, so a value set here holds only until the next bind or
     * unbind.
     */
    public void setSwipeEnable(boolean isSwipeAble) {
        if (mSwipeItemLayout != null) {
            mSwipeItemLayout.setSwipeAble(isSwipeAble);
        }
    }

    /**
     * Replacing the delegate takes this holder off the layout's events, so the SwipeItemHelper
     * calls below stop for that row.
     */
    public void setDelegate(SwipeItemLayout.SwipeItemLayoutDelegate swipeItemLayoutDelegate) {
        if (mSwipeItemLayout != null) {
            mSwipeItemLayout.setDelegate(swipeItemLayoutDelegate);
        }
    }

    @Override
    public void onSwipeItemLayoutOpened(SwipeItemLayout swipeItemLayout) {
        SwipeItemHelper.getInstance().openedSwipeItem(swipeItemLayout);
    }

    @Override
    public void onSwipeItemLayoutClosed(SwipeItemLayout swipeItemLayout) {
        SwipeItemHelper.getInstance().closedSwipeItem(swipeItemLayout);
    }

    /**
     * Before this row opens, the helper is asked to close its opened item with animation.
     */
    @Override
    public void onSwipeItemLayoutStartOpen(SwipeItemLayout openingSwipeItem) {
        SwipeItemHelper.getInstance()._closeOpenedSwipeItemWithAnim();
    }

    @Override
    public void onSwipeItemLayoutMoving(SwipeItemLayout swipeItemLayout, boolean isStartMove) {
        SwipeItemHelper.getInstance().swipeItemLayoutMoving(swipeItemLayout, isStartMove);
    }
}
