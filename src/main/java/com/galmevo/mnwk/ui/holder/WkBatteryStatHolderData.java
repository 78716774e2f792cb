/*
 * The data carries a charging flag and a level, and the nested holder binds both to a battery
 * image and a text label.
 */
package com.galmevo.mnwk.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mnwk.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * Battery state of the mini Wukong among the small state items of the control page: the level
 * in percent, highlighted while charging.
 */
public class WkBatteryStatHolderData extends BaseHolderData {
    public boolean mCharging;
    /**
     * Serves both as the image level and as the label's format argument; e.g. 80 sets level 80 and
     * fills 80 into the string.
     */
    public byte mBattery;

    @Override
    public int getLayoutId() {
        return R.layout.mnwk_list_battery_stat_item;
    }

    public static class WkBatteryStatHolder extends BaseHolder<WkBatteryStatHolderData> {
        private ImageView mIvBattery;
        private TextView mTvBattery;

        public WkBatteryStatHolder(View view) {
            super(view);
            mIvBattery = (ImageView) findViewById(R.id.mnwk_iv_battery);
            mTvBattery = (TextView) findViewById(R.id.mnwk_tv_battery);
        }

        @Override
        public void onBindView(WkBatteryStatHolderData data, int position) {
            super.onBindView(data, position);
            mIvBattery.setImageLevel(data.mBattery);
            // The charging flag becomes the image's selected state. The text then picks the
            // charging string instead of the level string, still formatted with the same level.
            mIvBattery.setSelected(data.mCharging);
            mTvBattery.setText(ThemeManager.getString(data.mCharging ? R.string.mnwk_battery_charging
                    : R.string.mnwk_battery_level, data.mBattery));
        }
    }
}
