/*
 * Backs one row in a list of panel devices shown for a key link. Each row shows the device icon on
 * a circle colored by online state, its title and name, and one button per line up to four,
 * leaving out the line equal to mId. Buttons whose line ids appear in keyId are shown as selected.
 * A tap on the delete icon is passed with the row data to the row's own listener.
 */
package com.galmevo.switchpanel.ui.hk;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.switchpanel.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SwitchPanelHkUnionHolderData extends BaseHolderData {
    public String title;
    public String name;
    public long sn;
    public boolean isOnline;
    /**
     * Line number on this device to leave out of the buttons; a value outside 1 to 4 leaves none
     * out.
     */
    public int mId;
    public int num;
    public int iconId;
    /**
     * Called with the delete icon view and this row; when null, tapping the icon does nothing.
     */
    public IItemClickListener<SwitchPanelHkUnionHolderData> mItemListener;
    /**
     * Line ids to mark as selected; the bind uses only the values 1 to 4.
     */
    public List<Byte> keyId = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.swpn_hk_union_item;
    }

    public static class SwitchPanelHkUnionHolder extends BaseHolder<SwitchPanelHkUnionHolderData> {
        private RelativeLayout mRelDev;
        private TextView mTxtTitle;
        private TextView mTxtDecs;
        private ImageView mImgVDev;
        private ImageView mImgDel;
        private Button mBtn1;
        private Button mBtn2;
        private Button mBtn3;
        private Button mBtn4;

        public SwitchPanelHkUnionHolder(View itemView) {
            super(itemView);
            mRelDev = (RelativeLayout) findViewById(R.id.rel_dev);
            mTxtTitle = (TextView) findViewById(R.id.txv_dev_name);
            mTxtDecs = (TextView) findViewById(R.id.txv_dev_sn);
            mImgVDev = (ImageView) findViewById(R.id.imv_dev_icon);
            mImgDel = (ImageView) findViewById(R.id.imv_dev_delete);
            mBtn1 = (Button) findViewById(R.id.btn_item_1);
            mBtn2 = (Button) findViewById(R.id.btn_item_2);
            mBtn3 = (Button) findViewById(R.id.btn_item_3);
            mBtn4 = (Button) findViewById(R.id.btn_item_4);

            // Buttons start hidden. Binding hides them again and reveals them line by line.
            mBtn1.setVisibility(View.GONE);
            mBtn2.setVisibility(View.GONE);
            mBtn3.setVisibility(View.GONE);
            mBtn4.setVisibility(View.GONE);
        }

        @Override
        public void onBindView(SwitchPanelHkUnionHolderData data, int position) {
            super.onBindView(data, position);
            // The background is set in both branches, so a recycled holder takes the current row's
            // online state.
            if (data.isOnline){
                mRelDev.setBackgroundResource(R.drawable.bsvw_shape_circle_main_color);
            } else {
                mRelDev.setBackgroundResource(R.drawable.bsvw_shape_circle_gray_color);
            }


            mTxtTitle.setText(data.title);
            mTxtDecs.setText(data.name);
            mImgVDev.setImageResource(data.iconId);

            // Later checks only show buttons and never hide them, so each bind must hide all four
            // again. Without this, a holder reused from a row with more lines would keep extra
            // buttons.
            mBtn1.setVisibility(View.GONE);
            mBtn2.setVisibility(View.GONE);
            mBtn3.setVisibility(View.GONE);
            mBtn4.setVisibility(View.GONE);

            //如果是/单路控制板/双路控制板...，则显示点
            if (data.num >= 1 && data.mId != 1) {
                // The mId check leaves one line out; for example, num 3 and mId 2 show buttons 1
                // and 3.
                mBtn1.setVisibility(View.VISIBLE);
                mBtn1.setSelected(false);
            }

            if (data.num >= 2 && data.mId != 2) {
                mBtn2.setVisibility(View.VISIBLE);
                mBtn2.setSelected(false);
            }

            if (data.num >= 3 && data.mId != 3) {
                mBtn3.setVisibility(View.VISIBLE);
                mBtn3.setSelected(false);
            }

            if (data.num >= 4 && data.mId != 4) {
                mBtn4.setVisibility(View.VISIBLE);
                mBtn4.setSelected(false);
            }

            // Runs after every shown button was cleared. An id whose button stays hidden (above
            // num or equal to mId) still sets that button selected, but it is not seen.
            for (byte id : data.keyId) {
                if (id == 1) {
                    mBtn1.setSelected(true);
                } else if (id == 2) {
                    mBtn2.setSelected(true);
                } else if (id == 3) {
                    mBtn3.setSelected(true);
                } else if (id == 4) {
                    mBtn4.setSelected(true);
                }
            }

            // Set again on each bind so the tap reports the row now shown, not the one this holder
            // first bound.
            mImgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.mItemListener != null){
                        data.mItemListener.onItemClick(v, data);
                    }
                }
            });
        }
    }
}
