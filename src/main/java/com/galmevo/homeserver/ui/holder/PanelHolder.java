/*
 * Shows a panel item with a disk-usage gauge, two network-port icons and a remaining-space label.
 * The constructor finds the views and, only when the running app's package matches WUJIA_PACKAGE,
 * shows a logo whose click opens a jump dialog for the bound fragment and serial. onBindView sizes
 * the row, feeds the used percentage to the gauge and dims each port icon by its bit in the data's
 * BitSet, while drawDecoration draws nothing.
 */
package com.galmevo.homeserver.ui.holder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.homeserver.R;
import com.galmevo.homeserver.ui.view.HomeServerPanelView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.ShareData;

import java.util.BitSet;

public class PanelHolder extends BaseHolder<PanelHolder.PanelHolderData> {

    private HomeServerPanelView mPanelView;

    private View mEth0, mEth1;

    private ImageView mLogo;

    private TextView mTvPercent;

    /**
     * Alpha for a port icon whose BitSet bit is clear; a set bit gives full opacity.
     */
    private static final float SF_DISCONNECT_ALPHA = 0.4F;
    /** 无伽的包名 */
    private static final String WUJIA_PACKAGE = "com.galmevo.airplug";

    /** 顶部间距与整个控件的比例 */
    private final float mPaddingTopScale = 0.07F;

    public PanelHolder(View itemView) {
        super(itemView);

        mPanelView = (HomeServerPanelView) findViewById(R.id.hspv_panel);
        // Bit 0 drives the view with id hsvr_imgv_eth1 and bit 1 the view with hsvr_imgv_eth2.
        mEth0 = findViewById(R.id.hsvr_imgv_eth1);
        mEth1 = findViewById(R.id.hsvr_imgv_eth2);
        mLogo = (ImageView) findViewById(R.id.hsvr_imgv_logo);
        mTvPercent = (TextView) findViewById(R.id.hsvr_tv_percent);
        if (isWujia()) {
            mLogo.setVisibility(View.VISIBLE);
            mLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Data is read when the click happens, so the logo acts on the item bound at
                    // that moment; nothing happens without a bound fragment.
                    PanelHolderData data = getBindData();
                    if (data != null && data.fragment != null) {
                        UiShareData.sPrivProvider.showWuYunJumpDialog(data.fragment, data.sn);
                    }
                }
            });
        } else {
            mLogo.setVisibility(View.GONE);
        }
    }

    public static boolean isWujia() {
        return WUJIA_PACKAGE.equals(ShareData.sAppContext.getPackageName());
    }

    @Override
    public void onBindView(PanelHolderData data, int position) {
        super.onBindView(data, position);
        // Height and padding change only for a positive height with layout params present;
        // otherwise earlier values stay on a recycled view.
        if (data.mLayoutHeight > 0) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = data.mLayoutHeight;
                int paddingTop = (int) (data.mLayoutHeight * mPaddingTopScale);
                itemView.setPadding(0, paddingTop, 0, 0);
            }
        }
        mPanelView.setValue(data.mPercentValue);
        mEth0.setAlpha(data.getEthLine(0) ? 1.0F : SF_DISCONNECT_ALPHA);
        mEth1.setAlpha(data.getEthLine(1) ? 1.0F : SF_DISCONNECT_ALPHA);
        // Replaces the first "XX" in the themed string with the free share: 35 percent used shows
        // 65.
        mTvPercent.setText(ThemeManager.getString(R.string.hsvr_disk_remain).replaceFirst("XX", String.valueOf(100 - data.mPercentValue)));
    }

    @Override
    public boolean drawDecoration(Canvas canvas, RecyclerView parent, int height, Paint paint) {
        // Returns true without drawing, so the panel gets no divider.
        return true;
    }


    public static class PanelHolderData extends BaseHolderData {
        /** 磁盘使用百分比值 */
        public int mPercentValue;
        /** 设置布局的高度 */
        public int mLayoutHeight;
        /** 网线状态, 按位表示 */
        public BitSet ethLine;


        /**
         * The fragment and sn are what the logo click passes to the jump dialog.
         */
        public BaseFragment fragment;

        public long sn;

        public void setEthLine(int index, boolean on) {
            // The BitSet grows as needed; a negative index throws IndexOutOfBoundsException.
            ethLine.set(index, on);
        }

        public boolean getEthLine(int index) {
            // Indices never set read as false, so a fresh data object shows both ports dimmed.
            return ethLine.get(index);
        }

        public PanelHolderData() {
            ethLine = new BitSet();
        }

        @Override
        public int getLayoutId() {
            return R.layout.hsvr_panel_holder;
        }
    }
}
