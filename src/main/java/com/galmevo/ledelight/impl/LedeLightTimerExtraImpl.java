/*
 * Supplies the extra editing rows for a lede light timer: an on/off switch and, when the timer
 * turns the light on, a colour-and-brightness row. Tapping that row opens a colour chooser, chosen
 * by Wc support. The chooser's values come back as int intent extras under the KEY_LIGHT_* keys,
 * and onFragmentResult writes them into the timer's stat. mLedeLightTimer is set by
 * provideItemData and cleared by releaseAll, and the click and result handlers do nothing while it
 * is null.
 */
package com.galmevo.ledelight.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLightTimer;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.ui.LedeLightChoseColorFragment;
import com.galmevo.ledelight.ui.MagicLightChoseColorFragment;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class LedeLightTimerExtraImpl extends BaseTimerExtraImpl implements IItemClickListener<BaseHolderData> {

    /**
     * Intent extra keys for the chooser result, each holding an int. A missing extra reads as 0 in
     * onFragmentResult.
     */
    public static final String KEY_LIGHT_R = "mcf.k.r";
    public static final String KEY_LIGHT_G = "mcf.k.g";
    public static final String KEY_LIGHT_B = "mcf.k.b";
    public static final String KEY_LIGHT_L = "mcf.k.l";
    public static final String KEY_LIGHT_COLD = "mcf.k.cold";
    public static final String KEY_LIGHT_COLD_LIGHT = "mcf.k.cold.light";
    public static final String KEY_LIGHT_ACTION = "mcf.k.action";
    public static final String KEY_LIGHT_MODE_ID = "mcf.k.mode.id";


    private         ClibLedeLightTimer mLedeLightTimer = null;

    /**
     * Identifies chooser results in onFragmentResult.
     */
    private         static final int REQUEST_CODE_CHOSE_COLOR = 15;

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer clibTimer) {
        if(clibTimer instanceof ClibLedeLightTimer){
            mLedeLightTimer = (ClibLedeLightTimer) clibTimer;
            // Capacity 2 matches the most rows this method adds.
            List<BaseHolderData> holderDatas = new ArrayList<>(2);

            SimpleCheckData checkData = new SimpleCheckData();
            checkData.setStyle(mItemStyle);
            checkData.checked = mLedeLightTimer.isOpen();
            checkData.title = ThemeManager.getString(R.string.cmtm_edit_switch);
            checkData.checkListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean check = (v instanceof CheckBox) && ((CheckBox) v).isChecked();
                    // After updating the timer the page is refreshed, so the colour row appears or
                    // disappears, since it is added only while the timer is open.
                    mLedeLightTimer.setOnOff(check);
                    mBaseFragment.refreshPageUi();
                }
            };
            holderDatas.add(checkData);

            if(mLedeLightTimer.isOpen()){
                SimpleNextData nextData = new SimpleNextData();
                nextData.setStyle(mItemStyle);
                nextData.title = ThemeManager.getString(R.string.wlgt_color_and_light);
                nextData.rightDesc = getRichDesc(mLedeLightTimer.getColor());
                // The brightness text reuses the humidity description formatter from
                // UiUtils.TempHum.
                nextData.richDesc = new SpannableString(UiUtils.TempHum.getHumDesc(mLedeLightTimer.getTimerLight()));
                nextData.mItemClickListener = this;
                holderDatas.add(nextData);
            }

            return holderDatas;
        }
        // Timers of other types get no extra rows.
        return null;
    }

    private SpannableString getRichDesc(int color){
        // The whole word "color" is covered by an image span, so the row shows a 14dp circle
        // tinted with the given colour instead of text.
        SpannableString colorStr = new SpannableString("color");
        Drawable colorDrawable = ThemeManager.getDrawable(R.drawable.wlgt_shape_circle);
        Drawable wrapDrawable = DrawableCompat.wrap(colorDrawable);
        DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(color));
        int size = SysUtils.Dimen.dp2px(14.0f);
        wrapDrawable.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(wrapDrawable);
        colorStr.setSpan(span, 0, colorStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return colorStr;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Cancelled or empty results are dropped before the request code is checked.
        if(resultCode != Activity.RESULT_OK || data == null){
            return;
        }
        if(requestCode == REQUEST_CODE_CHOSE_COLOR && mLedeLightTimer != null){
            LedeLightStat stat = mLedeLightTimer.getTimerStat();
            // When the timer has no stat yet, a new one is created already switched on.
            if(stat == null){
                stat = new LedeLightStat();
                stat.setOnoff(true);
            }
            stat.setColorR(data.getIntExtra(KEY_LIGHT_R, 0));
            stat.setColorG(data.getIntExtra(KEY_LIGHT_G, 0));
            stat.setColorB(data.getIntExtra(KEY_LIGHT_B, 0));
            stat.setColorL(data.getIntExtra(KEY_LIGHT_L, 0));
            stat.setCold(data.getIntExtra(KEY_LIGHT_COLD, 0));
            stat.setColdL(data.getIntExtra(KEY_LIGHT_COLD_LIGHT, 0));
            stat.setAction(data.getIntExtra(KEY_LIGHT_ACTION, 0));
            stat.setModeId(data.getIntExtra(KEY_LIGHT_MODE_ID, 0));
            mLedeLightTimer.setTimerStat(stat);
        }
    }

    @Override
    public boolean releaseAll() {
        mLedeLightTimer = null;
        return super.releaseAll();
    }

    @Override
    public void onItemClick(View v, BaseHolderData holderData) {
        if(mLedeLightTimer != null){
            // Timers that support Wc open the MagicLight chooser. Both choosers receive the
            // current stat, which may be null.
            if(mLedeLightTimer.isSupportWc()){
                MagicLightChoseColorFragment.showThisPage(mBaseFragment, REQUEST_CODE_CHOSE_COLOR, mLedeLightTimer.getTimerStat());
            }else{
                LedeLightChoseColorFragment.showThisPage(mBaseFragment, REQUEST_CODE_CHOSE_COLOR, mLedeLightTimer.getTimerStat());
            }
        }
    }
}
