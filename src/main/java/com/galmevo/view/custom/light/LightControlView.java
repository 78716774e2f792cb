/*
 * Builds a light control panel by stacking a LightPanelView under an inflated layout holding five
 * fixed tab slots, an extra-items row and a vertical brightness seek bar. Callers bind a
 * LightControlTabViewAttache to a slot with addCtrlTabItem. Slot clicks read that attache from the
 * view tag and pass it to the CtrlTabViewClickListener, which tells tabs apart by action. Extra
 * items are rebuilt from a string array and selected by index. Padding set on this view goes to
 * both children, with the panel's bottom padding raised by the tab and extra-row heights so the
 * tabs do not cover it.
 */
package com.galmevo.view.custom.light;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯光控制面板View
 *
 * @see LightPanelView 灯光生效控制,Rgb选色控制
 * @see LightVerticalSeekBar 垂直滚动条亮度控制
 * <p>
 * 灯控制界面布局
 * R.layout.bsvw_layout_view_light_ctrl
 * <p>
 * <p>
 * FrameLayout(当前控件)
 * |--LightPanelView(全屏)--灯控制主体
 * |--ViewGroup(全屏,可以设置padding,同View的padding)--用于放选控制的选项卡
 * </p>
 */
public class LightControlView extends FrameLayout {

    /** 控制交互布局实现类布局 */
    private LightPanelView mLightPanel;
    /** 控制选项卡布局 */
    private ViewGroup      mCtrlTabGroup;
    /** 左侧控制选项卡Tab */
    private ImageView      mIvLeft;
    private ImageView      mIvLeftCenter;
    /** 中间控制选项卡Tab */
    private ImageView      mIvCenter;
    private ImageView      mIvRightCenter;
    private ImageView      mIvRight;
    /** 选项卡附加的控制类-隐藏,设置icon等 */
    private List<LightControlTabViewAttache>
                           mAttachList;
    private ViewGroup      mCtrlGroup;
    private ViewGroup      mExtraCtrlGroup;
    /**
     * Holds one entry per string passed to initExtraView, each indexed by its array position.
     */
    private List<ExtraViewAttache>
                           mListAttaches;
    /**
     * Comes from the inflated layout; init turns on its progress text and makes its bar white.
     */
    private LightVerticalSeekBar
                           mVerticalSeekBar;

    private CtrlTabViewClickListener mTabViewClickListener;

    private View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 控制选项卡点击事件尝试获取拼接类,存在则执行点击响应
            LightControlTabViewAttache attache = (LightControlTabViewAttache) v.getTag();
            // Slots with no attache bound have no tag and are ignored, as are clicks made before a
            // listener is set.
            if (attache != null && mTabViewClickListener != null) {
                mTabViewClickListener.onClickCtrlTab(attache);
            }
        }
    };

    public LightControlView(@NonNull Context context) {
        this(context, null);
    }

    public LightControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,  0);
    }

    public LightControlView(@NonNull Context context, @Nullable AttributeSet attrs,
                            @AttrRes int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Order matters here: the tab layout is inflated without attaching, then added, and the
     * findViewById lookups only succeed after both addView calls. The closing padding call goes to
     * the panel directly rather than through the overridden setPadding, so the tab group keeps its
     * inflated padding.
     */
    private void init() {
        mAttachList = new ArrayList<>();
        mListAttaches = new ArrayList<>();

        // The panel is added before the tab layout, so the tabs are drawn over it at full size.
        mLightPanel = new LightPanelView(getContext());
        mCtrlTabGroup = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.bsvw_layout_view_light_ctrl, this, false);

        addView(mLightPanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mCtrlTabGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mIvLeft = (ImageView) findViewById(R.id.bsvw_imgv_light_left);
        mIvLeftCenter = (ImageView) findViewById(R.id.bsvw_imgv_light_left_center);
        mIvCenter = (ImageView) findViewById(R.id.bsvw_imgv_light_center);
        mIvRightCenter = (ImageView) findViewById(R.id.bsvw_imgv_light_right_center);
        mIvRight = (ImageView) findViewById(R.id.bsvw_imgv_light_right);
        mIvLeft.setOnClickListener(mTabClickListener);
        mIvLeftCenter.setOnClickListener(mTabClickListener);
        mIvCenter.setOnClickListener(mTabClickListener);
        mIvRightCenter.setOnClickListener(mTabClickListener);
        mIvRight.setOnClickListener(mTabClickListener);

        mCtrlGroup = (ViewGroup) findViewById(R.id.bsvw_lil_light_ctrl_group);
        mExtraCtrlGroup = (ViewGroup) findViewById(R.id.bsvw_lil_light_extra_group);
        mVerticalSeekBar = (LightVerticalSeekBar) findViewById(R.id.bsvw_light_seek_bar);
        mVerticalSeekBar.setDrawProgressTextEnable(true);
        mVerticalSeekBar.setProgressBarColor(Color.WHITE);

        // 设置底部填充填充
        mLightPanel.setPadding(0, 0, 0, getLightPanelPaddingBottom());
    }

    /** 设置当前显示的灯类型 */
    public void setCurrentIdx(int idx) {
        mLightPanel.setCurrentIdx(idx);
    }

    /** 为当前界面赋值, 根据当前的类型 */
    public void setCurrentValue(int value) {
        mLightPanel.setCurrentValue(value);
    }

    /** 获取当前正显示 */
    public int getCurrentIdx() {
        return mLightPanel.getCurrentIdx();
    }

    /** 当前索引 */
    public boolean isCurrentIdx(int idx) {
        return mLightPanel.getCurrentIdx() == idx;
    }

    /**
     * 更据当前显示的哪一个灯,改变对应的切换Icon,即可以切换至当前显示的灯
     * 若为{@link LightPanelView#IDX_WARM} 或 {@link LightPanelView#IDX_WHITE} 显示
     * {@link R.drawable#bsvw_ic_light_rgb},切换到RGB;
     * 若为{@link LightPanelView#IDX_RGB} 显示{@link R.drawable#bsvw_ic_light_wc},切换到白灯;
     */
    public void resetSwitchPanelIc(LightControlTabViewAttache attache) {
        if (attache == null) {
            return;
        }
        // The icon shows the panel the tab switches to, not the current one: the white-light icon
        // while RGB is shown, the RGB icon otherwise.
        if (isCurrentIdx(LightPanelView.IDX_RGB)) {
            attache.setIcRes(R.drawable.bsvw_ic_light_wc);
        } else {
            attache.setIcRes(R.drawable.bsvw_ic_light_rgb);
        }
    }

    /** 值改变监听 */
    public void addValueChangeListener(int idx, LightPanelView.ValueChangeListener listener) {
        mLightPanel.onValueChangeListener(idx, listener);
    }

    public void setOnProgressChangeListener(LightVerticalSeekBar.OnProgressChangeListener listener) {
        mVerticalSeekBar.setProgressChangeListener(listener);
    }

    /** 设置亮度 */
    public void setProgressValue(int value) {
        mVerticalSeekBar.setProgress(value);
    }

    /** 调节栏显示隐藏 */
    public void setProgressVisible(boolean visible) {
        mVerticalSeekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** 设置调节栏显示隐藏反转 */
    public void setProgressOppos() {
        int visibility = mVerticalSeekBar.getVisibility();
        // GONE also counts as hidden, so a GONE seek bar becomes VISIBLE and a VISIBLE one becomes
        // INVISIBLE.
        boolean visible = visibility != View.VISIBLE;
        setProgressVisible(visible);
    }

    /** 获取亮度 */
    public int getProgress() {
        return mVerticalSeekBar.getProgress();
    }

    /**
     * 功能扩展区添加
     * @param extraArray 显示名字数组
     */
    public void initExtraView(String[] extraArray, ExtraViewClickListener listener) {
        // Earlier items are removed first, so each call replaces the whole row, and a null array
        // leaves it empty. Every new item starts unselected.
        mExtraCtrlGroup.removeAllViews();
        mListAttaches.clear();
        if (extraArray == null) {
            return;
        }
        for (int i = 0; i < extraArray.length; i++) {
            ExtraViewAttache attache = new ExtraViewAttache(i, extraArray[i], listener);
            attache.attachToViewGroup(mExtraCtrlGroup);
            mListAttaches.add(attache);
        }
    }

    public void setExtraViewSelectedById(int idx) {
        // Selects the item whose index matches and deselects all others; an index that matches
        // none deselects every item.
        for (ExtraViewAttache attache : mListAttaches) {
            attache.setSelectedByIdx(idx);
        }
    }

    public void setExtraViewsVisible(boolean visible) {
        mExtraCtrlGroup.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** 获取控制选项卡布局容器高度,设置Panel填充高度,防止panel高度覆盖 */
    private int getLightPanelPaddingBottom() {
        // 控制选项卡布局容器高度
        int tabHeight = ThemeManager.getDimens(R.dimen.bsvw_light_ctrl_tab_height);
        // 扩展区高度
        int extraHeight = ThemeManager.getDimens(R.dimen.bsvw_light_extra_item_height);
        // Example: a tab height of 56 px plus an extra-row height of 40 px gives a panel bottom
        // padding of 96 px.
        return tabHeight + extraHeight;
    }

    /**
     * Does not call the superclass, so this FrameLayout keeps its own padding and the values go to
     * the children. With the 96 px above and a bottom of 8, the panel gets 104 while the tab group
     * gets 8.
     */
    @Override
    public void setPadding(@Px int left, @Px int top, @Px int right, @Px int bottom) {
        // 防止控制页Panel被控制选项卡覆盖
        mLightPanel.setPadding(left, top, right, getLightPanelPaddingBottom() + bottom);
        mCtrlTabGroup.setPadding(left, top, right, bottom);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The view's own enabled flag is not changed, and isEnabled reports the panel's. Only
        // attaches already added through addCtrlTabItem are updated.
        mLightPanel.setEnabled(enabled);
        for (LightControlTabViewAttache attache : mAttachList) {
            attache.setEnable(enabled);
        }
    }

    @Override
    public boolean isEnabled() {
        return mLightPanel.isEnabled();
    }

    /**
     * Exposes the panel for calls this wrapper does not forward.
     */
    public LightPanelView getLightPanelView(){
        return  mLightPanel;
    }

    /** 设置控制控制选项卡Tab点击事件响应 */
    public void setCtrlTabViewClickListener(CtrlTabViewClickListener listener) {
        mTabViewClickListener = listener;
    }

    /** 设置控制选项卡可见隐藏 */
    public void setControlTabViewVisible(int action, boolean visible) {
        LightControlTabViewAttache attache;
        attache = getCtrlTabItem(action);
        if (attache != null) {
            attache.setVisible(visible);
        }
    }

    /** 设置控制选项卡Icon */
    public void setControlTabViewIc(int action, int ic) {
        LightControlTabViewAttache attache;
        attache = getCtrlTabItem(action);
        if (attache != null) {
            attache.setIcRes(ic);
        }
    }

    /**
     * Searches the attaches in the order they were added and returns the first one with that
     * action, or null if none matches.
     */
    public LightControlTabViewAttache getCtrlTabItem(int action) {
        for (LightControlTabViewAttache attache : mAttachList) {
            if (attache.isAction(action)) {
                return attache;
            }
        }

        return null;
    }

    /**
     * 控制面板选项卡Tab可见范围enum
     * @see #LEFT 选项卡或布局最左侧
     * @see #LEFT_CENTER 选项卡或布局左侧居中处
     * @see #CENTER 选项卡或布局水平居中部
     * @see #RIGHT_CENTER 选项卡或布局右侧居中处
     * @see #RIGHT 选项卡或布局最右侧
     */
    public enum CtrlTab{
        LEFT,
        LEFT_CENTER,
        CENTER,
        RIGHT_CENTER,
        RIGHT,
    }

    /**
     * Each CtrlTab maps to one slot. Binding a second attache to the same slot retags the view
     * with the newer one, while both stay in the list that setEnabled and getCtrlTabItem walk.
     */
    public void addCtrlTabItem(@NonNull CtrlTab tabPos, @NonNull LightControlTabViewAttache attache) {
        ImageView iv = getTabItemView(tabPos);
        if (iv != null) {
            attache.attachIv(iv);

            mAttachList.add(attache);
        }
    }

    public ImageView getTabItemView(@NonNull CtrlTab tabPos) {
        ImageView iv = null;
        switch (tabPos) {
            case LEFT: {
                iv = mIvLeft;
            } break;
            case LEFT_CENTER: {
                iv = mIvLeftCenter;
            } break;
            case CENTER:
                iv = mIvCenter;
                break;
            case RIGHT_CENTER: {
                iv = mIvRightCenter;
            } break;
            case RIGHT: {
                iv = mIvRight;
            } break;
        }

        return iv;
    }

    /** 是否为RGB界面Idx */
    public static boolean isRgbIdx(int idx) {
        // These static helpers compare an index with the LightPanelView panel constants.
        return idx == LightPanelView.IDX_RGB;
    }

    /** 是否为暖黄界面Idx */
    public static boolean isWarmIdx(int idx) {
        return idx == LightPanelView.IDX_WARM;
    }

    /** 是否为冷白界面Idx */
    public static boolean isWhiteIdx(int idx) {
        return idx == LightPanelView.IDX_WHITE;
    }

    /**
     * Holds one extra item's index, text and selected state, and applies them to a TextView that
     * attachToViewGroup inflates. Selection and text set before attaching are applied when the
     * view is created.
     */
    private static class ExtraViewAttache {
        private int mIdx;
        private boolean mSelected;
        private String mText;
        private ExtraViewClickListener mOnClickListener;
        View mRootView;
        TextView mTvText;

        public ExtraViewAttache(int idx, String text, ExtraViewClickListener onClickListener) {
            mIdx = idx;
            // A null text becomes an empty string, and setText ignores null, so the click callback
            // never receives null text.
            mText = text == null ? "" : text;
            mOnClickListener = onClickListener;
        }

        public void setSelectedByIdx(int idx) {
            setSelected(mIdx == idx);
        }

        public void setSelected(boolean selected) {
            mSelected = selected;
            if (mTvText != null) {
                mTvText.setSelected(mSelected);
            }
        }

        public void setText(String text) {
            if (text == null) {
                return;
            }
            mText = text;
            if (mTvText != null) {
                mTvText.setText(mText);
            }
        }

        public void attachToViewGroup(ViewGroup viewGroup) {
            // Inflates and adds the view only once per instance; later calls do nothing.
            if (mRootView != null) {
                return;
            }

            mRootView = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.bsvw_layout_light_extra, viewGroup, false);
            viewGroup.addView(mRootView);
            mTvText = (TextView) mRootView.findViewById(R.id.bsvw_tv_extra);
            mTvText.setText(mText);
            mTvText.setSelected(mSelected);
            mTvText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the item's index and current text to the listener given to
                    // initExtraView.
                    if (v == mTvText) {
                        mOnClickListener.onClickItem(mIdx, mText);
                    }
                }
            });
        }

    }

    /**
     * Receives the array index and text of a clicked extra item.
     */
    public interface ExtraViewClickListener {
        void onClickItem(int idx, String text);
    }

    /** 控制选项卡Tab点击监听 */
    public interface CtrlTabViewClickListener {
        /** 点击时更据 {@link LightControlTabViewAttache#isAction(int)} 判断对应的事件 */
        void onClickCtrlTab(LightControlTabViewAttache attache);
    }

}
