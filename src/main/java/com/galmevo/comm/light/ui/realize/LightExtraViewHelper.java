/*
 * Handles clicks on a LightControlView's extra item row and keeps its selection in sync. The
 * constructor fixes the style and builds parallel label and byte value lists, so an item's index
 * picks its value: a mode id in wc style, a brightness in white-only style. A click changes
 * nothing on the device until updateWcInterface or updateCInterface supplies the matching
 * interface. After any click, a sound plays and the fragment is told to note the command and
 * refresh its UI. refresh maps the current device state back to an item index, or -1 for none.
 */
package com.galmevo.comm.light.ui.realize;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightCInterface;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.comm.light.ui.CommLightBaseFragment;
import com.galmevo.view.custom.light.LightControlView;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击item时，起作用的方案
 * 1. wc按模式id设置模式
 * 2. 白光按亮度值设置
 */
public class LightExtraViewHelper implements LightControlView.ExtraViewClickListener {
    // 无效索引
    private static final int INVALID_IDX = -1;
    private static final byte LIGHT_25 = 25;
    private static final byte LIGHT_50 = 50;
    private static final byte LIGHT_75 = 75;
    private static final byte LIGHT_100 = 100;
    public static final int STYLE_WC = 0;
    public static final int STYLE_WHITE_ONLY = 1;

    private int mStyle;
    private LightWcInterface mWcImpl;
    private LightCInterface mCImpl;
    private CommLightBaseFragment mBaseFragment;
    /**
     * Entry i is the value sent when item i is clicked, and the value matched when choosing which
     * item to select.
     */
    private List<Byte> mValueItems;
    private String[] mExtraItems;

    /**
     * Defaults to true, so a wc item is selected only while cold light is 100 unless this is
     * turned off.
     */
    private boolean mWcModeLightEnable = true;

    public LightExtraViewHelper(@NonNull CommLightBaseFragment baseFragment, int style) {
        mBaseFragment = baseFragment;
        mStyle = style;
        mValueItems = new ArrayList<>();
        if (style == STYLE_WHITE_ONLY) {
            mExtraItems = new String[] {"25%", "50%", "75%", "100%"};
            mValueItems.add(LIGHT_25);
            mValueItems.add(LIGHT_50);
            mValueItems.add(LIGHT_75);
            mValueItems.add(LIGHT_100);
        } else {
            // 暖，自然，白
            mExtraItems = new String[] {getString(R.string.cmlt_light_warm),
                    getString(R.string.cmlt_light_nature),
                    getString(R.string.cmlt_light_white)};

            // Replaces the list made above, which is still empty at this point.
            mValueItems = new ArrayList<>();
            mValueItems.add((byte) 11);    // 暖
            mValueItems.add((byte) 9);     // 自然
            mValueItems.add((byte) 10);    // 白
        }
    }

    public void updateCInterface(@NonNull LightCInterface cImpl) {
        mCImpl = cImpl;
    }

    public void updateWcInterface(@NonNull LightWcInterface wcImpl) {
        mWcImpl = wcImpl;
    }

    /**
     * 设置在wc模式下，是否仅在冷灯亮度为100时显示模式选中状态
     *
     * @param enabled 是否起作用
     */
    public void setWcModeLightEnable(boolean enabled) {
        mWcModeLightEnable = enabled;
    }


    /**
     * 同步刷新模式栏选中状态
     *
     * @param lightControlView 模式栏view
     */
    public void refresh(@NonNull LightControlView lightControlView) {
        lightControlView.setExtraViewSelectedById(getExtraViewId());
    }

    /**
     * 为模式栏添加模式
     */
    public void bindLightView(@NonNull LightControlView lightControlView) {
        lightControlView.initExtraView(mExtraItems, this);
    }


    @Override
    public void onClickItem(int id, String item) {
        // If the interface for the style is still null, neither branch runs, but the sound,
        // command notice and refresh below still happen.
        if (isStyleWc()) {
            onClickWcItem(id);
        } else if (isStyleWhite()) {
            onClickCItem(id);
        }

        CommSoundHelper.getInstance().playSound(7);
        mBaseFragment.onCmdHappened();
        mBaseFragment.refreshPageUi();
    }

    private boolean isStyleWc() {
        return mStyle == STYLE_WC && mWcImpl != null;
    }

    private boolean isStyleWhite() {
        return mStyle == STYLE_WHITE_ONLY && mCImpl != null;
    }

    private void onClickWcItem(int id) {
        // Ids outside 0 to size-1 are ignored.
        if (id >= 0 && id < mValueItems.size()) {
            mWcImpl.setModeId(mValueItems.get(id));
        }
    }

    private void onClickCItem(int id) {
        if (id >= 0 && id < mValueItems.size()) {
            mCImpl.setLightValue(mValueItems.get(id));
        }
    }

    private int getExtraViewId() {
        if (isStyleWc()) {
            // 冷灯亮度不为100时不选中
            if (mWcModeLightEnable && mWcImpl.getColdLight() != LIGHT_100) {
                return INVALID_IDX;
            }

            byte cold = mWcImpl.getCold();
            // 模式不为--暖、自然、白
            if ((cold != 0) && (cold != 50) && (cold != 100)) {
                return INVALID_IDX;
            }
            // indexOf compares boxed Byte values, so a mode id not in the list, such as 5, also
            // gives -1.
            return mValueItems.indexOf(mWcImpl.getModeId());
        } else if (isStyleWhite()) {
            // A brightness of 50 maps to index 1; any value other than 25, 50, 75 or 100 gives -1.
            return mValueItems.indexOf(mCImpl.getLightValue());
        }
        return INVALID_IDX;
    }

    private String getString(int resId) {
        return ThemeManager.getString(resId);
    }

}
