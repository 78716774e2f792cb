/*
 * Shows a scrollable dropdown (or pop-up) list of family entries plus a create button, inside a
 * PopupWindow whose content is inflated by setPopLayout. Callers add FamilyPopMenuItem objects,
 * and updateLocal wraps each one in a FamilyPopMenuData, hands the wrappers to the shared adapter
 * and caps the list height at mPopMenuMaxHeight. Row clicks come back through onItemClick, which
 * dismisses the window and then forwards the item to the outer listener. The pop type decides the
 * entry point: show and showAlignRight serve POP_DOWN, and showAbove serves POP_UP.
 */
package com.galmevo.community.ui.menu.popmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.theme.CmntyThemeProvider;
import com.galmevo.community.ui.menu.CmtyCreateCommunityFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.widget.ShadowLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 最多显示 {@code mShowItemSize} 个选项的Pop控件，超出需要滚动
 * 默认向下弹出
 */

public class FamilyPopMenu extends PopupWindow implements
        View.OnFocusChangeListener, IItemClickListener {
    /**
     * Pop type values; setPopLayout picks the enter/exit animation style from them.
     */
    public static final int         POP_DOWN              = 1;
    public static final int         POP_UP                = 2;

    private Context                 mContext;
    private RecyclerView            mLvItem;
    /**
     * Source items, kept free of duplicates by FamilyPopMenuItem.equals; mShowData is rebuilt from
     * this list on every updateLocal.
     */
    private List<FamilyPopMenuItem> mItemData             = new ArrayList<>();
    private List<FamilyPopMenuData> mShowData             = new ArrayList<>();

    /**
     * Fixed popup width, also used by show and showAlignRight to compute horizontal offsets.
     */
    private int                     mPopMenuWidth;
    private BaseRecyclerAdapter     mRecyclerAdapter;
    private View                    mViewRoot;

    private FamilyPopMenuItemClickListener mOuterClickListener;
    /**
     * Horizontal offset for show on newer SDKs; showAlignRight overwrites it, so a later show
     * reuses the right-aligned offset.
     */
    private int                            mAnchorXOffset;

    private int                            mItemH;
    /**
     * List height cap, equal to mShowItemSize rows of height mItemH.
     */
    private int                            mPopMenuMaxHeight;


    /** 最大显示条目个数 */
    public static final float MAX_SHOW_ITEM_SIZE = 6.54f;

    /** 最大显示条目个数 */
    private float mShowItemSize = MAX_SHOW_ITEM_SIZE;

    /** poping类型 */
    private int mPopType;

    /** 点击监听 */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses before starting the create fragment, so the popup does not stay open over
            // the new screen.
            FamilyPopMenu.this.dismiss();
            UserAnalysisAgent.Click.createHome(mContext);
            SimpleActivity.startFragment(mContext, CmtyCreateCommunityFragment.class.getName());
        }
    };

    public FamilyPopMenu(Activity activity) {
        this(activity, null);
    }

    public FamilyPopMenu(Activity context, @NonNull FamilyPopMenuItemClickListener listener) {
        super(context);
        mContext = context;
        mAnchorXOffset = ThemeManager.getDimens(R.dimen.fmwk_dimen_9);
        mPopMenuWidth = ThemeManager.getDimens(R.dimen.cmty_item_show_family_list_item_width);
        mItemH = ThemeManager.getDimens(R.dimen.cmty_item_show_family_list_item_hight);
        mOuterClickListener = listener;
        mRecyclerAdapter = SimpleAdapterHelper.recyclerAdapter();

        // Example: with mItemH of 100 px the cap is (int)(6.54 × 100) = 654 px.
        mPopMenuMaxHeight = (int) (mShowItemSize * mItemH);

        mPopType = POP_DOWN;
        // The adapter must already exist here, because setPopLayout attaches it to the freshly
        // inflated list.
        setPopLayout(mPopType);
        setContentView(mViewRoot);
        setWidth(mPopMenuWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setFocusable(true);
        // Focus listener on the content view lets onFocusChange close the window when focus leaves
        // it.
        this.getContentView().setOnFocusChangeListener(this);
    }

    private void setPopLayout(int popType) {
        // Each call inflates a whole new view tree and replaces mViewRoot and mLvItem; the adapter
        // instance stays the same.
        mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.cmty_home_title_pop, null);

        Button button = (Button) mViewRoot.findViewById(R.id.cmty_btn_creat_family);
        button.setOnClickListener(mClickListener);

        ShadowLayout shadowLayout1 = (ShadowLayout) mViewRoot.findViewById(R.id.shadow_home_title_pop);
        ShadowLayout shadowLayout2 = (ShadowLayout) mViewRoot.findViewById(R.id.shadow_home_title_pop_add);
        CmntyThemeProvider provider = CmntyThemeProvider.getProvider();
        shadowLayout1.setShadowColor(ThemeManager.getColor(provider.getMenuShadowColor()));
        shadowLayout2.setShadowColor(ThemeManager.getColor(provider.getMenuShadowColor()));

        mLvItem = (RecyclerView) mViewRoot.findViewById(R.id.fmwk_list_fragment_list);
        mLvItem.setLayoutManager(new LinearLayoutManager(mContext));
        SimpleItemDecoration decoration = new SimpleItemDecoration(mContext);
        decoration.setLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_bg_button, ThemeManager.getColor(R.color.comm_black_20)));
        decoration.setVerticalPadding(ThemeManager.getDimens(R.dimen.fmwk_dimen_16));
        mLvItem.addItemDecoration(decoration);
        mLvItem.setAdapter(mRecyclerAdapter);

        // Any type other than POP_DOWN or POP_UP leaves the animation style unchanged.
        if (popType == POP_DOWN) {
            setAnimationStyle(R.style.bsvw_pop_menu_anim);
        } else if (popType == POP_UP) {
            setAnimationStyle(R.style.bsvw_pop_menu_anim_up);
        }
    }

    /**
     * 设置是否是pop_up类型
     */
    public void setPopType(int popType) {
        if (mPopType == popType) {
            return;
        }
        mPopType = popType;
        // Rebuilds the layout so the animation matches the new type, then installs it and
        // registers the focus listener again on the new root.
        setPopLayout(mPopType);
        setContentView(mViewRoot);
        mViewRoot.setOnFocusChangeListener(this);
        if (!SysUtils.Arrays.isEmpty(mItemData)) {
            for (FamilyPopMenuItem item : mItemData) {
                // Each existing item records whether the menu now opens upward.
                item.setPopUp(mPopType == POP_UP);
            }
        }
    }

    /**
     * 设置item的监听
     * @param listener 监听
     */
    public void setOnItemClickListener(FamilyPopMenuItemClickListener listener) {
        this.mOuterClickListener = listener;
    }

    /**
     * 添加item
     * @param item item信息
     */
    public void addItem(FamilyPopMenuItem item) {
        // Duplicates are judged by text plus union id; updateLocal still runs when nothing was
        // added.
        if (!mItemData.contains(item)) {
            mItemData.add(item);
        }
        updateLocal();
    }

    /**
     * 添加多种item
     * @param items item信息集合
     */
    public void addItems(FamilyPopMenuItem[] items) {
        for (FamilyPopMenuItem item : items) {
            if (!mItemData.contains(item)) {
                mItemData.add(item);
            }
        }
        updateLocal();
    }

    /** 刷新其数据到dataset */
    public void updateLocal() {
        convertItemData();
        if (mRecyclerAdapter != null) {
            // Shows the rebuilt wrappers, then sizes the list. The cast requires the list's parent
            // in the layout to be a RelativeLayout.
            mRecyclerAdapter.updateAndNotifyData(mShowData);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLvItem.getLayoutParams();
            int contentHeight = mShowData.size() * mItemH;
            // Example with mItemH 100 and cap 654: 7 rows give 700, so the height is fixed at 654
            // and the list scrolls; 5 rows give 500 and it wraps its content.
            if (contentHeight > mPopMenuMaxHeight) {
                params.height = mPopMenuMaxHeight;
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            mLvItem.setLayoutParams(params);

            // 弹出菜单总是滚动到顶端
            mLvItem.scrollToPosition(0);
        }
    }

    /**
     * 失去焦点时关闭弹窗
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }

    /**
     * Builds fresh wrappers on each call. A single item is both first and last, and an empty
     * source yields no rows. Every wrapper's click listener is this menu.
     */
    private void convertItemData() {
        mShowData.clear();
        for (int i = 0; i < mItemData.size(); i++) {
            FamilyPopMenuData data = new FamilyPopMenuData();
            data.mItem = mItemData.get(i);
            data.isFirst = (i == 0);
            data.isLast = (i == mItemData.size() - 1);
            data.mItemClickListener = this;
            mShowData.add(data);
        }
    }

    /**
     * 显示view
     */
    public void show(View anchor) {
        // Downward showing only; a POP_UP menu must use showAbove.
        if (mPopType == POP_UP) {
            return;
        }

        if (Build.VERSION.SDK_INT <= 19) {
            int[] rootLocation = new int[2];
            int[] viewLocation = new int[2];
            View root = anchor.getRootView();
            root.getLocationInWindow(rootLocation);
            anchor.getLocationInWindow(viewLocation);
            // Puts the menu's right edge at the anchor's horizontal centre. Example: anchor at x
            // 500, width 100, menu width 300 gives 500 + 50 - 300 = 250.
            int xPos = viewLocation[0] - rootLocation[0] + anchor.getWidth() / 2 - mPopMenuWidth;
            int yPos = root.getHeight() - (viewLocation[1] - rootLocation[1]) - anchor.getHeight();
            // Anchors to the root view's bottom and shifts up by the gap below the anchor.
            // Example: root height 1920, anchor top 100 and height 80 give yPos 1740, so the top
            // lands at 1920 - 1740 = 180, the anchor's bottom.
            this.showAsDropDown(root, xPos, -yPos);
        } else {
            this.showAsDropDown(anchor, mAnchorXOffset, 0);
        }
    }

    /**
     * 显示view 右对齐方式
     */
    public void showAlignRight(View anchor) {
        // Aligns the right edges of menu and anchor. Example: anchor width 200 and menu width 300
        // give an offset of -100.
        mAnchorXOffset = anchor.getWidth() - mPopMenuWidth;
        this.showAsDropDown(anchor, mAnchorXOffset, 0);
    }

    /**
     * 显示view
     */
    public void showAbove(View anchor) {
        if (mPopType == POP_DOWN) {
            return;
        }

        int[] location = new int[2];
        // Estimated menu height from item count alone, ignoring the height cap; with 3 items of
        // 120 px the top is placed 360 px above the anchor's top.
        int height = FamilyPopMenu.this.mItemH * mItemData.size();
        anchor.getLocationOnScreen(location);
        int xPos = location[0];
        int yPos = location[1];
        this.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos - height);
    }

    /**
     * 获得pop的x轴偏移量，在控件的正中间
     */
    private int getXOffset(View view) {
        int viewWidth = view.getWidth();
        if (mPopMenuWidth > viewWidth) {
            return mPopMenuWidth - viewWidth / 2;
        } else if (mPopMenuWidth == viewWidth) {
            return mPopMenuWidth / 2;
        } else {
            if (mPopMenuWidth > viewWidth / 2) {
                return mPopMenuWidth + viewWidth / 2;
            } else {
                return -viewWidth / 2 + mPopMenuWidth;
            }
        }
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        // Dismisses even when no listener is set or the data is not a menu row.
        dismiss();
        if (mOuterClickListener != null
                && data instanceof FamilyPopMenuData
                && ((FamilyPopMenuData)data).mItem != null) {
            mOuterClickListener.onItemClick(((FamilyPopMenuData)data).mItem);
        }
    }
}
