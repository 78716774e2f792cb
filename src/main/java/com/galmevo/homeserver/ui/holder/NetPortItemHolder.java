/*
 * Shows one network port as a RecyclerView item: the constructor looks up three text views once,
 * onBindView copies a NetPortItemHolderData into them and can force the row height, and
 * drawDecoration paints a vertical divider to the right of the item. Binding skips null fields, so
 * a recycled holder keeps the text it showed before for any field left null.
 */
package com.galmevo.homeserver.ui.holder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.homeserver.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class NetPortItemHolder extends BaseHolder<NetPortItemHolder.NetPortItemHolderData> {

    /**
     * Compared by string equality with the bound IP; a match shows the invalid-port string instead
     * of the address.
     */
    public static final String UNKOWN_ADDR = "0.0.0.0";

    private TextView mTitle;

    private TextView mSubTitle;

    private TextView mDesc;

    public NetPortItemHolder(View itemView) {
        super(itemView);
        mTitle = (TextView) findViewById(R.id.hsvr_holder_title);
        mSubTitle = (TextView) findViewById(R.id.hsvr_holder_subtitle);
        mDesc = (TextView) findViewById(R.id.hsvr_holder_desc);
    }

    @Override
    public void onBindView(NetPortItemHolderData data, int position) {
        super.onBindView(data, position);

        // The height is overridden only when a nonzero height is supplied; 0 keeps the layout's
        // own height.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (layoutParams != null && data.mLayoutItemHeight != 0) {
            layoutParams.height = data.mLayoutItemHeight;
        }

        if (data.mInterfaceName != null) {
            mTitle.setText(data.mInterfaceName);
        }
        if (data.mIpAddr != null) {
            if (UNKOWN_ADDR.equals(data.mIpAddr)) {
                mSubTitle.setText(R.string.hsvr_invalid_eth);
                // INVISIBLE, not GONE, keeps the speed line's space so rows stay aligned; the
                // speed text is still set below.
                mDesc.setVisibility(View.INVISIBLE);
            } else {
                mSubTitle.setText(data.mIpAddr);
                mDesc.setVisibility(View.VISIBLE);
            }
        }
        if (data.mSpeed != null) {
            mDesc.setText(data.mSpeed);
        }
    }

    @Override
    public boolean drawDecoration(Canvas canvas, RecyclerView parent, int height, Paint paint) {
        // 绘制右分割线
        int lineWidth = SysUtils.Dimen.dp2px(0.5F);
        int pinX = itemView.getRight();
        // Only items whose right edge lies inside the parent get a divider, so an item reaching
        // the parent's right edge draws none.
        if (pinX < parent.getWidth()) {
            int pinYFromY = itemView.getTop();
            // Bottom minus measured height gives the item's top as laid out, so the line ends at
            // the speed text's bottom; e.g. top 100, bottom 300, measured 200 and desc bottom 150
            // give 250.
            int pinYToY = itemView.getBottom() - itemView.getMeasuredHeight() + mDesc.getBottom();
            canvas.drawLine(pinX + lineWidth, pinYFromY, pinX + lineWidth, pinYToY, paint);
        }
        return true;
    }


    public static class NetPortItemHolderData extends BaseHolderData {
        /** 端口名称 */
        public String mInterfaceName;
        /** ip地址 */
        public String mIpAddr;
        /** 网络速率 */
        public String mSpeed;
        /** 布局高度 */
        public int mLayoutItemHeight;

        @Override
        public int getLayoutId() {
            return R.layout.hsvr_eth_item_holer;
        }
    }
}
