/*
 * Holds the data for one menu list row and binds it to a view holder. buildMenuItem fills in the
 * icon, title and arrow flag for a built-in type. MenuItemHolder displays these, tints the icons
 * and skips the base decoration for the last attached child. It also passes clicks to the row's
 * OnMenuItemClickListener along with the row's type and title. Types that have no case in
 * buildMenuItem, such as TYPE_CUSTOM, keep the field defaults.
 */
package com.galmevo.base.menu.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 菜单项布局
 *
 */
public class MenuItemData extends BaseHolderData {
    public static final int TYPE_CUSTOM = 0;
    public static final int TYPE_FAQ = 1;
    public static final int TYPE_ABOUT = 2;
    public static final int TYPE_EXIT = 3;
    public static final int TYPE_SETTING = 4;
    public static final int TYPE_FEEDBACK = 5;

    /**
     * This value is passed back to the listener on click, and callers switch on it; it stays
     * TYPE_CUSTOM unless set.
     */
    public int type = TYPE_CUSTOM;
    public @DrawableRes int drawableId;
    public String title;
    /**
     * 0 means no custom color, and onBindView then uses the default black title color.
     */
    public @ColorRes int textColorId;
    public boolean hasNext;
    public OnMenuItemClickListener mMenuClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_menu_item;
    }

    public static final class MenuItemHolder extends BaseHolder<MenuItemData> {
        private ImageView imgVIcon;
        private ImageView imgVArrow;
        private TextView txtTitle;

        public MenuItemHolder(View itemView) {
            super(itemView);
            imgVIcon = (ImageView) findViewById(R.id.imgv_cmpg_menu_icon);
            imgVArrow = (ImageView) findViewById(R.id.imgv_cmpg_menu_arrow);
            txtTitle = (TextView) findViewById(R.id.txt_cmpg_menu_title);
        }

        @Override
        public boolean drawDecoration(Canvas c, RecyclerView parent, int itemPosition, Paint mPaint) {
            int childCount = parent.getChildCount();
            // Example: with 4 attached children, itemPosition 3 gives 3 + 1 == 4, so true is
            // returned and the base decoration is not drawn for that child.
            if (childCount == itemPosition + 1) {
                return true;
            }

            return super.drawDecoration(c, parent, itemPosition, mPaint);
        }

        @Override
        protected View.OnClickListener getItemClickListener() {
            // A listener is returned only when the data bound at this moment has a click listener;
            // otherwise the base behaviour applies.
            MenuItemData data = getBindData();
            if (data != null && data.mMenuClickListener != null) {
                return new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The bound data is read again at click time, because the holder may have
                        // been rebound to another row after this listener was created.
                        MenuItemData data = getBindData();
                        if (data != null && data.mMenuClickListener != null) {
                            data.mMenuClickListener.onClickMenu(data.type, data.title);
                        }
                    }
                };
            }
            return super.getItemClickListener();
        }

        @Override
        public void onBindView(MenuItemData data, int position) {
            super.onBindView(data, position);
            imgVIcon.setImageResource(data.drawableId);
            // A null title passes through stringNotNull before it reaches the TextView.
            txtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            if (data.textColorId != 0) {
                txtTitle.setTextColor(ThemeManager.getColor(data.textColorId));
                // The custom color also replaces mMainColor, which is used to tint both icons.
                mMainColor = ThemeManager.getColor(data.textColorId);
                imgVIcon.setColorFilter(mMainColor);
                imgVArrow.setColorFilter(mMainColor);
            } else {
                txtTitle.setTextColor(ThemeManager.getColor(R.color.comm_black_85));
                imgVIcon.setColorFilter(mMainColor);
                imgVArrow.setColorFilter(mMainColor);
            }
            if (data.hasNext) {
                imgVArrow.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, keeps the arrow's space, so rows with and without an
                // arrow keep the same layout.
                imgVArrow.setVisibility(View.INVISIBLE);
            }
        }

    }

    public interface OnMenuItemClickListener {
        /** 菜单项点击事件. */
        void onClickMenu(int menuType, String menuName);
    }

    /**
     * TODO 在使用大量相同样式或功能的布局时，可使用此方式，如需要可复制至自己项目内进行单独修改
     */
    public static MenuItemData buildMenuItem(int menuType, OnMenuItemClickListener menuClickListener) {
        // The listener and type are set for every type, including those with no case below.
        MenuItemData data = new MenuItemData();
        data.type = menuType;
        data.mMenuClickListener = menuClickListener;
        switch (menuType) {
            case TYPE_FAQ:
                data.drawableId = R.drawable.bsvw_more_menu_faq;
                data.title = ThemeManager.getString(R.string.bsvw_menu_faq);
                data.hasNext = true;
                break;

            case TYPE_ABOUT:
                data.drawableId = R.drawable.bsvw_more_menu_about;
                data.title = ThemeManager.getString(R.string.bsvw_menu_about);
                data.hasNext = true;
                break;

            case TYPE_EXIT:
                data.drawableId = R.drawable.bsvw_more_menu_quit;
                data.title = ThemeManager.getString(R.string.bsvw_menu_exit);
                data.hasNext = false;
                break;

            case TYPE_SETTING:
                data.drawableId = R.drawable.bsvw_more_menu_settings;
                data.title = ThemeManager.getString(R.string.bsvw_menu_setting_sys);
                data.hasNext = true;
                break;

            case TYPE_FEEDBACK:
                data.drawableId = R.drawable.bsvw_more_menu_feedback;
                data.title = ThemeManager.getString(R.string.bsvw_menu_feedback);
                data.hasNext = true;
                break;

            // Unknown types and TYPE_CUSTOM leave drawableId at 0, title as null and hasNext as
            // false.
            default:
                break;
        }
        return data;
    }

}
