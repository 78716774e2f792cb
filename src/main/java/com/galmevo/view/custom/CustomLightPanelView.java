/*
 * Draws a lighting control surface and turns touches into brightness, RGB color and
 * colour-temperature values. dispatchDraw paints the mode background, the button panel, the tab
 * labels and, in RGB mode, a color thumb. Two children draw above it: CircleProgressView, inside
 * an AbsoluteLayout, marks the chosen point and draws a brightness arc, and InnerVerticalProgress
 * is a vertical brightness slider. onMeasure stores the size and runs initStaticData, which builds
 * the rects and shaders that drawing, hit-testing and onLayout all read. onTouchEvent classifies
 * each gesture by the region it starts in and reports drags and taps to listeners, while setters
 * and refreshView push state back in.
 */
package com.galmevo.view.custom;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;

import com.galmevo.base.R;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Random;

/**
 * Panel state lives in fields shared with the inner CircleProgressView, which reads powerStatus,
 * modeStatus, rgbValue and cpvLayoutParem directly. A change to any of them shows only after both
 * the panel and the marker view redraw.
 */
public class CustomLightPanelView extends ViewGroup {
    private static final String TAG = "CustomLightPanelView";
    private static final boolean DEBUG = false;
    /** 无法响应事件 */
    private static int _NA = 0;
    /** 按下状态 */
    private static int PREESED = 1;
    /** 比例参数，modeStatus == MODE_CUSTOM_SELECT时有效 */
    private final float LIGHT_SCALE_LIT = 0.2f;
    /**
     * Brightness fractions (value / maxLightValue) tied to the three tab labels. setScaleExtraMode
     * compares a fraction with them exactly, and getLightValueScale converts a tab bit back, so
     * with maxLightValue 100 they stand for 20, 50 and 100.
     */
    private final float LIGHT_SCALE_MOD = 0.5f;
    private final float LIGHT_SCALE_BIG = 1.0f;
    /** 控件宽度 */
    private int width;
    /** 控件高度 */
    private int height;
    /** 顶部间距 */
    private int topPadding;

    /** 模式文字区域宽度 */
    private int modeAreaWidth = 90; // dp
    /** 模式文字区域上边界的offset */
    private int modeMarginTop = 16; // dp
    /** 模式文字大小 */
    private int modeTxtSize = 12; // dp
    /** 模式文字下方的指示点距离文字的的距离 */
    private int modePointMarginTop = 7; // dp
    /** 模式文字下方指示点半径 */
    private int modePointRadius = 2; // dp
    /** 底部控制面板高度, 不包括底部ActionBar的高度 */
    private int touchPanelHeight = 72; // dp
    /** 底部控制面板电源开关触摸区域高度 */
    private int touchPanelPowerHeight = 44; // dp
    /** 底部控制面板模式调节触摸区域高度 */
    private int touchPanelModeHeight = 26; // dp
    /** 底部控制面板模式按钮距离面板边界的offset */
    private int touchPanelModeRightMargin = 36; // dp
    /** button区域实际坐标超过button图标显示坐标的offset */
    private int rectPanelBtnOffset = 9; // dp
    /** 底部ActionBar高度 */
    private int touchModeHeight = 55; // dp
    // 控件区域
    /** 标题栏区域 */
    private Rect rectTitle;
    /** 控制面板区域, 面板宽度为最大宽度 */
    private Rect rectTouchCtrl;
    /** 控制板区域 */
    private Rect rectTouchPanel;
    /** 电源按钮icon区域 */
    private Rect rectPanelPower;
    /** 场景按钮icon区域 */
    private Rect rectPanelMode;
    /** 左侧按钮icon区域 */
    private Rect rectPanelLeft;
    /** 场景按钮触摸区域, icon区域向外offset一定距离 */
    private Rect rectPanelModeTouch;
    /** 左侧按钮触摸区域, icon区域向外offset一定距离 */
    private Rect rectPanelLeftTouch;
    /** 底部tab栏 */
    private Rect rectTouchTab;
    /** 第一个按钮触摸区域 */
    private Rect rectModeAction1;
    /** 第二个按钮触摸区域 */
    private Rect rectModeAction2;
    /** 第三个按钮触摸区域 */
    private Rect rectModeAction3;
    /** 底部tab栏背景 */
    private Rect rectTab;
    // ---------------------------------------------------------------

    /** 电源图标 */
    private Drawable powerBmp;
    /** 色温模式图标 */
    private Drawable modeColortBmp;
    /** 亮度模式图标 */
    private Drawable modeLightBmp;
    /** 彩光模式图标 */
    private Drawable modeRGBBmp;
    /** 电源左侧按钮图标 */
    private Drawable modeLeftBmp;
    /** 电源右侧按钮图标 */
    private Drawable modeRightBmp;

    /**
     * Set when the long-press runnable handles a gesture. While it is true, MOVE returns at once
     * and UP skips drag and click handling; clearTouchTempData resets it on the next DOWN or after
     * UP.
     */
    private boolean isUnusedEvent; // unused event
    private Random random;

    /**
     * Separate brightness values per mode. getCurLightValue and setCurLightValue use rgbLightValue
     * in RGB mode and coldLightValue in colour-temperature mode, but only while an
     * OnLightValueChangeListener is set.
     */
    private int rgbLightValue;
    private int coldLightValue;

    /**
     * Shared brightness, also written by the vertical slider's listener. In custom mode it sets
     * the width of the white cone in the background through getLightAngle.
     */
    private int lightValue;

    /**
     * Colour temperature in 0..maxColourTempValue. coordToColdValue derives it from the vertical
     * position in the control area, and refreshCenterPoint maps it back to a marker position.
     */
    private int colourTempValue;
    /**
     * Finger travel since lastRecordX/lastRecordY on the latest MOVE. handleLightValueMoveEvent
     * uses its sign and size to step the brightness.
     */
    private float moveSpaceX;
    private float moveSpaceY;
    // 第一个按钮的文字起始坐标
    private int action1TxtStartX;
    // 第二个按钮的文字起始坐标
    private int action2TxtStartX;
    // 第三个按钮的文字起始坐标
    private int action3TxtStartX;
    // 按钮标题起始Y坐标
    private int actionDrawTxtStartY;
    // 按钮标题下的小圆点起始Y坐标
    private int actionPointStartY;

    /**
     * Reference point for move deltas. It is set on DOWN and advanced only by
     * handleLightValueMoveEvent, so in the colour modes deltas stay measured from the down point.
     */
    private float lastRecordX;
    private float lastRecordY;

    private int c1,c2,c3,c4,c5;

    /**
     * Quick-select labels for the tab row. An empty or null label is given zero width and is not
     * drawn.
     */
    private String modeActionTxt1;
    private String modeActionTxt2;
    private String modeActionTxt3;

    /**
     * Child laid out over rectTouchCtrl. CircleProgressView is placed inside it with absolute
     * coordinates relative to the control area's top-left corner.
     */
    private AbsoluteLayout ctrlAreaLayout;
    private CircleProgressView circleProgressView;
    private InnerVerticalProgress innerVerticalProgress;
    /**
     * Layout params shared by initStaticData, setCoordPosition and drawCenterRing. Their width and
     * height (ringSize plus a shadow margin on each side) also give the center that the ring is
     * drawn around.
     */
    private AbsoluteLayout.LayoutParams cpvLayoutParem;

    // 触摸区域标记位
    private static final int AREA_LEFT_TOP = 1 << 0;
    /**
     * Gesture region bits stored in touchArea. touchDownArea assigns the tab labels 1, 2 and 4
     * (LEFT/MID/RIGHT_TOP), the power button MID_MID, the mode button MID_BTM, the control area
     * LEFT_BTM and the left button RIGHT_BTM. It sets only one bit per gesture.
     */
    private static final int AREA_MID_TOP = 1 << 1;
    private static final int AREA_RIGHT_TOP = 1 << 2;
    private static final int AREA_MID_MID = 1 << 3;
    private static final int AREA_MID_BTM = 1 << 4;
    private static final int AREA_LEFT_BTM = 1 << 5;
    private static final int AREA_RIGHT_BTM = 1 << 6;

    /** 竖直进度条尺寸 */
    private int mProgressViewWitdh = 26; // dp
    /**
     * Slider child size. onLayout gives the slider twice this width, centered on the left button,
     * and this height, ending at the bottom of the control area.
     */
    private int mProgressViewHeight = 200; // dp

    /**
     * Latched true once travel on that axis reaches moveActionTrigSpace. From then on the gesture
     * counts as a drag rather than a tap, until clearTouchTempData resets it.
     */
    private boolean isMoveXAction;
    private boolean isMoveYAction;
    // 中心彩色原点
    private int colorPointX = 30; // dp
    /**
     * Point inside the color thumb drawable (60 x 105 dp) that moveToCenterPoint places on the
     * touch point.
     */
    private int colorPointY = 93; // dp
    // 彩色原点偏移值
    private int thumbOffset = 12; // dp
    // 选中的颜色显示点X dp
    private int displayPointX = 30;
    // 选中的颜色显示点Y dp
    private int displayPointY = 30;
    /**
     * Radius of the filled circle that shows rgbValue inside the thumb. The circle is centered
     * displayPointX/displayPointY from the thumb's top-left corner; all three are scaled from dp
     * in init.
     */
    private int displayRadius = 22;
    private Paint areaPaint;
    // 渐变阴影顶端
    private int linearShaderTopColor = 0xffffe487;
    // 渐变阴影底端
    private int linearShaderBottomColor = 0xff3279fd;
    // 中心圈外径
    private int ringSize = 70; // dp
    // 中心圈阴影宽度
    private int shadowSize = 2; // dp
    /**
     * Bounds of the color thumb. init creates it at 60 x 105 dp, and moveToCenterPoint moves it
     * with offsetTo.
     */
    private Rect colorPointRect;
    private Drawable colorPointThumb;
    private Paint centerPaint;
    // 中心颜色的坐标
    private RectF rectFSelectColorArea;
    /**
     * Built in initStaticData. refreshView treats a null value as "no valid size yet" and does
     * nothing.
     */
    private Shader lightShader;
    private Shader rgbShader;
    private Shader whiteAlphaShader;
    /** 彩光取色的白色区域半径 */
    private int whiteAreaRadius;
    /** 色温模式背景 */
    private Paint lightPaint;
    /** 彩光模式背景 */
    private Paint rgbPaint;
    /** 画中心径向gradient */
    private Paint whitePaint;
    /** 模式触摸后选中阴影 */
    private Paint statusPaint;
    /** 模式文字 */
    private TextPaint txtPaint;
    // 触摸后阴影透明度
    private int selectedAlpha = 154;
    /**
     * Alpha of the white press highlight behind the left and mode buttons. selectedAlpha (154)
     * dims the power icon when off, a selected left icon and unselected tab labels.
     */
    private int pressedAlpha = 133;

    /**
     * Selected RGB color, kept opaque. coordToColor yields full-value HSV colors, and setRgbValue
     * rejects translucent input and replaces black with white.
     */
    private int rgbValue = 0xffffffff;
    /** 电源状态, 0为电源NA状态, 1为电源OFF状态, 2为电源ON状态 */
    private int powerStatus = 2;

    /** 0为NA状态 */
    public static final int POWER_STATUS_NA = 0;
    /** 1为电源OFF状态 */
    public static final int POWER_STATUS_OFF = 1;
    /** 2为电源ON状态 */
    public static final int POWER_STATUS_ON = 2;

    /** 面板状态，1 - 彩光模式, 2 - 色温模式, 3 - 自定义模式 */
    private int modeStatus = 1;

    /**
     * Mode values. MODE_CUSTOM_SELECT and MODE_COLD_LIGHT_SELECT are both 3, so they match the
     * same comparisons. MODE_NA_SELECT also serves as the "no tab selected" value of
     * colourTempValueSelected.
     */
    public static final int MODE_NA_SELECT = 0;
    /** 彩光模式 */
    public static final int MODE_RGB_SELECT = 1;
    /** 色温模式 */
    public static final int MODE_COLORT_SELECT = 2;
    /** 自定义模式 */
    public static final int MODE_CUSTOM_SELECT = 3;
    /** 自定义模式的冷光选择 */
    public static final int MODE_COLD_LIGHT_SELECT = 3;

    /**
     * Drag thresholds, converted to pixels in init. 4 dp of travel marks a drag. In
     * handleLightValueMoveEvent each trigger counts as moveTrigProgressSpace, and
     * moveTrigProgressScale turns that into 2% of maxLightValue per step.
     */
    private int moveActionTrigSpace = 4;
    // 拖动的阈值
    private int moveTrigProgressSpace = 2;
    // 实际拖动误差倍数
    private float moveTrigProgressScale = 0.02f;

    /**
     * Bit mask of highlighted tab labels (1, 2, 4 for the three labels). It is set by
     * setScaleExtraMode in custom mode or by setColourTempValueSelected.
     */
    private int colourTempValueSelected = MODE_NA_SELECT;
    /**
     * Divisors for the value-to-coordinate and value-to-angle conversions. Changing them does not
     * rescale values already stored.
     */
    private int maxColourTempValue = 100;
    private int maxLightValue = 100;
    /**
     * Floor reported by the light value getters. The setters store values below it as 0.
     */
    private int minLightValueOffset = 0;

    /**
     * Range of the white cone width in the custom-mode background: getLightAngle maps brightness
     * 0..maxLightValue linearly onto 15..115.
     */
    private int maxTaperAngle = 115;
    private int minTaperAngle = 15;

    // 冷光的色值
    private int coldLightColor = 0xff28aae5;

    /** 支持的扩展模式 */
    public int supportExtraMode = 0;
    /** 是否支持电源开关按钮 */
    public boolean isSupportPowerSet = true;
    /** 是否仅取色, 此时控制区域延伸到底部 */
    public boolean isPickColorOnly = false;
    /** 全屏时不计算tab栏高度 */
    public boolean isFullScreen = false;
    /** 电源左侧按钮是否仅在开机时可用 */
    public boolean isLeftNotAlwaysEnable = false;
    /** 是否电源左侧按钮选中状态 */
    public boolean isLeftSelected = false;

    /** 当前触摸状态 */
    private int curTouchState = _NA;

    /**
     * Callback of InnerVerticalProgress. progress is the absolute value, already offset by the
     * slider minimum, and isConfirm is true only on finger lift.
     */
    public interface OnProgressChangeListener {
        void progressChangeListener(int progress, boolean isConfirm);
    }

    /**
     * Marker view inside ctrlAreaLayout. Centered in its square of ringSize plus shadow, it draws
     * the selection dot (filled with rgbValue in RGB mode, white otherwise) and a circular
     * brightness arc, reading powerStatus, modeStatus and rgbValue from the enclosing panel.
     */
    private class CircleProgressView extends View {
        private final static int MAX_RPOGRESS_ANGLE = 360;
        /** 设置窄边框的描边宽度 */
        private int ringStrokeSize = 8; // dp
        /** 中间选中阴影 */
        private int centerShadowSize = 1; // dp
        /** 中心的三色环描边宽度 */
        private int centerRingStrokeSize = 8;// dp
        /** 内层白色实心圆半径 */
        private float centerRingRadius = 5.5f + centerRingStrokeSize / 2; // dp
        /** 圆环半径 */
        private int ringRadius = 36; // dp

        /** 未选中进度的填充颜色 */
        private int ringStrokeBackgroudColor = 0x66000000;
        /** 圆圈外围阴影 */
        private int shadowColor = 0x33000000;
        /** 进度条选中的显示颜色 */
        private int ringStrokeColor = Color.WHITE;

        private RectF circleRect;
        /**
         * Gate for the brightness arc. It starts true and changes only through
         * setProgressVisibleImm or the auto-dismiss runnable.
         */
        private boolean hideStroke = true;
        private boolean autoDismiss = true;
        private Paint colorAreaPaint;
        /**
         * Arc sweep in degrees, clamped to 0..360 and drawn counter-clockwise from the top.
         */
        private int currentArc = 0;// arc
        private Path arcPath;
        private Handler postHandler;
        private Runnable hideStrokeRun;
        /** 自动隐藏时间 */
        private int delayTimeRun = 8 * 1000;

        /**
         * The dot is skipped in RGB mode unless the stroke reports visible, because the panel then
         * draws the color thumb itself in drawCurrentColor.
         */
        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (isStrokeVisible() || modeStatus != MODE_RGB_SELECT) {
                drawCenterRing(canvas);
            }
            drawAngleProgress(canvas);
        }

        public CircleProgressView(Context context) {
            super(context);
            init(context);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void init(Context context) {
            // Shadow layers on circles and paths need a software layer on hardware-accelerated
            // canvases in older API levels, so from API 11 on this view renders in software.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            colorAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            colorAreaPaint.setColor(Color.WHITE);
            colorAreaPaint.setDither(true);
            colorAreaPaint.setStrokeJoin(Paint.Join.ROUND);
            colorAreaPaint.setStrokeCap(Paint.Cap.ROUND);
            postHandler = new Handler();
            // Hides the arc only while autoDismiss is true; refreshCenterPoint turns auto dismiss
            // off in custom mode.
            hideStrokeRun = new Runnable() {
                @Override
                public void run() {
                    if (autoDismiss) {
                        hideStroke = true;
                        setProgressStrokeVisible(false);
                    }
                }
            };
            arcPath = new Path();
            DisplayMetrics densityDPI = getResources().getDisplayMetrics();
            float density = densityDPI.density;
            // Dimensions are declared in dp and converted with rounding. centerRingRadius was
            // computed from the unscaled stroke (5.5 + 8/2 = 9.5 dp) and is scaled as a float,
            // giving 19 px at density 2.
            ringStrokeSize = (int) (ringStrokeSize * density + 0.5f);
            centerShadowSize = (int) (centerShadowSize * density + 0.5f);
            centerRingStrokeSize = (int) (centerRingStrokeSize * density + 0.5f);
            centerRingRadius *= density;
            ringRadius = (int) (ringRadius * density + 0.5f);
        }

        /**
         * Called from initStaticData after the panel has scaled ringSize. The rect is inset by one
         * stroke width so the arc's stroke, centered on the rect edge, fits inside the ring. At
         * density 2, ringSize 140 and stroke 16 give a 124 px square.
         */
        public void initData() {
            // 绘制圆圈
            circleRect = new RectF(0, 0, ringSize - ringStrokeSize, ringSize
                    - ringStrokeSize);
        }

        /**
         * Centers the marker on panel coordinates (x, y). It first moves the RGB thumb rect, then
         * converts to ctrlAreaLayout coordinates by subtracting half the view size and the title
         * height, since that layout starts at rectTitle.bottom. Example: y 600, view size 148 and
         * title 144 give layout y 600 - 74 - 144 = 382.
         */
        public void setCoordPosition(int x, int y, boolean isVisible) {
            moveToCenterPoint(x, y);
            cpvLayoutParem.x = x - (cpvLayoutParem.width / 2);
            cpvLayoutParem.y = y - (cpvLayoutParem.height / 2) - rectTitle.bottom;
            setLayoutParams(cpvLayoutParem);
            setProgressStrokeVisible(isVisible);
        }

        public int getProgressAngle() {
            return currentArc;
        }

        /**
         * Clamps to 0..360, so -5 becomes 0 and 400 becomes 360.
         */
        public void setProgressAngle(int arc, boolean isStrokeVisible) {
            if (arc < 0)
                arc = 0;
            currentArc = arc > MAX_RPOGRESS_ANGLE ? MAX_RPOGRESS_ANGLE : arc;
            setProgressStrokeVisible(isStrokeVisible);
        }

        /**
         * Writes hideStroke directly, so the arc shows or hides on the next draw; drawing the arc
         * also requires the power to be on.
         */
        public void setProgressVisibleImm(boolean isVisible) {
            hideStroke = !isVisible;
            setProgressStrokeVisible(isVisible);
        }

        /**
         * The panel's draw, drag and click code consults this to choose between brightness-arc
         * behavior and marker behavior; it returns false.
         */
        public boolean isStrokeVisible() {
            return false;
        }

        public void setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
        }

        /**
         * Requests a redraw of the panel as well as this view, because the color thumb and the
         * background live on the panel's canvas. Whether the arc appears is decided at draw time
         * by hideStroke and powerStatus.
         */
        public void setProgressStrokeVisible(boolean isStrokeVisible) {
            CustomLightPanelView.this.invalidate();
            // 只重绘自己
            invalidate();
        }

        /**
         * With the power not on, only custom mode draws a plain white dot. With the power on, it
         * draws a white stroked ring with a drop shadow, then a fill: rgbValue in RGB mode, white
         * in custom mode, and in other modes the black placeholder turned into white.
         */
        private void drawCenterRing(Canvas canvas) {
            if (powerStatus != POWER_STATUS_ON) {
                if (modeStatus == MODE_CUSTOM_SELECT) {
                    canvas.save();
                    canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
                    colorAreaPaint.setColor(Color.WHITE);
                    colorAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);
                    canvas.restore();
                }
                return;
            }

            colorAreaPaint.setStyle(Paint.Style.STROKE);

            final int fillColor;
            canvas.save();

            // Moves the origin to the view center, so every circle is drawn at (0, 0).
            canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
            // 画最外层圈
            colorAreaPaint.setColor(ringStrokeColor);
            colorAreaPaint.setShadowLayer(centerShadowSize, 1, centerShadowSize, shadowColor);
            colorAreaPaint.setStrokeWidth(centerRingStrokeSize);
            canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);
            if (modeStatus == MODE_RGB_SELECT) {
                fillColor = rgbValue;
                colorAreaPaint.setShadowLayer(centerShadowSize, -1, -1, shadowColor);
            } else if (modeStatus == MODE_CUSTOM_SELECT) {
                // 自定义模式的背景是白色点光，不添加阴影
                colorAreaPaint.clearShadowLayer();
                fillColor = Color.WHITE;
            } else {
                fillColor = Color.BLACK;
            }
            final int colorRingFillColor = fillColor == Color.BLACK ? Color.WHITE
                    : fillColor;
            colorAreaPaint.setColor(colorRingFillColor);
            colorAreaPaint.setStyle(Paint.Style.FILL);
            // The fill radius is the ring radius less a quarter of the stroke, e.g. 19 - 16/4 = 15
            // px at density 2, which leaves the outer part of the stroke visible as a white rim.
            canvas.drawCircle(0, 0, centerRingRadius - (centerRingStrokeSize / 4), colorAreaPaint);
            canvas.restore();
        }

        /**
         * Draws the full track in translucent black with a shadow, then the white progress arc
         * over it. Both start at the top (-90 degrees), and the negative sweep runs
         * counter-clockwise.
         */
        private void drawAngleProgress(Canvas canvas) {
            if (hideStroke || powerStatus != POWER_STATUS_ON) {
                return;
            }
            canvas.save();
            // The offset of shadow plus half a stroke puts the stroke's outer edge shadowSize
            // inside the view. With shadow 4 and stroke 16, the stroke spans 4..144 of the 148 px
            // view.
            canvas.translate(shadowSize + (ringStrokeSize / 2), shadowSize + (ringStrokeSize / 2));
            colorAreaPaint.setStyle(Paint.Style.STROKE);
            colorAreaPaint.setStrokeWidth(ringStrokeSize);
            colorAreaPaint.setShadowLayer(shadowSize, 0, 0, shadowColor);
            colorAreaPaint.setColor(ringStrokeBackgroudColor);
            arcPath.reset();
            arcPath.addArc(circleRect, -90, 360);
            canvas.drawPath(arcPath, colorAreaPaint);
            colorAreaPaint.clearShadowLayer();
            colorAreaPaint.setColor(ringStrokeColor);
            arcPath.reset();
            arcPath.addArc(circleRect, -90, -currentArc);
            canvas.drawPath(arcPath, colorAreaPaint);
            colorAreaPaint.setPathEffect(null);
            canvas.restore();
        }

    }

    /**
     * 竖直进度条(自定义模式)
     *
     */
    public static class InnerVerticalProgress extends View {

        /**
         * Delays after a touch ends: the thumb shrinks after 3 s and the auto-hide runnable runs
         * after 5 s.
         */
        private final int mThumbAnimCancelSpace = 3 * 1000;
        private final int mAutoInVisibleSpace = 5 * 1000;
        private Paint mPaint = new Paint();
        private int mMaxProgress = 100;
        private int mProgress;
        private OnProgressChangeListener listener;
        private int mProHeight;
        private int mHeight;
        private int mWitdh;
        private RectF mRectProgressBg = new RectF();
        private Rect mRectProText = new Rect();
        private Rect mRectProgressAra = new Rect();
        private int mTextBaseling;
        private boolean isTouchOn;
        private int mTouchSlop;
        private float mDownY;
        private boolean mMoveAction;
        /**
         * Thumb position in pixels, measured upward from the bottom of the track because
         * drawProgress rotates the canvas 180 degrees. Drags keep it within 0..track height.
         */
        private float mThumbCoorY = 50.0f;
        // ------------------------------------
        private Paint mBgPaint = new Paint();
        private TextPaint mProTextPaint = new TextPaint();
        private Rect mRectThumb = new Rect();
        private int mProgressBgColor = 0x33000000;
        private int mProgrssAreaColor = 0x33000000;
        private int mWitdhBg = 1;
        /**
         * Minimum finger travel per step, converted to pixels in setProgressRect. mTrigFac halves
         * the finger movement before it is applied to the thumb.
         */
        private int mTrigSpace = 2; // dp
        private float mTrigFac = 0.5f;
        private int mProWidth;
        /**
         * Lowest reportable progress. Progress is stored in absolute terms, and
         * getAbsProgress/getRelatProgress convert between it and 0-based track steps.
         */
        private int mMinProgress = 1;
        private ValueAnimator animSetProgress;
        private ValueAnimator animThumbSize;
        private final float mMaxThumScale = 1.6f;
        private float mThumScale = 1.0f;
        private boolean isSupportAutoInvisible = false;
        /**
         * Posted after finger lift to shrink the enlarged thumb back to normal size.
         */
        private Runnable canFocusAnim = new Runnable() {
            @Override
            public void run() {
                animtorThumbSize(false);
            }
        };

        /**
         * Hides the slider when it fires, but only if isSupportAutoInvisible is true.
         */
        private Runnable autoInvisible = new Runnable() {
            @Override
            public void run() {
                if (isSupportAutoInvisible)
                    setProgressVisible(false);
            }
        };

        public InnerVerticalProgress(Context context) {
            super(context);
            init(context);
        }

        public InnerVerticalProgress(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public void setProgressChangeListener(
                OnProgressChangeListener listener) {
            this.listener = listener;
        }

        /**
         * Returns true for every event, so once the slider receives DOWN it keeps the whole
         * gesture.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                // Enlarges the thumb and cancels the pending shrink and hide runnables so they
                // cannot fire during the gesture.
                case MotionEvent.ACTION_DOWN:
                    mDownY = event.getY();
                    mMoveAction = false;
                    isTouchOn = true;
                    animtorThumbSize(true);
                    removeCallbacks(canFocusAnim);
                    removeCallbacks(autoInvisible);
                    invalidate();
                    break;
                // Confirms the final position, so the listener always fires with isConfirm true,
                // then schedules the thumb shrink and the auto-hide.
                case MotionEvent.ACTION_UP:
                    mMoveAction = false;
                    isTouchOn = false;
                    calculatCoorToProgress(true, true);
                    postDelayed(canFocusAnim, mThumbAnimCancelSpace);

                    postDelayed(autoInvisible, mAutoInVisibleSpace);
                    invalidate();
                    break;
                // Shrinks the thumb at once and reports nothing to the listener.
                case MotionEvent.ACTION_CANCEL:
                    mMoveAction = false;
                    isTouchOn = false;
                    animtorThumbSize(false);
                    postDelayed(autoInvisible, mAutoInVisibleSpace);
                    invalidate();
                    break;
                // Dragging starts only after travel exceeds the system touch slop. After that,
                // each step of at least mTrigSpace moves the thumb by half the finger travel, and
                // upward finger motion raises it. Example: the finger moving up 20 px gives
                // moveSpaceY -20, and the thumb rises 10 px.
                case MotionEvent.ACTION_MOVE:
                    float currentY = event.getY();
                    float moveSpaceY;
                    if (mMoveAction) {
                        moveSpaceY = currentY - mDownY;
                        if (Math.abs(moveSpaceY) >= mTrigSpace) {
                            mThumbCoorY = mThumbCoorY - moveSpaceY * mTrigFac;
                            // Truncates to whole pixels, so progress is computed from integral
                            // positions.
                            mThumbCoorY = (int) mThumbCoorY;
                            // At either end the thumb is pinned and mDownY is left unchanged, so
                            // the next step is still measured from the last unpinned point.
                            if (mThumbCoorY < 0) {
                                mThumbCoorY = 0;
                            } else if (mThumbCoorY > mRectProgressAra.height()) {
                                mThumbCoorY = mRectProgressAra.height();
                            } else {
                                mDownY = currentY;
                                invalidate();
                            }
                            // Reports only if the rounded progress changed, and without
                            // confirming.
                            calculatCoorToProgress(false, true);
                        }
                    } else {
                        float absSpaceY = Math.abs(currentY - mDownY);
                        if (absSpaceY >= mTouchSlop) {
                            mMoveAction = true;
                            mDownY = currentY;
                        }
                    }
                    break;
            }
            return true;
        }

        /**
         * Animates mThumScale between 1.0 and 1.6 over 200 ms with one reused animator. A running
         * animation is cancelled and restarted from the current scale, so reversing direction does
         * not jump. Below API 12 the scale is set directly.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        private void animtorThumbSize(boolean isBig) {
            if (android.os.Build.VERSION.SDK_INT < 12) {
                // 不开启动画
                mThumScale = isBig ? mMaxThumScale : 1f;
                return;
            }
            float curValue = mThumScale;
            float toValue;
            if (isBig) {
                toValue = mMaxThumScale;
            } else {
                toValue = 1.0f;
            }

            if (animThumbSize == null) {

                animThumbSize = new ValueAnimator();
                animThumbSize.setDuration(200);
                animThumbSize.setInterpolator(new DecelerateInterpolator());
                animThumbSize
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(
                                    ValueAnimator animation) {
                                float scale = (Float) animation
                                        .getAnimatedValue();
                                mThumScale = scale;
                                invalidate();

                            }
                        });
            } else {
                animThumbSize.cancel();
            }
            animThumbSize.setFloatValues(curValue, toValue);
            animThumbSize.start();
        }

        /**
         * Moves the thumb to an external value. The call is ignored while the user touches the
         * slider and for values outside mMinProgress..mMaxProgress. The target is track height x
         * (progress - min) / (max - min); e.g. min 1, max 100, track 300 px and progress 51 give
         * 151.5 px. A visible slider on API 12+ animates over 400 ms if the distance exceeds
         * mTrigSpace; otherwise the thumb jumps and mProgress is set directly.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        public void setProgress(final int progress) {
            if (isTouchOn) {
                return;
            }

            if (progress > mMaxProgress || progress < mMinProgress) {
                return;
            }

            boolean isVisible = (this.getVisibility() == VISIBLE);

            float toCorrY = mRectProgressAra.height() * getAbsProgress(progress)
                    * 1.0f / (getTotalSteps());

            if ((Math.abs(toCorrY - mThumbCoorY) > mTrigSpace)
                    && android.os.Build.VERSION.SDK_INT >= 12 && isVisible) {
                final float curCoorY = mThumbCoorY;
                if (animSetProgress == null) {
                    animSetProgress = new ValueAnimator();
                    animSetProgress.setDuration(400);
                    animSetProgress.setInterpolator(new DecelerateInterpolator());
                    animSetProgress
                            .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator animation) {
                                    float progress = (Float) animation
                                            .getAnimatedValue();
                                    mThumbCoorY = progress;
                                    // When the animation ends, mProgress is recomputed from the
                                    // final position without notifying the listener. In the
                                    // example above, 151.5 px rounds back to 51.
                                    if (animation.getAnimatedFraction() == 1f) {
                                        calculatCoorToProgress(false, false);
                                    }
                                    invalidate();
                                }
                            });
                } else {
                    animSetProgress.cancel();
                }
                animSetProgress.setFloatValues(curCoorY, toCorrY);
                animSetProgress.start();
            } else {
                mThumbCoorY = toCorrY;
                mProgress = progress;
                invalidate();
            }

        }

        public int getProgress() {
            return mProgress;
        }

        /**
         * Changes how progress maps onto the track; the thumb does not move until the next
         * setProgress or drag.
         */
        public void setMinProgress(int minProgress) {
            mMinProgress = minProgress;
        }

        /**
         * Number of steps the track spans, e.g. 99 for a range of 1..100.
         */
        private int getTotalSteps() {
            return mMaxProgress - mMinProgress;
        }

        private int getRelatProgress(int absProgress) {
            return absProgress + mMinProgress;
        }

        public int getAbsProgress(int progress) {
            return progress - mMinProgress;
        }

        /**
         * An unchanged progress is dropped unless isConfirm is set. The listener is called only
         * when the autoInvisible argument is true, which lets the end of an animation update
         * mProgress silently.
         */
        private void calculatCoorToProgress(boolean isConfirm,
                                            boolean autoInvisible) {
            // Track position to progress: steps × coordinate / height + minimum, rounded.
            // Example: min 1, max 100, track 450 px, coordinate 225 gives round(99 × 0.5) = 50,
            // then 51.
            int currentProgress = Math.round(getTotalSteps() * 1.0f
                    * mThumbCoorY / mRectProgressAra.height());
            currentProgress = getRelatProgress(currentProgress);
            if (currentProgress == mProgress && !isConfirm) {
                return;
            }
            mProgress = currentProgress;
            if (listener != null && autoInvisible) {
                listener.progressChangeListener(mProgress, isConfirm);
            }
        }

        private void init(Context context) {
            setProgressRect(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mBgPaint.setAntiAlias(true);
            mBgPaint.setStrokeWidth(mWitdhBg);
        }

        /**
         * Lays out everything in dp-based pixels: a 12 dp text strip at the top, a background from
         * 24 dp down to 200 dp, and a 1 dp wide, 150 dp tall track centered horizontally that
         * starts at 24 + (176 - 150) / 2 = 37 dp.
         */
        private void setProgressRect(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            mProWidth = (int) (26 * density);
            mProHeight = (int) (200 * density);
            int textHeight = (int) (12 * density);
            int mAreaProHeight = (int) (150 * density);
            int mWidthPro = (int) (1 * density);
            int thumbSize = (int) (6 * density);
            int mProStartX = mProWidth / 2 - mWidthPro / 2;
            int bgStartY = 2 * textHeight;
            int mAreaProStartY = bgStartY + ((int) (176 * density) - mAreaProHeight)
                    / 2;
            // The compound assignment truncates the scaled value back to int, so 2 dp becomes 5 px
            // at density 2.625.
            mTrigSpace *= density;

            mRectProText.set(0, 0, mProWidth, textHeight);
            mRectProgressBg.set(0, bgStartY, mProWidth, mProHeight);
            mRectProgressAra.set(mProStartX, mAreaProStartY, mProStartX
                    + mWidthPro, mAreaProStartY + mAreaProHeight);
            mRectThumb.set(0, 0, thumbSize, thumbSize);
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.WHITE);
            mProTextPaint.setAntiAlias(true);
            mProTextPaint.setTextSize(textHeight);
            mProTextPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetricsInt fontMetrics = mProTextPaint.getFontMetricsInt();
            // Baseline that centers the text vertically in mRectProText: the rect's midpoint minus
            // the midpoint of the font's top and bottom extents.
            mTextBaseling = (mRectProText.top + mRectProText.bottom
                    - fontMetrics.bottom - fontMetrics.top) / 2;

        }

        /**
         * Copies the measured size the first time it is needed and keeps those values on later
         * draws.
         */
        private void initViewSize() {
            if (mWitdh == 0 || mHeight == 0) {
                mWitdh = this.getMeasuredWidth();
                mHeight = this.getMeasuredHeight();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            initViewSize();
            // Centers the 26 dp content horizontally. The panel lays the slider out at twice that
            // width, so the offset is 13 dp.
            int horOffset = (mWitdh - mProWidth) / 2;
            if (horOffset > 0) {
                canvas.save();
                canvas.translate(horOffset, 0);
            }
            String pText = getPercentProgress();
            drawText(canvas, pText);
            drawProgress(canvas);
            if (horOffset > 0) {
                canvas.restore();
            }
        }

        /**
         * Rotating 180 degrees about the track's bottom-right corner makes y grow upward from the
         * track bottom. The translucent track is drawn at full height, the white fill runs from 0
         * to the thumb position, and the thumb circle sits at that position with radius thumb size
         * x mThumScale (6 dp, or 9.6 dp while pressed).
         */
        private void drawProgress(Canvas canvas) {
            int width = mRectProgressAra.width();
            int corr = (int) mThumbCoorY;
            canvas.save();
            canvas.translate(mRectProgressAra.right, mRectProgressAra.bottom);
            canvas.rotate(180);
            mRectThumb.offsetTo(0, corr);
            mPaint.setColor(mProgrssAreaColor);

            canvas.drawRect(0, 0, width, mRectProgressAra.height(), mPaint);

            mPaint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, width, corr, mPaint);
            canvas.drawCircle(mRectProgressAra.width() / 2, mRectThumb.top,
                    mRectThumb.width() * mThumScale, mPaint);
            canvas.restore();
        }

        private void drawBackgroud(Canvas canvas) {
            canvas.save();
            canvas.clipRect(mRectProgressAra, Region.Op.DIFFERENCE);
            mBgPaint.setStyle(Paint.Style.FILL);
            mBgPaint.setColor(mProgressBgColor);
            canvas.drawRoundRect(mRectProgressBg, mProWidth / 2,
                    mProWidth / 2, mBgPaint);
            mBgPaint.setStyle(Paint.Style.STROKE);
            mBgPaint.setColor(0x66000000);
            canvas.drawRoundRect(mRectProgressBg, mProWidth / 2,
                    mProWidth / 2, mBgPaint);
            canvas.restore();
        }

        private void drawText(Canvas canvas, String text) {
            mProTextPaint.setColor(0x88000000);
            canvas.drawText(text, mRectProText.centerX(), mTextBaseling,
                    mProTextPaint);
        }

        /**
         * Shows the absolute progress followed by a percent sign, e.g. "51%".
         */
        private String getPercentProgress() {
            return String.valueOf(mProgress) + "%";
        }

        /**
         * Hiding uses GONE, so the slider takes no space or touches. Showing it restarts the
         * auto-hide timer.
         */
        public void setProgressVisible(boolean isVisible) {
            this.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (isVisible) {
                removeCallbacks(autoInvisible);
                postDelayed(autoInvisible, mAutoInVisibleSpace);
            }
        }

    }

    /**
     * Given the mode button icon's top-left corner, in panel coordinates, when the mode button is
     * tapped.
     */
    public interface OnClickSwitchPanelStyleListener {
        /**
         * 点击切换style
         */
        void OnClickSwitchPanelStyle(int xPos, int yPos);
    }

    /**
     * Setting this listener also switches brightness storage to separate RGB and
     * colour-temperature values (see getCurLightValue). isFinished is true on finger lift.
     */
    public interface OnLightValueChangeListener {

        void onRGBLightValueChange(CustomLightPanelView panelView, int value,
                                   boolean isFinished);

        void onColdLightValueChange(CustomLightPanelView panelView, int value,
                                    boolean isFinished);
    }

    /**
     * Main callback set. The panel only reports requests such as a power toggle or a mode switch
     * and does not apply them to its own state, so the receiver must call setPowerStatus or
     * setModeStatus.
     */
    public interface LightPanelClickListener {
        void onChangeCtrlColdValue(CustomLightPanelView panelView, int value, boolean isFinished);

        void onClickLightMode(CustomLightPanelView panelView, int mode);

        void onClickPower(CustomLightPanelView panelView, int powerStatus);

        void onClickPowerLeft(CustomLightPanelView panelView);

        void onClickSwitchPanel(CustomLightPanelView panelView, int targetMode);

        void onCtrlRGBColor(CustomLightPanelView panelView, int color, boolean isFinished);

        void onLightValueChange(CustomLightPanelView panelView, int value, boolean isFinished);
    }

    private LightPanelClickListener panelClickListener;
    private OnLightValueChangeListener lightValueChangeListener;
    private OnClickSwitchPanelStyleListener switchPanelListener;

    public void setSwitchPanelListener(OnClickSwitchPanelStyleListener listener) {
        this.switchPanelListener = listener;
    }

    public OnLightValueChangeListener getLightValueChangeListener() {
        return lightValueChangeListener;
    }

    public void setOnLightValueChangeListener(
            OnLightValueChangeListener lightProgressChangeListener) {
        this.lightValueChangeListener = lightProgressChangeListener;
    }

    public LightPanelClickListener getPanelClickListener() {
        return panelClickListener;
    }

    public CustomLightPanelView(Context context) {
        this(context, null);
    }

    public CustomLightPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void setPanelClickListener(LightPanelClickListener panelClickListener) {
        this.panelClickListener = panelClickListener;
    }

    private float printX;
    private float printY;
    private int printAction;

    /**
     * Creates both child views, converts every dp field to pixels and loads the icons. Sizes that
     * depend on the view's dimensions are left to initStaticData, which needs a measured size.
     */
    private void init(Context context, AttributeSet attrs) {
        ctrlAreaLayout = new AbsoluteLayout(context);

        circleProgressView = new CircleProgressView(context);
        innerVerticalProgress = new InnerVerticalProgress(context);
        // Slider changes are forwarded as onLightValueChange and stored in lightValue. The redraw
        // is skipped in RGB mode because its background does not depend on brightness.
        innerVerticalProgress
                .setProgressChangeListener(new OnProgressChangeListener() {
                    @Override
                    public void progressChangeListener(int progress,
                                                       boolean isConfirm) {
                        if (panelClickListener != null) {
                            panelClickListener.onLightValueChange(
                                    CustomLightPanelView.this, progress,
                                    isConfirm);
                        }
                        lightValue = progress;
                        if (modeStatus != MODE_RGB_SELECT) {
                            // 非RGB模式
                            invalidate();
                        }
                    }
                });
        // Added in this order, so the slider is drawn over the control-area layout.
        addView(ctrlAreaLayout);
        addView(innerVerticalProgress);

        ctrlAreaLayout.addView(circleProgressView);
        rectTitle = new Rect();
        rectTouchCtrl = new Rect();
        rectTouchPanel = new Rect();
        rectPanelPower = new Rect();
        rectPanelMode = new Rect();
        rectPanelLeft = new Rect();
        rectPanelModeTouch = new Rect();
        rectPanelLeftTouch = new Rect();
        rectTouchTab = new Rect();
        rectModeAction1 = new Rect();
        rectModeAction2 = new Rect();
        rectModeAction3 = new Rect();
        rectTab = new Rect();
        // ----------------------------------------------------------
        float density = getResources().getDisplayMetrics().density;
        moveTrigProgressSpace = (int) (moveTrigProgressSpace * density + 0.5f);
        moveActionTrigSpace = (int) (moveActionTrigSpace * density + 0.5f);

        modeAreaWidth = (int) (modeAreaWidth * density + 0.5f);

        modeMarginTop = (int) (modeMarginTop * density + 0.5f);
        modeTxtSize = (int) (modeTxtSize * density + 0.5f);
        modePointMarginTop = (int) (modePointMarginTop * density + 0.5f);
        modePointRadius = (int) (modePointRadius * density + 0.5f);

        touchPanelHeight = (int) (touchPanelHeight * density + 0.5f);
        touchPanelPowerHeight = (int) (touchPanelPowerHeight * density + 0.5f);
        touchPanelModeHeight = (int) (touchPanelModeHeight * density + 0.5f);
        touchModeHeight = (int) (touchModeHeight * density + 0.5f);
        touchPanelModeRightMargin = (int) (touchPanelModeRightMargin * density + 0.5f);
        rectPanelBtnOffset = (int) (rectPanelBtnOffset * density + 0.5f);

        ringSize = (int) (ringSize * density + 0.5f);
        shadowSize = (int) (shadowSize * density + 0.5f);

        mProgressViewWitdh = (int) (mProgressViewWitdh * density + 0.5f);
        mProgressViewHeight = (int) (mProgressViewHeight * density + 0.5f);

        // -----------------------------------------------------------
        Resources res = getResources();
        powerBmp = res.getDrawable(R.drawable.bsvw_power_switch_on);
        modeColortBmp = res.getDrawable(R.drawable.bsvw_colort_mode);
        modeRGBBmp = res.getDrawable(R.drawable.bsvw_rgb_mode);
        modeLightBmp = res.getDrawable(R.drawable.bsvw_light_mode);
        // ----------------------------------------------------------------
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.WHITE);
        centerPaint.setStyle(Paint.Style.FILL);
        statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        statusPaint.setColor(Color.WHITE);
        statusPaint.setAlpha(pressedAlpha);
        statusPaint.setStyle(Paint.Style.FILL);
        // ----------------------------------------------------------------

        colorPointThumb = getResources().getDrawable(
                R.drawable.bsvw_pickture_color_pick_thumb);
        colorPointRect = new Rect();
        colorPointX = (int) (colorPointX * density + 0.5f);
        colorPointY = (int) (colorPointY * density + 0.5f);
        displayPointX = (int) (displayPointX * density + 0.5f);
        displayPointY = (int) (displayPointY * density + 0.5f);
        displayRadius = (int) (displayRadius * density + 0.5f);
        thumbOffset = (int) (thumbOffset * density + 0.5f);
        colorPointRect.set(0, 0,
                (int) (60 * density + 0.5f),
                (int) (density * 105 + 0.5f)
        );
    }

    /**
     * Children are measured here with exact specs, because onMeasure only records the panel's own
     * size. The slider gets 2 x 26 dp by 200 dp, centered on the left button and bottom-aligned
     * with the control area; every other child fills rectTouchCtrl.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof InnerVerticalProgress) {
                child.measure(
                        MeasureSpec.makeMeasureSpec(mProgressViewWitdh * 2,
                                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                                mProgressViewHeight, MeasureSpec.EXACTLY));
                child.layout(
                        rectPanelLeft.centerX() - mProgressViewWitdh,
                        rectTouchCtrl.bottom - mProgressViewHeight,
                        rectPanelLeft.centerX() + mProgressViewWitdh,
                        rectTouchCtrl.bottom);
            } else {
                child.measure(
                        MeasureSpec.makeMeasureSpec(rectTouchCtrl.width(),
                                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                                rectTouchCtrl.height(), MeasureSpec.EXACTLY));
                child.layout(rectTouchCtrl.left, rectTouchCtrl.top,
                        rectTouchCtrl.right, rectTouchCtrl.bottom);
            }

        }
    }

    /**
     * Derives all geometry from width and height. From the top down: title bar, control area, the
     * 72 dp button panel, the 55 dp tab row, then a bottom band of tab-layout height (0 when
     * isFullScreen). Example with height 1920, density 3, title 144 and band 150: panel
     * 1389..1605, control area 144..1389, tab row 1605..1770, band 1770..1920.
     */
    private void initStaticData() {
        // 初始化后才调用
        int actionHeight;
        int status_height;
        if (width == 0 || height == 0) {
            Log.d(TAG, "error view size, width=" + width + ",height="
                    + height);
            return;
        }
        circleProgressView.initData();
        actionHeight = getResources().getDimensionPixelSize(
                R.dimen.fmwk_control_bar_size);
        status_height = getResources().getDimensionPixelSize(
                R.dimen.fmwk_tab_layout_height);
        // isFullScreen is read only here, so setFullScreenEnable takes effect on the next size
        // change.
        status_height = isFullScreen ? 0 : status_height;
        rectTitle.set(0, 0, width, actionHeight);
        rectTouchPanel.set(0, height - status_height - touchModeHeight
                - touchPanelHeight, width, height - status_height
                - touchModeHeight);
        rectTouchCtrl.set(0, actionHeight, width, rectTouchPanel.top);
        rectTouchTab.set(0, rectTouchPanel.bottom, width, height
                - status_height);
        rectTab.set(0, rectTouchTab.bottom, width, height);
        // ---------------按钮区域------------------------------------------------------------
        int powerHalfHeight = touchPanelPowerHeight / 2;
        // The power icon is a 44 dp square centered in the panel. The mode and left icons are 26
        // dp squares inset 36 dp from the right and left edges, and their touch rects extend 9 dp
        // beyond the icons on every side.
        rectPanelPower.set(rectTouchPanel.centerX() - powerHalfHeight,
                rectTouchPanel.centerY() - powerHalfHeight, rectTouchPanel
                        .centerX() + powerHalfHeight, rectTouchPanel.centerY()
                        + powerHalfHeight);
        int modeHalfHeight = touchPanelModeHeight / 2;
        rectPanelMode.set(rectTouchPanel.right - touchPanelModeHeight
                - touchPanelModeRightMargin, rectTouchPanel.centerY()
                - modeHalfHeight, rectTouchPanel.right
                - touchPanelModeRightMargin, rectTouchPanel.centerY()
                + modeHalfHeight);
        rectPanelLeft.set(rectTouchPanel.left + touchPanelModeRightMargin,
                rectPanelMode.top, rectTouchPanel.left
                + touchPanelModeRightMargin + touchPanelModeHeight,
                rectPanelMode.bottom);
        rectPanelModeTouch.set(rectPanelMode.left - rectPanelBtnOffset,
                rectPanelMode.top - rectPanelBtnOffset, rectPanelMode.right
                        + rectPanelBtnOffset, rectPanelMode.bottom
                        + rectPanelBtnOffset);
        rectPanelLeftTouch.set(rectPanelLeft.left - rectPanelBtnOffset,
                rectPanelLeft.top - rectPanelBtnOffset, rectPanelLeft.right
                        + rectPanelBtnOffset, rectPanelLeft.bottom
                        + rectPanelBtnOffset);
        // ---------------Tab区域------------------------------------------------------------
        rectModeAction1.set(0, rectTouchTab.top, modeAreaWidth,
                rectTouchTab.bottom);
        // Tab labels get 90 dp wide hit rects at the left edge, the center and the right edge of
        // the tab row.
        rectModeAction2.set(rectTouchTab.centerX() - modeAreaWidth / 2,
                rectTouchTab.top, rectTouchTab.centerX() + modeAreaWidth / 2,
                rectTouchTab.bottom);
        rectModeAction3.set(rectTouchTab.right - modeAreaWidth,
                rectTouchTab.top, rectTouchTab.right, rectTouchTab.bottom);
        // ----------------------------------------------------------------
        float left = rectTouchCtrl.centerX() - ringSize / 2;
        // A ringSize square centered on the control area; it sets the marker's initial position
        // further down.
        float top = rectTouchCtrl.centerY() - ringSize / 2;
        float right = rectTouchCtrl.centerX() + ringSize / 2;
        float bottom = rectTouchCtrl.centerY() + ringSize / 2;
        rectFSelectColorArea = new RectF(left, top, right, bottom);

        // The colour-temperature gradient runs vertically from the title bottom to the top of the
        // bottom band.
        lightShader = new LinearGradient(0, actionHeight, 0, height - status_height,
                linearShaderTopColor, linearShaderBottomColor, Shader.TileMode.CLAMP);
        // Hue wheel centered on the control area. drawBackgroud rotates it so its hues line up
        // with coordToColor.
        rgbShader = new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(),
                buildHueColorArray(), null);
        // Saturation reaches 1 at this radius, e.g. 432 px for a 1080 x 1920 view. The radial
        // shader fades from white to transparent over the same radius.
        whiteAreaRadius = (int) Math.min(width * 0.4f, height * 0.4f);
        whiteAlphaShader = new RadialGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(),
                whiteAreaRadius, Color.WHITE, 0x00ffffff, Shader.TileMode.CLAMP);

        lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightPaint.setShader(lightShader);
        rgbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rgbPaint.setShader(rgbShader);
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setShader(whiteAlphaShader);

        txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setTextSize(modeTxtSize);

        // Baseline of the tab labels. The dot under each label is centered text size + 7 dp + dot
        // radius below it.
        actionDrawTxtStartY = rectTouchTab.top + modeMarginTop;
        // Must come after the creation of txtPaint above, since the label widths are measured with
        // it.
        initTxtRect();
        actionPointStartY = actionDrawTxtStartY + modeTxtSize + modePointMarginTop + modePointRadius;
        // -----------------------------------------------------------------
        int mCenterViewSize = ringSize + shadowSize * 2;
        // The marker view is ringSize plus a shadow margin on each side, placed so it is centered
        // on the control area, in coordinates relative to ctrlAreaLayout.
        int mCirLeft = (int) rectFSelectColorArea.left - shadowSize;
        int bottomCoor = (int) (rectFSelectColorArea.top) - shadowSize;
        int piontY = bottomCoor - rectTouchCtrl.top;
        cpvLayoutParem = new AbsoluteLayout.LayoutParams(mCenterViewSize,
                mCenterViewSize, mCirLeft, piontY);
        circleProgressView.setLayoutParams(cpvLayoutParem);
        // -----------------------------------------------------------------
        if (isPickColorOnly) {
            // Done last, so the shaders, button rects and initial marker position all come from
            // the unextended control area.
            rectTouchCtrl.bottom = rectTab.bottom;
        }
    }

    /**
     * Centers each label horizontally in its hit rect, counting empty labels as zero width. The
     * size guard also ensures txtPaint exists, since initStaticData creates it once both
     * dimensions are nonzero.
     */
    private void initTxtRect() {
        // 初始化后才调用
        if (width == 0 || height == 0) {
            return;
        }
        int action1TxtWidth = TextUtils.isEmpty(modeActionTxt1) ? 0 : (int) txtPaint
                .measureText(modeActionTxt1);
        int action2TxtWidth = TextUtils.isEmpty(modeActionTxt2) ? 0 : (int) txtPaint
                .measureText(modeActionTxt2);
        int action3TxtWidth = TextUtils.isEmpty(modeActionTxt3) ? 0 : (int) txtPaint
                .measureText(modeActionTxt3);
        action1TxtStartX = rectModeAction1.centerX() - action1TxtWidth / 2;
        action2TxtStartX = rectModeAction2.centerX() - action2TxtWidth / 2;
        action3TxtStartX = rectModeAction3.centerX() - action3TxtWidth / 2;
    }

    /**
     * 生成渐变色的数组
     */
    private int[] buildHueColorArray() {
        // Fills 361 colors with hue running from 360 down to 0, so hue decreases along the sweep.
        // After drawBackgroud rotates the wheel by -90 degrees, red sits at the top, hue 270 at
        // the right and hue 90 at the left, matching coordToColor.
        int[] hue = new int[361];
        int count = hue.length - 1;
        for (int i = count; i >= 0; i--) {
            hue[count - i] = Color.HSVToColor(new float[]{i, 1f, 1f});
        }
        return hue;
    }

    /**
     * 基于原色, 由白色渐变到原色的颜色对象
     */
    private Shader buildTaperColorShader(int vCount, int addColor) {
        // Builds a symmetric sweep centered at the bottom middle of the control area. The first
        // vCount+1 entries go from white (saturation 0) to addColor's saturation, the middle holds
        // the full color, and the tail mirrors the start. Example: vCount 65 blends white into the
        // color over 65 degrees on each side of the sweep start, which drawBackgroud rotates to
        // point straight up.
        int[] hue = new int[361];
        float[] orginHsv = new float[3];
        Color.colorToHSV(addColor, orginHsv);
        int orginColor = Color.HSVToColor(orginHsv);
        int i = 0;
        while (i <= vCount) {
            float satur = (orginHsv[1] * i) / vCount;
            hue[i] = Color.HSVToColor(new float[]{orginHsv[0], satur, orginHsv[2]});
            i++;
        }
        int j = i;
        while (j < 361 - vCount) {
            hue[j] = orginColor;
            j++;
        }
        int k = j;
        while (k < 361) {
            hue[k] = hue[(360 - k)];
            k++;
        }
        return new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.bottom, hue, null);
    }

    /**
     * Panel graphics go through dispatchDraw, which runs even when a ViewGroup skips onDraw. They
     * are painted before the children, so the marker and the slider appear on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawPanelView(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * Geometry is rebuilt only when the spec size changes, and the spec sizes are taken as the
     * panel size whatever the spec mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            initStaticData();
        }
    }

    /**
     * Resets per-gesture state; called on DOWN and after UP. The callers set curTouchState
     * separately.
     */
    private void clearTouchTempData() {
        touchDownX = 0;
        touchDownY = 0;
        moveSpaceX = 0;
        moveSpaceY = 0;
        isMoveXAction = false;
        isMoveYAction = false;
        lastRecordX = 0;
        lastRecordY = 0;
        isUnusedEvent = false;
        touchArea = 0;
    }

    private float touchDownX;
    private float touchDownY;
    private int touchArea;

    /**
     * Classifies the gesture on DOWN and keeps touchArea for its whole lifetime. A DOWN outside
     * every region returns false, so the framework sends no more events of that gesture here.
     * Drags count only when they start in the control area; anything else is a tap, handled on UP
     * if the finger lifts in the region where it went down.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        if (parent == null) {
            return false;
        }
        boolean result = false;
        float eventX = event.getX();
        float eventY = event.getY();
        int action = event.getAction();
        printX = eventX;
        printY = eventY;
        printAction = action;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                clearTouchTempData();
                touchDownX = eventX;
                touchDownY = eventY;
                lastRecordX = eventX;
                lastRecordY = eventY;
                touchArea = touchDownArea((int) eventX, (int) eventY);
                curTouchState = PREESED;
                if (respLongTouchEvent()) {
                    // 触发长按事件
                    touchHandle.removeCallbacks(longTouch);
                    touchHandle.postDelayed(longTouch, 600L);
                }
                // Claiming the gesture stops scrolling parents from intercepting it. With no
                // region hit, the parent may take the gesture over.
                if (touchArea != 0) {
                    parent.requestDisallowInterceptTouchEvent(true);
                    result = true;
                } else {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isUnusedEvent) {
                    int touchUpArea = touchDownArea((int) eventX, (int) eventY);
                    // A drag that began in the control area ends with confirm callbacks wherever
                    // the finger lifts. Otherwise a tap counts only if the lift and down regions
                    // match, so sliding off a button cancels it.
                    if ((isMoveXAction || isMoveYAction) && isSetFlag(touchArea, AREA_LEFT_BTM)) {
                        // 控制区域内滑动后抬起
                        result = handleOutCtrlAreaUpEvent();
                    } else if ((touchUpArea != 0) && (touchUpArea == touchArea)) {
                        result = handleClickEvent(eventX, eventY);
                    }
                }
                clearTouchTempData();
                curTouchState = _NA;
                touchHandle.removeCallbacks(longTouch);
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isUnusedEvent) {
                    return isUnusedEvent;
                }
                // Outside the control area, MOVE only drops the press highlight, and only once the
                // finger is outside both the left and mode touch rects.
                if (!isSetFlag(touchArea, AREA_LEFT_BTM)) {
                    if (curTouchState == PREESED
                            && !moveCanTouchArea((int) eventX, (int) eventY)) {
                        curTouchState = _NA;
                        invalidate();
                    }
                    return isUnusedEvent;
                }
                // Deltas are measured from lastRecordX/Y, which only the brightness handler
                // advances, so in the colour modes they are cumulative from the down point. Once
                // either axis passes moveActionTrigSpace, the gesture stays a drag.
                moveSpaceX = (eventX - lastRecordX);
                moveSpaceY = (eventY - lastRecordY);
                // 一旦触发了移动，就不再判断
                isMoveXAction = isMoveXAction || (Math.abs(moveSpaceX) >= moveActionTrigSpace);
                isMoveYAction = isMoveYAction || (Math.abs(moveSpaceY) >= moveActionTrigSpace);
                // Y is clamped to the control area so colour and temperature values stay in range
                // when the finger leaves it. X is left as is, and coordToColor caps the distance
                // itself.
                if (!rectTouchCtrl.contains((int) eventX, (int) eventY)) {
                    if (eventY < rectTouchCtrl.top) {
                        eventY = 1.0f * rectTouchCtrl.top;
                    } else if (eventY > rectTouchCtrl.bottom) {
                        eventY = rectTouchCtrl.bottom;
                    }
                }
                if (isMoveXAction || isMoveYAction) {
                    touchHandle.removeCallbacks(longTouch);
                    handleMoveEvent(eventX, eventY, false);
                }
                result = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                curTouchState = _NA;
                touchHandle.removeCallbacks(longTouch);
                parent.requestDisallowInterceptTouchEvent(true);
                break;
        }
        invalidate();
        return result;
    }

    /**
     * Only the left and mode buttons keep their press highlight while the finger is within their
     * enlarged touch rects.
     */
    private boolean moveCanTouchArea(int eventX, int eventY) {
        return rectPanelLeftTouch.contains(eventX, eventY)
                || rectPanelModeTouch.contains(eventX, eventY);
    }

    private Handler touchHandle = new Handler();
    /**
     * Runs 600 ms after DOWN when respLongTouchEvent allows it. If the long press is handled,
     * isUnusedEvent makes the rest of the gesture ignored.
     */
    private Runnable longTouch = new Runnable() {
        @Override
        public void run() {
            if (!respLongTouchEvent()) {
                return;
            }
            if (handleLongTouchEvent(touchDownX, touchDownY)) {
                isUnusedEvent = true;
            }
        }
    };

    /**
     * Toggles the arc visibility immediately and passes a fixed pattern to
     * SysUtils.Vibrator.Vibrate. It always reports the long press as handled.
     */
    private boolean handleLongTouchEvent(float eventX, float eventY) {
        circleProgressView.setProgressVisibleImm(
                !circleProgressView.isStrokeVisible());
        SysUtils.Vibrator.Vibrate(getContext(), new long[]{0, 30, 60, 30}, false);
        return true;
    }

    /**
     * 用于控制长按是否生效
     */
    private boolean respLongTouchEvent() {
        return false;
    }

    /**
     * Sends the isFinished=true callbacks after a control-area drag, using the last values
     * computed during the moves rather than the lift position. Nothing is sent while the power is
     * not on or without a panelClickListener.
     */
    private boolean handleOutCtrlAreaUpEvent() {
        if (!(isMoveXAction || isMoveYAction)) {
            return true;
        }
        if (this.powerStatus != POWER_STATUS_ON) {
            return true;
        }
        if (panelClickListener == null) {
            return true;
        }
        if (circleProgressView.isStrokeVisible()) {
            lightValueChangeCallBack(true);
        } else {
            if (modeStatus == MODE_COLORT_SELECT) {
                panelClickListener.onChangeCtrlColdValue(this, colourTempValue, true);
            } else if (modeStatus == MODE_RGB_SELECT) {
                panelClickListener.onCtrlRGBColor(this, rgbValue, true);
            }
        }
        return true;
    }

    /**
     * Routes a drag by state: brightness when the marker reports its stroke visible, otherwise
     * colour temperature or RGB by mode. A custom-mode drag changes nothing. A started drag and
     * power on are both required.
     */
    private boolean handleMoveEvent(float eventX, float eventY, boolean isUpAction) {
        if (!(isMoveXAction || isMoveYAction) || (this.powerStatus != POWER_STATUS_ON)) {
            return true;
        }
        if (circleProgressView.isStrokeVisible()) {
            // ----------lightmode----------------------------
            return handleLightValueMoveEvent(eventX, eventY, isUpAction);
        } else {
            if (modeStatus == MODE_COLORT_SELECT) {
                // -------------coldmode-----------------------
                return handleColdValueMoveEvent(eventX, eventY, isUpAction);
            } else if (modeStatus == MODE_RGB_SELECT) {
                // -------------rgbmode-----------------------
                return handleRGBValueMoveEvent(eventX, eventY, isUpAction);
            }
        }
        return true;
    }

    /**
     * Sets colourTempValue from the finger's height, moves the marker there and reports the value.
     * X only positions the marker.
     */
    private boolean handleColdValueMoveEvent(float eventX, float eventY, boolean isUpEvent) {
        int corredColdValue = coordToColdValue(eventX, eventY);
        colourTempValue = corredColdValue;
        circleProgressView.setCoordPosition((int) eventX, (int) eventY, false);
        if (panelClickListener != null) {
            panelClickListener.onChangeCtrlColdValue(this,
                    colourTempValue,
                    isUpEvent);
        }
        return true;
    }

    /**
     * Sets rgbValue from the finger's direction and distance from the control-area center, moves
     * the marker and thumb there and reports the color.
     */
    private boolean handleRGBValueMoveEvent(float eventX, float eventY, boolean isUpEvent) {
        int corredColor = coordToColor(eventX, eventY);
        rgbValue = corredColor;
        circleProgressView.setCoordPosition((int) eventX, (int) eventY, false);

        if (panelClickListener != null) {
            panelClickListener.onCtrlRGBColor(this, rgbValue, isUpEvent);
        }
        return true;
    }

    /**
     * Steps brightness by the direction of the latest move. Each axis contributes plus or minus
     * moveTrigProgressSpace once its travel reaches moveActionTrigSpace (on lift, the sign alone
     * counts). Upward motion is positive, and the horizontal axis wins when it is larger.
     */
    private boolean handleLightValueMoveEvent(float eventX, float eventY, boolean isUpEvent) {
        float moveAbsSpaceX = Math.abs(moveSpaceX);
        float moveAbsSpaceY = Math.abs(moveSpaceY);
        final float beginMoveX;
        final float beginMoveY;
        if (isUpEvent) {
            beginMoveX = moveTrigProgressSpace * moveSpaceX / moveAbsSpaceX;
            beginMoveY = moveTrigProgressSpace * moveSpaceY / moveAbsSpaceY;
        } else {
            beginMoveX = moveAbsSpaceX >= moveActionTrigSpace ? moveTrigProgressSpace * moveSpaceX
                    / moveAbsSpaceX : 0;
            beginMoveY = moveAbsSpaceY >= moveActionTrigSpace ? moveTrigProgressSpace * moveSpaceY
                    / moveAbsSpaceY : 0;
        }
        float correValue = 0f;
        correValue = -beginMoveY;
        if (Math.abs(beginMoveX) > Math.abs(beginMoveY)) {
            correValue = beginMoveX;
        }
        // A move below the threshold returns before lastRecordX/Y advance, so small moves
        // accumulate until one triggers a step.
        if (correValue == 0) {// 不足误差直接返回，不影响UP事件
            if (!isUpEvent) {
                return true;
            }
        }
        lastRecordX = (eventX);
        lastRecordY = (eventY);
        // 修正一下光效实际的变化角度
        correValue = correValue * moveTrigProgressScale / moveTrigProgressSpace;
        float progressAngle = circleProgressView.getProgressAngle();
        int curProgress = getCurLightValue();
        // Each step is moveTrigProgressScale of the range. At density 2, a 10 px upward move gives
        // correValue 4, then 4 x 0.02 / 4 = 0.02, times maxLightValue 100 is +2, so brightness 50
        // becomes 52.
        progressAngle = correValue * maxLightValue;
        int tempProgress = curProgress + Math.round(progressAngle);
        // Clamps to 0..maxLightValue, so dragging past either end keeps reporting the limit.
        if (tempProgress < 0) {
            tempProgress = 0;
        }
        if (tempProgress > maxLightValue) {
            tempProgress = maxLightValue;
        }
        // An unchanged value skips the callbacks during moves, but a lift always reports.
        if (tempProgress == curProgress && !isUpEvent) {
            return true;
        }
        setCurLightValue(tempProgress);
        // The 0..1 ratio drives both the tab highlight in custom mode and the arc: 52 of 100 gives
        // 0.52 and an arc of 187 degrees.
        progressAngle = (float) tempProgress / maxLightValue;
        // 集成扩展模式的选择
        setScaleExtraMode(progressAngle);
        lightValueChangeCallBack(isUpEvent);
        circleProgressView.setProgressAngle((int) (progressAngle * 360), true);
        return true;
    }

    /**
     * 回调亮度给监听者
     */
    private void lightValueChangeCallBack(boolean isUpEvent) {
        // With an OnLightValueChangeListener set, colour-temperature and RGB brightness go to it
        // and other modes fall back to panelClickListener. Without it, every mode reports through
        // panelClickListener.onLightValueChange. The getters floor the reported values at
        // minLightValueOffset.
        if (lightValueChangeListener != null) {
            if (modeStatus == MODE_COLORT_SELECT) {
                lightValueChangeListener.onColdLightValueChange(this,
                        getColdLightValue(),
                        isUpEvent);
            } else if (modeStatus == MODE_RGB_SELECT) {
                lightValueChangeListener.onRGBLightValueChange(this,
                        getRGBLightValue(),
                        isUpEvent);
            } else if (panelClickListener != null) {
                panelClickListener
                        .onLightValueChange(this, getLightValue(), isUpEvent);
            }
        } else {
            if (panelClickListener != null) {
                panelClickListener
                        .onLightValueChange(this, getLightValue(), isUpEvent);
            }
        }
    }

    /**
     * Dispatches a tap by region. With the power not on, only the power and left buttons react,
     * and taps on the control area are ignored in custom mode. Requests are only reported: tapping
     * power while OFF sends onClickPower with ON, and the icon changes only after setPowerStatus.
     */
    private boolean handleClickEvent(float eventX, float eventY) {
        if (isMoveXAction || isMoveYAction) {
            // 滑动过则不作为点击处理
            return true;
        }
        if (panelClickListener == null) {
            return true;
        }
        if ((powerStatus != POWER_STATUS_ON)
                && !(isSetFlag(touchArea, AREA_MID_MID) || isSetFlag(touchArea, AREA_RIGHT_BTM))) {
            return true;
        }
        if (isSetFlag(touchArea, AREA_LEFT_BTM) && (modeStatus == MODE_CUSTOM_SELECT)) {
            return true;
        }
        // Tab taps pass the tab's bit (1, 2 or 4) as the mode, the same bits drawAreaTab uses to
        // highlight labels. RGB mode shows no tabs and ignores these taps.
        if (isSetFlag(touchArea, AREA_LEFT_TOP) || isSetFlag(touchArea, AREA_MID_TOP)
                || isSetFlag(touchArea, AREA_RIGHT_TOP)) {
            if (modeStatus != MODE_RGB_SELECT) {
                panelClickListener.onClickLightMode(this, touchArea);
            }
        } else if (isSetFlag(touchArea, AREA_MID_MID)) {
            // 电源按钮, 切换开关状态
            int targetStatus = powerStatus;
            // OFF and ON swap, and NA is sent unchanged.
            if (targetStatus == POWER_STATUS_OFF) {
                targetStatus = POWER_STATUS_ON;
            } else if (targetStatus == POWER_STATUS_ON) {
                targetStatus = POWER_STATUS_OFF;
            }
            if (isSupportPowerSet) {
                panelClickListener.onClickPower(this, targetStatus);
            }
        } else if (isSetFlag(touchArea, AREA_MID_BTM)) {
            // The mode button toggles between RGB and supportExtraMode: from RGB it targets the
            // extra mode, from any other mode it targets RGB. With no extra mode set, only the
            // style listener is told.
            int targetMode = (modeStatus == MODE_RGB_SELECT ? supportExtraMode : MODE_RGB_SELECT);
            if (supportExtraMode != 0) {
                panelClickListener.onClickSwitchPanel(this, targetMode);
            }
            if (switchPanelListener != null) {
                switchPanelListener.OnClickSwitchPanelStyle(rectPanelMode.left, rectPanelMode.top);
            }
        } else if (isSetFlag(touchArea, AREA_LEFT_BTM)) {
            touchCtrlPanelUp(eventX, eventY);
        } else if (isSetFlag(touchArea, AREA_RIGHT_BTM)) {
            // When isLeftNotAlwaysEnable is set, the left button works only with the power on. In
            // both cases a left drawable must be set.
            if (isLeftNotAlwaysEnable) {
                if (powerStatus == POWER_STATUS_ON
                        && isPowerLeftValid()) {
                    panelClickListener.onClickPowerLeft(this);
                } else {
                    return true;
                }
            } else {
                if (isPowerLeftValid()) {
                    panelClickListener.onClickPowerLeft(this);
                }
            }
        }
        return true;
    }

    /**
     * Applies a tap in the control area as a finished selection: the colour-temperature or RGB
     * value is taken from the tap point and reported with isFinished true.
     */
    private boolean touchCtrlPanelUp(float eventX, float eventY) {
        if (powerStatus != POWER_STATUS_ON) {
            return true;
        }
        if (modeStatus == MODE_COLORT_SELECT) {
            // 色温模式，整合色温计算
            handleColdValueMoveEvent(eventX, eventY, true);
        } else if (modeStatus == MODE_RGB_SELECT) {
            // 彩光颜色模式
            int corredColor = coordToColor(eventX, eventY);
            rgbValue = corredColor;
            circleProgressView.setCoordPosition((int) eventX,
                    (int) eventY, false);
            panelClickListener.onCtrlRGBColor(this, rgbValue, true);
        } else if (modeStatus == MODE_CUSTOM_SELECT) {
            // 自定义模式
            handleColdValueMoveEvent(eventX, eventY, true);
        } else {
            // Any other mode has no control-area behavior, so the tap is logged and reported as
            // unhandled.
            Log.e(TAG, "error panel, modeStatus is " + modeStatus);
            return false;
        }
        return true;
    }

    /**
     * True only if every bit of flags is set in value; with the single-bit constants used here it
     * works as a bit test.
     */
    private boolean isSetFlag(int value, int flags) {
        return (value & flags) == flags;
    }

    /**
     * Converts atan2's screen angle (y down, so clockwise, in -pi..pi) into a counter-clockwise
     * angle in (0, 2pi]. Negative inputs become -angle and the rest become 2pi - angle, so 0
     * becomes 2pi.
     */
    private double getAngle(double angle) {
        return Math.PI * 2 - ((angle < 0) ? (float) (Math.PI * 2 + angle)
                : angle);
    }

    /**
     * Maps a point to an HSV color with value 1. The hue comes from the direction around the
     * control-area center, with straight up as 0 (red), left as 90 and right as 270. The
     * saturation is the distance over whiteAreaRadius, capped at 1. Example: radius 400 and a
     * point 200 px above center give hue 0 and saturation 0.5.
     */
    private int coordToColor(float xPos, float yPos) {
        final float tempXX = xPos - rectTouchCtrl.centerX();
        final float tempYY = yPos - rectTouchCtrl.centerY();
        final double rotateAngle = getAngle(Math.atan2(tempYY, tempXX));
        float angle = (float) Math.toDegrees(rotateAngle);
        // Shifts the counter-clockwise angle by 90 degrees so hue 0 points up: 90 (up) becomes 0,
        // 180 (left) becomes 90 and 360 (right) becomes 270.
        angle = (angle < 90 ? (270 + angle) : (angle - 90));
        final double distance_double = Math.sqrt(tempXX * tempXX + tempYY * tempYY);
        double distance = distance_double > whiteAreaRadius ? whiteAreaRadius : distance_double;
        return Color.HSVToColor(new float[]{angle, (float) (distance / whiteAreaRadius), 1f});
    }

    /**
     * Linear in the distance below the control-area top: 0 at the top and maxColourTempValue at
     * the bottom. For example, 250 px into a 1000 px area with max 100 gives 25. Points above the
     * top keep the current value.
     */
    private int coordToColdValue(float xPos, float yPos) {
        float tempYY = yPos - rectTouchCtrl.top;
        if (tempYY < 0) {
            return colourTempValue;
        } else {
            return Math.round(tempYY / rectTouchCtrl.height() * maxColourTempValue);
        }
    }

    /**
     * Checks the regions in priority order and returns the first match as a single area bit (see
     * the AREA_* constants). It returns 0 when the point hits none of them, including the title
     * bar and the bottom band.
     */
    private int touchDownArea(int eventX, int eventY) {
        int area = 0;
        if (rectPanelLeftTouch.contains(eventX, eventY)) {
            area = 1 << 6;
        } else if (rectTouchCtrl.contains(eventX, eventY)) {
            area = 1 << 5;
        } else if (rectPanelPower.contains(eventX, eventY)) {
            area = 1 << 3;
        } else if (rectPanelModeTouch.contains(eventX, eventY)) {
            area = 1 << 4;
        } else if (rectModeAction1.contains(eventX, eventY)) {
            area = 1 << 0;
        } else if (rectModeAction2.contains(eventX, eventY)) {
            area = 1 << 1;
        } else if (rectModeAction3.contains(eventX, eventY)) {
            area = 1 << 2;
        } else if (!rectTitle.contains(eventX, eventY)) {
            rectTab.contains(eventX, eventY);
        }
        return area;
    }

    /**
     * Paints in order: mode background, button panel, tab labels, then the RGB color thumb on top.
     */
    private void drawPanelView(Canvas canvas) {
        drawBackgroud(canvas, modeStatus);
        drawAreaPanel(canvas, powerStatus, modeStatus);
        drawAreaTab(canvas, modeStatus);
        drawCurrentColor(canvas);
    }

    private float lastPointX;
    private float lastPointY;

    /**
     * Keeps the thumb's anchor at least thumbOffset inside the control area vertically and records
     * the anchor for the flip in drawCurrentColor. The thumb rect is placed so its (colorPointX,
     * colorPointY) point lands on the anchor.
     */
    private void moveToCenterPoint(int eventX, int eventY) {
        if (eventY < (rectTouchCtrl.top + thumbOffset)) {
            eventY = rectTouchCtrl.top + thumbOffset;
        } else if (eventY > (rectTouchCtrl.bottom - thumbOffset)) {
            eventY = rectTouchCtrl.bottom - thumbOffset;
        }
        lastPointX = eventX;
        lastPointY = eventY;
        int offsetY = eventY - colorPointY;
        int offsetX = eventX - colorPointX;
        colorPointRect.offsetTo(offsetX, offsetY);
    }

    private void drawArea(Canvas canvas) {
        if (areaPaint == null) {
            areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        areaPaint.setColor(c1 == 0 ? (c1 = getColor()) : c1);
        canvas.drawRect(rectTitle, areaPaint);
        areaPaint.setColor(c2 == 0 ? (c2 = getColor()) : c2);
        canvas.drawRect(rectTouchCtrl, areaPaint);
        areaPaint.setColor(c3 == 0 ? (c3 = getColor()) : c3);
        canvas.drawRect(rectTouchPanel, areaPaint);
        areaPaint.setColor(c4 == 0 ? (c4 = getColor()) : c4);
        canvas.drawRect(rectTouchTab, areaPaint);
        areaPaint.setColor(c5 == 0 ? (c5 = getColor()) : c5);
        canvas.drawRect(rectTab, areaPaint);
    }

    /**
     * Drawn only in RGB mode with the power on. If the thumb would start above topPadding, it is
     * rotated 180 degrees around the anchor so it hangs below the finger. The disc inside the
     * thumb shows rgbValue.
     */
    private void drawCurrentColor(Canvas canvas) {
        if (colorPointThumb == null || powerStatus != POWER_STATUS_ON) {
            return;
        }
        if (circleProgressView.isStrokeVisible() || modeStatus != MODE_RGB_SELECT) {
            return;
        }
        colorPointThumb.setBounds(colorPointRect);
        canvas.save();
        if (colorPointRect.top < topPadding) {
            canvas.rotate(180, lastPointX, lastPointY);
        }
        colorPointThumb.draw(canvas);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(rgbValue);
        canvas.drawCircle(colorPointRect.left + displayPointX,
                colorPointRect.top + displayPointY,
                displayRadius, centerPaint);
        canvas.restore();
    }

    /**
     * Draws the power, left and mode buttons. defAlpha drops to 154 only when the power icon is
     * shown and the power is OFF, which dims the mode icon and, with isLeftNotAlwaysEnable, the
     * left icon. In NA state the power icon keeps the alpha from its last draw. A null powerBmp
     * skips all three buttons.
     */
    private void drawAreaPanel(Canvas canvas, int panelStatus, int modeStatus) {
        int defAlpha = 255;
        if (powerBmp == null) {
            return;
        }
        if (isSupportPowerSet) {
            if (panelStatus == POWER_STATUS_OFF) {
                defAlpha = selectedAlpha;
                powerBmp.setAlpha(selectedAlpha);
            } else if (panelStatus == POWER_STATUS_ON) {
                powerBmp.setAlpha(255);
            }
            powerBmp.setBounds(rectPanelPower);
            powerBmp.draw(canvas);
        }
        // 左侧按钮
        if (isPowerLeftValid()) {
            // Press highlight: a translucent white circle filling the left button's touch rect
            // while it is pressed.
            if (curTouchState == PREESED
                    && isSetFlag(touchArea, AREA_RIGHT_BTM)) {
                canvas.drawCircle(rectPanelLeftTouch.centerX(),
                        rectPanelLeftTouch.centerY(),
                        rectPanelLeftTouch.width() / 2, statusPaint);
            }
            if (isLeftSelected) {
                modeLeftBmp.setAlpha(selectedAlpha);
            } else if (isLeftNotAlwaysEnable) {
                modeLeftBmp.setAlpha(defAlpha);
            }
            modeLeftBmp.setBounds(rectPanelLeft);
            modeLeftBmp.draw(canvas);
        }

        if (supportExtraMode != 0) {
            // Mode icon choice: the custom right drawable when set. Otherwise RGB mode shows the
            // icon of the extra mode it switches to, and other modes show the RGB icon.
            Drawable tempDrawable = modeRightBmp != null ? modeRightBmp : null;
            if (tempDrawable == null) {
                if (modeStatus == MODE_RGB_SELECT) {
                    if (supportExtraMode == MODE_COLORT_SELECT) {
                        // 色温模式
                        tempDrawable = modeColortBmp;
                    } else if (supportExtraMode == MODE_CUSTOM_SELECT) {
                        tempDrawable = modeLightBmp;
                    }
                } else {
                    tempDrawable = modeRGBBmp;
                }
            }
            if (tempDrawable == null)
                return;
            if (curTouchState == PREESED
                    && isSetFlag(touchArea, AREA_MID_BTM)) {
                canvas.drawCircle(rectPanelModeTouch.centerX(),
                        rectPanelModeTouch.centerY(),
                        rectPanelModeTouch.width() / 2, statusPaint);
            }
            tempDrawable.setAlpha(defAlpha);
            tempDrawable.setBounds(rectPanelMode);
            tempDrawable.draw(canvas);
        }
    }

    /**
     * Labels appear only with the power on in colour-temperature or custom mode. Each label and
     * its dot are fully opaque when its bit is set in colourTempValueSelected and dimmed to 154
     * otherwise, so a mask of 2 brightens only the center label.
     */
    private void drawAreaTab(Canvas canvas, int modeStatus) {
        if (powerStatus != POWER_STATUS_ON || modeStatus == MODE_RGB_SELECT
                || modeStatus == MODE_NA_SELECT) {
            return;
        }
        txtPaint.setColor(Color.WHITE);
        txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (!TextUtils.isEmpty(modeActionTxt1)) {
            if (isSetFlag(colourTempValueSelected, 1)) {
                txtPaint.setAlpha(255);
            } else {
                txtPaint.setAlpha(selectedAlpha);
            }
            canvas.drawText(modeActionTxt1, action1TxtStartX, actionDrawTxtStartY, txtPaint);
            canvas.drawCircle(rectModeAction1.centerX(), actionPointStartY, modePointRadius, txtPaint);
        }
        if (!TextUtils.isEmpty(modeActionTxt2)) {
            if (isSetFlag(colourTempValueSelected, (1 << 1))) {
                txtPaint.setAlpha(255);
            } else {
                txtPaint.setAlpha(selectedAlpha);
            }
            canvas.drawText(modeActionTxt2, action2TxtStartX, actionDrawTxtStartY, txtPaint);
            canvas.drawCircle(rectModeAction2.centerX(), actionPointStartY, modePointRadius, txtPaint);
        }
        if (!TextUtils.isEmpty(modeActionTxt3)) {
            if (isSetFlag(colourTempValueSelected, (1 << 2))) {
                txtPaint.setAlpha(255);
            } else {
                txtPaint.setAlpha(selectedAlpha);
            }
            canvas.drawText(modeActionTxt3, action3TxtStartX, actionDrawTxtStartY, txtPaint);
            canvas.drawCircle(rectModeAction3.centerX(), actionPointStartY, modePointRadius, txtPaint);
        }
    }

    /**
     * The left button exists only once setLeftModeDrawable has supplied a drawable; both drawing
     * and clicks check this.
     */
    private boolean isPowerLeftValid() {
        return modeLeftBmp != null;
    }

    /**
     * Fills the whole canvas by mode. Colour temperature draws the vertical gradient under the
     * white radial glow. RGB draws the hue wheel rotated -90 degrees around the control-area
     * center, then the glow. Custom mode draws, around the bottom center, a blue taper whose white
     * cone widens with brightness when on, plain blue when off and black in NA.
     */
    private void drawBackgroud(Canvas canvas, int curStatus) {
        if (curStatus == MODE_COLORT_SELECT) {
            canvas.drawPaint(lightPaint);
            canvas.drawPaint(whitePaint);
        } else if (curStatus == MODE_RGB_SELECT) {
            canvas.save();
            canvas.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.centerY());
            // The shader is set again on every RGB draw because custom mode shares rgbPaint and
            // may have replaced it.
            rgbPaint.setShader(rgbShader);
            canvas.drawPaint(rgbPaint);
            canvas.restore();
            canvas.drawPaint(whitePaint);
        } else if (curStatus == MODE_CUSTOM_SELECT) {
            canvas.save();
            canvas.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.bottom);
            if (powerStatus == POWER_STATUS_OFF) {
                rgbPaint.setColor(coldLightColor);
                rgbPaint.setShader(null);
            } else if (powerStatus == POWER_STATUS_ON) {
                rgbPaint.setShader(buildTaperColorShader(getLightAngle(), coldLightColor));
            } else {
                rgbPaint.setColor(Color.BLACK);
                rgbPaint.setShader(null);
            }
            canvas.drawPaint(rgbPaint);
            canvas.restore();
        } else {
            Log.e(TAG, "drawBackgroud(), error curStatus =" + curStatus);
        }
    }

    /**
     * Maps brightness to the taper width as 15 + value / max x 100, so 50 of 100 gives 65.
     */
    private int getLightAngle() {
        int lightAngle = maxTaperAngle - minTaperAngle;
        lightAngle = (int) (1f * getCurLightValue() / maxLightValue * lightAngle + minTaperAngle);
        return lightAngle;
    }

    /**
     * The literals 2 and 1 are MODE_COLORT_SELECT and MODE_RGB_SELECT. Per-mode values apply only
     * while an OnLightValueChangeListener is set, and custom mode always uses lightValue.
     */
    private int getCurLightValue() {
        int result = lightValue;
        if (lightValueChangeListener != null) {
            if (modeStatus == 2) {
                result = coldLightValue;
            } else if (modeStatus == 1) {
                result = rgbLightValue;
            }
        }
        return result;
    }

    private void setCurLightValue(int value) {
        if (lightValueChangeListener != null) {
            if (modeStatus == 2) {
                coldLightValue = value;
            } else if (modeStatus == 1) {
                rgbLightValue = value;
            } else {
                lightValue = value;
            }
        } else {
            lightValue = value;
        }
    }

    private int getColor() {
        if (random == null) {
            random = new Random();
        }
        return Color.HSVToColor((new float[]{random.nextInt(360), random.nextFloat(),
                1})) & 0x50ffffff;
    }

    /**
     * In custom mode, a tab is selected only when the ratio equals one of the LIGHT_SCALE_* values
     * exactly, e.g. 50 / 100 = 0.5 selects bit 2. Any other ratio clears the selection, and other
     * modes leave it unchanged.
     */
    private void setScaleExtraMode(float progressAngle) {
        if (modeStatus == MODE_CUSTOM_SELECT) {
            if (progressAngle == LIGHT_SCALE_LIT) {
                colourTempValueSelected = 1 << 0;
            } else if (progressAngle == LIGHT_SCALE_MOD) {
                colourTempValueSelected = 1 << 1;
            } else if (progressAngle == LIGHT_SCALE_BIG) {
                colourTempValueSelected = 1 << 2;
            } else {
                colourTempValueSelected = MODE_NA_SELECT;
            }
        }
    }

    /**
     * Inverse of the touch mappings. Colour temperature puts the marker at the control-area center
     * X and value / max of the height down. RGB puts it at angle 270 - hue and radius saturation x
     * whiteAreaRadius from the center. Custom mode centers it and stops the arc from
     * auto-dismissing.
     */
    private void refreshCenterPoint() {
        if (modeStatus == MODE_COLORT_SELECT) {
            float selectHeight = 1f * colourTempValue / maxColourTempValue;
            float correY = selectHeight * rectTouchCtrl.height();
            circleProgressView.setCoordPosition(rectTouchCtrl.centerX(),
                    rectTitle.bottom + (int) correY, false);
        } else if (modeStatus == MODE_RGB_SELECT) {
            int corredColor = rgbValue;
            float[] hsvFloat = new float[]{0f, 0f, 0f};
            Color.colorToHSV(corredColor, hsvFloat);
            float hue = hsvFloat[0];
            float saturat = hsvFloat[1];
            float cirlRadius = saturat * whiteAreaRadius;
            // Example: hue 0 gives 270 degrees, whose cos 0 and sin -1 put the marker straight
            // above the center, where coordToColor reads hue 0.
            hue = 270 - hue;
            if (hue < 0) {
                hue += 360f;
            }
            double angle = Math.toRadians(hue);
            float corredX = rectTouchCtrl.centerX() + (float) Math.cos(angle) * cirlRadius;
            float corredY = rectTouchCtrl.centerY() + (float) Math.sin(angle) * cirlRadius;
            circleProgressView.setCoordPosition((int) corredX, (int) corredY, false);
        } else if (modeStatus == MODE_CUSTOM_SELECT) {
            circleProgressView.setCoordPosition(rectTouchCtrl.centerX(),
                    rectTouchCtrl.centerY(),
                    false);
        }
        boolean isAutoDismiss = (modeStatus != MODE_CUSTOM_SELECT);
        circleProgressView.setAutoDismiss(isAutoDismiss);
        if (modeStatus == MODE_CUSTOM_SELECT) {
            circleProgressView.setProgressStrokeVisible(true);
        }
    }

    /**
     * Queues refreshView through the marker view's message queue, so it runs on the UI thread
     * after the events already queued there.
     */
    public void postRefreshView() {
        circleProgressView.post(postRefreshRunnable);
    }

    private Runnable postRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshView();
        }

    };

    /**
     * Does nothing until initStaticData has run (lightShader set). After that it repositions the
     * marker and re-applies the stored per-mode brightness so the arc angle matches the current
     * mode.
     */
    public void refreshView() {
        if (lightShader == null) {
            return;
        }
        refreshCenterPoint();
        if (lightValueChangeListener != null) {
            if (modeStatus == 2) {
                setColdLightValue(coldLightValue);
            } else if (modeStatus == 1) {
                setRGBLightValue(rgbLightValue);
            }
        }
        invalidate();
    }

    public int getColourTempValueSelected() {
        return colourTempValueSelected;
    }

    /**
     * Takes a bit mask of tab bits; drawAreaTab reads it on the next draw.
     */
    public void setColourTempValueSelected(int colourTempValueSelected) {
        this.colourTempValueSelected = colourTempValueSelected;
        invalidate();
    }

    public int getColourTempValue() {
        return colourTempValue;
    }

    /**
     * Stores the value and redraws, but the marker moves only on the next refreshView or
     * postRefreshView.
     */
    public void setColourTempValue(int colourTempValue) {
        this.colourTempValue = colourTempValue;
        invalidate();
    }

    public void setMinLightValueOffset(int minLightValueOffset) {
        this.minLightValueOffset = minLightValueOffset;
    }

    /**
     * Floors the value at minLightValueOffset, so with an offset of 10 a stored 0 reads as 10.
     */
    public int getLightValue() {
        return lightValue < minLightValueOffset ? minLightValueOffset : lightValue;
    }

    public int getRGBLightValue() {
        return rgbLightValue < minLightValueOffset ? minLightValueOffset : rgbLightValue;
    }

    public int getColdLightValue() {
        return coldLightValue < minLightValueOffset ? minLightValueOffset : coldLightValue;
    }

    /**
     * Ignores values outside 0..maxLightValue and stores values below minLightValueOffset as 0. It
     * updates the tab highlight in custom mode and forwards the raw value to the slider, which
     * ignores it during a touch or below its minimum (1 unless changed). It also sets the arc, so
     * 25 of 100 gives 90 degrees.
     */
    public void setLightValue(int value) {
        float progressAngle = (float) value / maxLightValue;
        if (progressAngle >= 0.f && progressAngle <= 1.f) {
            // 集成扩展模式的选择
            setScaleExtraMode(progressAngle);
            this.lightValue = (value < minLightValueOffset ? 0 : value);
            this.innerVerticalProgress.setProgress(value);
            circleProgressView.setProgressAngle((int) (360 * progressAngle), false);
        }
    }

    /**
     * Same range check and flooring as setLightValue, but it only updates the RGB value and the
     * arc.
     */
    public void setRGBLightValue(int value) {
        float progressAngle = (float) value / maxLightValue;
        if (progressAngle >= 0.f && progressAngle <= 1.f) {
            this.rgbLightValue = (value < minLightValueOffset ? 0 : value);
            circleProgressView.setProgressAngle((int) (360 * progressAngle), false);
        }
    }

    public void setColdLightValue(int value) {
        float progressAngle = (float) value / maxLightValue;
        if (progressAngle >= 0.f && progressAngle <= 1.f) {
            this.coldLightValue = (value < minLightValueOffset ? 0 : value);
            circleProgressView.setProgressAngle((int) (360 * progressAngle), false);
        }
    }

    /**
     * Turns a tab bit into a brightness: 1 (equal to MODE_RGB_SELECT) gives 20%, bit 2 gives 50%
     * and bit 4 gives 100% of maxLightValue, i.e. 20, 50 and 100 at max 100. An id matching none
     * of these gives -maxLightValue.
     */
    public int getLightValueScale(int checkId) {
        float progressAngle = -1f;
        if (checkId == MODE_RGB_SELECT) {
            progressAngle = LIGHT_SCALE_LIT;
        } else if (isSetFlag(checkId, 1 << 1)) {
            progressAngle = LIGHT_SCALE_MOD;
        } else if (isSetFlag(checkId, 1 << 2)) {
            progressAngle = LIGHT_SCALE_BIG;
        }
        return (int) (progressAngle * maxLightValue);
    }

    /**
     * Maps the same tab bits to a colour temperature: 1 gives 0, bit 2 gives half and bit 4 gives
     * all of maxColourTempValue. No match gives -maxColourTempValue.
     */
    public int getColdValueScale(int checkId) {
        float progressAngle = -1f;
        if (checkId == MODE_RGB_SELECT) {
            progressAngle = 0;
        } else if (isSetFlag(checkId, 1 << 1)) {
            progressAngle = LIGHT_SCALE_MOD;
        } else if (isSetFlag(checkId, 1 << 2)) {
            progressAngle = LIGHT_SCALE_BIG;
        }
        return (int) (progressAngle * maxColourTempValue);
    }

    /**
     * Compares against fixed values: exactly 0, 50 or 100 give tab bits 1, 2 or 4, and anything
     * else gives MODE_NA_SELECT (0).
     */
    public int getColdValuesToMode(int coldValue) {
        int mode = MODE_NA_SELECT;
        if (coldValue == 0) {
            mode = MODE_RGB_SELECT;
        } else if (coldValue == 50) {
            mode = 1 << 1;
        } else if (coldValue == 100) {
            mode = 1 << 2;
        }
        return mode;
    }

    public int getRgbValue() {
        return rgbValue;
    }

    /**
     * Rejects colors with alpha below 255 (logged, no change) and substitutes white for opaque
     * black. It then refreshes, which moves the marker to the color's hue and saturation.
     */
    public void setRgbValue(int rgbValue) {
        int alpha = Color.alpha(rgbValue);
        if (alpha < 255) {
            Log.e(TAG, "error alpha value!");
            return;
        }
        if (rgbValue == Color.BLACK) {
            Log.e(TAG, "not support black color!");
            rgbValue = Color.WHITE;
        }
        this.rgbValue = rgbValue;
        refreshView();
    }

    public int getPowerStatus() {
        return powerStatus;
    }

    public boolean getOnoffStatus() {
        return (powerStatus == POWER_STATUS_ON);
    }

    public void setPowerStatus(boolean powerOn) {
        setPowerStatus(powerOn ? POWER_STATUS_ON
                : POWER_STATUS_OFF);
    }

    /**
     * A status equal to the current one is ignored. Turning on from OFF or NA redraws the marker
     * and shows the slider, which starts its auto-hide timer; turning off hides the slider.
     * refreshView then repositions the marker.
     */
    public void setPowerStatus(int status) {
        if (this.powerStatus == status) {
            return;
        }

        if (powerStatus != POWER_STATUS_ON &&
                status == POWER_STATUS_ON) {
            circleProgressView.setProgressStrokeVisible(true);
            innerVerticalProgress.setProgressVisible(true);
        } else if (status == POWER_STATUS_OFF) {
            innerVerticalProgress.setProgressVisible(false);
        }

        this.powerStatus = status;
        refreshView();
    }

    public int getModeStatus() {
        return modeStatus;
    }

    /**
     * Only redraws; call refreshView or postRefreshView to move the marker and the arc to the new
     * mode's values.
     */
    public void setModeStatus(int modeStatus) {
        if (this.modeStatus == modeStatus) {
            return;
        }
        this.modeStatus = modeStatus;
        invalidate();
    }

    /**
     * 设置色温模式最大值
     *
     * @param maxColourTempValue the maxColourTempValue to set
     */
    public void setMaxColourTempValue(int maxColourTempValue) {
        // Not applied to the stored colourTempValue; later conversions in both directions divide
        // by it.
        this.maxColourTempValue = maxColourTempValue;
    }

    /**
     * @return the maxColourTempValue
     */
    public int getMaxColourTempValue() {
        return maxColourTempValue;
    }

    /**
     * 设置亮度调节最大值
     *
     * @param maxLightValue the maxLightValue to set
     */
    public void setMaxLightValue(int maxLightValue) {
        // Not applied to the stored brightness values; later ratio and arc calculations divide by
        // it.
        this.maxLightValue = maxLightValue;
    }

    /**
     * @return the maxLightValue
     */
    public int getMaxLightValue() {
        return maxLightValue;
    }

    /**
     * Label positions are computed only once the view has a size; before that, initStaticData
     * computes them on its first run.
     */
    public void setQuickCtrlDesc(String actionTxt1, String actionTxt2,
                                 String actionTxt3) {
        this.modeActionTxt1 = actionTxt1;
        this.modeActionTxt2 = actionTxt2;
        this.modeActionTxt3 = actionTxt3;
        initTxtRect();
        invalidate();
    }

    public void setPickColorOnly(boolean isColorOnly) {

    }

    /**
     * Y threshold in panel pixels: a color thumb whose top would lie above it is drawn flipped.
     */
    public void setPickerTopPadding(int pad) {
        topPadding = pad;
    }

    public void setFullScreenEnable(boolean value) {
        isFullScreen = value;
    }

    private void releaseResource() {
        this.releaseDrawable(powerBmp);
        powerBmp = null;
        this.releaseDrawable(modeColortBmp);
        modeColortBmp = null;
        this.releaseDrawable(modeLeftBmp);
        modeLeftBmp = null;
        this.releaseDrawable(modeRGBBmp);
        modeRGBBmp = null;
        this.releaseDrawable(modeLightBmp);
        modeLightBmp = null;
        this.releaseDrawable(colorPointThumb);
        colorPointThumb = null;
    }

    private void releaseDrawable(Drawable drawable) {
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Enables the left button for drawing and clicks; a redraw is needed before it shows.
     */
    public void setLeftModeDrawable(Drawable drawable) {
        this.modeLeftBmp = drawable;
    }

    public void setInnerProgressVisible(boolean isVisibles) {
        innerVerticalProgress.setProgressVisible(isVisibles);
    }

    /**
     * Toggles the slider: it is shown when currently GONE and hidden otherwise.
     */
    public void setInnerProgressOpposed() {
        setInnerProgressVisible(innerVerticalProgress.getVisibility() == View.GONE);
    }

    /**
     * Replaces the automatic mode icon choice in drawAreaPanel with this drawable.
     */
    public void setRightModeDrawable(Drawable drawable) {
        this.modeRightBmp = drawable;
    }

    public Drawable getRightModeDrawable() {
        return modeRightBmp;
    }

    public Drawable getLeftModeDrawable() {
        return modeLeftBmp;
    }

}
