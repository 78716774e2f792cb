/*
 * Holds one scene-panel key cell for a RecyclerView grid: its id, description, bound rule ids and
 * display colors, plus the total key count and the RecyclerView it sits in. getItemSpanSize picks
 * how many grid columns the cell takes from the key count and key id. The nested ScpnKeyHolder
 * sizes the cell's view from the RecyclerView's current width and height before filling in text
 * and colors. setUseSpanSize switches both at once between span-based layout and fixed fractions
 * of the RecyclerView.
 */
package com.galmevo.scpn.ui.data;

import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.scpn.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;

public class ScpnKeyData extends BaseHolderData {

    /**
     * Rule ids bound to this key and, in mBindRuleType, the bind type; this class only stores them
     * for callers.
     */
    public ArrayList<Integer> mBindRuleIds;
    /**
     * mDesc is the only text shown besides the key id; it passes through stringNotNull before
     * display, so a null value does not reach setText.
     */
    public String mDesc;
    public String mRealKeyName;
    /**
     * Key id numbered from 1, as the span rules below assume; it is also shown as the cell title.
     */
    public byte mKeyId;
    public int mBindRuleType;
    /**
     * A zero in any of these three styling fields means the holder leaves the layout's default
     * color or background untouched.
     */
    private @ColorRes
    int mDescColor;
    private @ColorInt
    int mTxtColor;
    private @DrawableRes
    int mTxtBgRid;
    /**
     * Used only for its current size; when it is null the holder leaves the item's layout params
     * as they are.
     */
    private RecyclerView mRecycleView;
    /**
     * The total key count drives both the span chosen in getItemSpanSize and the cell size chosen
     * in onBindView.
     */
    private int mKeyCount;
    private boolean mUseSpanSize = true;

    public ScpnKeyData(byte keyId, int keyCount, RecyclerView recycleView) {
        this.mKeyId = keyId;
        this.mKeyCount = keyCount;
        this.mRecycleView = recycleView;
    }

    /**
     * The first argument is a resolved color int applied directly, the second a color resource
     * resolved through ThemeManager, the third a drawable resource for the title background.
     */
    public void setTxtShowRid(@ColorInt int txtColorRId, @ColorRes int descColor,
            @DrawableRes int txtBgRId) {
        this.mTxtColor = txtColorRId;
        this.mDescColor = descColor;
        this.mTxtBgRid = txtBgRId;
    }

    /**
     * 开关使用 RecyclerView 提供的布局大小表
     */
    public void setUseSpanSize(boolean state) {
        this.mUseSpanSize = state;
    }

    /**
     * Returns the columns this cell takes. For 5 keys, keys 1 to 3 take 2 each and keys 4 and 5
     * take 3 each, so both groups sum to 6; for 7 keys, keys 1 to 4 take 3 and keys 5 to 7 take 4,
     * both summing to 12. Counts outside 1 to 8 fall back to the base class.
     */
    @Override
    public int getItemSpanSize(int spanCount) {
        // With span sizes off, every cell uses the base class span whatever the key count.
        if (!mUseSpanSize) {
            return super.getItemSpanSize(spanCount);
        }
        switch (this.mKeyCount) {
            case 1:
            case 2:
            case 3:
                return 1;
            case 4:
            case 8:
                return 3;
            case 5:
                if (mKeyId <= 3) { // 1 ~ 3 key
                    return 2;
                } else { // 4 ~ 5 key
                    return 3;
                }
            case 6:
                return 2;
            case 7:
                if (mKeyId <= 4) {
                    return 3;
                } else {
                    return 4;
                }
            default:
                return super.getItemSpanSize(spanCount);
        }
    }

    @Override public int getLayoutId() {
        return R.layout.scpn_t10_item_key;
    }

    public static class ScpnKeyHolder extends BaseHolder<ScpnKeyData> {

        private TextView mTxtTitle;
        private TextView mTxtDesc;

        public ScpnKeyHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_item_title);
            mTxtDesc = (TextView) findViewById(R.id.txt_item_desc);
        }

        @Override
        public void onBindView(ScpnKeyData data, int position) {
            super.onBindView(data, position);
            // Sizes are read from the RecyclerView at bind time, so they follow its size when the
            // cell is bound.
            if (data.mRecycleView != null) {
                LinearLayout.LayoutParams layoutParams = null;
                // In span mode only the height is fixed: four or more keys get half the
                // RecyclerView height each, and fewer keys fill the parent (-1 is MATCH_PARENT).
                if (data.mUseSpanSize) {
                    layoutParams = data.mKeyCount >= 4 ?
                            new LinearLayout.LayoutParams(-1, data.mRecycleView.getHeight() / 2) :
                            new LinearLayout.LayoutParams(-1, -1);
                } else {
                    // Without spans each cell is a fixed fraction of the RecyclerView: for example
                    // 6 keys on a 600 by 900 view give 300 by 300 cells (half the width, a third
                    // of the height), 7 or 8 keys give quarter-height cells, and more than 8 fill
                    // the parent.
                    if (data.mKeyCount == 1) {
                        //一个按键
                        layoutParams =
                                new LinearLayout.LayoutParams(-1, -1);
                    } else if (data.mKeyCount == 2) {
                        //两个按键
                        layoutParams =
                                new LinearLayout.LayoutParams(-1, data.mRecycleView.getHeight() / 2);
                    } else if (data.mKeyCount == 3) {
                        //三个按键
                        layoutParams =
                                new LinearLayout.LayoutParams(-1, data.mRecycleView.getHeight() / 3);
                    } else if (data.mKeyCount == 4) {
                        //四个按键
                        layoutParams =
                                new LinearLayout.LayoutParams(data.mRecycleView.getWidth() / 2,
                                        data.mRecycleView.getHeight() / 2);
                    } else if (data.mKeyCount <= 6) {
                        //5 ~ 6 个按键
                        layoutParams =
                                new LinearLayout.LayoutParams(data.mRecycleView.getWidth() / 2,
                                        data.mRecycleView.getHeight() / 3);
                    } else if (data.mKeyCount <= 8) {
                        //7 ~ 8 个按键
                        layoutParams =
                                new LinearLayout.LayoutParams(data.mRecycleView.getWidth() / 2,
                                        data.mRecycleView.getHeight() / 4);
                    } else {
                        //8 个以上按键
                        layoutParams =
                                new LinearLayout.LayoutParams(-1, -1);
                    }
                }

                itemView.setLayoutParams(layoutParams);
            }

            // The title shows the numeric key id, so key 3 shows "3".
            mTxtTitle.setText(String.valueOf(data.mKeyId));
            mTxtDesc.setText(SysUtils.Text.stringNotNull(data.mDesc));
            // Each styling value is applied only when non-zero, leaving the layout's own look
            // otherwise.
            if (data.mTxtColor != 0) {
                mTxtTitle.setTextColor(data.mTxtColor);
            }
            if (data.mTxtBgRid != 0) {
                mTxtTitle.setBackgroundResource(data.mTxtBgRid);
            }
            if (data.mDescColor != 0) {
                mTxtDesc.setTextColor(ThemeManager.getColorStateList(data.mDescColor));
            }
        }
    }
}
