package com.galmevo.switchpanel.ui.data;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mcbgw.data.ClibUnionCtrlDev;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.theme.SwitchPanelThemeProvider;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbSwitchUnionHolderData extends BaseHolderData {
    public String title;
    public String name;
    public long sn;
    public int num;
    public byte key;
    public int iconId;

    @Override
    public int getLayoutId() {
        return R.layout.swpn_switch_union_item;
    }

    public static class McbSwitchUnionHolder extends BaseHolder<McbSwitchUnionHolderData> {
        private TextView mTxtTitle;
        private TextView mTxtDecs;
        private TextView mTxtChose;
        private ImageView mImgVDev;
        private Button mBtn1;
        private Button mBtn2;
        private Button mBtn3;
        private Button mBtn4;

        private SwitchPanelThemeProvider mThemeProvider;

        public McbSwitchUnionHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txv_dev_name);
            mTxtDecs = (TextView) findViewById(R.id.txv_dev_sn);
            mTxtChose = (TextView) findViewById(R.id.txt_item_chose);
            mImgVDev = (ImageView) findViewById(R.id.imv_dev_icon);
            mBtn1 = (Button) findViewById(R.id.btn_item_1);
            mBtn2 = (Button) findViewById(R.id.btn_item_2);
            mBtn3 = (Button) findViewById(R.id.btn_item_3);
            mBtn4 = (Button) findViewById(R.id.btn_item_4);

            // The theme background does not depend on row data, so it is applied once per holder
            // rather than on every bind.
            mThemeProvider = SwitchPanelThemeProvider.getProvider();
            mBtn1.setBackgroundResource(mThemeProvider.getUnionCtrlBg());
            mBtn2.setBackgroundResource(mThemeProvider.getUnionCtrlBg());
            mBtn3.setBackgroundResource(mThemeProvider.getUnionCtrlBg());
            mBtn4.setBackgroundResource(mThemeProvider.getUnionCtrlBg());

            // Start hidden; onBindView sets each button's visibility in both branches, so a num of
            // zero or less keeps all four hidden.
            mBtn1.setVisibility(View.GONE);
            mBtn2.setVisibility(View.GONE);
            mBtn3.setVisibility(View.GONE);
            mBtn4.setVisibility(View.GONE);
        }

        @Override
        public void onBindView(McbSwitchUnionHolderData data, int position) {
            super.onBindView(data, position);
            mTxtTitle.setText(data.title);
            mTxtDecs.setText(data.name);
            mImgVDev.setImageResource(data.iconId);

            //如果是/单路控制板/双路控制板...，则显示点
            if (data.num >= 1) {
                mBtn1.setVisibility(View.VISIBLE);
                // Button 1 reads bit value 2; bit value 1 has no button here.
                if ((data.key & 2) == 0) {
                    mBtn1.setSelected(false);
                } else {
                    mBtn1.setSelected(true);
                }
                // The listener captures this row's data and is replaced on every bind, so a
                // recycled holder never toggles an earlier row's key.
                mBtn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ((data.key & 2) == 0) {
                            data.key |= 2;
                        } else {
                            // Mask 28 (16+8+4) drops bit 2 and also clears bit 1 and any bit above
                            // 16, e.g. key 7 becomes 4.
                            data.key &= 28;
                        }
                        // Only onBindView recomputes the button states, the summary text and
                        // extraObj from the new key.
                        notifyDataChanged();
                    }
                });
            } else {
                mBtn1.setVisibility(View.GONE);
            }

            if (data.num >= 2) {
                mBtn2.setVisibility(View.VISIBLE);
                if ((data.key & 4) == 0) {
                    mBtn2.setSelected(false);
                } else {
                    mBtn2.setSelected(true);
                }
                mBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ((data.key & 4) == 0) {
                            data.key |= 4;
                        } else {
                            // Mask 26 (16+8+2) drops bit 4 and bit 1, e.g. key 6 becomes 2.
                            data.key &= 26;
                        }
                        notifyDataChanged();
                    }
                });
            } else {
                mBtn2.setVisibility(View.GONE);
            }

            if (data.num >= 3) {
                mBtn3.setVisibility(View.VISIBLE);
                if ((data.key & 8) == 0) {
                    mBtn3.setSelected(false);
                } else {
                    mBtn3.setSelected(true);
                }
                mBtn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ((data.key & 8) == 0) {
                            data.key |= 8;
                        } else {
                            // Mask 22 (16+4+2) drops bit 8 and bit 1, e.g. key 12 becomes 4.
                            data.key &= 22;
                        }
                        notifyDataChanged();
                    }
                });
            } else {
                mBtn3.setVisibility(View.GONE);
            }

            if (data.num >= 4) {
                mBtn4.setVisibility(View.VISIBLE);
                if ((data.key & 16) == 0) {
                    mBtn4.setSelected(false);
                } else {
                    mBtn4.setSelected(true);
                }
                mBtn4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ((data.key & 16) == 0) {
                            data.key |= 16;
                        } else {
                            // Mask 14 (8+4+2) drops bit 16 and bit 1, e.g. key 20 becomes 4.
                            data.key &= 14;
                        }
                        notifyDataChanged();
                    }
                });
            } else {
                mBtn4.setVisibility(View.GONE);
            }
            // Builds the summary in line order and adds a separator only once a number is already
            // present. For example, key 20 (4+16) gives "2|4", and a key with none of the four
            // bits gives an empty string.
            String str = "";
            if ((data.key & 2) != 0) {
                str = "1";
            }

            if ((data.key & 4) != 0) {
                if (!SysUtils.Text.isEmpty(str)) {
                    str = str + "|";
                }
                str = str + "2";
            }

            if ((data.key & 8) != 0) {
                if (!SysUtils.Text.isEmpty(str)) {
                    str = str + "|";
                }
                str = str + "3";
            }

            if ((data.key & 16) != 0) {
                if (!SysUtils.Text.isEmpty(str)) {
                    str = str + "|";
                }
                str = str + "4";
            }
            mTxtChose.setText(str);
            // Mask 30 is 2+4+8+16, so any picked line attaches a ClibUnionCtrlDev with this row's
            // serial and its raw key, bit 1 included. With no picked line, extraObj is set to
            // null.
            if ((data.key & 30) != 0){
                ClibUnionCtrlDev dev = new ClibUnionCtrlDev();
                dev.mDevSn = data.sn;
                dev.mKey = data.key;
                data.extraObj = dev;
            } else {
                data.extraObj = null;
            }

        }
    }
}
