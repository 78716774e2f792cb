/*
 * Builds a temperature-control panel from an inflated layout, with an optional custom
 * temperature-content layout taken from a style attribute. setPanelStat switches the enabled
 * state, starts a color transition and shows or hides the rotating ring and the temperature group.
 * setPanelMode can fade the panel out and show the mode text, and a handler fades the panel back
 * after a delay. Temperature values are clamped to the range from setTempRang. mEnable gates every
 * mode animation and color transition.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.custom.circlepanel.CirclePanelColorView;
import com.galmevo.view.custom.circlepanel.CircleRotateAnimView;
import com.galmevo.view.drawable.AlphaAnimator;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <pre>
 * 温控面板控件
 * 
 * 注: 控件使用圆环形渐变显示与动画样式
 * 'app:layout_tempContent' 属性可用于自定义温控数据显示布局
 * </pre>
 *
 */
public class TmcPanelView extends FrameLayout {

    /**
     * Delay in milliseconds between a mode-change animation and restoring the panel.
     */
    private static final int SF_RESTORE_DELAY_TIME = 3000;

    // 中间字体(温度)
    protected TextView mTvUnit;
    /**
     * Found by id after both layouts are inflated, so views in a custom temperature layout are
     * found too. init calls setCenterUnit and setPanelStat, which use mTvUnit, the circle views,
     * mTvStat and mVgTempMode, so those ids must exist.
     */
    private ImageView mIvHum;
    private TextView mTvHum;
    private TextView mTvStat;
    private TextView mTvTemp;
    private TextView mTvRoomTemp;
    private TextView mTvMode;
    private ViewGroup mVgRoomtemp;
    private ViewGroup mVgHum;
    private ViewGroup mVgShortcut;
    private ViewGroup mVgTempMode;
    private TextView mTvShortcutTime;
    private TextView mTvAnimMode;
    private View mRelPanel;
    private ImageView mIvShortcutTime;
    // 面板更多图片, 可用于自定义模式
    protected ImageView mIvMore;

    // 圆形背景图
    private CirclePanelColorView cpcvColorView;
    //　滚动色圈
    private CircleRotateAnimView cpavAnimRotate;

    /**
     * Parent that receives the default or custom temperature layout.
     */
    private ViewGroup mTempTextContainer;

    /**
     * One animator is shared by the mode text and the panel, so starting one animation can affect
     * the other.
     */
    private AlphaAnimator mAlphaAnimator;

    /**
     * While both stay 0, getResetTemp does not clamp.
     */
    private float mMinTemp = 0;
    private float mMaxTemp = 0;

    // 当前使能状态
    private boolean mEnable;
    // 使能动画状态
    private boolean mRotateAnimEnable = true;
    // 动画执行定时器
    private Handler mAnimHandler = new Handler();
    /**
     * Ends a mode-change display: fades the panel back in and hides the mode text. Scheduled by
     * startModeSwitchAnim.
     */
    private Runnable mAnimRunner = new Runnable() {
        @Override
        public void run() {
            mAlphaAnimator.start(mRelPanel);
            mTvAnimMode.setAlpha(0);
        }
    };

    public TmcPanelView(@NonNull Context context) {
        this(context, null);
    }

    public TmcPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TmcPanelView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TmcPanelView);
        // Falls back to the built-in temperature layout when the attribute is absent.
        int tempLayoutRes = ta.getResourceId(R.styleable.TmcPanelView_layout_tempContent,
                R.layout.bsvw_view_tmc_panel_text);
        // Recycled right after reading, since the attribute is not needed again.
        ta.recycle();

        // The main layout must be inflated first, because the temperature container is looked up
        // inside it.
        LayoutInflater.from(context).inflate(R.layout.bsvw_view_tmc_panel, this);

        mTempTextContainer = findViewById(R.id.bsvw_rel_panel_temp);
        LayoutInflater.from(context).inflate(tempLayoutRes, mTempTextContainer);

        mVgTempMode = findViewById(R.id.bsvw_rel_panel_temp_mode);

        mAlphaAnimator = new AlphaAnimator();
        mTvAnimMode = findViewById(R.id.bsvw_tv_anim_mode);
        mRelPanel = findViewById(R.id.bsvw_rel_panel);
        mVgRoomtemp = findViewById(R.id.bsvw_pll_roomtemp);
        mVgHum = findViewById(R.id.bsvw_pll_hum);
        mTvRoomTemp = findViewById(R.id.bsvw_tv_roomtemp);
        mIvHum = findViewById(R.id.bsvw_iv_hum);
        mTvHum = findViewById(R.id.bsvw_tv_hum);
        mTvStat = findViewById(R.id.bsvw_tv_stat);
        mTvTemp = findViewById(R.id.bsvw_tv_temp);
        mTvMode = findViewById(R.id.bsvw_tv_mode);
        mTvUnit = findViewById(R.id.bsvw_tv_unit);
        mVgShortcut = findViewById(R.id.bsvw_pll_shortcut);
        mIvShortcutTime = findViewById(R.id.bsvw_iv_disp_timer);
        mTvShortcutTime = findViewById(R.id.bsvw_tv_disp_timer);
        mIvMore = findViewById(R.id.bsvw_iv_disp_more);
        cpcvColorView = findViewById(R.id.bsvw_circle_color);
        cpavAnimRotate = findViewById(R.id.bsvw_circle_rotate);

        // Starts disabled with a zero-duration transition.
        setCenterUnit(UiUtils.TempHum.getTempUnit());
        setPanelStat(false, 0);
    }

    /**
     * 设置更多按钮的图片资源
     *
     * @param resId  图片资源
     */
    public void setMoreImgRes(int resId) {
        mIvMore.setImageResource(resId);
    }

    /**
     * 设置更多按钮的图片可见性
     *
     * @param visilbe   可见性
     */
    public void setMoreImgVisible(int visilbe) {
        mIvMore.setVisibility(visilbe);
    }

    /**
     * 设置中心单位
     */
    public void setCenterUnit(String centUnit) {
        mTvUnit.setText(centUnit);
    }

    /**
     * 设置渐变背景颜色值，传入int[n][2]
     *
     * @param colors int[n][2]
     */
    public void setColors(int[][] colors) {
        // Passes each color pair straight to the circle background view.
        cpcvColorView.setColors(colors);
    }

    /**
     * 设置温度内容可见
     *
     * @param visible true 可见
     *                false 不可见
     */
    public void setRoomTempContentVisible(boolean visible) {
        mVgRoomtemp.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置湿度内容可见
     *
     * @param visible true 可见
     *                false 不可见
     */
    public void setRoomHumContentVisible(boolean visible) {
        mVgHum.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置室温
     *
     * @param tmep 1度温度转换值
     */
    public void setRoomTemp(float tmep) {
        // Uses precision 0.
        setRoomTemp(tmep, 0);
    }
    /**
     * 在室温位置显示 PM 值
     *
     * @param value 数值
     * @param unit  单位
     */
    public void setRoomPM5(int value, String unit) {
        // The unit is appended directly with no separator.
        mTvRoomTemp.setText(String.valueOf(value) + unit);
    }
    /**
     * 设置室温
     *
     * @param temp      1度温度转换值
     * @param precision 显示精度
     */
    public void setRoomTemp(float temp, int precision) {
        mTvRoomTemp.setText(UiUtils.TempHum.getCentTempDesc(temp, precision));
    }

    /**
     * 设置室温湿度
     *
     * @param hum 1%湿度转换值
     */
    public void setRoomHum(int hum) {
        mTvHum.setText(UiUtils.TempHum.getHumDesc(hum));
    }

    /**
     * 设置室温湿度
     *
     * @param humRes    湿度图标资源
     * @param humStr    湿度文字
     */
    public void setRoomHum(int humRes, String humStr) {
        mIvHum.setImageResource(humRes);
        mTvHum.setText(String.valueOf(humStr));
    }

    /**
     * 设置面板状态
     *
     * @param enable 使能状态
     * @param dur     状态切换时的动画时常, ms
     */
    public void setPanelStat(boolean enable, int dur) {
        // The ring animates only when the panel is enabled and rotation is allowed.
        mEnable = enable;
        cpavAnimRotate.setShowAnim(mEnable && mRotateAnimEnable);

        // The ring color is read from the color view only after its transition has been started.
        cpcvColorView.startTrans(dur);
        cpavAnimRotate.setAnimColor(cpcvColorView.getTopColor());
        // Enabled shows the temperature/mode group and hides the status text; disabled does the
        // reverse.
        setTempViewVisible(enable);
        if (!enable) {
            // Disabling cancels any pending restore and brings the panel back.
            stopModeSwitchAnim();
        }
    }

    /**
     * <pre>
     * 设置是否使能动画显示
     * 该值初始默认为 true
     * </pre>
     * @param enable 使能状态
     */
    public void setRotateAnimEnable(boolean enable) {
        mRotateAnimEnable = enable;
        // Same rule as setPanelStat, so either call can switch the ring off.
        cpavAnimRotate.setShowAnim(mEnable && mRotateAnimEnable);
    }

    /**
     * 设置面板模式
     *
     * @param anim  模式变化时是否需要动画
     * @param dur   状态切换时的动画时常, ms
     * @param mode  模式描述
     */
    public void setPanelMode(boolean anim, int dur, String mode) {
        // With animation while enabled, the panel is hidden, the mode text is animated in, and a
        // restore is scheduled for 3000 ms later.
        if (anim && mEnable) {
            mRelPanel.setAlpha(0);
            mAlphaAnimator.start(mTvAnimMode, mode);
            startModeSwitchAnim();
        } else {
            // Otherwise the switch is immediate: the pending restore is cancelled, the mode text
            // is hidden and the panel is shown.
            stopModeSwitchAnim();
            mTvAnimMode.setAlpha(0);
            mRelPanel.setAlpha(1);
        }
        // Color changes are skipped while disabled, but the mode text below is still updated.
        if(mEnable) {
            cpcvColorView.startTrans(dur);
            cpavAnimRotate.setAnimColor(cpcvColorView.getTopColor());
        }
        mTvMode.setText(mode);
    }

    /**
     * 设置可调温度范围
     *
     * @param min 最小温度
     * @param max 最大温度
     */
    public void setTempRang(float min, float max) {
        // Stored as given; the order of min and max is not checked.
        mMinTemp = min;
        mMaxTemp = max;
    }
    public void setTempValue(int tempConetnt) {
        // Clamped, then truncated to int. With a range of 16 to 30, an input of 35 shows as 30.
        tempConetnt = (int) (getResetTemp(tempConetnt));
        mTvTemp.setText(String.valueOf( UiUtils.TempHum.getDisplayTemp(tempConetnt)));
        mTvUnit.setText(UiUtils.TempHum.getTempUnit());
    }
    /**
     * 在温度位置显示 PM2.5 值
     *
     * @param pm25   PM2.5 值
     * @param unit 单位
     */
    public void setPM25Value(int pm25, String unit) {
        // Resets the unit, so setTempValue must be called again to restore the temperature unit.
        mTvTemp.setText(String.valueOf(pm25));
        mTvUnit.setText(unit);
    }
    /**
     * 设置温度内容
     *
     * @param temp      温度
     * @param precision 显示精度
     */
    public void setTempValue(float temp, int precision) {
        // Same clamping as the int version, but formatted to the given number of decimals.
        temp = getResetTemp(temp);
        mTvTemp.setText(SysUtils.Format.formatBigDecimal(UiUtils.TempHum.getDisplayTemp(temp), precision));
        mTvUnit.setText(UiUtils.TempHum.getTempUnit());
    }

    private float getResetTemp(float temp) {
        // Clamping is skipped only while both bounds are 0. With min 16 and max 30, an input of 12
        // becomes 16.
        if (mMinTemp != mMaxTemp || mMinTemp != 0) {
            if (temp < mMinTemp) {
                temp = mMinTemp;
            } else if (temp > mMaxTemp) {
                temp = mMaxTemp;
            }
        }
        return temp;
    }

    /**
     * 设置默认的状态文本
     *
     * @param text 状态文本
     */
    public void setDefStatText(String text) {
        // Null or empty text keeps the previous status.
        if (SysUtils.Text.isNotEmpty(text)) {
            mTvStat.setText(text);
        }
    }

    /**
     * 设置中心文本内容
     *
     * @param text  内容描述
     */
    public void setCenterDesc(String text) {
        // Hides the temperature group and shows the status text in its place.
        setTempViewVisible(false);
        setDefStatText(text);
    }

    /**
     * 设置定时剩余时间
     *
     * @param visible  图片等级, true 为 1, false 为 0
     * @param text     实时文本
     */
    public void setTimeImgAndText(boolean visible, String text) {
        if (SysUtils.Text.isNotEmpty(text)) {
            // An empty text leaves both the image level and the text unchanged.
            mIvShortcutTime.setImageLevel(visible ? 1 : 0);
            mTvShortcutTime.setText(text);
        }
    }

    /**
     * 设置右上角快捷信息显示容器
     *
     * @param visible   true显示 false 不可见
     */
    public void setTimeContentVisible(boolean visible) {
        // INVISIBLE keeps the container's space, unlike the GONE used for room temperature and
        // humidity.
        mVgShortcut.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 设置右上角快捷信息显示图片
     */
    public void setTimeImgDrawable(Drawable imgDrawable) {
        mIvShortcutTime.setImageDrawable(imgDrawable);
    }

    private void startModeSwitchAnim() {
        // Removing before posting keeps at most one restore pending, so repeated mode changes
        // restart the 3000 ms wait.
        mAnimHandler.removeCallbacks(mAnimRunner);
        mAnimHandler.postDelayed(mAnimRunner, SF_RESTORE_DELAY_TIME);
    }

    private void stopModeSwitchAnim() {
        mAnimHandler.removeCallbacks(mAnimRunner);
        // If the mode text is still showing, its animation is cancelled and the panel is faded
        // back unless it is already fully opaque.
        if (mTvAnimMode.getAlpha() != 0) {
            mAlphaAnimator.cancelAnim();
            if (mRelPanel.getAlpha() != 1.0f) {
                mAlphaAnimator.start(mRelPanel);
            }
        }
        // Ensures the mode text ends hidden even when no animation was running.
        mTvAnimMode.setAlpha(0);
    }

    private void setTempViewVisible(boolean visiable) {
        // The status text and the temperature/mode group are never visible at the same time.
        mTvStat.setVisibility(visiable ? View.INVISIBLE : View.VISIBLE);
        mVgTempMode.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
    }
}
