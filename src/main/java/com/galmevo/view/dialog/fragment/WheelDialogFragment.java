/*
 * Dialog fragment that shows up to three side-by-side scroll wheels, with a top description, a
 * caption under each wheel and optional texts between wheels. Callers build Item objects for wheel
 * index 1 to 3, add them, and set texts and a listener before the view is created. getContentView
 * then looks up every view, gives all wheels one shared base style, and replays each valid Item
 * onto its wheel, container and caption. Item colors and size are applied after the base style, so
 * they win. After that, selections can be read and wheel data replaced through getSelectedValue,
 * getSelectedIndex and the notify methods.
 */
package com.galmevo.view.dialog.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.Colors;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 三列车轮框
 *    支持列的背景/标题/左右列描述文字/列选择器文字
 */
public class WheelDialogFragment extends BaseDialogFragment {
    /**
     * Bundle keys for the title and top description. newInstance stores each one only when its
     * text is non-empty, and initArguments reads them back.
     */
    private static final String KEY_WHEEL_TITLE = "key.wdf.title";
    private static final String KEY_WHEEL_DESC = "key.wdf.desc";

    /** 滚轮索引 */
    public static final int WHEEL_INDEX_LEFT = 1;
    public static final int WHEEL_INDEX_CENTER = 2;
    public static final int WHEEL_INDEX_RIGHT = 3;
    /**
     * Index an Item keeps when its constructor gets a value outside 1 to 3. Every index lookup
     * below maps it to null, so such an item changes no view.
     */
    private static final int WHEEL_INDEX_NONE = 0;
    /** 索引数值的上限（不含） */
    private static final int WHEEL_INDEX_MAX = 4;
    /** 选择列高度比率 */
    private static final float RATE_ITEM_HEIGHT = 1.5f;

    /**
     * Root layout inflated in getContentView. Like every view field below, it stays null until the
     * view is created. Methods that use wheel1 to wheel3 directly, such as getSelectedValue(),
     * therefore need the view to exist first.
     */
    private LinearLayout mContentView;
    private TextView wheelTopDesc, wheelDesc1, wheelDesc2, wheelDesc3, wheelDesc12, wheelDesc23;
    private View wheelBottom1, wheelBottom2, wheelBottom3;
    private CustomWheelView wheel1, wheel2, wheel3;
    private LinearLayout wheelContainer1, wheelContainer2, wheelContainer3;

    /**
     * Items queued by addItems. Only initWheelData reads this list, so items added after the view
     * is built are not shown unless the view is built again.
     */
    private List<Item> mWheelItems = new ArrayList<>(3);
    /**
     * The top and between-wheel texts are kept in fields so their setters work before the view
     * exists. initWheelData copies them into the views once the views are found.
     */
    private String mWheelDesc = null;
    private String mWheelCenterLeft = null;
    private String mWheelCenterRight = null;
    /**
     * Visible row count for all three wheels. It is read only in initBaseWheelView, so changing it
     * after the view is built has no effect on that view.
     */
    private int mVisibleItemCount = 5;
    /**
     * Optional callback. The wheel listeners read this field when each event fires, so it may be
     * set or replaced after the view is built.
     */
    private OnWheelListener mWheelListener = null;

    /**
     * Text color for the top description, the wheel captions and the between-wheel texts, applied
     * in initWheelView. The constructor seeds it from a fixed theme color, and initSelfStyle
     * replaces it with the theme's title color.
     */
    private @ColorInt int mColorMainDesc;

    public WheelDialogFragment() {
        mColorMainDesc = ThemeManager.getColor(R.color.comm_black_85);
        // 设置内容区域垂直居中
        setContentGravity(Gravity.CENTER_VERTICAL);
        setAutoHandleLayout(true);
    }

    /**
     * Package-level factory. An empty title or description is left out of the bundle, so
     * initArguments finds null for it, sets no title and leaves the description unset.
     */
    static WheelDialogFragment newInstance(String mainTitle, String wheelDesc) {
        WheelDialogFragment fragment = new WheelDialogFragment();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(mainTitle)) {
            bundle.putString(KEY_WHEEL_TITLE, mainTitle);
        }
        if (!TextUtils.isEmpty(wheelDesc)) {
            bundle.putString(KEY_WHEEL_DESC, wheelDesc);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the dialog body. initWheelView must look up the views before initWheelData styles and
     * fills them, because initWheelData dereferences the wheel, caption and container fields
     * without null checks.
     */
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        mContentView = (LinearLayout)inflater.inflate(R.layout.bsvw_dialog_fragment_wheel, container, false);
        // Marked clickable so the body consumes its own touch events instead of passing them on to
        // the views behind it.
        mContentView.setClickable(true);
        initWheelView(mContentView);
        initWheelData();
        return mContentView;
    }

    /**
     * Applies the state gathered before view creation in a fixed order: base wheel style, then
     * texts, then each Item. An Item's own colors and size therefore overwrite the base values set
     * just before.
     */
    private void initWheelData() {
        initBaseWheelView();
        setWheelTopDesc(mWheelDesc);
        setCenterDesc(mWheelCenterLeft, mWheelCenterRight);

        // Items are applied in list order. If two items share a wheel index, both run, and the
        // later one's entries and selection are what stay on screen.
        for (int i = 0; i < mWheelItems.size(); ++i) {
            final Item item = mWheelItems.get(i);
            // Items without data are skipped. Their wheel, caption and container keep whatever
            // visibility the layout gives them.
            if (!item.checkValid()) {
                continue;
            }

            initWheelItem(item);
        }
    }

    /**
     * Gives all three wheels the same look from theme values. The three blocks are identical, so a
     * style change has to be made in each one.
     */
    private void initBaseWheelView() {
        CustomWheelView view1 = wheel1;
        CustomWheelView view2 = wheel2;
        CustomWheelView view3 = wheel3;
        // Font size is 22 dp converted to pixels. Row height is 1.5 times that, truncated: a 66 px
        // font gives rows of 99 px.
        int fontSize = SysUtils.Dimen.dp2px(ShareData.sAppContext, 22.0f);
        // mColorBgRid comes from the base class. initWheelView applies the same background color
        // to every caption, spacer and container.
        int bgColor = ThemeManager.getColor(mColorBgRid);
        // Theme lookups with fallbacks: black text, and a divider of black at 0x33 alpha, when the
        // theme does not supply a value.
        int colorNormalText = UiShareData.sThemeManager
                .getColor(R.styleable.CustomTheme_color_theme_title, Color.BLACK); // 默认黑色
        int colorNormalLine = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_dialog_divide_line, 0x33000000); // 默认半透明黑色

        //背景颜色
        mContentView.setBackgroundColor(bgColor);
        {
            // Each wheel is set not to wrap, so scrolling stops at the first and last entry
            // instead of cycling.
            view1.setWheelStyle(true);
            view1.setWrapSelectorWheel(false);
            view1.setEnableItemOffset(true);  //设置是否滚动显示不全
            view1.setWheelItemCount(mVisibleItemCount);
            view1.setNormalTextSize(fontSize);
            view1.setItemHeight((int)(fontSize * RATE_ITEM_HEIGHT));
            view1.setBackgroundColor(bgColor);           //设置背景色
            view1.setNormalLabelColor(colorNormalText);  //设置单位文字颜色
            view1.setNormalLineColor(colorNormalLine);   //设置线颜色
            view1.setNormalTextColor(colorNormalText);   //设置文字颜色
            // Disabled text uses the normal text color passed through Colors.alphaColor with a
            // factor of 0.5.
            view1.setUnableTextColor(Colors.alphaColor(0.5f,colorNormalText)); //设置不可用的文字颜色
        }
        {
            view2.setWheelStyle(true);
            view2.setWrapSelectorWheel(false);
            view2.setEnableItemOffset(true);  //设置是否滚动显示不全
            view2.setWheelItemCount(mVisibleItemCount);
            view2.setNormalTextSize(fontSize);
            view2.setItemHeight((int)(fontSize * RATE_ITEM_HEIGHT));
            view2.setBackgroundColor(bgColor);           //设置背景色
            view2.setNormalLabelColor(colorNormalText);  //设置单位文字颜色
            view2.setNormalLineColor(colorNormalLine);   //设置线颜色
            view2.setNormalTextColor(colorNormalText);   //设置文字颜色
            view2.setUnableTextColor(Colors.alphaColor(0.5f,colorNormalText)); //设置不可用的文字颜色
        }
        {
            view3.setWheelStyle(true);
            view3.setWrapSelectorWheel(false);
            view3.setEnableItemOffset(true);  //设置是否滚动显示不全
            view3.setWheelItemCount(mVisibleItemCount);
            view3.setNormalTextSize(fontSize);
            view3.setItemHeight((int)(fontSize * RATE_ITEM_HEIGHT));
            view3.setBackgroundColor(bgColor);           //设置背景色
            view3.setNormalLabelColor(colorNormalText);  //设置单位文字颜色
            view3.setNormalLineColor(colorNormalLine);   //设置线颜色
            view3.setNormalTextColor(colorNormalText);   //设置文字颜色
            view3.setUnableTextColor(Colors.alphaColor(0.5f,colorNormalText)); //设置不可用的文字颜色
        }
    }

    /**
     * Replaces the constructor's description color with the theme title color, defaulting to
     * 0xd9000000. The new color reaches the views only if this runs before initWheelView reads
     * mColorMainDesc.
     */
    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();

        mColorMainDesc = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_title, 0xd9000000);
    }

    /**
     * Shows and configures the container, caption and wheel for one valid Item. Each lookup
     * returns null for an index outside 1 to 3, and that block is then skipped.
     */
    private void initWheelItem(final Item item) {
        final int size = item.dataSource.size();
        {
            LinearLayout container = getWheelContainerByIndex(item.wheelIndex);
            if (container != null) {
                container.setVisibility(View.VISIBLE);
                // 如果指定列宽
                if (item.wheelWeight > 0) {
                    // wheelWeight defaults to 1, so this branch runs unless the item set a weight
                    // of zero or less, in which case the layout's own weight stays. The cast needs
                    // the container's parent to be a LinearLayout in the inflated layout.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
                    lp.weight = item.wheelWeight;
                    container.setLayoutParams(lp);
                }
            }
        }
        {
            TextView descView = getWheelDescViewByIndex(item.wheelIndex);
            if (descView != null) {
                // The caption is made visible even when the item has no wheelDesc. A null
                // description goes through SysUtils.Text.stringNotNull before it is displayed.
                descView.setText(SysUtils.Text.stringNotNull(item.wheelDesc));
                descView.setVisibility(View.VISIBLE);
            }
        }
        {
            CustomWheelView wheelView = getWheelViewByIndex(item.wheelIndex);
            if (wheelView != null) {
                // Positions run from 0 to size - 1: 12 entries give a maximum of 11. size is never
                // zero here because checkValid rejects empty data.
                wheelView.setDisplayedValues(item.dataSource.toArray(new String[size]));
                wheelView.setMaxValue(size - 1);
                // A non-empty currentValue wins over currentIndex. currentIndex defaults to 0, the
                // first entry.
                if (TextUtils.isEmpty(item.currentValue)) {
                    wheelView.setValue(item.currentIndex);
                } else {
                    wheelView.setContentValue(item.currentValue);
                }
                wheelView.setItemLabel(item.label);
                wheelView.setVisibility(View.VISIBLE);

                // Zero means unset for these overrides, so a color of 0 (fully transparent) or a
                // size of 0 cannot be applied through Item. In that case the base style stays.
                if (item.lineColor != 0) {
                    wheelView.setNormalLineColor(item.lineColor);
                }
                if (item.textColor != 0) {
                    wheelView.setNormalTextColor(item.textColor);
                }
                if (item.labelColor != 0) {
                    wheelView.setNormalLabelColor(item.labelColor);
                }
                if (item.textSize != 0) {
                    wheelView.setNormalTextSize(item.textSize);
                }

                wheelView.setMiddSignEnable(true);
                // Both listeners capture item.wheelIndex, so callbacks report wheel number 1 to 3
                // rather than a view. The finish callback passes the entry text at the new
                // position together with that position.
                wheelView.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
                    @Override
                    public void onValueChange(CustomWheelView wheel, int newVal) {
                        // The null check runs at event time, so wheels scrolled before
                        // setWheelListener is called report nothing.
                        if (mWheelListener != null) {
                            mWheelListener.onScrollFinish(item.wheelIndex, wheel.getContentValue(newVal), newVal);
                        }
                    }
                });
                // Fires while scrolling, with the entry texts at the old and new positions.
                wheelView.setOnValueChangedListener(new CustomWheelView.OnValueChangeListener() {
                    @Override
                    public void onValueChange(CustomWheelView wheel, int oldVal, int newVal) {
                        if (mWheelListener != null) {
                            mWheelListener.onScrolling(item.wheelIndex, wheel.getContentValue(oldVal), wheel.getContentValue(newVal));
                        }
                    }
                });
            }
        }
    }

    /**
     * Looks up every view by id and gives captions, spacers and containers the dialog background.
     * Each id must exist in the layout, because every result is used without a null check.
     */
    private void initWheelView(View contentView) {
        final int bgColor = ThemeManager.getColor(mColorBgRid);

        wheel1 = (CustomWheelView) contentView.findViewById(R.id.dialog_wheel1);
        wheel2 = (CustomWheelView) contentView.findViewById(R.id.dialog_wheel2);
        wheel3 = (CustomWheelView) contentView.findViewById(R.id.dialog_wheel3);

        {
            wheelTopDesc = (TextView) contentView.findViewById(R.id.wheel_desp);
            wheelTopDesc.setTextColor(mColorMainDesc);
            wheelTopDesc.setBackgroundColor(bgColor);
        }
        {
            wheelDesc1 = (TextView) contentView.findViewById(R.id.dialog_wheel1_desp);
            wheelDesc1.setTextColor(mColorMainDesc);
            wheelDesc1.setBackgroundColor(bgColor);
        }
        {
            wheelDesc2 = (TextView) contentView.findViewById(R.id.dialog_wheel2_desp);
            wheelDesc2.setTextColor(mColorMainDesc);
            wheelDesc2.setBackgroundColor(bgColor);
        }
        {
            wheelDesc3 = (TextView) contentView.findViewById(R.id.dialog_wheel3_desp);
            wheelDesc3.setTextColor(mColorMainDesc);
            wheelDesc3.setBackgroundColor(bgColor);
        }
        {
            wheelBottom1 = contentView.findViewById(R.id.dialog_wheel1_bottom);
            wheelBottom1.setBackgroundColor(bgColor);
        }
        {
            wheelBottom2 = contentView.findViewById(R.id.dialog_wheel2_bottom);
            wheelBottom2.setBackgroundColor(bgColor);
        }
        {
            wheelBottom3 = contentView.findViewById(R.id.dialog_wheel3_bottom);
            wheelBottom3.setBackgroundColor(bgColor);
        }
        {
            wheelDesc12 = (TextView) contentView.findViewById(R.id.wheel_desp_12);
            wheelDesc12.setTextColor(mColorMainDesc);
            wheelDesc12.setBackgroundColor(bgColor);
        }
        {
            wheelDesc23 = (TextView) contentView.findViewById(R.id.wheel_desp_23);
            wheelDesc23.setTextColor(mColorMainDesc);
            wheelDesc23.setBackgroundColor(bgColor);
        }
        {
            wheelContainer1 = (LinearLayout) contentView.findViewById(R.id.ll_wheel1);
            wheelContainer1.setBackgroundColor(bgColor);
        }
        {
            wheelContainer2 = (LinearLayout) contentView.findViewById(R.id.ll_wheel2);
            wheelContainer2.setBackgroundColor(bgColor);
        }
        {
            wheelContainer3 = (LinearLayout) contentView.findViewById(R.id.ll_wheel3);
            wheelContainer3.setBackgroundColor(bgColor);
        }
    }

    /**
     * Reads the factory arguments and returns true in all cases. A title is set only when the
     * bundle holds a non-empty one.
     */
    @Override
    protected boolean initArguments(@NonNull Bundle bundle) {
        String mainTitle = bundle.getString(KEY_WHEEL_TITLE);
        if (!TextUtils.isEmpty(mainTitle)) {
            setTitle(mainTitle);
        }

        // 如果未设置说明，使用传递的参数填充
        if (TextUtils.isEmpty(mWheelDesc)) {
            // The bundle description is used only when setWheelTopDesc has not already stored a
            // non-empty text, so the caller's own text wins.
            mWheelDesc = bundle.getString(KEY_WHEEL_DESC);
        }
        return true;
    }

    /**
     * 获取指定索引的滚轮控件
     * @param index 控件索引
     */
    private @Nullable CustomWheelView getWheelViewByIndex(int index) {
        // Maps 1, 2 and 3 to the left, center and right wheel. Any other value, including 0, gives
        // null, which every caller treats as nothing to do.
        final CustomWheelView wheelView;
        switch (index) {
            case WHEEL_INDEX_LEFT:
                wheelView = wheel1;
                break;

            case WHEEL_INDEX_CENTER:
                wheelView = wheel2;
                break;

            case WHEEL_INDEX_RIGHT:
                wheelView = wheel3;
                break;

            default:
                wheelView = null;
                break;
        }

        return wheelView;
    }

    /**
     * 获取指定索引的滚轮描述控件
     * @param index 控件索引
     */
    private @Nullable TextView getWheelDescViewByIndex(int index) {
        // Same index mapping as getWheelViewByIndex, for the captions under each wheel.
        final TextView descView;
        switch (index) {
            case WHEEL_INDEX_LEFT:
                descView = wheelDesc1;
                break;

            case WHEEL_INDEX_CENTER:
                descView = wheelDesc2;
                break;

            case WHEEL_INDEX_RIGHT:
                descView = wheelDesc3;
                break;

            default:
                descView = null;
                break;
        }

        return descView;
    }

    /**
     * 获取指定索引的容器控件
     * @param index 控件索引
     */
    private @Nullable LinearLayout getWheelContainerByIndex(int index) {
        // Same index mapping, for the containers whose visibility and weight initWheelItem sets.
        final LinearLayout container;
        switch (index) {
            case WHEEL_INDEX_LEFT:
                container = wheelContainer1;
                break;

            case WHEEL_INDEX_CENTER:
                container = wheelContainer2;
                break;

            case WHEEL_INDEX_RIGHT:
                container = wheelContainer3;
                break;

            default:
                container = null;
                break;
        }

        return container;
    }

    private int getWheelCurrentIndex(int index) {
        final int idx;
        switch (index) {
            case WHEEL_INDEX_LEFT:
                idx = wheel1.getValue();
                break;

            case WHEEL_INDEX_CENTER:
                idx = wheel2.getValue();
                break;

            case WHEEL_INDEX_RIGHT:
                idx = wheel3.getValue();
                break;

            default:
                idx = 0;
                break;
        }

        return idx;
    }

    private String getWheelCurrentValue(int index) {
        String value = "";
        switch (index) {
            case WHEEL_INDEX_LEFT:
                value = wheel1.getContentValue();
                break;

            case WHEEL_INDEX_CENTER:
                value = wheel2.getContentValue();
                break;

            case WHEEL_INDEX_RIGHT:
                value = wheel3.getContentValue();
                break;

            default:
                break;
        }

        return value;
    }

    /**
     * 构造一个车轮选择条目项{@link Item}
     * @param wheelIndex 车轮索引
     *                   {@link #WHEEL_INDEX_LEFT},
     *                   {@link #WHEEL_INDEX_CENTER},
     *                   {@link #WHEEL_INDEX_RIGHT}
     * @return 车轮选择条目项{@link Item}
     */
    public static Item buildItem(int wheelIndex) {
        // An index outside 1 to 3 produces an item that, once it has data, passes checkValid but
        // changes no wheel.
        return new Item(wheelIndex);
    }

    /**
     * 构造一个车轮选择条目项{@link Item}
     * @param wheelIndex 车轮索引
     *                   {@link #WHEEL_INDEX_LEFT},
     *                   {@link #WHEEL_INDEX_CENTER},
     *                   {@link #WHEEL_INDEX_RIGHT}
     * @param style 外观风格，见{@link Item#setStyle(byte)}
     * @return 车轮选择条目项{@link Item}
     */
    public static Item buildItem(int wheelIndex, byte style) {
        // Same as buildItem followed by setStyle. Color setters called afterwards override the
        // style.
        return new Item(wheelIndex).setStyle(style);
    }

    /**
     * 添加车轮选择条目项
     * @param item 车轮选择条目项{@link Item}
     */
    public void addItems(Item... item) {
        // Null or empty arguments are ignored, and duplicates are not filtered. Call it before the
        // view is built for the items to take effect.
        if (item != null && item.length > 0) {
            mWheelItems.addAll(Arrays.asList(item));
        }
    }

    /** 获取三个滚轮选中的值，依次按照滚轮的顺序 */
    public String[] getSelectedValue() {
        // Reads all three wheels directly, so the view must already exist. Wheels with no item are
        // read as well.
        return new String[] {
                wheel1.getContentValue(),
                wheel2.getContentValue(),
                wheel3.getContentValue()
        };
    }

    /** 获取指定滚轮选中的值 */
    public String getSelectedValue(int index) {
        // Returns an empty string for an index outside 1 to 3.
        CustomWheelView wheelView = getWheelViewByIndex(index);
        return wheelView != null ? wheelView.getContentValue() : "";
    }

    /** 获取指定滚轮选中的下标 */
    public int getSelectedIndex(int index) {
        // Returns -1 for an index outside 1 to 3.
        CustomWheelView wheelView = getWheelViewByIndex(index);
        return wheelView != null ? wheelView.getValue() : -1;
    }

    /**
     * 实时刷新滚轮选择项显示
     * @param index 滚轮索引，依次按照滚轮顺序
     * @param selectIndex 选择项对应的下标
     */
    public void notifyDataChanged(int index, int selectIndex) {
        // Moves the selection only and leaves the entries as they are. A call with two int
        // arguments binds here, because Java considers varargs overloads only when no fixed-arity
        // method fits.
        CustomWheelView wheelView = getWheelViewByIndex(index);
        if (wheelView != null) {
            wheelView.setValue(selectIndex);
        }
    }

    /**
     * 实时刷新滚轮选择项显示
     * @param index 滚轮索引，依次按照滚轮顺序
     * @param selectValue 选择项内容
     */
    public void notifyDataChanged(int index, String selectValue) {
        // A single String argument resolves to this overload, not the varargs one below.
        // notifyDataChanged(i, "x") therefore selects the entry "x" instead of replacing the data
        // with one entry.
        CustomWheelView wheelView = getWheelViewByIndex(index);
        if (wheelView != null) {
            wheelView.setContentValue(selectValue);
        }
    }

    /**
     * 实时刷新滚轮选择控件内容和位置
     * @param index 滚轮索引，依次按照滚轮顺序
     * @param selectIndex 选择项对应的下标
     * @param newData 选择项对应的内容
     */
    public void notifyDataChanged(int index, int selectIndex, String... newData) {
        CustomWheelView wheelView = getWheelViewByIndex(index);
        // Nothing happens when the new entries equal the current ones, and that includes the
        // selectIndex. Passing the same list with a new index leaves the selection unchanged, so
        // use notifyDataChanged(int, int) for that case.
        if (wheelView != null && !wheelView.equalItemContent(newData)) {
            // The maximum is the last position: three entries give 2. It is set before the new
            // entries are handed to the wheel.
            wheelView.setMaxValue(newData.length - 1);
            wheelView.setDisplayedValues(newData);
            wheelView.setValue(selectIndex);
            wheelView.resetAndReDrawView();
        }
    }

    /**
     * 实时刷新滚轮选择控件内容
     * @param index 滚轮索引，依次按照滚轮顺序
     * @param newData 选择项对应的内容
     */
    public void notifyDataChanged(int index, String... newData) {
        // Replaces the entries but leaves the selected position as the wheel keeps it. To pass a
        // single entry, wrap it in an array, or the String overload above is chosen.
        CustomWheelView wheelView = getWheelViewByIndex(index);
        if (wheelView != null && !wheelView.equalItemContent(newData)) {
            wheelView.setMaxValue(newData.length - 1);
            wheelView.setDisplayedValues(newData);
            wheelView.resetAndReDrawView();
        }
    }

    /**
     * 更新车轮描述内容
     * @param index 滚轮索引，依次按照滚轮顺序
     * @param desc 描述文字
     */
    public void notifyDescChanged(int index, String desc) {
        // Makes the caption visible even for empty text. Indexes outside 1 to 3 are ignored.
        TextView descView = getWheelDescViewByIndex(index);
        if (descView != null) {
            descView.setText(SysUtils.Text.stringNotNull(desc));
            descView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置默认选择滚轮展示项数，默认展示5项
     * @param visibleItemCount 展示项数
     */
    public void setVisibleItemCount(int visibleItemCount) {
        // Read only in initBaseWheelView, so call this before the view is created.
        mVisibleItemCount = visibleItemCount;
    }

    /**
     * 设置触发监听
     * @param listener @OnWheelListener
     */
    public void setWheelListener(@NonNull OnWheelListener listener) {
        // Replaces any earlier listener. The wheels check this field on each event.
        mWheelListener = listener;
    }

    /** 设置最上方的说明 */
    public void setWheelTopDesc(String desc) {
        // Stores the text and, once the view exists, shows it or hides the row when the text is
        // empty. Before the view exists, initWheelData applies the stored text later.
        mWheelDesc = desc;
        if (wheelTopDesc != null) {
            if (!TextUtils.isEmpty(mWheelDesc)) {
                wheelTopDesc.setText(mWheelDesc);
                wheelTopDesc.setVisibility(View.VISIBLE);
            } else {
                wheelTopDesc.setVisibility(View.GONE);
            }
        }
    }

    /** 设置中间说明 */
    public void setCenterDesc(String left, String right) {
        // Stores both texts and, if the two between-wheel views exist, updates them. An empty text
        // hides its view.
        setWheelCenterLeftDesc(left);
        if (wheelDesc12 != null) {
            if (!TextUtils.isEmpty(mWheelCenterLeft)) {
                wheelDesc12.setText(mWheelCenterLeft);
                wheelDesc12.setVisibility(View.VISIBLE);
            } else {
                wheelDesc12.setVisibility(View.GONE);
            }
        }

        setWheelCenterRightDesc(right);
        if (wheelDesc23 != null) {
            if (!TextUtils.isEmpty(mWheelCenterRight)) {
                wheelDesc23.setText(mWheelCenterRight);
                wheelDesc23.setVisibility(View.VISIBLE);
            } else {
                wheelDesc23.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the text only. The view changes on the next setCenterDesc call or when the view is
     * built.
     */
    public void setWheelCenterLeftDesc(String desc) {
        mWheelCenterLeft = desc;
    }

    /**
     * Stores the text only, like setWheelCenterLeftDesc.
     */
    public void setWheelCenterRightDesc(String desc) {
        mWheelCenterRight = desc;
    }

    /**
     * 车轮选择滚轮的触发接口
     */
    public interface OnWheelListener {
        /**
         * 滚轮选择结束后触发
         * @param wheelIndex 滚轮索引，依次按照滚轮顺序
         * @param newVal 滚动后的新值
         * @param index 列表中的位置
         */
        void onScrollFinish(int wheelIndex, String newVal, int index);

        /**
        * 滚轮选择变化过程触发回调
        * @param wheelIndex 滚轮索引，依次按照滚轮顺序
        * @param oldVal 触发时的原值
        * @param newVal 滚动后的新值
        */
        void onScrolling(int wheelIndex, String oldVal, String newVal);
    }

    /**
     * 车轮选择滚轮的触发接口默认实现
     */
    public static abstract class OnDefaultWheelListener implements OnWheelListener {
        /**
         * Empty body, so subclasses only have to implement onScrollFinish.
         */
        @Override
        public void onScrolling(int wheelIndex, String oldVal, String newVal) {}
    }

    /**
     * 车轮选择器选择项，使用时候一般使用{@link WheelDialogFragment#buildItem(int, byte)}方法构造
     */
    public static class Item {
        /**
         * Zero means not set for these four fields. initWheelItem applies only non-zero values,
         * and setStyle fills three of them.
         */
        private int textColor = 0;
        private int textSize = 0;
        private int lineColor = 0;
        private int labelColor = 0;

        /**
         * Null until setDataSource or addDataSource is called. checkValid rejects null or empty
         * data.
         */
        private List<String> dataSource;
        private int wheelIndex = WHEEL_INDEX_NONE;
        /**
         * Layout weight for the wheel's container. Values of zero or less keep the weight the
         * layout defines.
         */
        private float wheelWeight = 1;
        private String label;
        private String currentValue;
        private int currentIndex;
        private String wheelDesc;

        private Item(int index) {
            // Only 1 to 3 are accepted. Any other value leaves wheelIndex at WHEEL_INDEX_NONE.
            if (index > 0 && index < WHEEL_INDEX_MAX) {
                this.wheelIndex = index;
            }
        }

        /**
         * 选择项内容
         * {@link #addDataSource(String...)}
         *
         * @param source 选择项内容
         */
        public Item setDataSource(@NonNull List<String> source) {
            // Copies the given entries into the item's own list and drops earlier ones, so later
            // changes to the source list do not reach the item.
            if (dataSource == null) {
                dataSource = new ArrayList<>();
            }
            dataSource.clear();
            dataSource.addAll(source);
            return this;
        }

        /** @return 现在的数据数量 */
        public int dataSize() {
            return dataSource == null ? 0 : dataSource.size();
        }

        /**
         * 添加选择项内容
         * {@link #setDataSource(List)}
         *
         * @param data 选择项内容
         */
        public Item addDataSource(@NonNull String... data) {
            if (dataSource == null) {
                dataSource = new ArrayList<>();
            }
            // Appends after any existing entries, keeping their order and any duplicates.
            Collections.addAll(dataSource, data);
            return this;
        }

        /** 选择项的说明内容，例如：时间项 */
        public Item label(@NonNull String label) {
            this.label = label;
            return this;
        }

        /**
         * 当前选中的值，在初始化时设置，优先于{@link #currentIndex(int)}
         *
         * @param value 初始化选择项内容
         */
        public Item currentValue(@NonNull String value) {
            this.currentValue = value;
            return this;
        }

        /**
         * 当前选中的下标，在初始化时设置，未设置{@link #currentValue(String)}时生效
         *
         * @param value 初始化选择项下标
         */
        public Item currentIndex(int value) {
            this.currentIndex = value;
            return this;
        }

        /** 设置文字大小 */
        public Item sizeText(@DimenRes int resId) {
            // Stores the pixel size resolved at this moment from the dimension resource.
            this.textSize = ThemeManager.getDimens(resId);
            return this;
        }

        /** 设置文字颜色，需要是@ColorInt，例如{@link ThemeManager#getColor(int)} */
        public Item colorText(@ColorInt int color) {
            this.textColor = color;
            return this;
        }

        /** 设置展示线的颜色，需要是@ColorInt，例如{@link ThemeManager#getColor(int)} */
        public Item colorLine(@ColorInt int color) {
            this.lineColor = color;
            return this;
        }

        /** 设置单位文字颜色，需要是@ColorInt，例如{@link ThemeManager#getColor(int)} */
        public Item colorLabel(@ColorInt int color) {
            this.labelColor = color;
            return this;
        }

        /** 追加次选择滚轮的说明，默认为<b>空</b> */
        public Item wheelDesc(@NonNull String desc) {
            this.wheelDesc = desc;
            return this;
        }

        /** 追加次选择滚轮的灵活权重，默认为<b>1</b> */
        public Item wheelWeight(float weight) {
            this.wheelWeight = weight;
            return this;
        }

        /**
         * 设置选择项风格，之后可通过下列方法单独修改
         * {@link #sizeText(int)}
         * {@link #colorText(int)}
         * {@link #colorLine(int)}
         * {@link #colorLabel(int)}
         *
         * @param style 0、1：黑色文字；2：白色文字
         */
        public Item setStyle(byte style) {
            // Styles 0 and 1 give black text and label, and style 2 gives white; all three use a
            // gray line. Any other value changes nothing, and textSize is never touched.
            switch (style) {
            case 0:
            case 1:
                textColor = Color.BLACK;
                lineColor = Color.GRAY;
                labelColor = Color.BLACK;
                break;

            case 2:
                textColor = Color.WHITE;
                lineColor = Color.GRAY;
                labelColor = Color.WHITE;
                break;

            default:
                break;
            }
            return this;
        }

        /**
         * Requires at least one entry and an index from 0 to 3. Index 0 passes here, but every
         * lookup maps it to no view later.
         */
        public boolean checkValid() {
            return dataSource != null && !dataSource.isEmpty()
                    && wheelIndex >= WHEEL_INDEX_NONE && wheelIndex < WHEEL_INDEX_MAX;
        }
    }
}
