/*
 * Backs one list row that shows a device's title, name and icon plus up to four key buttons, and
 * records which of those keys the user has picked. The row shows buttons 1 to num, except the
 * button whose number equals mId. A key whose bit is set in mHkKeyBind is shown but made
 * unclickable. Clicking any other button toggles its number in keyId and reports the change
 * through notifyDataChanged. Each bind rebuilds every button's visibility, clickability and
 * selection from the row data, so the keyId list is the only selection state that persists.
 */
package com.galmevo.switchpanel.ui.hk;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.theme.SwitchPanelThemeProvider;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.ArrayList;
import java.util.List;

public class SwitchPanelHkUnionSetHolderData extends BaseHolderData {
    public String title;
    public long sn;
    public String name;
    public int iconId;
    /**
     * Bit mask of keys that are already bound: 0x01 is key 1, 0x02 key 2, 0x04 key 3 and 0x08 key
     * 4. For example, 0x05 locks keys 1 and 3.
     */
    public byte mHkKeyBind;
    /**
     * Numbers of the keys picked on this row. A click adds a number only when it is absent and
     * removes it otherwise, so clicks never create duplicates.
     */
    public List<Integer> keyId = new ArrayList<>();
    /**
     * Number of key buttons to show. Values above 4 show all four, and 0 or less shows none.
     */
    public int num;
    /**
     * Key number whose button stays hidden. Any value outside 1 to 4 hides no button.
     */
    public int mId; // 主按钮 不可操作


    @Override
    public int getLayoutId() {
        return R.layout.swpn_hk_union_set_item;
    }

    public static class SwitchPanelHkUnionSetHolder extends BaseHolder<SwitchPanelHkUnionSetHolderData> {
        private TextView mTxtTitle;
        private TextView mTxtDecs;
        private ImageView mImgVDev;
        private Button mBtn1;
        private Button mBtn2;
        private Button mBtn3;
        private Button mBtn4;
        public SwitchPanelHkUnionSetHolder(View itemView) {
            super(itemView);
            mTxtTitle = findViewById(R.id.txv_dev_name);
            mTxtDecs = findViewById(R.id.txv_dev_sn);
            mImgVDev = findViewById(R.id.imv_dev_icon);

            mBtn1 = findViewById(R.id.btn_item_1);
            mBtn2 = findViewById(R.id.btn_item_2);
            mBtn3 = findViewById(R.id.btn_item_3);
            mBtn4 = findViewById(R.id.btn_item_4);

            // Every button takes the same background from the current theme provider.
            SwitchPanelThemeProvider provider = SwitchPanelThemeProvider.getProvider();
            mBtn1.setBackgroundResource(provider.getUnionCtrlBg());
            mBtn2.setBackgroundResource(provider.getUnionCtrlBg());
            mBtn3.setBackgroundResource(provider.getUnionCtrlBg());
            mBtn4.setBackgroundResource(provider.getUnionCtrlBg());

            // Buttons start hidden; onBindView decides which of them appear.
            mBtn1.setVisibility(View.GONE);
            mBtn2.setVisibility(View.GONE);
            mBtn3.setVisibility(View.GONE);
            mBtn4.setVisibility(View.GONE);
        }

        @Override
        public void onBindView(SwitchPanelHkUnionSetHolderData itemData, int position) {
            super.onBindView(itemData, position);
            mTxtTitle.setText(itemData.title);
            mTxtDecs.setText(itemData.name);
            mImgVDev.setImageResource(itemData.iconId);
            // Holders are reused for other rows, so every button is hidden again here. Without
            // this, a button shown for an earlier row with a larger num would stay visible.
            mBtn1.setVisibility(View.GONE);
            mBtn2.setVisibility(View.GONE);
            mBtn3.setVisibility(View.GONE);
            mBtn4.setVisibility(View.GONE);
            // Worked case: with num = 4, mId = 2 and mHkKeyBind = 0x05, buttons 1, 3 and 4 are
            // shown, button 2 is hidden, and only button 4 accepts clicks.
            if (itemData.num >= 1 && itemData.mId != 1) {
                mBtn1.setVisibility(View.VISIBLE);
                // Selection is cleared first; the keyId loop at the end of the method selects the
                // right buttons again.
                mBtn1.setSelected(false);
                if ((itemData.mHkKeyBind & 0x01) != 0) {
                    mBtn1.setClickable(false);
                } else {
                    mBtn1.setClickable(true);
                    // The listener captures this bind's itemData, so each click edits the keyId
                    // list of the row currently bound to this holder.
                    mBtn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemData.keyId.contains(1)) {
                                // The cast to Integer makes this call remove(Object), which
                                // removes the value 1. Without the cast it would call remove(int)
                                // and remove the element at index 1.
                                itemData.keyId.remove((Integer) 1);
                            } else {
                                itemData.keyId.add(1);
                            }
                            // The keyId list has already changed at this point, so the change
                            // report follows the edit.
                            notifyDataChanged();
                        }
                    });
                }
            }
            if (itemData.num >= 2 && itemData.mId != 2) {
                mBtn2.setVisibility(View.VISIBLE);
                mBtn2.setSelected(false);
                // 已被绑定
                if ((itemData.mHkKeyBind & 0x02) != 0) {
                    mBtn2.setClickable(false);
                } else {
                    mBtn2.setClickable(true);
                    mBtn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemData.keyId.contains(2)) {
                                itemData.keyId.remove((Integer) 2);
                            } else {
                                itemData.keyId.add(2);
                            }
                            notifyDataChanged();
                        }
                    });
                }
            }
            if (itemData.num >= 3 && itemData.mId != 3) {
                mBtn3.setVisibility(View.VISIBLE);
                mBtn3.setSelected(false);
                // 已被绑定
                if ((itemData.mHkKeyBind & 0x04) != 0) {
                    mBtn3.setClickable(false);
                } else {
                    mBtn3.setClickable(true);
                    mBtn3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemData.keyId.contains(3)) {
                                itemData.keyId.remove((Integer) 3);
                            } else {
                                itemData.keyId.add(3);
                            }
                            notifyDataChanged();
                        }
                    });
                }
            }
            if (itemData.num >= 4 && itemData.mId != 4) {
                mBtn4.setVisibility(View.VISIBLE);
                mBtn4.setSelected(false);
                // 已被绑定
                if ((itemData.mHkKeyBind & 0x08) != 0) {
                    mBtn4.setClickable(false);
                } else {
                    mBtn4.setClickable(true);
                    mBtn4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemData.keyId.contains(4)) {
                                itemData.keyId.remove((Integer) 4);
                            } else {
                                itemData.keyId.add(4);
                            }
                            notifyDataChanged();
                        }
                    });
                }

            }
            // Button selection comes only from keyId. Numbers outside 1 to 4 are ignored, and a
            // hidden button can still be marked selected.
            for (Integer keyId : itemData.keyId) {
                if (keyId == 1) {
                    mBtn1.setSelected(true);
                } else if (keyId == 2) {
                    mBtn2.setSelected(true);
                } else if (keyId == 3) {
                    mBtn3.setSelected(true);

                } else if (keyId == 4) {
                    mBtn4.setSelected(true);
                }
            }
        }
    }
}
