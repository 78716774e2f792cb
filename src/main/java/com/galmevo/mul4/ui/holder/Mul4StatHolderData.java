/*
 * Holds the state of one sensor row in a status list and binds it to its views. The constructor
 * fixes the row's type, tag, icon and three description texts, and only `type` links the row to
 * device data. `setData` takes the current value and alarm byte for that type from `McbMul4Info`,
 * then calls `notifyDataChanged`. The nested holder reads these fields in `onBindView`. `getDesc`
 * picks the normal, high-alarm or low-alarm text from the alarm byte.
 */
package com.galmevo.mul4.ui.holder;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mul4.R;
import com.galmevo.mul4.data.ClibMcbMul4Value;
import com.galmevo.mul4.data.McbMul4Info;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class Mul4StatHolderData extends BaseHolderData {

    /**
     * Lookup key that `setData` passes to both `findValueByType` and `getAlarmStatByType`.
     */
    public int                      type;
    public String                   mTag;
    public String                   mTitle;
    public String                   mDesc;
    /**
     * Alarm byte: 0 means no alarm and 1 means high alarm; any other nonzero value counts as a low
     * alarm in `getDesc`.
     */
    public byte                     mAlarm;
    public @DrawableRes int         mImgRes;
    public String                   mHighAlarmDesc;
    public String                   mLowAlarmDesc;
    /**
     * Only changes the icon alpha in the holder and has no effect on text or alarm state.
     */
    public boolean                  isSelectedItem;

    public Mul4StatHolderData(int type, @NonNull String tag, @NonNull String desc,
                              @NonNull String highAlarmDesc, @NonNull String lowAlarmDesc,
                              @DrawableRes int imgRes) {
        this.type = type;
        this.mTag = tag;
        this.mImgRes = imgRes;
        this.mDesc = desc;
        this.mHighAlarmDesc = highAlarmDesc;
        this.mLowAlarmDesc = lowAlarmDesc;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mul4_list_item_state;
    }

    /**
     * The alarm byte is overwritten on every call, but `mTitle` keeps its previous text when the
     * value is missing or invalid, so a stale reading can stay on screen.
     */
    public void setData(@NonNull McbMul4Info info) {
        ClibMcbMul4Value value = info.findValueByType(type);
        mAlarm = info.getAlarmStatByType(type);
        if (null != value && value.isValid()) {
            mTitle = String.valueOf(value.getCurValue());
        }
        notifyDataChanged();
    }

    /**
     * Example: `mAlarm` 2 is an alarm but not 1, so this returns `mLowAlarmDesc`. A null text of
     * the chosen kind becomes "" so the view never receives null.
     */
    public String getDesc() {
        String str;
        if (isAlarm()) {
            if (isHighAlarm()) {
                str = mHighAlarmDesc;
            } else {
                str = mLowAlarmDesc;
            }
        } else {
            str = mDesc;
        }
        return null != str ? str : "";
    }

    public boolean isHighAlarm() {
        return mAlarm == 1;
    }

    public boolean isAlarm() {
        return mAlarm != 0;
    }

    public String getCurveTitle() {
        return mTag;
    }

    public static class Mul4StatHolderDataHolder extends BaseHolder<Mul4StatHolderData> {
        private static final float ALPHA_CHECKED = 0.2f;
        private static final float ALPHA_UNCHECKED = 0.1f;
        private TextView                                tvTitle;
        private TextView                                tvDesc;
        private ImageView                               ivIc;
        /**
         * Last icon resource set on this recycled view, starting at 0. It lets `onBindView` skip
         * `setImageResource` when consecutive rows share an icon.
         */
        private @DrawableRes int mImgRes;

        public Mul4StatHolderDataHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) findViewById(R.id.tv_jd_temp_title);
            tvDesc = (TextView) findViewById(R.id.tv_jd_temp_desc);
            ivIc = (ImageView) findViewById(R.id.iv_jd_ic);
        }

        @Override
        public void onBindView(Mul4StatHolderData data, int position) {
            super.onBindView(data, position);
            // A null title clears the TextView, so no earlier text stays on a recycled row.
            tvTitle.setText(null != data.mTitle ? data.mTitle : "");
            tvDesc.setText(data.getDesc());
            if (mImgRes != data.mImgRes) {
                ivIc.setImageResource(data.mImgRes);
                mImgRes = data.mImgRes;
            }
            // Both text views are in the selected state whenever the alarm byte is nonzero, high
            // or low alike.
            tvTitle.setSelected(data.isAlarm());
            tvDesc.setSelected(data.isAlarm());
            // A selected row gets icon alpha 0.2 and an unselected row 0.1.
            ivIc.setAlpha(data.isSelectedItem ? ALPHA_CHECKED : ALPHA_UNCHECKED);
        }
    }
}
