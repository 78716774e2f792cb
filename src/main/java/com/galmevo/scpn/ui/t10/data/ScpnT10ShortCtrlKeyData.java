/*
 * Describes one numbered key button in a grid of short-control keys and binds it to a view. The
 * data object carries the key id, the total key count and the RecyclerView. getItemSpanSize turns
 * the count into a grid span. The nested holder's onBindView reads the same count and the
 * RecyclerView's current size to set the item's LayoutParams, then draws the key id as thickened
 * text with a theme shadow colour. The mUseSpanSize flag picks which of the two sizing schemes the
 * holder uses.
 */
package com.galmevo.scpn.ui.t10.data;

import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.scpn.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.widget.ShadowLayout;

import java.util.ArrayList;

public class ScpnT10ShortCtrlKeyData extends BaseHolderData {
    /* 总按键数 */
    private int mKeyCount;

    /* 按键ID */
    public byte mKeyId;

    /* 按键描述 */
    public String mDesc;

    /* 按键底图 */
    @DrawableRes
    private int mTxtBgRid;

    /* 按键描述颜色 */
    @ColorRes
    private int mDescColor;

    /* 按键文本颜色 */
    @ColorInt
    private int mTxtColor;

    /* 按键真实名称 */
    public String mRealKeyName;

    /* 绑定的规则ID列表 */
    public ArrayList<Integer> mBindRuleIds;

    /* 绑定规则类型 */
    public int mBindRuleType;

    /**
     * Read at bind time for its width and height; when it is null, the holder leaves the item's
     * LayoutParams untouched.
     */
    private RecyclerView mRecycleView;

    /* 是否使用页面总布局进行spansize设置 */
    private boolean mUseSpanSize = true;

    /**
     * 附加数据以进行View更新
     *
     * @param keyId 按键ID
     * @param keyCount 按键总数
     */
    public ScpnT10ShortCtrlKeyData(byte keyId, int keyCount, RecyclerView rv) {
        mKeyId = keyId;
        mKeyCount = keyCount;
        mRecycleView = rv;
    }

    /**
     * 设置文字内容的前景色，背景图
     * @param txtColor 内容前景色
     * @param descColor 描述前景色
     * @param txtBgRid 文字内容背景
     */
    public void setTxtShowRid(@ColorInt int txtColor, @ColorRes int descColor, @DrawableRes int txtBgRid) {
        mTxtColor = txtColor;
        mDescColor = descColor;
        mTxtBgRid = txtBgRid;
    }

    /**
     * 设置是否按总按键数计算spansize
     * @param useSpanSize 默认为true
     */
    public void setUseSpanSize(boolean useSpanSize) {
        mUseSpanSize = useSpanSize;
    }

    /**
     * The span depends on the key count and, for 5 or 7 keys, on the key id. With 5 keys, ids up
     * to 3 take 3 and the rest take 2; with 7 keys, ids up to 4 take 4 and the rest take 3. Counts
     * outside 1 to 8, or mUseSpanSize set to false, fall back to the base class.
     */
    @Override
    public int getItemSpanSize(int gridSize) {
        if (!mUseSpanSize) {
            return super.getItemSpanSize(gridSize);
        }

        switch (mKeyCount) {
            case 1:
            case 2:
            case 3:
                return 1;

            case 4:
                return 3;

            case 5:
                return mKeyId <= 3 ? 3 : 2;

            case 6:
                return 2;

            case 7:
                return mKeyId <= 4 ? 4 : 3;

            case 8:
                return 3;

            default:
                return super.getItemSpanSize(gridSize);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.scpn_t10_include_dev_short_dialog_linearbtns;
    }

    public static class ScpnT10ShortCtrlKeyHolder extends BaseHolder<ScpnT10ShortCtrlKeyData> {
        private ShadowLayout mShadow;
        private Button mBtn;

        public ScpnT10ShortCtrlKeyHolder(View itemView) {
            super(itemView);

            mShadow = (ShadowLayout) findViewById(R.id.shadow_short_ctrl);
            mBtn = (Button) findViewById(R.id.btn_short_ctrl);
        }

        @Override
        public void onBindView(ScpnT10ShortCtrlKeyData data, int position) {
            super.onBindView(data, position);
            if (data.mRecycleView != null) {
                ViewGroup.LayoutParams lp;
                // With span sizing, counts of 4 or more give each item half the list height, which
                // makes two rows; smaller counts fill the cell.
                if (data.mUseSpanSize) {
                    lp = data.mKeyCount >= 4 ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, data.mRecycleView.getHeight() / 2) :
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    // Without span sizing, each item gets a fixed fraction of the list. For
                    // example, 6 keys in a 600x900 list give 300x300 cells (half the width, a
                    // third of the height), and counts above 8 fill the parent. getWidth and
                    // getHeight return 0 before the list is laid out, so sizes derived from them
                    // are 0 at that point.
                    lp = data.mKeyCount == 1 ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) :
                            data.mKeyCount == 2 ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, data.mRecycleView.getHeight() / 2) :
                                    data.mKeyCount == 3 ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, data.mRecycleView.getHeight() / 3) :
                                            data.mKeyCount == 4 ? new LinearLayout.LayoutParams(data.mRecycleView.getWidth() / 2, data.mRecycleView.getHeight() / 2) :
                                                    data.mKeyCount <= 6 ? new LinearLayout.LayoutParams(data.mRecycleView.getWidth() / 2, data.mRecycleView.getHeight() / 3) :
                                                            data.mKeyCount <= 8 ? new LinearLayout.LayoutParams(data.mRecycleView.getWidth() / 2, data.mRecycleView.getHeight() / 4) :
                                                                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                itemView.setLayoutParams(lp);
            }

            // Stroking the fill with a 0.75 px stroke thickens the glyphs; the change is made on
            // the button's own paint, so it persists across rebinds.
            TextPaint tp = mBtn.getPaint();
            tp.setStrokeWidth(0.75F);
            tp.setStyle(Paint.Style.FILL_AND_STROKE);

            // The label is the key id written as a signed decimal.
            mBtn.setText(String.valueOf(data.mKeyId));
            mShadow.setShadowColor(ThemeManager.getColor(BsvwThemeProvider.getProvider().getMainColorShadowColor()));
        }
    }
}
