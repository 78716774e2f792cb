/*
 * Represents one carousel page for a device type: the type, its localized label and count format
 * strings, and running and total counts set by the carousel holder. Static factories map each type
 * to its strings. The NONE page has no label, so it counts as having no devices. A click listener
 * created in the constructor opens the smart-config page for NONE, or the label device-control
 * page with a per-type action code for the other types. The page holder hides the parts a
 * no-device page does not use, and dims itself while the loop scroller is moving.
 */
package com.galmevo.community.ui.data;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.cmpg.config.CmpgSmartConfigFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.ui.label.CmtyLabelDevControlFragment;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleLoopAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.dev.DevAppliType;

public class CmtyDevListCirclePageData extends BaseHolderData {

    private BaseFragment mBsFragment;
    private String mTotalFormat;
    /**
     * Stays NONE on pages built by buildNone, since only the four-argument constructor changes it.
     */
    private DevAppliType mAppliType = DevAppliType.NONE;
    private String mDescType;
    private String mStatFormat;

    /**
     * Both counts are public and written by the carousel holder from the record data. They start
     * at 0.
     */
    public int mDevRunning;
    public int mDevTotal;


    /**
     * 获取圆圈填充的数据
     */
    public static @NonNull CmtyDevListCirclePageData buildCirclePageData(BaseFragment fragment,
                                                                         @NonNull DevAppliType type) {
        switch (type) {
            case LIGHTING:
                return buildLightData(fragment);
            case SECURITY:
                return buildSecurData(fragment);
            case TEMP_CONTROL:
                return buildTempData(fragment);
            case APPLIANCE:
                return buildOtherData(fragment);
            // NONE and any type not listed both produce the no-device page.
            case NONE:
            default:
                return buildNone(fragment);
        }
    }

    private static CmtyDevListCirclePageData buildSecurData(BaseFragment fragment) {
        return new CmtyDevListCirclePageData(fragment, DevAppliType.SECURITY,
                ThemeManager.getString(R.string.cmty_stat_type_security),
                ThemeManager.getString(R.string.cmty_stat_security_format));
    }

    private static CmtyDevListCirclePageData buildTempData(BaseFragment fragment) {
        return new CmtyDevListCirclePageData(fragment, DevAppliType.TEMP_CONTROL,
                ThemeManager.getString(R.string.cmty_stat_type_temp_ctrl),
                ThemeManager.getString(R.string.cmty_stat_temp_ctrl_format));
    }

    private static CmtyDevListCirclePageData buildLightData(BaseFragment fragment) {
        return new CmtyDevListCirclePageData(fragment, DevAppliType.LIGHTING,
                ThemeManager.getString(R.string.cmty_stat_type_lighting),
                ThemeManager.getString(R.string.cmty_stat_lighting_format));
    }

    private static CmtyDevListCirclePageData buildOtherData(BaseFragment fragment) {
        return new CmtyDevListCirclePageData(fragment, DevAppliType.APPLIANCE,
                ThemeManager.getString(R.string.cmty_stat_type_other_dev),
                ThemeManager.getString(R.string.cmty_stat_other_dev_format));
    }

    /**
     * 空的设备使用这个
     */
    public static CmtyDevListCirclePageData buildNone(@NonNull BaseFragment fragment) {
        return new CmtyDevListCirclePageData(fragment);
    }

    /**
     * Used directly only by buildNone. mDescType and mStatFormat stay null, and noneType relies on
     * that.
     */
    private CmtyDevListCirclePageData(BaseFragment fragment) {
        mBsFragment = fragment;
        mTotalFormat = ThemeManager.getString(R.string.cmty_stat_total_format);

        // 点击监听
        mItemClickListener = new IItemClickListener() {
            @Override
            public void onItemClick(View v, BaseHolderData data) {
                // 点击了切换到下一页的逻辑
                gotoNextPage();
            }
        };
    }

    private CmtyDevListCirclePageData(BaseFragment fragment, DevAppliType type,
                                      @NonNull String descType, @NonNull String statFormat) {
        // Chains to the one-argument constructor so the total format and click listener are set
        // first.
        this(fragment);
        mAppliType = type;
        mDescType = descType;
        mStatFormat = statFormat;
    }

    public DevAppliType getType() {
        return mAppliType;
    }

    /**
     * 是否有设备，无类型时视为没有设备
     */
    public boolean hasDev() {
        // Example: a lighting page with total 3 has devices, while a NONE page never does,
        // whatever its total, because its label is null.
        return mDevTotal > 0 && !noneType();
    }

    public boolean noneType() {
        // The test is on mDescType, not mAppliType. Every typed factory passes a label string, so
        // only buildNone pages are none-type.
        return mDescType == null;
    }

    public String getDescType() {
        if (noneType()) {
            return "";
        }
        return mDescType;
    }

    /**
     * 获取描述设备总数的字符串
     */
    public String getTotalString() {
        if (hasDev()) {
            // mTotalFormat receives mDevTotal as its single argument. Pages without devices get an
            // empty string.
            return String.format(mTotalFormat, mDevTotal);
        } else {
            return "";
        }
    }

    /**
     * 获取描述设备开启数量的字符串
     */
    public String getRunningString() {
        if (hasDev()) {
            // mStatFormat is non-null here, since hasDev excludes the NONE page whose format was
            // never set.
            return String.format(mStatFormat, mDevRunning);
        } else {
            return ThemeManager.getString(R.string.cmty_stat_no_dev);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_dev_list_circle_page;
    }


    /**
     * 系统设备点击了跳转逻辑
     */
    private void gotoNextPage() {
        // Each typed page maps to a non-zero action code. NONE and unlisted types map to 0, which
        // selects the smart-config page below.
        int action;
        switch (mAppliType) {
            case LIGHTING:
                // 灯光控制
                action = 3;
                break;
            case TEMP_CONTROL:
                // 温控控制
                action = 1;
                break;
            case SECURITY:
                // 安防控制
                action = 2;
                break;
            case APPLIANCE:
                // 电器控制
                action = 4;
                break;
            case NONE:
            default:
                action = 0;
                break;
        }
        if (action == 0) {
            // 没有设备的时候，跳转到配网界面
            CmpgSmartConfigFragment.showThisPage(mBsFragment);
        } else {
            CmtyLabelDevControlFragment.showThisPage(mBsFragment, 0, action);
        }
    }


    public static class CmtyDevListCirclePageHolder extends BaseHolder<CmtyDevListCirclePageData>
            implements SimpleLoopAdapter.OnScrollStateChange {

        private TextView mTvType = findViewById(R.id.cmty_tv_dev_type);
        private TextView mTvCount = findViewById(R.id.cmty_tv_dev_count);
        private TextView mTvTotal = findViewById(R.id.cmty_tv_dev_total);

        public CmtyDevListCirclePageHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(CmtyDevListCirclePageData data, int position) {
            super.onBindView(data, position);

            // 隐藏无设备页上没用的数据显示
            mTvType.setVisibility(data.noneType() ? View.INVISIBLE : View.VISIBLE);
            mTvTotal.setVisibility(data.hasDev() ? View.VISIBLE : View.INVISIBLE);

            mTvType.setText(data.getDescType());
            mTvCount.setText(data.getRunningString());
            // The total text is only written when it is shown, so a hidden view may still hold
            // text from an earlier bind.
            if (data.hasDev()) {
                mTvTotal.setText(data.getTotalString());
            }
        }

        @Override
        public void onScrollStateChange(int newState) {
            // 静止时不透明，滚动中半透明
            itemView.setAlpha(newState == RecyclerView.SCROLL_STATE_IDLE ? 1 : 0.2f);
        }
    }

}
