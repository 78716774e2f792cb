package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.data.CmtyDoubleSelectData;
import com.galmevo.lnkg.ui.data.CmtyNoContentData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.data.SimpleLineData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @className: CmtyLnkgUiTypeDHXFragment
 * @packageName: com.galmevo.lnkg.ui
 * @description: 电灯选择页面
 */

public class CmtyLnkgUiTypeDHXFragment extends BaseListFragment {
    /**
     * Extra keys read only by initField; the config name and index use keys that also appear in
     * the result intent.
     */
    protected static final String KEY_MUTEX_STYLE = "dhx.h.mutex_style";
    protected static final String KEY_SET_VALUE = "dhx.h.set_value";
    protected static final String KEY_MAX_LINE_NUM = "dhx.h.line_num";
    /**
     * These are bit positions and line indices 0-3. In mutex style 1, path 1 is the light and
     * paths 2-4 are the low, mid and high fan speeds.
     */
    public static final int SF_SWITCH_PATH1 = 0;
    public static final int SF_SWITCH_PATH2 = 1;
    public static final int SF_SWITCH_PATH3 = 2;
    public static final int SF_SWITCH_PATH4 = 3;
    // 配置名称
    protected String mConfigName;
    // 联动序号
    protected int mConfigIndex;
    // 设置值
    protected int mCurrentValue;
    // 数据适配器
    private BaseRecyclerAdapter mRecyAdapter = null;
    // gridview的内容个数
    private static final int DF_GRID_NUM = 3;
    /**
     * Three columns give one grid row per line in the normal layout, one each for Open, Close and
     * Not control.
     */
    private int mGridNum = DF_GRID_NUM;
    // 扇灯样式
    private static final int GRID_NUM_FAN_LAMP = 5;
    // 互斥样式
    private int mMutexStyle = -1;
    // 允许最大控制路数
    private int mMaxLine = 0;

    /**
     * No title is passed; initField takes the title from a string resource.
     */
    public static void showThisPage(@NonNull BaseFragment fragment, String configName, int configIndex,
                                    int mutexStyle, int maxLineNum, int currentValue, int requestCode) {
        Bundle bundle = new Bundle();
        // 使用activity标题栏
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt(KEY_MUTEX_STYLE, mutexStyle);
        bundle.putString("k.ui_type.config", configName);
        bundle.putInt("k.ui_index.config", configIndex);
        bundle.putInt(KEY_MAX_LINE_NUM, maxLineNum);
        bundle.putInt(KEY_SET_VALUE, currentValue);
        SimpleActivity.startFragmentForResult(fragment, CmtyLnkgUiTypeDHXFragment.class, bundle, requestCode);
    }

    @Override
    protected void initField() {
        // -1 means no mutex style and is also the value used when the caller passed nothing.
        mMutexStyle = mExtra.getInt(KEY_MUTEX_STYLE, -1);
        // A missing value reads as 0, meaning every line is controlled and set to off.
        mCurrentValue = mExtra.getInt(KEY_SET_VALUE);
        mMaxLine = mExtra.getInt(KEY_MAX_LINE_NUM);
        mConfigName = mExtra.getString("k.ui_type.config");
        mConfigIndex = mExtra.getInt("k.ui_index.config", -1);
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_dhx_title));
        }

        // Any value other than -1 switches to five columns, which is the width of the fan row
        // (Close, Low, Mid, High, Not control). checkSetValue itself changes the value only for
        // style 1.
        if (-1 != mMutexStyle) {
            mGridNum = GRID_NUM_FAN_LAMP;
            // 扇灯样式 检测下 如果不符合要求则 重置
            checkSetValue();
        }

        // The OK button uses the base click listener, which leads into
        // baseViewOnClickListerCallBack below.
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, getBaseOnClickListener());
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // 如果从未选中到选中之间切换 一路都没有选中，继续一路都没有选中,不允许确定,直接提示
        if (getValidCount() <= 0) {
            // For example, with mMaxLine 2 and value 0x00030000, bits 16 and 17 are set, so
            // neither line is controlled. getValidCount returns 0 and the page stays open showing
            // this alert.
            showAlert(ThemeManager.getString(R.string.lnkg_swpn_not_choose_line));
            return;
        }
        // 否则返回选择结果
        Intent intent = new Intent();

        intent.putExtra("k.ui_type.config", mConfigName);
        intent.putExtra("k.ui_index.config", mConfigIndex);
        // The raw value is returned with both halves: the on bits and the not-controlled bits.
        intent.putExtra("k.ui_type.single", mCurrentValue);
        setResult(Activity.RESULT_OK, intent);
        // 返回上级时整体结束掉该组件
        finish();
    }

    @Override
    protected boolean initDatas() {
        // 如果支持的最大路数达不到 0，则直接返回
        if (mMaxLine <= 0) {
            // Returns false when there is no line to show; otherwise true.
            return false;
        }
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        mRecyAdapter = SimpleAdapterHelper.recyclerAdapter();
        setAdapter(mRecyAdapter);
        // The builders give titles, separators and the no-content row an mItemSpanSize of
        // mGridNum. The span lookup passes mGridNum and the position to the adapter to work out
        // each item's width.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), mGridNum);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 如果该item的类型为标题类型，返回的值为 Grid 的列数
                return mRecyAdapter.getItemSpanSize(mGridNum, position);
            }
        });
        setLayoutManager(manager);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<BaseHolderData> list = new ArrayList<>();
        // Only style 1 gets the light/fan layout. -1 and every other value use the per-line
        // layout, with five columns whenever the style is not -1.
        if (1 == mMutexStyle) {
            // 互斥样式电灯处理
            buildYsMutexHolderData2(list);
        }  else {
            // 默认img处理
            buildNormalHolderData2(list);
        }
        // The list is rebuilt from scratch on every refresh, so each item's selection always comes
        // from mCurrentValue and not from the item's previous state.
        mRecyAdapter.updateAndNotifyData(list);
    }


    /**
     * 获得控制状态集合 2.0
     * 遍历当前支持多少路，封装到list中
     */
    private void buildNormalHolderData2(List<BaseHolderData> list) {
        list.add(buildTitleData(getString(R.string.lnkg_swpn_title_control)));
        // Stays false when no line is controlled, and then the no-content row replaces the status
        // items.
        boolean isAvailable = false;
        for (int i = 0; i < mMaxLine; i++) {
            if (!isIndexValid(i)) {
                continue;
            }
            isAvailable = true;
            // 灯泡名称 在图片下方，格式如 "1"
            String lightNam = String.valueOf(i + 1);
            // 路数状态
            String pathState = isIndexSelect(i) ? getString(R.string.lnkg_swpn_open)
                    : getString(R.string.lnkg_swpn_close);
            // Status items get no listener, so they only display the state.
            list.add(buildItemData(i, lightNam, pathState, true, null));
        }

        if (!isAvailable) {
            CmtyNoContentData noContentData = buildNoContentData(getString(R.string.lnkg_swpn_not_ctrl_content));
            list.add(noContentData);
        }

        // 选择区域标题
        list.add(buildTitleData(getString(R.string.lnkg_swpn_title_choose)));
        // 遍历最大路数准备选择显示
        for (int i = 0; i < mMaxLine; i++) {
            // A separator goes before every line after the first.
            if (0 != i) {
                list.add(buildLineData());
            }
            boolean indexValid = isIndexValid(i);
            boolean indexSelect = isIndexSelect(i);
            // 第N路，在灯泡中间
            String pathNum = ThemeManager.getString(R.string.lnkg_swpn_path_format, (i+1));
            // 开启
            CmtyDoubleSelectData open = buildItemData(i, pathNum,
                    getString(R.string.lnkg_swpn_open),
                    indexValid && indexSelect,
                    new DhxItemClickListener(DhxItemClickListener.STATE_LIGHT_TYPE_ON));
            open.mIsShowLeftLine = false;
            open.mIsShowRightLine = true;

            list.add(open);
            // 关闭
            CmtyDoubleSelectData close = buildItemData(i, pathNum,
                    getString(R.string.lnkg_swpn_close),
                    indexValid && !indexSelect,
                    new DhxItemClickListener(DhxItemClickListener.STATE_LIGHT_TYPE_OFF));
            close.mIsShowLeftLine = true;
            close.mIsShowRightLine = true;
            list.add(close);
            // 不控制
            CmtyDoubleSelectData no_choice = buildItemData(i, getString(R.string.lnkg_swpn_not_ctrl),
                    null,
                    !indexValid, new DhxItemClickListener(DhxItemClickListener.STATE_LIGHT_TYPE_NONE));
            no_choice.mIsShowLeftLine = true;
            no_choice.mIsShowRightLine = false;
            no_choice.mCenterBitmapRes = R.drawable.bsvw_swipe_menu_disable;
            list.add(no_choice);
        }
    }




    /**
     * 获得控制状态集合 2.0
     * 电灯互斥样式
     * 遍历当前支持多少路，封装到list中
     */
    private void buildYsMutexHolderData2(List<BaseHolderData> list) {
        // The status section shows one light item for path 1 and one combined fan item for paths
        // 2-4.
        list.add(buildTitleData(ThemeManager.getString(R.string.lnkg_swpn_title_control)));
        boolean isAvailable = false;
        // 电灯状态
        if (isIndexValid(SF_SWITCH_PATH1)) {
            isAvailable = true;
            // 灯泡名称
            String lightNam = ThemeManager.getString(R.string.lnkg_swpn_light);
            // 状态
            String lightState = isIndexSelect(SF_SWITCH_PATH1) ?
                    ThemeManager.getString(R.string.lnkg_swpn_open) : ThemeManager.getString(R.string.bsvw_swpn_close);
            list.add(buildItemData(SF_SWITCH_PATH1, lightNam, lightState, true, null));
        }
        // 风扇部分 三个选项显示到一个界面上
        if (isIndexValid(SF_SWITCH_PATH2) | isIndexValid(SF_SWITCH_PATH3) | isIndexValid(SF_SWITCH_PATH4)) {
            isAvailable = true;
            // 如果档位选择上则显示低到高，否则显示关
            String fanLightState = getString(R.string.bsvw_swpn_close);
            String fanLightNam = getString(R.string.lnkg_swpn_fan);
            // Speeds are checked from low to high, so the lowest selected speed is the one shown.
            // checkSetValue keeps the same speed when several are set.
            if (isIndexSelect(SF_SWITCH_PATH2)) {
                fanLightState = getString(R.string.bsvw_swpn_low);
            } else if (isIndexSelect(SF_SWITCH_PATH3)) {
                fanLightState = getString(R.string.bsvw_swpn_mid);
            } else if (isIndexSelect(SF_SWITCH_PATH4)) {
                fanLightState = getString(R.string.bsvw_swpn_high);
            }
            list.add(buildItemData(SF_SWITCH_PATH2, fanLightNam, fanLightState, true, null));
        }
        // 绘制状态部分
        if (!isAvailable) {
            CmtyNoContentData noContentData = buildNoContentData(getString(R.string.lnkg_swpn_not_ctrl_content));
            list.add(noContentData);
        }
        // 绘制路数部分
        int lineColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_next_icon_tint,
                ThemeManager.getColor(R.color.comm_black_20));
        // 选择区域标题
        list.add(buildTitleData(getString(R.string.lnkg_swpn_title_choose)));
        // lineColor comes from a theme attribute, with comm_black_20 as the fallback, and is
        // applied to every choice item below. The light row has three choices followed by a
        // full-width separator.
        boolean lightValid = isIndexValid(SF_SWITCH_PATH1);
        boolean lightSelect = isIndexSelect(SF_SWITCH_PATH1);
        // 开启 电灯 开
        CmtyDoubleSelectData openLight = buildItemData(SF_SWITCH_PATH1,
                getString(R.string.lnkg_swpn_light),
                getString(R.string.lnkg_swpn_open),
                lightValid && lightSelect,
                new DhxItemClickListener(DhxItemClickListener.STATE_LIGHT_TYPE_ON));
        openLight.mIsShowLeftLine = false;
        openLight.mIsShowRightLine = true;
        openLight.mLineColor = lineColor;
        list.add(openLight);
        // 关闭 电灯 关
        CmtyDoubleSelectData closeLight = buildItemData(SF_SWITCH_PATH1,
                getString(R.string.lnkg_swpn_light),
                getString(R.string.lnkg_swpn_close),
                lightValid && !lightSelect,
                new DhxItemClickListener(DhxItemClickListener.STATE_LIGHT_TYPE_OFF));
        closeLight.mIsShowLeftLine = true;
        closeLight.mIsShowRightLine = true;
        closeLight.mLineColor = lineColor;
        list.add(closeLight);
        // 不控制 电灯 不控制
        CmtyDoubleSelectData noCtrlLight = buildItemData(SF_SWITCH_PATH1,
                getString(R.string.lnkg_swpn_not_ctrl),
                null,
                !lightValid,
                new DhxItemClickListener(DhxItemClickListener.STATE_LIGHT_TYPE_NONE));
        noCtrlLight.mIsShowLeftLine = true;
        noCtrlLight.mIsShowRightLine = false;
        noCtrlLight.mLineColor = lineColor;
        noCtrlLight.mCenterBitmapRes = R.drawable.bsvw_swipe_menu_disable;
        list.add(noCtrlLight);
        // 分割线
        list.add(buildLineData());

        // setIndexValid sets or clears bits 17-19 together in this style, so these three flags
        // normally agree.
        boolean fanValid = isIndexValid(SF_SWITCH_PATH2) | isIndexValid(SF_SWITCH_PATH3) | isIndexValid(SF_SWITCH_PATH4);
        boolean fanLightSelect = isIndexSelect(SF_SWITCH_PATH2) | isIndexSelect(SF_SWITCH_PATH3) | isIndexSelect(SF_SWITCH_PATH4);
        // 关闭 电扇 关
        CmtyDoubleSelectData closeFan = buildItemData(SF_SWITCH_PATH2,
                getString(R.string.lnkg_swpn_fan), getString(R.string.lnkg_swpn_close),
                fanValid && !fanLightSelect,
                new DhxItemClickListener(DhxItemClickListener.STATE_FAN_TYPE_OFF));
        closeFan.mIsShowLeftLine = false;
        closeFan.mIsShowRightLine = true;
        closeFan.mLineColor = lineColor;
        list.add(closeFan);
        // 开启 电扇 低
        CmtyDoubleSelectData lowFan = buildItemData(SF_SWITCH_PATH2,
                getString(R.string.lnkg_swpn_fan), getString(R.string.bsvw_swpn_low),
                fanValid && isIndexSelect(SF_SWITCH_PATH2),
                new DhxItemClickListener(DhxItemClickListener.STATE_FAN_TYPE_ON));
        lowFan.mIsShowLeftLine = true;
        lowFan.mIsShowRightLine = true;
        lowFan.mLineColor = lineColor;
        list.add(lowFan);
        // 开启 电扇 中
        CmtyDoubleSelectData midFan = buildItemData(SF_SWITCH_PATH3,
                getString(R.string.lnkg_swpn_fan), getString(R.string.bsvw_swpn_mid),
                fanValid && (!isIndexSelect(SF_SWITCH_PATH2) && isIndexSelect(SF_SWITCH_PATH3)),
                new DhxItemClickListener(DhxItemClickListener.STATE_FAN_TYPE_ON));
        midFan.mIsShowLeftLine = true;
        midFan.mIsShowRightLine = true;
        midFan.mLineColor = lineColor;
        list.add(midFan);
        // 开启 电扇 高
        CmtyDoubleSelectData highFan = buildItemData(SF_SWITCH_PATH4,
                getString(R.string.lnkg_swpn_fan), getString(R.string.bsvw_swpn_high),
                fanValid && (!isIndexSelect(SF_SWITCH_PATH2) && !isIndexSelect(SF_SWITCH_PATH3) && isIndexSelect(SF_SWITCH_PATH4)),
                new DhxItemClickListener(DhxItemClickListener.STATE_FAN_TYPE_ON));
        highFan.mIsShowLeftLine = true;
        highFan.mIsShowRightLine = true;
        highFan.mLineColor = lineColor;
        list.add(highFan);
        // 不控制 电扇 不控制
        CmtyDoubleSelectData noCtrlFan = buildItemData(SF_SWITCH_PATH2,
                getString(R.string.lnkg_swpn_not_ctrl), null, !fanValid,
                new DhxItemClickListener(DhxItemClickListener.STATE_FAN_TYPE_NONE));
        noCtrlFan.mIsShowLeftLine = true;
        noCtrlFan.mIsShowRightLine = false;
        noCtrlFan.mLineColor = lineColor;
        noCtrlFan.mCenterBitmapRes = R.drawable.bsvw_swipe_menu_disable;
        list.add(noCtrlFan);
    }

    /************************** 对外事件监听 **********************************/
    // 选中状态监听
    private class DhxItemClickListener implements IItemClickListener<BaseHolderData> {
        /**
         * Set once per item at build time and used to choose the bit change when the item is
         * clicked.
         */
        private byte mStateType;
        private static final byte STATE_LIGHT_TYPE_ON = 1;
        private static final byte STATE_LIGHT_TYPE_OFF = 2;
        private static final byte STATE_LIGHT_TYPE_NONE = 3;
        private static final byte STATE_FAN_TYPE_OFF = 6;
        private static final byte STATE_FAN_TYPE_ON = 7;
        private static final byte STATE_FAN_TYPE_NONE = 5;

        /** 点击后要设置的状态类型 */
        private DhxItemClickListener(byte stateType) {
            this.mStateType = stateType;
        }

        @Override
        public void onItemClick(View v, BaseHolderData data) {
            if (data instanceof CmtyDoubleSelectData) {
                CmtyDoubleSelectData doubleSelectData = (CmtyDoubleSelectData) data;
                switch (mStateType) {
                    case STATE_LIGHT_TYPE_ON:// 电灯开
                        setIndexValid(doubleSelectData.mIndex, true);
                        setIndexEnable(doubleSelectData.mIndex, true);
                        break;
                    case STATE_LIGHT_TYPE_OFF:// 电灯关
                        setIndexValid(doubleSelectData.mIndex, true);
                        setIndexEnable(doubleSelectData.mIndex, false);
                        break;
                    // Marks all three fan speeds as controlled and clears all three on bits,
                    // leaving the fan set to off.
                    case STATE_FAN_TYPE_OFF:// 电扇关
                        setIndexValid(SF_SWITCH_PATH2, true);
                        setIndexValid(SF_SWITCH_PATH3, true);
                        setIndexValid(SF_SWITCH_PATH4, true);
                        setIndexEnable(SF_SWITCH_PATH2, false);
                        setIndexEnable(SF_SWITCH_PATH3, false);
                        setIndexEnable(SF_SWITCH_PATH4, false);
                        break;
                    case STATE_FAN_TYPE_ON:// 电扇开
                        // Uses the item's index (1, 2 or 3). In style 1, setIndexEnable clears the
                        // other speeds first; for example, value 0x2 (low) becomes 0x8 after Mid
                        // is skipped and High is clicked.
                        setIndexValid(doubleSelectData.mIndex, true);
                        setIndexEnable(doubleSelectData.mIndex, true);
                        break;
                    case STATE_LIGHT_TYPE_NONE:// 电灯不控制
                        // The new valid state is the item's mIsCenterSelected, which was built as
                        // !valid. So clicking Not control on an uncontrolled line makes it
                        // controlled, and clicking it on a controlled line makes it uncontrolled.
                        setIndexValid(doubleSelectData.mIndex, doubleSelectData.mIsCenterSelected);
                        break;
                    case STATE_FAN_TYPE_NONE:// 电扇不控制
                        // In style 1, each of these calls already updates bits 17-19 together, so
                        // the three calls give the same result as one.
                        setIndexValid(SF_SWITCH_PATH2, doubleSelectData.mIsCenterSelected);
                        setIndexValid(SF_SWITCH_PATH3, doubleSelectData.mIsCenterSelected);
                        setIndexValid(SF_SWITCH_PATH4, doubleSelectData.mIsCenterSelected);
                        break;
                    default:
                        break;
                }
                // Rebuilding the list redraws every item from the new mCurrentValue.
                refreshPageUi();
            }
        }
    }


    /**************************** 底层方法 *************************************/
    /**
     * 构造添加item
     */
    private CmtyDoubleSelectData buildItemData(int index, String bottomDesc, String centerText,
                                               boolean isShowTopRight, boolean isTopRightSelected,
                                               boolean isCenterSelected,
                                               IItemClickListener<BaseHolderData> itemClickListener,
                                               IItemClickListener<CmtyDoubleSelectData> centerClickListener,
                                               IItemClickListener<CmtyDoubleSelectData> topRightClickListener) {
        // Copies each argument into a new CmtyDoubleSelectData; mIndex is the line whose bits the
        // item's listener changes.
        CmtyDoubleSelectData data = new CmtyDoubleSelectData();
        data.mIndex = index;
        data.mBottomDesc = bottomDesc;
        data.mCenterText = centerText;
        data.mIsShowTopRight = isShowTopRight;
        data.mIsCenterSelected = isCenterSelected;
        data.mIsTopRightSelected = isTopRightSelected;

        data.mItemClickListener = itemClickListener;
        data.mCenterClickListener = centerClickListener;
        data.mTopRightClickListener = topRightClickListener;
        return data;
    }

    /**
     * 构造添加item
     */
    private CmtyDoubleSelectData buildItemData(int index, String bottomDesc, String centerText,
                                               boolean isCenterSelected,
                                               IItemClickListener<BaseHolderData> itemClickListener) {
        // This shorter form passes no top-right badge, no top-right selection and no centre or
        // top-right listeners; only the item click listener is used.
        return buildItemData(index, bottomDesc, centerText, false,
                false, isCenterSelected,
                itemClickListener, null, null);
    }

    /**
     * 构造标题item
     */
    private SimpleTextData buildTitleData(String title) {
        SimpleTextData data = new SimpleTextData();
        data.title = title;
        // Titles take the full row; the background resource comes from the theme, with
        // comm_black_5 as the fallback.
        data.mItemSpanSize = mGridNum;
        data.mBgColorRid = UiShareData.sThemeManager.getThemeResId(R.styleable.CustomTheme_color_page_intro_bg,
                R.color.comm_black_5);
        data.mTextGravity = Gravity.BOTTOM;
        data.extraObj = true;
        return data;
    }

    /**
     * 构造分割线
     */
    private SimpleLineData buildLineData() {
        SimpleLineData data = new SimpleLineData();
        // The separator spans all mGridNum columns, so it always takes a row of its own.
        data.mItemSpanSize = mGridNum;
        return data;
    }

    /**
     * 构造无内容item
     */
    private CmtyNoContentData buildNoContentData(String string) {
        CmtyNoContentData noContentData = new CmtyNoContentData();
        noContentData.desc = string;
        // Spans the full row, like titles and separators.
        noContentData.mItemSpanSize = mGridNum;
        return noContentData;
    }

    /***************************** 工具 *******************************/

    /**
     * 获得选择数据允许的
     * 修改控制
     */
    private void checkSetValue() {
        // Acts only in style 1, where bits 1-3 are low, mid and high. With two or more set and low
        // among them, ~0xfffc is 0xFFFF0003, which keeps bits 0-1 and the upper half: 0x0000000E
        // becomes 0x00000002. Without low, ~0xfffa is 0xFFFF0005, which keeps bits 0 and 2:
        // 0x0000000C becomes 0x00000004. Both masks also clear bits 4-15.
        if (1 == mMutexStyle) {
            boolean setLowFan = 1 == ((mCurrentValue >> 1) & 1);
            boolean setMidFan = 1 == ((mCurrentValue >> 2) & 1);
            boolean setHighFan = 1 == ((mCurrentValue >> 3) & 1);
            // 检测当前选择的风扇档位，如果同时选中了多个档位则修正
            if ((setLowFan && setMidFan) || (setLowFan && setHighFan) ||
                    (setMidFan && setHighFan)) {
                // 只保留选中的最低档位
                if (setLowFan) {
                    // 保留低档，清除中 高 状态
                    mCurrentValue &= ~(0xfffc);
                } else {
                    // 保留中档，清除高 状态
                    mCurrentValue &= ~(0xfffa);
                }
            }
        }
    }


    /** 获得当前选择的路数 */
    protected int getValidCount() {
        // Counts controlled lines among indices 0 to mMaxLine-1 only; flags for higher indices are
        // ignored.
        int validCount = 0;
        for (int i = 0; i < mMaxLine; i++) {
            if (isIndexValid(i)) {
                validCount++;
            }
        }
        return validCount;
    }

    /**
     * 判断当前路位是否被选中
     * 值使能
     * true表示开，false 表示闭
     */
    private boolean isIndexSelect(int index) {
        // Tests bit index; for example, index 2 checks 0x4.
        int flag = 1 << index;
        return (mCurrentValue & flag) != 0;
    }

    /**
     * 判断路位是否被控制
     * true表示有效处理，false表示不处理
     * 值的无效
     */
    private boolean isIndexValid(int index) {
        // A clear bit 16+index means the line is controlled. For example, index 2 checks
        // 0x00040000, so a value of 0 makes every line controlled.
        int flag = 0x01 << 16 << index;
        return (mCurrentValue & flag) == 0;
    }

    /**
     * 设置路位选中状态
     * 值的使能
     */
    protected void setIndexEnable(int index, boolean enable) {
        // In style 1, a fan speed first clears bits 1-3 so that at most one speed stays on.
        // Disabling a fan speed therefore also turns off the other two.
        if ((1 == mMutexStyle) &&
                (SF_SWITCH_PATH2 == index || SF_SWITCH_PATH3 == index || SF_SWITCH_PATH4 == index)) {
            // 重置 低 中 高 状态
            mCurrentValue &= ~(0x00000002 | 0x00000004 | 0x00000008);
        }
        if (enable) {
            mCurrentValue = mCurrentValue | (1 << index);
        } else {
            mCurrentValue = mCurrentValue & (~(1 << index));
        }
    }


    /**
     * 设置路位是否被控制
     * true表示有效处理，false表示不处理
     * 值的无效
     */
    protected void setIndexValid(int index, boolean valid) {
        // 判断是否为互斥样式的风扇档位
        if ((1 == mMutexStyle) &&
                ((SF_SWITCH_PATH2 == index) || (SF_SWITCH_PATH3 == index) || (SF_SWITCH_PATH4 == index))) {
            // In style 1, one fan path's flag moves bits 17-19 together. For example, invalidating
            // path 3 on value 0x2 gives 0x000E0002.
            final int setMask = 0x00020000 | 0x00040000 | 0x00080000;
            if (valid) {
                mCurrentValue &= ~(setMask);
            } else {
                mCurrentValue |= setMask;
            }
        } else {
            int flag = 0x01 << 16 << index;
            if (valid) {
                mCurrentValue = mCurrentValue & (~flag);
            } else {
                mCurrentValue = mCurrentValue | flag;
            }
        }
    }


}
