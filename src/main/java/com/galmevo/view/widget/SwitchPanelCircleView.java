/*
 * Shows a circular control panel for one to four switch lines. It has a center image with a text
 * label, surrounded by up to four circle images. The line count (mRoadNum) and a bit mask of
 * on/off states (mRoadState) are the shared state. setLineNum and setRoadNumAndStat choose which
 * circles are visible and size the center image, while setLineState and setRoadNumAndStat redraw
 * images and label from the mask. Each image takes one of three drawables (all on, partly on, or
 * off), and in single-line mode a tap on the center toggles line one and reports it to the
 * listener.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 封装的可以随意切换一到四路的控制界面
 * 使用RelativeLayout
 */
public class SwitchPanelCircleView extends RelativeLayout implements View.OnClickListener {
    /**
     * 1.主圆内切圆占比
     */
    private static final float CENTER_SIZE = 0.845f;

    /**
     * 2.内2切圆占比
     */
    private static final float mTwoPathScale = 0.848f;

    /**
     * 3.内3切圆占比
     */
    private static final float mThreePathScale = 0.732f;

    /**
     * 4.内4切圆占比
     */
    private static final float mFourPathScale = 0.62f;
    private static final float mOnePathScale = 1.0f;
    /**
     * Context from the constructor; init uses it to inflate the panel layout.
     */
    private Context            mContext;
    /**
     * Inflated panel layout holding every image and the label; it is added as the only child of
     * this RelativeLayout.
     */
    private View               mRootView;

    /**
     * Center image plus one circle per line; only the center is clickable, and only the center is
     * resized.
     */
    private ImageView         mImgCenter, mCircleOne, mCircleTwo, mCircleThree, mCircleFour;
    private TextView          mCurText;

    /**
     * Each array holds three drawables indexed by POSTION_OPEN, POSTION_NOTALL and POSTION_CLOSE.
     * They are built once in init, so a state change only swaps references.
     */
    private Drawable[] mImgCResource;
    private Drawable[] mImg1Resource;
    private Drawable[] mImg2Resource;
    private Drawable[] mImg3Resource;
    private Drawable[] mImg4Resource;

    // view 宽度
    private int mWidth;
    // view高度
    private int mHight;
    // 按路数显示文字大小不同
    private int normalTxtSize = 48, path4TxtSize = 30, allCtrlEnTxtSize = 24;
    // 当前路数
    private byte mRoadNum = 1;

    /**
     * Line n is read from bit (n - BIT_ONE) of mRoadState, so line one is bit 0 and line four is
     * bit 3.
     */
    private static final int BIT_ONE =  1;

    /**
     * Line numbers double as the case labels for mRoadNum in resetImgAndTextByState; 1 to 4 is the
     * only range that gets drawn.
     */
    private static final int LINE_ONE     = 1;
    private static final int LINE_TWO     = 2;
    private static final int LINE_THREE   = 3;
    private static final int LINE_FOUR    = 4;
    // 路状态
    private int mRoadState = 0x0D;

    /**
     * Indexes into the drawable arrays: 0 when every line is on, 1 when this line is on but some
     * other line is off, and 2 when it is off.
     */
    private static final int POSTION_OPEN 	= 0;
    private static final int POSTION_NOTALL = 1;
    private static final int POSTION_CLOSE  = 2;

    /**
     * Notified only from onClick, with line one's toggled state; while null, taps do nothing.
     */
    oneClickListener   mOneClickListener;
    // 每路开关状态
    private boolean onoff1, onoff2, onoff3, onoff4;

    /**
     * Callback for taps on the center in single-line mode.
     */
    public interface oneClickListener {
        /**
         * onoff Boolean
         */
        void oneClick(boolean onoff);
    }

    /**
     * Passing null turns off tap handling, since onClick checks for a listener first.
     */
    public void setOneClickListener(oneClickListener oneClickListener) {
        this.mOneClickListener = oneClickListener;
    }

    /**
     * 构造方法
     * @param context
     */
    public SwitchPanelCircleView(Context context) {
        super(context);
        this.mContext = context;

        // init inflates with mContext, so the field must be set before this call; the same order
        // holds in every constructor.
        init();
    }

    /**
     * 构造方法
     * @param context
     * @param attrs
     */
    public SwitchPanelCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        init();
    }

    /**
     * 构造方法
     * @param context
     * @param attrs
     * @param defStyle
     */
    public SwitchPanelCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;

        init();
    }

    /**
     * 初始化视图
     */
    private void init(){
        // Drawables are fetched through ThemeManager once here, and later redraws reuse these
        // instances.
        mImgCResource = new Drawable[]{
                getDrawabel(R.drawable.bsvw_swpn_panel_center),
                getDrawabel(R.drawable.bsvw_swpn_panel_center_un),
                getDrawabel(R.drawable.bsvw_swpn_panel_center_close)};
        mImg1Resource = new Drawable[]{
                getDrawabel(R.drawable.bsvw_swpn_panel_circle1),
                getDrawabel(R.drawable.bsvw_swpn_panel_circle1_un),
                getDrawabel(R.drawable.bsvw_swpn_panel_circle1_close)};
        mImg2Resource = new Drawable[]{
                getDrawabel(R.drawable.bsvw_swpn_panel_circle2),
                getDrawabel(R.drawable.bsvw_swpn_panel_circle2_un),
                getDrawabel(R.drawable.bsvw_swpn_panel_circle2_close)};
        mImg3Resource = new Drawable[]{
                getDrawabel(R.drawable.bsvw_swpn_panel_circle3),
                getDrawabel(R.drawable.bsvw_swpn_panel_circle3_un),
                getDrawabel(R.drawable.bsvw_swpn_panel_circle3_close)};
        mImg4Resource = new Drawable[]{
                getDrawabel(R.drawable.bsvw_swpn_panel_circle4),
                getDrawabel(R.drawable.bsvw_swpn_panel_circle4_un),
                getDrawabel(R.drawable.bsvw_swpn_panel_circle4_close)};

        // Inflated with no parent, so the root's own XML layout params are not applied; the params
        // built below size it instead.
        mRootView = LayoutInflater.from(mContext).inflate(
                R.layout.bsvw_swpn_panel_view, null);

        mImgCenter   = (ImageView) mRootView.findViewById(R.id.bsvw_swpn_switch_center);
        mCircleOne   = (ImageView) mRootView.findViewById(R.id.bsvw_swpn_switch_circle1);
        mCircleTwo   = (ImageView) mRootView.findViewById(R.id.bsvw_swpn_switch_circle2);
        mCircleThree = (ImageView) mRootView.findViewById(R.id.bsvw_swpn_switch_circle3);
        mCircleFour  = (ImageView) mRootView.findViewById(R.id.bsvw_swpn_switch_circle4);
        mCurText     = (TextView) mRootView.findViewById(R.id.bsvw_swpn_tv_switch_center);

        // The root fills this view and is centered, which keeps the center image in the middle
        // whatever this view's size.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Only the center image listens for taps; the four circles do not.
        mImgCenter.setOnClickListener(this);

        addView(mRootView, lp);

        // Draws the default state: mRoadNum 1 and mRoadState 0x0D (binary 1101) give line one on,
        // so the center and circle one show open drawables. Circle visibility and center size are
        // not set here; only setLineNum or setRoadNumAndStat change them.
        resetImgAndTextByState();
    }

    /**
     * 获取资源
     * @param id
     * @return Drawable
     */
    private Drawable getDrawabel(int id){
        return ThemeManager.getDrawable(id);
    }

    @Override
    public void onClick(View v) {
        // Acts only when a listener is set and mRoadNum is 1 or less; with two or more lines a tap
        // is ignored. The listener gets the toggled value of onoff1, and then the panel is redrawn
        // from mRoadState.
        if (mOneClickListener != null && mRoadNum <= 1) {
            onoff1 = !onoff1;
            mOneClickListener.oneClick(onoff1);

            resetImgAndTextByState();
        }
    }

    /**
     * 重置主控界面的路数
     * @param num
     */
    public void setLineNum(byte num) {
        // Only circle visibility and center size change here. Images and label keep their previous
        // state until setLineState or setRoadNumAndStat redraws them.
        this.mRoadNum = num;
        resizeImgByRoadNum();
    }

    /**
     * 参数0b1011, 二进制1011, 后4位分别代表1路开关状态, 1打开, 0关闭<br>
     * @param state
     */
    public void setLineState(int state) {
        // Only the low four bits are read. For example, 0b1011 means lines one, two and four are
        // on and line three is off; bits for lines above mRoadNum are ignored by the chosen case.
        this.mRoadState = state;
        resetImgAndTextByState();
    }

    /**
     * 一次性设置此view, 即设置多路线路的开关状态<br/>
     * 参数0b1011, 二进制1011, 后4位分别代表1路开关状态, 1打开, 0关闭<br>
     * @param num   线路总数
     * @param state 线路状态
     */
    public void setRoadNumAndStat(byte num, int state) {
        // Both fields are set before either refresh, so the resize and the redraw see the same
        // line count.
        this.mRoadNum = num;
        this.mRoadState = state;
        resizeImgByRoadNum();
        resetImgAndTextByState();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Plain pass-through; drawing is left to the child views.
        super.dispatchDraw(canvas);
    }

    /**
     * 根据路数显示切圆, 并按屏幕高度重置中心图大小
     */
    private void resizeImgByRoadNum(){
        // All circles are made visible first so that going from a smaller count to a larger one
        // restores them; the switch then hides those beyond mRoadNum. A count outside 1 to 4
        // leaves all four visible.
        mCircleOne.setVisibility(View.VISIBLE);
        mCircleTwo.setVisibility(View.VISIBLE);
        mCircleThree.setVisibility(View.VISIBLE);
        mCircleFour.setVisibility(View.VISIBLE);

        // Scale for the center image: one line keeps the full size, and more lines shrink it so
        // the circles around it fit.
        float sc = 1;

        if (mRoadNum > 0 && mRoadNum <= 4) {
            switch (mRoadNum) {
                case 1:
                    mCircleTwo.setVisibility(View.GONE);
                    mCircleThree.setVisibility(View.GONE);
                    mCircleFour.setVisibility(View.GONE);
                    break;
                case 2:
                    sc = mTwoPathScale;
                    mCircleThree.setVisibility(View.GONE);
                    mCircleFour.setVisibility(View.GONE);
                    break;
                case 3:
                    sc = mThreePathScale;
                    mCircleFour.setVisibility(View.GONE);
                    break;
                case 4:
                    sc = mFourPathScale;
                    break;
                default:
                    break;
            }
        }

        // 重置大小,根据路数, 建议只有路数改变时才调用
        RelativeLayout.LayoutParams layoutParams = 
        				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The side is (int)((int)(screenHeight * 0.845 * 3.9 / 8) * sc). For a 1920-pixel screen:
        // 1920 * 0.845 = 1622.4, times 3.9 = 6327.36, divided by 8 = 790.92, cast to 790; with
        // four lines, 790 * 0.62 = 489.8, cast to 489. The size follows screen height, not this
        // view's measured size.
        layoutParams.height = layoutParams.width = (int) ((int) (SysUtils.Screen.getScreenHeight()
                * CENTER_SIZE * 3.9f / 8.0f) * sc);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mImgCenter.setLayoutParams(layoutParams);
    }
    
    /**
     * Strings come from ThemeManager, not from mContext's resources.
     */
    private String getString(@StringRes int id){
        return ThemeManager.getString(id);
    }
    
    // 用路总数和路状态重置主控图标
    private void resetImgAndTextByState() {
        // For counts out of range, including negative bytes, the drawables and label are left
        // untouched.
        if (mRoadNum <= 0 || mRoadNum > 4) {// 路数0或大于4, 不处理
            return;
        }

        // 字号大小, 路数为4时设置小点
        int txtSize = normalTxtSize;
        // Collects the label: either one all-open or all-closed string, or the names of the lit
        // lines joined by the separator string.
        StringBuilder sb = new StringBuilder();

        // 从路状态中取出1到4路的开关状态
        onoff1 = (((mRoadState >> (LINE_ONE - BIT_ONE)) & 0x01) == 0x01);
        onoff2 = (((mRoadState >> (LINE_TWO - BIT_ONE)) & 0x01) == 0x01);
        onoff3 = (((mRoadState >> (LINE_THREE - BIT_ONE)) & 0x01) == 0x01);
        onoff4 = (((mRoadState >> (LINE_FOUR - BIT_ONE)) & 0x01) == 0x01);

        // Each case checks only its first mRoadNum lines; circles beyond the count keep whatever
        // drawable they last had.
        switch (mRoadNum) {
            case LINE_FOUR:
                if (onoff1 && onoff2 && onoff3 && onoff4) { // 所有路开
                    sb.append(getString(R.string.bsvw_swpn_all_open));
                    // 重置图片资源
                    mImgCenter.setImageDrawable(mImgCResource[POSTION_OPEN]);
                    mCircleOne.setImageDrawable(mImg1Resource[POSTION_OPEN]);
                    mCircleTwo.setImageDrawable(mImg2Resource[POSTION_OPEN]);
                    mCircleThree.setImageDrawable(mImg3Resource[POSTION_OPEN]);
                    mCircleFour.setImageDrawable(mImg4Resource[POSTION_OPEN]);
                } else if (!onoff1 && !onoff2 && !onoff3 && !onoff4) { // 全部关闭
                    sb.append(getString(R.string.bsvw_swpn_all_close));
                    // 重置图片资源
                    mImgCenter.setImageDrawable(mImgCResource[POSTION_CLOSE]);
                    mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
                    mCircleTwo.setImageDrawable(mImg2Resource[POSTION_CLOSE]);
                    mCircleThree.setImageDrawable(mImg3Resource[POSTION_CLOSE]);
                    mCircleFour.setImageDrawable(mImg4Resource[POSTION_CLOSE]);
                } else { // 非全部关闭或全部打开
                    // 重置图片资源
                    mImgCenter.setImageDrawable(mImgCResource[POSTION_NOTALL]);
                    // 因为同时显示4路大小变小否则显示不全
                    txtSize = path4TxtSize;
                    // Lit lines get the partly-on drawable and add their name, and unlit lines get
                    // the closed drawable. Example with four lines and 0b1011: the label is path
                    // one, separator, path two, separator, path four, and circle three shows
                    // closed.
                    if (onoff1) {
                        mCircleOne.setImageDrawable(mImg1Resource[POSTION_NOTALL]);
                        sb.append(getString(R.string.bsvw_swpn_path_one));
                    } else {
                        mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
                    }
                    if (onoff2) {
                        mCircleTwo.setImageDrawable(mImg2Resource[POSTION_NOTALL]);
                        // The separator goes only between names, never before the first one.
                        if (sb.length() > 0) {
                            sb.append(getString(R.string.bsvw_swpn_separ));
                            sb.append(getString(R.string.bsvw_swpn_path_two));
                        } else {
                            sb.append(getString(R.string.bsvw_swpn_path_two));
                        }
                    } else {
                        mCircleTwo.setImageDrawable(mImg2Resource[POSTION_CLOSE]);
                    }
                    if (onoff3) {
                        mCircleThree.setImageDrawable(mImg3Resource[POSTION_NOTALL]);
                        if (sb.length() > 0) {
                            sb.append(getString(R.string.bsvw_swpn_separ));
                            sb.append(getString(R.string.bsvw_swpn_path_three));
                        } else {
                            sb.append(getString(R.string.bsvw_swpn_path_three));
                        }
                    } else {
                        mCircleThree.setImageDrawable(mImg3Resource[POSTION_CLOSE]);
                    }
                    if (onoff4) {
                        mCircleFour.setImageDrawable(mImg4Resource[POSTION_NOTALL]);
                        if (sb.length() > 0) {
                            sb.append(getString(R.string.bsvw_swpn_separ));
                            sb.append(getString(R.string.bsvw_swpn_path_four));
                        } else {
                            sb.append(getString(R.string.bsvw_swpn_path_four));
                        }
                    } else {
                        mCircleFour.setImageDrawable(mImg4Resource[POSTION_CLOSE]);
                    }
                }
                break;
            // Same rules as for four lines, but with three circles, and the text stays at the
            // normal size.
            case LINE_THREE:
                if (onoff1 && onoff2 && onoff3) { // 所有路开
                    sb.append(getString(R.string.bsvw_swpn_all_open));
                    // 重置图片资源
                    mImgCenter.setImageDrawable(mImgCResource[POSTION_OPEN]);
                    mCircleOne.setImageDrawable(mImg1Resource[POSTION_OPEN]);
                    mCircleTwo.setImageDrawable(mImg2Resource[POSTION_OPEN]);
                    mCircleThree.setImageDrawable(mImg3Resource[POSTION_OPEN]);
                } else if (!onoff1 && !onoff2 && !onoff3) { // 全部关闭
                    sb.append(getString(R.string.bsvw_swpn_all_close));
                    // 重置图片资源
                    mImgCenter.setImageDrawable(mImgCResource[POSTION_CLOSE]);
                    mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
                    mCircleTwo.setImageDrawable(mImg2Resource[POSTION_CLOSE]);
                    mCircleThree.setImageDrawable(mImg3Resource[POSTION_CLOSE]);
                } else { // 非全部关闭或全部打开
                    // 重置图片资源
                    mImgCenter.setImageDrawable(mImgCResource[POSTION_NOTALL]);
                    if (onoff1) {
                        mCircleOne.setImageDrawable(mImg1Resource[POSTION_NOTALL]);
                        sb.append(getString(R.string.bsvw_swpn_path_one));
                    } else {
                        mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
                    }
                    if (onoff2) {
                        mCircleTwo.setImageDrawable(mImg2Resource[POSTION_NOTALL]);
                        if (sb.length() > 0) {
                            sb.append(getString(R.string.bsvw_swpn_separ));
                            sb.append(getString(R.string.bsvw_swpn_path_two));
                        } else {
                            sb.append(getString(R.string.bsvw_swpn_path_two));
                        }
                    } else {
                        mCircleTwo.setImageDrawable(mImg2Resource[POSTION_CLOSE]);
                    }
                    if (onoff3) {
                        mCircleThree.setImageDrawable(mImg3Resource[POSTION_NOTALL]);
                        if (sb.length() > 0) {
                            sb.append(getString(R.string.bsvw_swpn_separ));
                            sb.append(getString(R.string.bsvw_swpn_path_three));
                        } else {
                            sb.append(getString(R.string.bsvw_swpn_path_three));
                        }
                    } else {
                        mCircleThree.setImageDrawable(mImg3Resource[POSTION_CLOSE]);
                    }
                }
                break;
            // With two lines a mixed state has exactly one lit line, so here the separator is
            // never added.
            case LINE_TWO:
                if (onoff1 && onoff2) { // 所有路开
                    sb.append(getString(R.string.bsvw_swpn_all_open));
                    // 重置图片资源
                    mImgCenter.setImageDrawable(mImgCResource[POSTION_OPEN]);
                    mCircleOne.setImageDrawable(mImg1Resource[POSTION_OPEN]);
                    mCircleTwo.setImageDrawable(mImg2Resource[POSTION_OPEN]);
                } else if (!onoff1 && !onoff2) { // 全部关闭
                    sb.append(getString(R.string.bsvw_swpn_all_close));
                    // 重置图片资源
                    mImgCenter.setImageDrawable(mImgCResource[POSTION_CLOSE]);
                    mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
                    mCircleTwo.setImageDrawable(mImg2Resource[POSTION_CLOSE]);
                } else { // 非全部关闭或全部打开
                    // 重置图片资源
                    mImgCenter.setImageDrawable(mImgCResource[POSTION_NOTALL]);
                    if (onoff1) {
                        mCircleOne.setImageDrawable(mImg1Resource[POSTION_NOTALL]);
                        sb.append(getString(R.string.bsvw_swpn_path_one));
                    } else {
                        mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
                    }
                    if (onoff2) {
                        mCircleTwo.setImageDrawable(mImg2Resource[POSTION_NOTALL]);
                        if (sb.length() > 0) {
                            sb.append(getString(R.string.bsvw_swpn_separ));
                            sb.append(getString(R.string.bsvw_swpn_path_two));
                        } else {
                            sb.append(getString(R.string.bsvw_swpn_path_two));
                        }
                    } else {
                        mCircleTwo.setImageDrawable(mImg2Resource[POSTION_CLOSE]);
                    }
                }
                break;
            // One line uses the single open and close strings rather than the all-open and
            // all-closed ones, and has no partly-on state.
            case LINE_ONE:
                if (onoff1) { // 1路亮
                    sb.append(getString(R.string.bsvw_swpn_open));
                    // 重置图片资源
                    mImgCenter.setImageDrawable(mImgCResource[POSTION_OPEN]);
                    mCircleOne.setImageDrawable(mImg1Resource[POSTION_OPEN]);
                } else { // 1路灭
                    sb.append(getString(R.string.bsvw_swpn_close));
                    // 重置图片资源
                    mImgCenter.setImageDrawable(mImgCResource[POSTION_CLOSE]);
                    mCircleOne.setImageDrawable(mImg1Resource[POSTION_CLOSE]);
                }
                break;
            default:
                break;
        }// end switch

        // Text size and text are applied together on every redraw.
        setCenterTextColor(mCurText, sb.toString(), txtSize);
    }

    /**
     * 为中间控制圈添加字色彩
     */
    private void setCenterTextColor(TextView textView, String txt, int size) {
        // Size is in dip, so 48 and 30 scale with screen density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        // Only the first '|' gets the span, and any later ones keep the normal color. 0x80FFFFFF
        // is white at about half opacity (alpha 0x80).
        if (txt.contains("|")) {
            // 构造颜色spb
            SpannableString sensorTextsb = new SpannableString(txt);
            // 颜色span
            int index = txt.indexOf("|");
            ForegroundColorSpan span = new ForegroundColorSpan(0x80FFFFFF);
            // The span covers just that one character.
            sensorTextsb.setSpan(span, index, index + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(sensorTextsb);
        } else {
            textView.setText(txt);
        }
    }
}
