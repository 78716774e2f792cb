package com.galmevo.view.custom;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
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
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;

import com.galmevo.base.R;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Random;

/**
 * 灯光控制面板
 */
public class CustomWcLightPanelView extends ViewGroup {
	/**
	 * Delegates to the two-argument constructor with no attributes, so both construction paths run
	 * the same init.
	 */
	public CustomWcLightPanelView(Context context) {
		this(context, null);
	}
	/**
	 * 触摸点在电源按钮区域(位序号)
	 */
	public static final int TOUCH_AREA_PANEL_POWER = 3;
	/**
	 * 触摸点在模式按钮区域
	 * 当前位于 右 模式，或 点击 进入该模式
	 */
	public static final int TOUCH_AREA_PANEL_MODE = 4;
	/**
	 * 触摸点在模式按钮区域
	 * 当前位于 左 模式，或 点击 进入该模式
	 */
	public static final int TOUCH_AREA_PANEL_LEFT = 6;
	/**
	 * 触摸点在模式按钮区域
	 * 当前位于 左中 模式，或 点击 进入该模式
	 */
	public static final int TOUCH_AREA_PANEL_LEFT_CENTER = 7;
	/**
	 * 触摸点在模式按钮区域
	 * 当前位于 右中 模式，或 点击 进入该模式
	 */
	public static final int TOUCH_AREA_PANEL_RIGHT_CENTER = 8;
	/**
	 * 触摸点在模式栏的各个区域(位序号)
	 */
	public static final int TOUCH_AREA_MODE_ACTION1 = 0;
	public static final int TOUCH_AREA_MODE_ACTION2 = 1;
	public static final int TOUCH_AREA_MODE_ACTION3 = 2;
	/**
	 * The region constants are bit positions, not values: touchDownArea returns 1 shifted by one
	 * of them. This fourth tab takes bit 9 because bits 3 to 8 already belong to the panel buttons
	 * and the control area, and drawAreaTab tests the same bit 9 in colourTempValueSelected.
	 */
	public static final int TOUCH_AREA_MODE_ACTION4 = 9;

	/**
	 * 触摸点在控制区域
	 */
	public static final int TOUCH_AREA_CTRL = 5;

	/**
	 * 未知模式
	 */
	public static final int MODE_NA_SELECT = 0x0;
	/**
	 * 色温模式
	 */
	public static final int MODE_COLORT_SELECT = 0x2;
	/**
	 * RGB灯模式
	 */
	public static final int MODE_RGB_SELECT = 0x1;
	/**
	 * 自定义
	 */
	public static final int MODE_CUSTOM_SELECT = 0x3;
	/*COLOR 自定义，自定义面板模式*/
	public static final int MODE_COLD_LIGHT_SELECT = MODE_CUSTOM_SELECT;
	/**
	 * 电源未知状态
	 */
	public static final int POWER_STATUS_NA = 0;
	/**
	 * 电源关闭状态
	 */
	public static final int POWER_STATUS_OFF = POWER_STATUS_NA + 1;
	/**
	 * 电源打开状态
	 */
	public static final int POWER_STATUS_ON = POWER_STATUS_OFF + 1;

	private static final String TAG = "CustomLightPanelView";
	private static final boolean DEBUG = false;

	/**
	 * Last measured size in pixels. onMeasure compares new spec sizes with these and only rebuilds
	 * the layout when one differs; zero means nothing has been laid out yet.
	 */
	private int width;
	private int height;
	/**
	 * Screen-space limit for the picker thumb: when the thumb's top would sit above this,
	 * drawCurrentColor turns it upside down about the touch point. It stays zero until
	 * setPickerTopPadding is called.
	 */
	private int topPadding;

	private Drawable powerBmp;
	private Drawable modeRGBBmp;
	private Drawable modeColortBmp;
	private Drawable modeLightBmp;
	/**
	 * Pin-shaped picker image, drawn only in RGB mode. Its bounds come from colorPointRect, which
	 * moveToCenterPoint shifts to follow the chosen point.
	 */
	private Drawable colorPointThumb;

	public boolean modeLeftCenterSelected;
	public boolean modeRightCenterSelected;
	public boolean modeLeftSelected;
	public boolean modeRightSelected;

	/**
	 * Label colour for a selected tab in drawTab, painted on top of the filled white pill.
	 */
	public int mMainColor = 0xFF28AAEF;

	/**
	 * Brightness fractions for the three quick tabs. setScaleExtraMode compares a computed
	 * fraction with them exactly, and getLightValueScale multiplies them by maxLightValue, giving
	 * 20, 50 and 100 for the default maximum of 100.
	 */
	private final float LIGHT_SCALE_LIT = 0.2f;	// 微光(灯光模式下不存在)
	private final float LIGHT_SCALE_MOD = 0.5f;	// 柔和
	private final float LIGHT_SCALE_BIG = 1.0f;	// 明亮

	/**
	 * COLOR_WARM and COLOR_CLOD are the default top and bottom of the colour-temperature gradient;
	 * setSingleCMode replaces the top with COLOR_WHITE.
	 */
	private final int COLOR_WARM = 0xFFFFE487; 	// 暖色
	private final int COLOR_WHITE = Color.WHITE; 	// 白色
	private final int COLOR_CLOD = 0xFF3279FD; 		// 冷色

	/********************* 内部位置配置 *********************/
	// 两边按钮动作区域的宽度
	private int modeAreaWidth = 90;
	// 标题距离控制区域的间距
	private int modeMarginTop = 16;
	// 标题的字号
	private int modeTxtSize = 12;
	// 标题下POINT距离标题的间距
	private int modePointMarginTop = 7;
	// 标题下POINT的RADIUS
	private int modePointRadius = 2;

	// 操作面板的高度
	private int touchPanelHeight = 72;
	// 开关按钮区域的大小
	private int touchPanelPowerHeight = 44;
	/**
	 * Diameter in dp, scaled to pixels in init, of each of the four side buttons; the power button
	 * uses touchPanelPowerHeight instead.
	 */
	private int touchPanelModeHeight = 26;
	/**
	 * Inset of the two outermost side buttons from the left and right panel edges, also scaled
	 * from dp in init.
	 */
	private int touchPanelModeRightMargin = 36;
	// 点击区域边界补充
	private int rectPanelBtnOffset = 9;
	// 底部操作面板的高度
	private int touchModeHeight = 55;
	// 侧边进度条宽度
	private int mProgressViewWitdh = 26;
	// 侧边进度条高度
	private int mProgressViewHeight = 200;
	// 模式/动作的选中栏宽度
	private int mModeActionSelectedRectWidth = 40;
	// 模式/动作的选中栏高度
	private int mModeActionSelectedRectHeight = 18;
	// 文字间距
	private int mActionMargin = 8;
	// 拾色图片点在图片中的 X 坐标
	private int colorPointX = 30;
	// 拾色图片点在图片中的 Y 坐标
	private int colorPointY = 93;
	// 拾色器拖动显示偏移 Y 轴方向
	private int thumbOffset = 12;
	// 初始位置颜色圆点的显示 x 坐标
	private int displayPointX = 30;
	// 初始位置颜色圆点的显示 y 坐标
	private int displayPointY = 30;
	// 初始位置颜色圆点的显示半径
	private int displayRadius = 22;
	// 控制面板上半部分线性渐变（暖色）
	private int linearShaderTopColor = COLOR_WARM;
	// 控制面板下半部分线性渐变
	private int linearShaderBottomColor = COLOR_CLOD;
	// 单色模式
	private boolean singleCMode;
	// 颜色选择环的显示区域直径
	private int ringSize = 70;
	// 颜色选择环的阴影大小
	private int shadowSize = 2;
	// 选中时的透明度值
	private int selectedAlpha = 154;
	// 触摸时的透明度值
	private int pressedAlpha = 133;
	// 当前的 RGB 值
	private int rgbValue = 0xFFFFFFFF;
	// 当前电源状态
	private int powerStatus = POWER_STATUS_ON;
	// 当前模式
	private int modeStatus = MODE_RGB_SELECT;

	// 滑动操作触发间隔
	private int moveActionTrigSpace = 4;
	// 滑动改变进度触发改变的 Space
	private int moveTrigProgressSpace = 2;
	// 滑动操作触发进度变化的比例
	private float moveTrigProgressScale = 0.02f;

	// 色温值的最大值（默认 100，最小值 0）
	private int maxColourTempValue = 100;
	// 亮度值的最大值（默认 100，最小值 0）
	private int maxLightValue = 100;
	// 亮度值的最小值的偏移量（默认为0）
	private int minLightValueOffset = 0;
	// 锥形渐变的最大角度
	private int maxTaperAngle = 115;
	// 锥形渐变的最小角度
	private int minTaperAngle = 15;
	// 自定义色温对应的颜色值
	private int coldLightColor = 0xFF28AAE5;

	// 当前色温值
	private int colourTempValue;
	// 当前选中的快捷项(位标记)
	private int colourTempValueSelected;
	// 当前的亮度值
	private int lightValue;
	// 当前RGB亮度值
	private int rgbLightValue;
	// 当前冷光亮度值
	private int coldLightValue;
	/************************************************************/

	// 中间选择颜色的圆形区域(触摸区域,颜色拾取、色温模式)
	private Rect rectTouchCtrl;
	// 底部的控制面板区域
	private Rect rectTouchPanel;
	// 模式栏(动作区域)
	private Rect rectTouchTab;
	// 底部Tab区域
	private Rect rectTab;
	// 顶层区域
	private Rect rectTitle;
	// 调试用的各区域颜色
	private int titleAreaColor;
	private int touchCtrlAreaColor;
	private int touchPanelAreaColor;
	private int touchTabAreaColor;
	private int tabAreaColor;

	// 电源按钮区域
	private Rect rectPanelPower;
	// 模式按钮区域
	private Rect rectPanelMode;
	/**
	 * Visible bounds of the left, left-centre and right-centre buttons; rectPanelMode is the
	 * right-most one, and all four share its vertical extent.
	 */
	private Rect rectPanelLeft;
	private Rect rectPanelLeftCenter;
	private Rect rectPanelRightCenter;
	// 扩展的点击区域
	private Rect rectPanelModeTouch;
	/**
	 * Hit-test copies grown by rectPanelBtnOffset on every side, so a touch a few dp outside an
	 * icon still counts. The pressed circle in drawAreaPanel uses the width of these larger rects.
	 */
	private Rect rectPanelLeftTouch;
	private Rect rectPanelLeftCenterTouch;
	private Rect rectPanelRightCenterTouch;

	/**
	 * Full-height tap slots of the tab row, each modeAreaWidth wide. Slot 4 stays an empty Rect
	 * until a fourth label arrives, and an empty Rect contains no point.
	 */
	private Rect rectModeAction1;
	private Rect rectModeAction2;
	private Rect rectModeAction3;
	private Rect rectModeAction4;
	/**
	 * Pill outlines drawn around the labels in drawTab. Their vertical bounds come from
	 * initStaticData and their widths from initTxtRect.
	 */
	private RectF rectModeActionSelected1;
	private RectF rectModeActionSelected2;
	private RectF rectModeActionSelected3;
	private RectF rectModeActionSelected4;
	// 在拾色器中选出的颜色区域，应该是圆形的区域
	private RectF rectFSelectColorArea;
	// 记录当前选中点的位置
	private Rect colorPointRect;
	// 取色点的位置
	private float lastPointX;
	/**
	 * Last clamped point given to moveToCenterPoint; drawCurrentColor uses it as the pivot when it
	 * flips the thumb.
	 */
	private float lastPointY;

	/** 按钮的文字 */
	private String modeActionTxt1;
	private String modeActionTxt2;
	private String modeActionTxt3;
	private String modeActionTxt4;
	private Paint areaPaint;
	/**
	 * Fills the small colour dot inside the picker thumb with the current rgbValue.
	 */
	private Paint centerPaint;
	// 按钮被点击时填充的颜色
	private Paint statusPaint;
	/**
	 * rgbPaint draws both the hue wheel and the brightness cone, so each branch of drawBackgroud
	 * sets its shader or colour before use.
	 */
	private Paint rgbPaint;
	private Paint lightPaint;
	private Paint whitePaint;
	private TextPaint txtPaint;
	/**
	 * These shaders are created in initStaticData with pixel coordinates from the current size. A
	 * change to any option they read takes effect only at the next size change.
	 */
	private Shader lightShader;
	private Shader rgbShader;
	private Shader whiteAlphaShader;
	/** 按钮的文字开始的位置 */
	private int action1TxtStartX;
	private int action2TxtStartX;
	private int action3TxtStartX;
	private int action4TxtStartX;
	private int actionDrawTxtStartY;
	/**
	 * Baseline of the dot under each tab label in long-press mode. It sits below the label
	 * baseline by the text size, a margin and the dot radius.
	 */
	private int actionPointStartY;

	// 白色渐变的最大半径
	private int whiteAreaRadius;
	// 自定义和色温的时候显示的外边大圈的圆形view
	private CircleProgressView circleProgressView;
	// 自定义和色温的时候显示的外边大圈的圆形view的layoutParem
	private AbsoluteLayout.LayoutParams cpvLayoutParem;

	// 上一次记录的触摸点
	private float lastRecordX;
	/**
	 * Reference point for move deltas. It is set on down and only advanced by the brightness and
	 * single-colour handlers, so for colour and temperature drags moveSpaceX and moveSpaceY
	 * measure the total travel since the finger went down.
	 */
	private float lastRecordY;
	// 移动量
	private float moveSpaceX;
	private float moveSpaceY;
	// 是否已触发X/Y方向的移动，按下时重置
	private boolean isMoveXAction;
	/**
	 * Latched flags: once a drag passes moveActionTrigSpace on an axis, the flag stays true until
	 * the next down. While either flag is true, a lift counts as the end of a drag, not as a tap.
	 */
	private boolean isMoveYAction;
	/**
	 * Receives taps, power and mode requests, and colour or temperature values. Most handlers
	 * return early when it is null, so nothing is reported without it.
	 */
	private LightPanelClickListener panelClickListener;
	/**
	 * Full-size container for the ring. It is laid out over rectTouchCtrl, so ring coordinates
	 * inside it are panel coordinates minus the control area's top.
	 */
	private AbsoluteLayout ctrlAreaLayout;
	private InnerVerticalProgress innerVerticalProgress;
	// 亮度调节回调
	private OnLightValueChangeListener lightValueChangeListener;
	private Random random;
	// 从RGB模式切换时的目标模式
	public int supportExtraMode;

	/** 是否有开关按钮 */
	public boolean isSupportPowerSet = true;
	/**
	 * When true, initStaticData stretches the control area down over the button and tab rows,
	 * after every other value has been derived from the normal bounds.
	 */
	public boolean isPickColorOnly;
	// 控制面板是否全屏充满,而把底部的Tab去掉，但是包含了动作
	public boolean isFullScreen;
	/** 左边按钮的是否可以一直使用,不需要依赖开关的状态 */
	public boolean isLeftNotAlwaysEnable;
	/** 模式按钮是否选中 */
	public boolean isLeftSelected;
	/**
	 * A highlighted side button is drawn fully opaque and reacts to taps and presses even while
	 * the power is not on; otherwise the power must be on.
	 */
	public boolean isModeLeftHighLight;
	/** 左边中间按钮 */
	public boolean isModeLeftCenterHighLight = true;
	/**
	 * Also lets the mode button request a panel switch while the power is off.
	 */
	public boolean isModeRightHighLight;
	/** 右边中间按钮 */
	public boolean isModeRightCenterHighLight;

	/**
	 * Side button images supplied by the caller. A null image is not drawn and gets no pressed
	 * circle, and the left and two centre buttons also ignore taps without one; the touch still
	 * claims the area.
	 */
	private Drawable modeLeftBmp;
	private Drawable modeRightBmp;
	private Drawable modeLeftCenterBmp;
	private Drawable modeRightCenterBmp;

	/**
	 * Builds the children and the resources that do not depend on size; everything sized waits for
	 * onMeasure.
	 */
	public CustomWcLightPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Creates the child views, scales every dp field to pixels, and loads the fixed drawables and
	 * paints. The rectangles are only allocated here and stay empty until initStaticData fills
	 * them.
	 */
	private void init(Context context, AttributeSet attrs) {
		ctrlAreaLayout = new AbsoluteLayout(context);
		circleProgressView = new CircleProgressView(context);
		// 新增竖直滚动条
		innerVerticalProgress = new InnerVerticalProgress(context);
		// Routes slider changes to the brightness of the current mode. RGB mode stores
		// rgbLightValue and every other mode stores coldLightValue; the matching
		// OnLightValueChangeListener method then gets the same value and the finish flag. With no
		// such listener set, the progress is neither stored nor reported.
		innerVerticalProgress.setProgressChangeListener(new OnProgressChangeListener() {
			@Override
			public void progressChangeListener(int progress, boolean finish) {
				if (lightValueChangeListener != null){
					if (modeStatus == MODE_RGB_SELECT){
						rgbLightValue = progress;
						lightValueChangeListener.onRGBLightValueChange(CustomWcLightPanelView.this, progress, finish);
					} else {
						coldLightValue = progress;
						lightValueChangeListener.onColdLightValueChange(CustomWcLightPanelView.this, progress, finish);
					}

				}
			}
		});
		// The container is child 0 and the slider child 1, so the slider draws over the ring. Both
		// draw over the panel, because dispatchDraw paints the panel first.
		addView(ctrlAreaLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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

		rectPanelLeftCenter = new Rect();
		rectPanelLeftCenterTouch = new Rect();
		rectPanelRightCenter = new Rect();
		rectPanelRightCenterTouch = new Rect();


		rectTouchTab = new Rect();
		rectModeAction1 = new Rect();
		rectModeAction2 = new Rect();
		rectModeAction3 = new Rect();
		rectModeAction4 = new Rect();
		rectModeActionSelected1 = new RectF();
		rectModeActionSelected2 = new RectF();
		rectModeActionSelected3 = new RectF();
		rectModeActionSelected4 = new RectF();
		rectTab = new Rect();


		// Each dp field becomes value times density plus 0.5, truncated, which rounds to the
		// nearest pixel: modeAreaWidth 90 at density 1.5 gives 135.5 and so 135 px. This must run
		// only once, since a second pass would scale the fields again.
		float touchDensity = getResources().getDisplayMetrics().density;
		moveTrigProgressSpace = (int) (moveTrigProgressSpace * touchDensity + 0.5f);
		moveActionTrigSpace = (int) (moveActionTrigSpace * touchDensity + 0.5f);
		modeAreaWidth = (int) (modeAreaWidth * touchDensity + 0.5f);
		modeMarginTop = (int) (modeMarginTop * touchDensity + 0.5f);
		modeTxtSize = (int) (modeTxtSize * touchDensity + 0.5f);
		modePointMarginTop = (int) (modePointMarginTop * touchDensity + 0.5f);
		modePointRadius = (int) (modePointRadius * touchDensity + 0.5f);

		touchPanelHeight = (int) (touchPanelHeight * touchDensity + 0.5f);
		touchPanelPowerHeight = (int) (touchPanelPowerHeight * touchDensity + 0.5f);
		touchPanelModeHeight = (int) (touchPanelModeHeight * touchDensity + 0.5f);
		touchModeHeight = (int) (touchModeHeight * touchDensity + 0.5f);
		touchPanelModeRightMargin = (int) (touchPanelModeRightMargin * touchDensity + 0.5f);
		rectPanelBtnOffset = (int) (rectPanelBtnOffset * touchDensity + 0.5f);
		ringSize = (int) (ringSize * touchDensity + 0.5f);
		shadowSize = (int) (shadowSize * touchDensity + 0.5f);

		mProgressViewWitdh = (int) (mProgressViewWitdh * touchDensity + .5f);
		mProgressViewHeight = (int) (mProgressViewHeight * touchDensity + .5f);
		mModeActionSelectedRectWidth = (int) (mModeActionSelectedRectWidth * touchDensity + .5f);
		mModeActionSelectedRectHeight = (int) (mModeActionSelectedRectHeight * touchDensity + .5f);
		mActionMargin = (int) (mActionMargin * touchDensity + .5f);

		Resources res = getResources();
		powerBmp = res.getDrawable(R.drawable.bsvw_power_switch_on);
		modeColortBmp = res.getDrawable(R.drawable.bsvw_colort_mode);
		modeRGBBmp = res.getDrawable(R.drawable.bsvw_rgb_mode);
		modeLightBmp = res.getDrawable(R.drawable.bsvw_light_mode);

		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(Color.WHITE);
		centerPaint.setStyle(Paint.Style.FILL);

		// Translucent white (alpha pressedAlpha, 133) for the circle behind a pressed side button.
		statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		statusPaint.setColor(Color.WHITE);
		statusPaint.setAlpha(pressedAlpha);
		statusPaint.setStyle(Paint.Style.FILL);

		// 颜色点
		colorPointThumb = getResources().getDrawable(R.drawable.bsvw_pickture_color_pick_thumb);
		colorPointRect = new Rect();

		colorPointX = (int) (colorPointX * touchDensity + .5f);
		colorPointY = (int) (colorPointY * touchDensity + .5f);
		displayPointX = (int) (displayPointX * touchDensity + .5f);
		displayPointY = (int) (displayPointY * touchDensity + .5f);
		displayRadius = (int) (displayRadius * touchDensity + .5f);
		thumbOffset = (int) (thumbOffset * touchDensity + .5f);

		// The picker thumb is 60 by 105 dp, and colorPointX and colorPointY mark its tip inside
		// that image. At density 2 the image is 120 by 210 px with the tip at 60, 186.
		float pointWitdh = 60f * touchDensity + .5f;
		float pointHeight = 105f * touchDensity + .5f;
		colorPointRect.set(0, 0, (int) pointWitdh, (int) pointHeight);
	}

	/**
	 * Measures and places both children from the rectangles computed in initStaticData, so it
	 * depends on onMeasure having run first.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int widthMeasureSpec;
		int heightMeasureSpec;
		int count = getChildCount();
		for(int i = 0; i < count; i++) {
		    View view = getChildAt(i);
		    if (view instanceof InnerVerticalProgress) {
		    	// The slider is measured three slider widths wide, 78 dp, although its content is
		    	// 26 dp; InnerVerticalProgress centres its drawing in the extra width.
		    	widthMeasureSpec = MeasureSpec.makeMeasureSpec(mProgressViewWitdh * 3, MeasureSpec.EXACTLY);
		    	heightMeasureSpec = MeasureSpec.makeMeasureSpec(mProgressViewHeight, MeasureSpec.EXACTLY);
		    	view.measure(widthMeasureSpec, heightMeasureSpec);
		    	int viewHalfWidth = (int) (mProgressViewWitdh * 3.0f / 2);
		    	// Centres the slider on the left button and rests its bottom on the control area's
		    	// bottom. At density 2 the left button centre is 72 + 26 = 98 px and the half
		    	// width is 78 px, so the slider spans 20 to 176 px across and the 400 px above the
		    	// button row.
		    	view.layout(rectPanelLeft.centerX() - viewHalfWidth, rectTouchCtrl.bottom - mProgressViewHeight, 
		    			rectPanelLeft.centerX() + viewHalfWidth, rectTouchCtrl.bottom);
		    } else {
		    	// Every other child, here the ring container, fills the control area exactly.
		    	widthMeasureSpec = MeasureSpec.makeMeasureSpec(rectTouchCtrl.width(), MeasureSpec.EXACTLY);
		    	heightMeasureSpec = MeasureSpec.makeMeasureSpec(rectTouchCtrl.height(), MeasureSpec.EXACTLY);
		    	view.measure(widthMeasureSpec, heightMeasureSpec);
		    	view.layout(rectTouchCtrl.left, rectTouchCtrl.top, rectTouchCtrl.right, rectTouchCtrl.bottom);
		    }
		}
	}

	/**
	 * 控件显示的时候计算控制的大小，尽量一次性计算出所需要的值
	 */
	private void initStaticData() {
		// A zero size would give empty rectangles and a zero whiteAreaRadius, so it returns before
		// building anything. onMeasure calls again once the size is known.
		if (width == 0 || height == 0) {
			Log.d(TAG, "error view size, width=" + width + ",height=" + height);
			return;
		}

		// 百分比弧形圆显示区域
		circleProgressView.initData();
		// 标题区域的大小
		int titleAreaHeight = getResources().getDimensionPixelSize(R.dimen.fmwk_control_bar_size);
		// 底部Tab的大小
		int tabAreaHeight = getResources().getDimensionPixelSize(R.dimen.fmwk_tab_layout_height);
		// Full-screen mode drops the bottom tab band to zero height, and every band below is
		// computed from this value.
		tabAreaHeight = isFullScreen ? 0 : tabAreaHeight;
		// 顶部标题区域
		rectTitle.set(0, 0, width, titleAreaHeight);
		// 底部控制面板区域
		rectTouchPanel.set(0, height - tabAreaHeight - touchModeHeight - touchPanelHeight, width, height - tabAreaHeight
				- touchModeHeight);
		// 中间颜色选择区域(触摸区域,颜色拾取、色温模式)
		rectTouchCtrl.set(0, titleAreaHeight, width, rectTouchPanel.top);
		// 底部的模式栏区域
		rectTouchTab.set(0, rectTouchPanel.bottom, width, height - tabAreaHeight);
		// Bands from top to bottom are title, control area, button panel, tab row and bottom tab.
		// For a 1600 px tall full-screen view at density 2, the panel spans 1346 to 1490 and the
		// tab row 1490 to 1600; the control area lies between the title and 1346.
		rectTab.set(0, rectTouchTab.bottom, width, height);

		// 三个按钮的位置
		int touchPanelPowerRaius = touchPanelPowerHeight / 2;
		// The power button is a square of touchPanelPowerHeight, centred in the panel band.
		rectPanelPower.set(rectTouchPanel.centerX() - touchPanelPowerRaius, rectTouchPanel.centerY() - touchPanelPowerRaius,
				rectTouchPanel.centerX() + touchPanelPowerRaius, rectTouchPanel.centerY() + touchPanelPowerRaius);
		int modeTouchRadius = touchPanelModeHeight / 2;
		// The right-most button sits touchPanelModeRightMargin in from the right edge, vertically
		// centred; the left button mirrors it from the left edge.
		rectPanelMode.set(rectTouchPanel.right - touchPanelModeHeight - touchPanelModeRightMargin,
				rectTouchPanel.centerY() - modeTouchRadius, rectTouchPanel.right - touchPanelModeRightMargin,
				rectTouchPanel.centerY() + modeTouchRadius);
		rectPanelLeft.set(rectTouchPanel.left + touchPanelModeRightMargin, rectPanelMode.top, rectTouchPanel.left
				+ touchPanelModeRightMargin + touchPanelModeHeight, rectPanelMode.bottom);

		// 中间两个按钮的位置
		int panelCenterMidX = (rectTouchPanel.centerX() +  rectPanelLeft.centerX()) / 2;
		// The centre buttons sit halfway between the panel centre and each outer button. On a 1080
		// px wide view at density 2, the outer centres are 98 and 982 and the panel centre is 540,
		// giving 319 and 761.
		int panelRightMidX = (rectTouchPanel.centerX() +  rectPanelMode.centerX()) / 2;
		rectPanelLeftCenter.set(panelCenterMidX - modeTouchRadius, rectPanelMode.top, 
				panelCenterMidX + modeTouchRadius, rectPanelMode.bottom);
		rectPanelRightCenter.set(panelRightMidX - modeTouchRadius, rectPanelMode.top, 
				panelRightMidX + modeTouchRadius, rectPanelMode.bottom);

		// 扩展按钮点击区域
		rectPanelModeTouch.set(rectPanelMode.left - rectPanelBtnOffset, rectPanelMode.top - rectPanelBtnOffset,
				rectPanelMode.right + rectPanelBtnOffset, rectPanelMode.bottom + rectPanelBtnOffset);
		rectPanelLeftTouch.set(rectPanelLeft.left - rectPanelBtnOffset, rectPanelLeft.top - rectPanelBtnOffset,
				rectPanelLeft.right + rectPanelBtnOffset, rectPanelLeft.bottom + rectPanelBtnOffset);
		rectPanelLeftCenterTouch.set(rectPanelLeftCenter.left - rectPanelBtnOffset, rectPanelLeftCenter.top - rectPanelBtnOffset,
				rectPanelLeftCenter.right + rectPanelBtnOffset, rectPanelLeftCenter.bottom + rectPanelBtnOffset);
		rectPanelRightCenterTouch.set(rectPanelRightCenter.left - rectPanelBtnOffset, rectPanelRightCenter.top - rectPanelBtnOffset,
				rectPanelRightCenter.right + rectPanelBtnOffset, rectPanelRightCenter.bottom + rectPanelBtnOffset);

		// 模式的文字，对应的背景色
		rectModeAction1.set(0, rectTouchTab.top, modeAreaWidth, rectTouchTab.bottom);
		// Initial tab slots at the left edge, the centre and the right edge, each modeAreaWidth
		// wide; initTxtRect may move slots 2 and 3.
		rectModeAction2.set(rectTouchTab.centerX() - modeAreaWidth / 2, rectTouchTab.top,
				rectTouchTab.centerX() + modeAreaWidth / 2, rectTouchTab.bottom);
		rectModeAction3.set(rectTouchTab.right - modeAreaWidth, rectTouchTab.top, rectTouchTab.right,
				rectTouchTab.bottom);
		// Pills are vertically centred in the tab row: a 110 px row with a 36 px pill leaves 37 px
		// above and below. Their horizontal extent set here is replaced by initTxtRect.
		int acionSelectedHeadPadding = (rectModeAction1.height() - mModeActionSelectedRectHeight) / 2;
		int rectActionSelectedTop = rectModeAction1.top + acionSelectedHeadPadding;
		int rectActionSelectedBottom = rectModeAction1.bottom - acionSelectedHeadPadding;
		int modeActionSelectedRectMarign = mModeActionSelectedRectWidth / 2;
		rectModeActionSelected1.set(rectModeAction1.centerX() - modeActionSelectedRectMarign, 
										rectActionSelectedTop, 
										rectModeAction1.centerX() + modeActionSelectedRectMarign, 
										rectActionSelectedBottom);
		rectModeActionSelected2.set(rectModeAction2.centerX() - modeActionSelectedRectMarign, 
										rectActionSelectedTop, 
										rectModeAction2.centerX() + modeActionSelectedRectMarign, 
										rectActionSelectedBottom);
		rectModeActionSelected3.set(rectModeAction3.centerX() - modeActionSelectedRectMarign, 
										rectActionSelectedTop, 
										rectModeAction3.centerX() + modeActionSelectedRectMarign, 
										rectActionSelectedBottom);

		// 在拾色器中选出的颜色区域
		int border = ringSize / 2;
		// Square of side ringSize centred in the control area; the ring's first position and
		// layout size are derived from it below.
		rectFSelectColorArea = new RectF(rectTouchCtrl.centerX() - border, rectTouchCtrl.centerY() - border,
				rectTouchCtrl.centerX() + border, rectTouchCtrl.centerY() + border);

		/*
		 * 亮度调节的线性渐变
		 * 单色的时候，默认显示在中间偏上位置
		 */
		int shaderTop = singleCMode ? (int) (height * 0.3f) : titleAreaHeight;
		// The temperature gradient runs top to bottom. In single-colour mode it starts at 30% of
		// the height, and because CLAMP repeats the edge colour, the part above stays the plain
		// start colour.
		lightShader = new LinearGradient(0, shaderTop, 0, height - tabAreaHeight, linearShaderTopColor,
				linearShaderBottomColor, Shader.TileMode.CLAMP);

		/*** 彩光模式拾色器渐变初始化 ***/
		rgbShader = new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), buildHueColorArray(), null);
		/*** END 彩光模式拾色器渐变初始化 ***/

		/*** 拾色器白色渐变初始化 ***/
		int minWidthValue = (int) (width * 0.4f);
		int minHeightValue = (int) (height * 0.4f);
		// whiteAreaRadius is 40% of the smaller side, for example 432 px on a 1080 by 1920 view.
		// coordToColor reaches full saturation at this distance, where the white overlay has faded
		// to transparent.
		whiteAreaRadius = Math.min(minWidthValue, minHeightValue);
		whiteAlphaShader = new RadialGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), whiteAreaRadius,
				COLOR_WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
		/*** END 拾色器白色渐变初始化 ***/

		lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The wheel, the white overlay and the temperature gradient each sit in their own paint;
		// drawBackgroud may later swap rgbPaint's shader.
		lightPaint.setShader(lightShader);
		rgbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rgbPaint.setShader(rgbShader);
		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setShader(whiteAlphaShader);

		// 指定按钮文字画笔属性
		txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		// Labels are centred on their x coordinate, so drawTab passes the pill centre directly.
		txtPaint.setTextSize(modeTxtSize);
		txtPaint.setTextAlign(Paint.Align.CENTER);

		// 指定按钮文字的位置
		actionDrawTxtStartY = rectTouchTab.top + modeMarginTop;
		// initTxtRect replaces the baseline set just above with one centred vertically in the tab
		// row, and actionPointStartY is derived from that replaced value.
		initTxtRect();
		actionPointStartY = actionDrawTxtStartY + modeTxtSize + modePointMarginTop + modePointRadius;

		// 计算显示用色圆环的初始布局参数
		int tmpRingSize = ringSize;
		int tmpShadowSize = shadowSize;

		// The ring's top-left corner sits shadowSize outside the square, in the container's
		// coordinates; that is why the control area's top is subtracted from y.
		int x = (int) rectFSelectColorArea.left - shadowSize;
		int y = (int) rectFSelectColorArea.top - shadowSize - rectTouchCtrl.top;

		// The layout size is the ring plus a shadow margin on both sides, for example 140 + 2 × 4
		// = 148 px at density 2.
		cpvLayoutParem = new AbsoluteLayout.LayoutParams(tmpRingSize + 2 * tmpShadowSize, tmpRingSize + 2
				* tmpShadowSize, x, y);
		// setCoordPosition later mutates this same LayoutParams object, and drawCenterRing reads
		// its size.
		circleProgressView.setLayoutParams(cpvLayoutParem);

		// Runs last, so the shaders and ring above use the normal control bounds, while later hit
		// testing, layout and temperature mapping see the taller area.
		if (isPickColorOnly) {
			rectTouchCtrl.bottom = rectTab.bottom;
		}
	}

	/**
	 * Sizes the tab pills from the label widths and spreads the slots when a fourth label exists.
	 * It is called from initStaticData and from setQuickCtrlDesc.
	 */
	private void initTxtRect() {
		// Before the first measure, txtPaint and the tab slots do not exist yet, so it returns;
		// initStaticData calls it again once they do.
		if (width == 0 || height == 0) {
			return;
		}

		// 重置计算指标下的文字和背景属性
		Paint.FontMetricsInt fontMetricsInt = txtPaint.getFontMetricsInt();
		// Baseline that centres the text vertically in the tab row. The font's top is negative and
		// its bottom positive, so subtracting their sum from the row's top plus bottom and halving
		// gives a centred baseline.
		actionDrawTxtStartY = (rectModeAction1.top + rectModeAction1.bottom - fontMetricsInt.bottom
				- fontMetricsInt.top) / 2;
		// Empty or null labels count as zero width, and drawing skips them too.
		int txtWidth1 = TextUtils.isEmpty(modeActionTxt1) ? 0 : (int) txtPaint.measureText(modeActionTxt1);
		int txtWidth2 = TextUtils.isEmpty(modeActionTxt2) ? 0 : (int) txtPaint.measureText(modeActionTxt2);
		int txtWidth3 = TextUtils.isEmpty(modeActionTxt3) ? 0 : (int) txtPaint.measureText(modeActionTxt3);
		int txtWidth4 = TextUtils.isEmpty(modeActionTxt4) ? 0 : (int) txtPaint.measureText(modeActionTxt4);
		// Every pill has the same width: the widest of labels 1 to 3 plus mActionMargin on both
		// sides. With labels of 60, 84 and 70 px and a 16 px margin, each pill is 116 px; label 4
		// does not enter this width.
		mModeActionSelectedRectWidth = 2 * mActionMargin + Math.max(Math.max(txtWidth1, txtWidth2), txtWidth3);
		int markin = mModeActionSelectedRectWidth / 2;
		// With a fourth label, it takes the right slot. Labels 2 and 3 move to steps of one third
		// of the distance between the first centre and the right slot's, counted from the left
		// button's centre.
		if (txtWidth4 != 0) {
			// Copies pill 3's vertical bounds into pill 4; its horizontal edges are set just
			// below.
			rectModeActionSelected4.set(rectModeActionSelected3);
			rectModeAction4.set(rectTouchTab.right - modeAreaWidth, rectTouchTab.top, rectTouchTab.right,
					rectTouchTab.bottom);

			// 设置位置
			int margin = (rectModeAction4.centerX() - rectModeAction1.centerX()) / 3;
			int centerX1 = rectPanelLeft.centerX() + margin;
			int centerX2 = centerX1 + margin;
			rectModeAction2.left = centerX1 - modeAreaWidth / 2;
			rectModeAction2.right = centerX1 + modeAreaWidth / 2;
			rectModeAction3.left = centerX2 - modeAreaWidth / 2;
			rectModeAction3.right = centerX2 + modeAreaWidth / 2;
		}

		// Pills are re-centred on their slots on every call, so a new label set resizes all of
		// them together.
		rectModeActionSelected1.left = rectModeAction1.centerX() - markin;
		rectModeActionSelected1.right = rectModeAction1.centerX() + markin;
		rectModeActionSelected2.left = rectModeAction2.centerX() - markin;
		rectModeActionSelected2.right = rectModeAction2.centerX() + markin;
		rectModeActionSelected3.left = rectModeAction3.centerX() - markin;
		rectModeActionSelected3.right = rectModeAction3.centerX() + markin;
		rectModeActionSelected4.left = rectModeAction4.centerX() - markin;
		rectModeActionSelected4.right = rectModeAction4.centerX() + markin;

		action1TxtStartX = rectModeAction1.centerX() - txtWidth1 / 2;
		action2TxtStartX = rectModeAction2.centerX() - txtWidth2 / 2;
		action3TxtStartX = rectModeAction3.centerX() - txtWidth3 / 2;
		action4TxtStartX = rectModeAction4.centerX() - txtWidth4 / 2;
	}

	/**
	 * Builds 361 fully saturated colours with hue falling from 360 to 0. The sweep gradient's hue
	 * therefore decreases clockwise from its start angle, the order coordToColor and
	 * refreshCenterPoint assume.
	 */
	private int[] buildHueColorArray() {
		int[] array = new int[361];
		int count = 0;
		for (int i = array.length - 1; i >= 0; i--, count++) {
			float[] hsv = { i, 1f, 1f };
			array[count] = Color.HSVToColor(hsv);
		}
		return array;
	}

	/**
	 * 构建锥形扩散
	 * 
	 * @param taperLineAngle
	 *            锥度线角度
	 * @param outColor
	 *            锥度外颜色
	 * @return Shader
	 */
	private Shader buildTaperColorShader(final int taperLineAngle, int outColor) {
		// Colour array for a cone in outColor's hue throughout. Saturation rises from zero over
		// the first taper degrees, stays full in the middle, then mirrors back, so the pale wedge
		// is symmetric around angle 0.
		int[] array = new int[361];
		float[] hsv = new float[3];
		Color.colorToHSV(outColor, hsv);
		// The HSV round trip yields an opaque version of outColor, matching the opaque ramp
		// colours.
		outColor = Color.HSVToColor(hsv);
		int i = 0;
		for (; i <= taperLineAngle; i++) {
			// 内线性渐变仅和饱和度相关
			float tempSat = hsv[1] * i / taperLineAngle;
			array[i] = Color.HSVToColor(new float[] { hsv[0], tempSat, hsv[2] });
		}
		// Indices from taperLineAngle + 1 up to 360 - taperLineAngle hold the plain colour; for a
		// 65 degree taper that is 66 to 295.
		for (; i < 361 - taperLineAngle; i++) {
			array[i] = outColor;
		}
		// Mirror: index 360 - k copies index k, so index 296 takes index 64 and index 360 takes
		// index 0, closing the ramp back to zero saturation at the seam.
		for (i = 361 - taperLineAngle; i < 361; i++) {
			array[i] = array[360 - i];
		}
		// Centred on the bottom middle of the control area. drawBackgroud turns the canvas -90
		// degrees about that point, so angle 0, the palest line, points straight up.
		return new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.bottom, array, null);
	}

	/**
	 * 绘制PannelView
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// 变换的区域完全由canvas绘制来控制
		drawPanelView(canvas);
		// The panel is painted before the children, so the ring and slider always sit on top of
		// it.
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasurespec) {
		// The size comes from the spec sizes, not from the result of super, and initStaticData
		// runs only on a change, so repeated measures are cheap.
		super.onMeasure(widthMeasureSpec, heightMeasurespec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasurespec);
		// 尺寸变化时重新计算
		if (w != width || h != height) {
			width = w;
			height = h;
			initStaticData();
		}
	}

	/*************************** 事件回调处理 ***************************/
	private int touchArea;
	/**
	 *  长按已处理，忽略后续事件
	 */
	private boolean isUnusedEvent;
	/**
	 * 触摸状态：未按下、按下
	 */
	private static int _NA = 0;
	private static int PREESED = _NA + 1;
	/**
	 * PREESED is set on down and cleared on up, on cancel, or when a move leaves all four side
	 * buttons; getTouchArea only draws a pressed circle while it is set.
	 */
	private int curTouchState = _NA;
	/**
	 * Runs longTouch on the thread that created the view. Down posts it under the long-press
	 * condition, and up, cancel or a drag removes it.
	 */
	private Handler touchHandle = new Handler();
	private float touchDownX;
	private float touchDownY;

	/**
	 * 将一些触摸相关的临时数据清空
	 */
	private void clearTouchTempData() {
		// Resets every per-gesture field, including touchArea, so nothing from an earlier gesture
		// leaks into the next. It runs on down and after up.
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

	/**
	 * 处理长按事件的回调
	 */
	private Runnable longTouch = new Runnable() {
		// Fires 600 ms after a qualifying down and rechecks area and mode first. When it handles
		// the press, it marks the rest of the gesture as spent, so the following moves and the
		// lift are ignored.
		@Override
		public void run() {
			// 非法状态或非法区域都直接忽略
			if (!respLongTouchEvent())
				return;
			// 有效状态下，处理长按事件
			if (handleLongTouchEvent(touchDownX, touchDownY)) {
				// 处理过后，移动事件直接设为不执行
				isUnusedEvent = true;
			}
		}
	};

	/**
	 * Only the control area (bit 5) answers a long press, and not in custom mode.
	 */
	private boolean respLongTouchEvent() {
		// 响应区域：控制区域，且非自定义模式
		return this.modeStatus != MODE_COLD_LIGHT_SELECT && (touchArea >> 5 & 1) == 1;
	}

	/**
	 * 处理长按事件
	 * 
	 * @param x  点按坐标X
	 * @param y  点按坐标Y
	 * @return true表明需要消耗掉之后的Move事件
	 */
	private boolean handleLongTouchEvent(float x, float y) {
		// 长按下则对指定的控制区域进行处理
		circleProgressView.setProgressVisibleImm(!circleProgressView.isStrokeVisible());
		SysUtils.Vibrator.Vibrate(getContext(), new long[] { 0, 30, 60, 30 }, false);
		return true;
	}

	/**
	 * Classifies the finger at down and keeps that result for the whole gesture. Drags act only
	 * when the gesture began in the control area, and a tap fires only if the lift lands in the
	 * same region as the down.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 面板为空时，不消耗掉该事件
		if (getParent() == null)
			return false;
		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();
		printX = x;
		printY = y;
		printAction = action;
		boolean consume = false;
		switch (action) {
		// 1、判断点击区域
		case MotionEvent.ACTION_DOWN: {
			clearTouchTempData();
			touchDownX = x;
			touchDownY = y;
			lastRecordX = x;
			lastRecordY = y;
			// touchArea is 0 on the title, on the bottom tab, or in a gap between buttons; such
			// gestures are not consumed, and the parent may intercept them.
			touchArea = touchDownArea((int) x, (int) y);
			curTouchState = PREESED;
			// 支持长按响应且正处于操作区域,需要不断的请求长按处理的适时调用
			if (isSupportLongTouchSetLight() && respLongTouchEvent()) {
				touchHandle.removeCallbacks(longTouch);
				touchHandle.postDelayed(longTouch, 600);
			}
			if (touchArea != 0) {
				// 任意区域的按下事件将不被父View控制
				consume = true;
				getParent().requestDisallowInterceptTouchEvent(consume);
			} else {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
			break;

		// On lift, the gesture is a drag if either move flag latched during it; otherwise it is a
		// tap on the region found again at the lift point.
		case MotionEvent.ACTION_UP: {
			// 不接收手势，补偿抬起事件
			if (!isUnusedEvent) {
				// 如果在指定区域内
				int dir = touchDownArea((int) x, (int) y);
				// 控制区域滑动后抬起
				if ((isMoveXAction || isMoveYAction) && (touchArea >> 5 & 1) == 1) {
					// Drags that began in the control area report their final value here,
					// whichever region the finger ends in.
					consume = handleOutCtrlAreaUpEvent();
				} else if (dir != 0 && dir == touchArea) {
					// A tap requires the lift to land in the same region as the down, so sliding
					// off a button cancels it.
					consume = handleClickEvent(x, y);
				}
			}
			// 清除所有标记
			clearTouchTempData();
			curTouchState = _NA;
			touchHandle.removeCallbacks(longTouch);
			getParent().requestDisallowInterceptTouchEvent(true);
		}
			break;

		// Moves are ignored after a handled long press, and they pass through to the parent when
		// the gesture did not start in the control area.
		case MotionEvent.ACTION_MOVE: {
			// 跳过自定义手势
			if (isUnusedEvent)
				return true;
			// 非控制区,不响应移动事件
			if ((touchArea >> 5 & 1) != 1) {
				// For a press on a side button, leaving the enlarged touch rects of all four
				// buttons drops the pressed look; the tap itself is still decided on lift.
				if (curTouchState == PREESED) {
					if (!moveCanTouchArea((int) x, (int) y)) {
						curTouchState = _NA;
						invalidate();
					}
				}
				return false;
			}
			consume = true;

			// Deltas are taken from lastRecordX and lastRecordY, which most handlers leave at the
			// down point, so the threshold below compares total travel.
			moveSpaceX = x - lastRecordX;
			moveSpaceY = y - lastRecordY;
			// An axis counts as moved once its travel reaches moveActionTrigSpace, 4 dp, and it
			// then stays counted.
			isMoveXAction = isMoveXAction ? true : Math.abs(moveSpaceX) >= moveActionTrigSpace;
			isMoveYAction = isMoveYAction ? true : Math.abs(moveSpaceY) >= moveActionTrigSpace;

			// The vertical position is clamped to the control area so temperature and colour stay
			// in range when the finger strays above or below it. x is left as is because
			// coordToColor caps the distance from the centre.
			if (!rectTouchCtrl.contains((int) x, (int) y)) {
				if (y < rectTouchCtrl.top)
					y = rectTouchCtrl.top;
				else if (y > rectTouchCtrl.bottom)
					y = rectTouchCtrl.bottom;
			}

			// Before the threshold nothing changes, so small jitter during a tap does not move the
			// value.
			if (isMoveXAction || isMoveYAction) {
				// 一旦操作过后，不支持长按手势
				touchHandle.removeCallbacks(longTouch);
				handleMoveEvent(x, y, false);
			}
		}
			break;
			
		// Cancel clears the press but leaves the gesture fields, which the next down resets.
		case MotionEvent.ACTION_CANCEL: {
			curTouchState = _NA;
			touchHandle.removeCallbacks(longTouch);
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		
		break;
		}
		// Every event that reaches this point redraws, which refreshes the pressed circle and the
		// picker thumb.
		invalidate();
		return consume;
	}

	/**
	 * 判断移动中的触摸点是否仍在按钮区域内
	 */
	private boolean moveCanTouchArea(int x, int y) {
		// Uses the enlarged touch rects, so the press survives a finger drifting a few dp off the
		// icon.
		return rectPanelLeftTouch.contains(x, y)
				|| rectPanelModeTouch.contains(x, y)
				|| rectPanelLeftCenterTouch.contains(x, y)
				|| rectPanelRightCenterTouch.contains(x, y);
	}

	/**
	 * Sends the final value of a control-area drag with the finish flag true. It uses the same
	 * priority as handleMoveEvent: brightness when the ring's arc is showing, otherwise
	 * temperature or colour by mode.
	 */
	private boolean handleOutCtrlAreaUpEvent() {
		// 非处于开启状态，响应抬起事件，但是不响应点击事件 不处理
		// 若无抬起回调，不处理
		if ((!isMoveXAction && !isMoveYAction) || (powerStatus != POWER_STATUS_ON))
			return true;
		if (panelClickListener == null)
			return true;
		if (circleProgressView.isStrokeVisible()) {
			lightValueChangeCallBack(true);
		} else {
			// 色温模式，调用回调
			if (modeStatus == MODE_COLORT_SELECT) {
				if (singleCMode){
					if (lightValueChangeListener != null){
						lightValueChangeListener.onColdLightValueChange(this, innerVerticalProgress.getProgress(), true);
					}
				} else {
					// The temperature reported is the value the last move stored, not one
					// recomputed at the lift point.
					panelClickListener.onChangeCtrlColdValue(CustomWcLightPanelView.this, colourTempValue, true);
				}
			}
			// RGB模式，调用回调
			else if (modeStatus == MODE_RGB_SELECT) {
				panelClickListener.onCtrlRGBColor(CustomWcLightPanelView.this, rgbValue, true);
			}
		}
		return true;
	}

	/**
	 * Chooses what a drag changes: brightness while the ring's arc is visible, otherwise
	 * temperature or colour by mode. In custom mode without the arc, a drag changes nothing, and
	 * in every case the power must be on.
	 */
	private boolean handleMoveEvent(float x, float y, boolean isUp) {
		// 未移动或非开启状态,不响应移动事件
		if ((!isMoveXAction && !isMoveYAction) || (powerStatus != POWER_STATUS_ON)) {
			return true;
		}

		// 百分比显示时调节亮度
		if (circleProgressView.isStrokeVisible()) {
			return handleLightValueMoveEvent(x, y, isUp);
		}

		// 色温模式，调用回调
		else if (modeStatus == MODE_COLORT_SELECT) {
			if (singleCMode){
				return handleSingleCMoveEvent(x, y, isUp);
			} else {
				return handleColdValueMoveEvent(x, y, isUp);
			}

		}
		// RGB模式，调用回调
		else if (modeStatus == MODE_RGB_SELECT) {
			return handleRGBValueMoveEvent(x, y, isUp);
		}
		return true;
	}

	/**
	 * Maps the finger's height to a temperature, moves the ring there and reports the value. A tap
	 * in temperature or custom mode reuses this with isUp true.
	 */
	private boolean handleColdValueMoveEvent(float x, float y, boolean isUp) {
		colourTempValue = coordToColdValue(x, y);
		circleProgressView.setCoordPosition((int) x, (int) y, false);
		if (panelClickListener != null) {
			panelClickListener.onChangeCtrlColdValue(this, colourTempValue, isUp);
		}

		return true;
	}

	/**
	 * 特殊处理只调色温，且不显示颜色的模式，特殊处理模式变化响应
	 * 
	 * @param x 坐标X
	 * @param y 坐标Y
	 * @param isUp 是否为抬起操作
	 */
	private boolean handleSingleCMoveEvent(float x, float y, boolean isUp) {
		// 相对上一次滑动不少于SPACE才做处理
		if (Math.abs(moveSpaceY) >= moveActionTrigSpace) {
			// Y轴移动更新进度
			int value = innerVerticalProgress.getProgress();
			// Upward movement, a negative delta, raises the value by one; the step is one unit
			// however far the finger moved.
			if (moveSpaceY < 0)
				value += 1;
			else
				value -= 1;
			// setProgressNoAnim ignores values outside the slider's range and any call while the
			// slider itself is being touched, so the value reported below may be the unchanged
			// one.
			innerVerticalProgress.setProgressNoAnim(value);
			if (lightValueChangeListener != null)
				lightValueChangeListener.onColdLightValueChange(this, innerVerticalProgress.getProgress(), isUp);
			// Resetting the reference means the next step needs another full moveActionTrigSpace
			// of travel. At density 2 that is 8 px, so a 24 px upward drag gives up to three
			// steps.
			lastRecordY = y;
		}
		return true;
	}

	/**
	 * Converts the point to a colour on the wheel, moves the ring there and reports the colour
	 * during the drag.
	 */
	private boolean handleRGBValueMoveEvent(float x, float y, boolean isUp) {
		rgbValue = coordToColor(x, y);
		circleProgressView.setCoordPosition((int) x, (int) y, false);

		if (panelClickListener != null) {
			panelClickListener.onCtrlRGBColor(this, rgbValue, isUp);
		}

		return true;
	}

	/**
	 * Turns a drag into brightness steps of 2% of maxLightValue. Each axis offset is reduced to
	 * plus or minus moveTrigProgressSpace, so only the direction of travel counts, not its length.
	 */
	private boolean handleLightValueMoveEvent(float x, float y, boolean isUp) {
		float absXOffset = Math.abs(moveSpaceX);
		float absYOffset = Math.abs(moveSpaceY);
		float splitOffsetX = 0;
		float splitOffsetY = 0;
		// 处理抬起时，超过最小内容的原始数据内容
		if (isUp) {
			splitOffsetX = moveTrigProgressSpace * moveSpaceX / absXOffset;
			splitOffsetY = moveTrigProgressSpace * moveSpaceY / absYOffset;
		} else {
			// 对原始差值做移动处理
			if (absXOffset >= moveActionTrigSpace) {
				// Once an axis has moved moveActionTrigSpace since the last step, it yields a unit
				// step with the sign of its movement.
				splitOffsetX = moveTrigProgressSpace * moveSpaceX / absXOffset;
			}
			if (absYOffset >= moveActionTrigSpace) {
				splitOffsetY = moveTrigProgressSpace * moveSpaceY / absYOffset;
			}
		}

		// 取X、Y轴中调节量较大者，相等时取Y轴(向上为正)
		float alterOffsetProgress = Math.abs(splitOffsetX) > Math.abs(splitOffsetY) ? splitOffsetX : -splitOffsetY;

		// 判定是否满足触摸调节要求，而且如果非抬起操作但无偏移则不引起刷新
		if (alterOffsetProgress == 0 && !isUp)
			return true;

		// Only a real step moves the reference point, so a slow drag builds up travel until it
		// passes the threshold.
		lastRecordX = x;
		lastRecordY = y;
		// 决定调整值取决于绝对扫过的进度值
		alterOffsetProgress = moveTrigProgressScale * alterOffsetProgress / moveTrigProgressSpace;

		circleProgressView.getProgressAngle();

		// 处理灯光微调的可能性
		int curValue = getCurLightValue();
		// The scaled step is ±0.02, and with maxLightValue 100 the change is ±2: a value of 40
		// dragged upward becomes 42, and 360 × 0.42 gives a 151 degree arc.
		int offsetValue = Math.round(alterOffsetProgress * maxLightValue) + curValue;

		// 限制在有效范围内
		if (offsetValue < 0)
			offsetValue = 0;
		// The value is clamped to 0 to maxLightValue, and an unchanged result during a drag
		// returns without callbacks.
		if (offsetValue > maxLightValue)
			offsetValue = maxLightValue;
		if (offsetValue == curValue && !isUp)
			return true;

		// 灯光值变化回调，显示自动计算
		setCurLightValue(offsetValue);
		// The fraction drives both the custom-mode tab highlight and the arc length.
		float fixedAngle = (float) offsetValue / maxLightValue;
		setScaleExtraMode(fixedAngle);
		lightValueChangeCallBack(isUp);
		int sweepAngle = (int) (360 * fixedAngle);
		circleProgressView.setProgressAngle(sweepAngle, true);

		return true;
	}

	/**
	 * 统一处理的回调接口，亮度发生改变时调用 并为亮度变化设置回调参数
	 * 
	 * @param isUp 是否为抬起操作
	 */
	private void lightValueChangeCallBack(boolean isUp) {
		// With an OnLightValueChangeListener set, temperature and RGB brightness go to it through
		// the floored getters. Other modes, or no such listener, fall back to
		// panelClickListener.onLightValueChange with getLightValue.
		if (lightValueChangeListener != null) {
			int originalProgress = 0;
			if (modeStatus == MODE_COLORT_SELECT) {
				originalProgress = getColdLightValue();
				lightValueChangeListener.onColdLightValueChange(CustomWcLightPanelView.this, originalProgress,
						isUp);
			} else if (modeStatus == MODE_RGB_SELECT) {
				originalProgress = getRGBLightValue();
				lightValueChangeListener.onRGBLightValueChange(CustomWcLightPanelView.this, originalProgress,
						isUp);
			} else if (panelClickListener != null) {
				originalProgress = getLightValue();
				panelClickListener.onLightValueChange(CustomWcLightPanelView.this, originalProgress, isUp);
			}
		} else if (panelClickListener != null) {
			int originalProgress = getLightValue();
			panelClickListener.onLightValueChange(CustomWcLightPanelView.this, originalProgress, isUp);
		}
	}

	/**
	 * Applies a tap on the region found at down. These checks run in order and each ends the tap
	 * before any region action: a drag, no listener, a control-area tap in custom mode, and a
	 * control-area tap that only closes the visible arc.
	 */
	private boolean handleClickEvent(float x, float y) {
		// 非点击事件，不处理
		if (isMoveXAction || isMoveYAction)
			return true;
		// 回调设置为null，不处理
		if (panelClickListener == null)
			return true;

		// 自定义模式下控制区域的点击不处理
		if ((touchArea >> 5 & 1) == 1 && modeStatus == MODE_COLD_LIGHT_SELECT)
			return true;

		// 百分比显示时点击控制区域，则隐藏百分比
		if (circleProgressView.isStrokeVisible()
				&& (modeStatus == MODE_RGB_SELECT || modeStatus == MODE_COLORT_SELECT)
				&& (touchArea >> 5 & 1) == 1) {
			circleProgressView.setProgressVisibleImm(false);
			return true;
		}

		// 模式栏区域
		if ((touchArea & 1) == 1
				|| (touchArea >> 1 & 1) == 1
				|| (touchArea >> 2 & 1) == 1
				|| (touchArea >> 9 & 1) == 1) {
			// Tab taps pass the raw bit code (0x1, 0x2, 0x4 or 0x200) to onClickLightMode, and
			// only when the power is on and the panel is not in RGB mode.
			if (modeStatus != MODE_RGB_SELECT && powerStatus == POWER_STATUS_ON)
				panelClickListener.onClickLightMode(this, touchArea);
		}
		// 电源操作
		else if ((touchArea >> 3 & 1) == 1) {
			// Power toggles between on and off, and from the unknown state the requested state
			// stays unknown. Only the request is sent here: powerStatus changes through
			// setPowerStatus.
			int statusNext = powerStatus;
			if (powerStatus == POWER_STATUS_ON) {
				statusNext = POWER_STATUS_OFF;
			} else if (powerStatus == POWER_STATUS_OFF) {
				statusNext = POWER_STATUS_ON;
			}
			if (isSupportPowerSet)
				panelClickListener.onClickPower(this, statusNext);
		}
		// 模式改变
		else if ((touchArea >> 4 & 1) == 1) {
			// The mode button requests supportExtraMode when in RGB mode and RGB from any other
			// mode; as with power, the listener only receives the request.
			if (isModeRightHighLight || powerStatus == POWER_STATUS_ON) {
				int value = 0;
				if (modeStatus == MODE_RGB_SELECT) {
					value = supportExtraMode;
				} else {
					// 跳转到颜色模式
					value = MODE_RGB_SELECT;
				}
				panelClickListener.onClickSwitchPanel(this, value);
			}
		}

		// 控制区域点击
		else if ((touchArea >> 5 & 1) == 1) {
			// A tap in the control area sets the value at the tapped point directly.
			touchCtrlPanelUp(x, y);
		}

		else if ((touchArea >> 6 & 1) == 1) {
			// Side buttons act only when they have an image and are highlighted or the power is
			// on, the same rule getTouchArea uses for the pressed circle.
			if (modeLeftBmp != null && (isModeLeftHighLight || (powerStatus == POWER_STATUS_ON))) {
				panelClickListener.onClickPowerLeft(this);
			}
		}

		else if ((touchArea >> 7 & 1) == 1) {
			if (modeLeftCenterBmp != null && (isModeLeftCenterHighLight || (powerStatus == POWER_STATUS_ON))) {
				panelClickListener.onClickLeftCenter(this);
			}
		}

		else if ((touchArea >> 8 & 1) == 1) {
			if (modeRightCenterBmp != null && (isModeRightCenterHighLight || (powerStatus == POWER_STATUS_ON))) {
				panelClickListener.onClickRightCenter(this);
			}
		}

		return true;
	}

	/**
	 * Acts only with the power on. In RGB mode it repeats the drag conversion with isUp true; any
	 * other mode outside the three handled is logged and reported as unhandled.
	 */
	private boolean touchCtrlPanelUp(float x, float y) {
		if (powerStatus != POWER_STATUS_ON)
			return true;

		// 色温模式，调用回调
		if (modeStatus == MODE_COLORT_SELECT) {
			handleColdValueMoveEvent(x, y, true);
		}
		// RGB模式，调用回调
		else if (modeStatus == MODE_RGB_SELECT) {
			rgbValue = coordToColor(x, y);
			circleProgressView.setCoordPosition((int) x, (int) y, false);
			panelClickListener.onCtrlRGBColor(this, rgbValue, true);
		}
		// 自定义色温，调用回调
		else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
			handleColdValueMoveEvent(x, y, true);
		} else {
			Log.e(TAG, "error panel, modeStatus is " + modeStatus);
			return false;
		}
		return true;
	}

	/**
	 * 坐标转为角度
	 * 
	 * @param radians
	 *            弧度值
	 * @return 取值在0到2PI之间
	 */
	private double getAngle(double radians) {
		// Turns atan2's clockwise screen angle into a counter-clockwise one in 0 to 2π. A point
		// straight above the centre gives atan2 = -π/2, normalised to 3π/2 and returned as π/2.
		return 2 * Math.PI - (radians < 0 ? (float) (radians + 2 * Math.PI) : radians);
	}

	/**
	 * 坐标转为颜色值
	 * 
	 * @param x
	 *            点击坐标的x值
	 * @param y
	 *            点击坐标的y值
	 * @return 点击位置的颜色值
	 */
	private int coordToColor(float x, float y) {

		// Offsets are measured from the control area's centre, which is the centre of both the hue
		// sweep and the white overlay.
		float offsetX = x - rectTouchCtrl.centerX();
		float offsetY = y - rectTouchCtrl.centerY();

		// 坐标转为角度(0~2PI)
		double radians = Math.atan2(offsetY, offsetX);
		double angle = getAngle(radians);

		// 从顶部开始计算角度
		float section = 0;
		float degree = (float) Math.toDegrees(angle);
		// Rotates the angle so hue 0 lies straight up, matching the -90 degree canvas turn in
		// drawBackgroud. Above the centre the angle is 90 degrees, giving hue 0; to the right it
		// is 360, giving hue 270.
		if (degree < 90)
			section = degree + 270;
		else
			section = degree - 90;

		// 求触点到中心点的距离
		int colorRadius = whiteAreaRadius;
		// Saturation grows linearly with distance up to whiteAreaRadius and stays at 1 beyond it.
		// Value is always 1, so the result is never darker than the wheel.
		double length = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
		double triangleSide = (length > colorRadius ? colorRadius : length);
		// 饱和度的取值范围为0.0-1.0
		float[] radianHsv = { section, (float) (triangleSide / colorRadius), 1f };
		int selectedColor = Color.HSVToColor(radianHsv);

		return selectedColor;
	}

	/**
	 * 坐标转色温值
	 * 
	 * @param x
	 *            点击坐标的x值
	 * @param y
	 *            点击坐标的y值
	 * @return 色温值
	 */
	private int coordToColdValue(float x, float y) {
		// A point above the control area keeps the current temperature. Otherwise the temperature
		// is proportional to the distance from the top: with the area from 300 to 1300 px and a
		// maximum of 100, y = 800 gives 50.
		int result = colourTempValue;
		float offset = y - rectTouchCtrl.top;
		if (offset >= 0) {
			result = Math.round(offset / rectTouchCtrl.height() * maxColourTempValue);
		}
		return result;
	}

	/**
	 * 取色点移动到触点位置
	 * 
	 * @param x
	 *            点击坐标的x值
	 * @param y
	 *            点击坐标的y值
	 */
	private void moveToCenterPoint(int x, int y) {
		// y is clamped to thumbOffset inside the control area's top and bottom; x is not clamped.
		int minHeight = rectTouchCtrl.top + thumbOffset;
		int maxHeight = rectTouchCtrl.bottom - thumbOffset;

		// 坐标如果超出下拉滑动区域，让其等于上限/下限
		if (y < minHeight) {
			y = minHeight;
		} else if (y > maxHeight) {
			y = maxHeight;
		}

		lastPointX = x;
		lastPointY = y;

		// Shifts the thumb so its tip pixel lands on the point. At density 2 the tip is at 60,
		// 186, so a point at 500, 700 puts the image's corner at 440, 514.
		y -= colorPointY;
		x -= colorPointX;
		colorPointRect.offsetTo(x, y);
	}

	// 调试数据
	private int printAction;
	private float printX;
	private float printY;

	/**
	 * 判断点所在的区域
	 * 
	 * @param x
	 *            坐标x值
	 * @param y
	 *            坐标y值
	 * @return 点所在区域的位代码
	 */
	private int touchDownArea(int x, int y) {
		// Returns one bit, 1 shifted by the region's constant, or 0 for no region. Order matters
		// where rects overlap: the left and two centre buttons are tested before the control area,
		// and power, mode and the tab slots after it, which decides the outcome when
		// isPickColorOnly stretches the control area over them.
		int curTouchArea = 0;

		if (rectPanelLeftCenterTouch.contains(x, y)) {
			curTouchArea = 1 << TOUCH_AREA_PANEL_LEFT_CENTER;
		} else if (rectPanelRightCenterTouch.contains(x, y)) {
			curTouchArea = 1 << TOUCH_AREA_PANEL_RIGHT_CENTER;
		} else if (rectPanelLeftTouch.contains(x, y)) {
			curTouchArea = 1 << TOUCH_AREA_PANEL_LEFT;
		} else if (rectTouchCtrl.contains(x, y)) {
			curTouchArea = 1 << TOUCH_AREA_CTRL;
		} else if (rectPanelPower.contains(x, y)) {
			curTouchArea = 1 << TOUCH_AREA_PANEL_POWER;
		} else if (rectPanelModeTouch.contains(x, y)) {
			curTouchArea = 1 << TOUCH_AREA_PANEL_MODE;
		} else if (rectModeAction1.contains(x, y)) {
			curTouchArea = 1 << TOUCH_AREA_MODE_ACTION1;
		} else if (rectModeAction2.contains(x, y)) {
			curTouchArea = 1 << TOUCH_AREA_MODE_ACTION2;
		} else if (rectModeAction3.contains(x, y)) {
			curTouchArea = 1 << TOUCH_AREA_MODE_ACTION3;
		} else if (rectModeAction4.contains(x, y)) {
			curTouchArea = 1 << TOUCH_AREA_MODE_ACTION4;
		} else if (rectTitle.contains(x, y)) {
		} else if (rectTab.contains(x, y)) {
		}

		// Title and bottom-tab hits fall through and return 0, the same as empty space.
		return curTouchArea;
	}

	/**
	 * 绘制PannelView
	 * 
	 * @param canvas
	 *            绘制画布
	 */
	private void drawPanelView(Canvas canvas) {

		// 绘制背景
		drawBackgroud(canvas, modeStatus);

		// The button row is drawn after the background so its icons sit on top; the picker thumb
		// is drawn last.
		drawAreaPanel(canvas, powerStatus, modeStatus);

		// 绘制工具栏
		drawAreaTab(canvas, modeStatus);

		drawCurrentColor(canvas);
	}

	/**
	 * 绘制各区域的背景颜色，仅作调试用处
	 * 
	 * @param canvas
	 *            绘制画布
	 */
	private void drawArea(Canvas canvas) {
		// 4. 绘制所有区域背景
		if (areaPaint == null)
			areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		areaPaint.setColor(titleAreaColor == 0 ? (titleAreaColor = getColor()) : titleAreaColor);
		canvas.drawRect(rectTitle, areaPaint);
		areaPaint.setColor(touchCtrlAreaColor == 0 ? (touchCtrlAreaColor = getColor()) : touchCtrlAreaColor);
		canvas.drawRect(rectTouchCtrl, areaPaint);
		areaPaint.setColor(touchPanelAreaColor == 0 ? (touchPanelAreaColor = getColor()) : touchPanelAreaColor);
		canvas.drawRect(rectTouchPanel, areaPaint);
		areaPaint.setColor(touchTabAreaColor == 0 ? (touchTabAreaColor = getColor()) : touchTabAreaColor);
		canvas.drawRect(rectTouchTab, areaPaint);
		areaPaint.setColor(tabAreaColor == 0 ? (tabAreaColor = getColor()) : tabAreaColor);
		canvas.drawRect(rectTab, areaPaint);
	}

	/**
	 * 绘制当前色温或颜色值对应显示的颜色
	 * 
	 * @param canvas
	 *            绘制画布
	 */
	private void drawCurrentColor(Canvas canvas) {
		// 仅在开启状态、RGB模式且百分比未显示时绘制取色点
		if (colorPointThumb == null || (powerStatus != POWER_STATUS_ON) || circleProgressView.isStrokeVisible()
				|| modeStatus != MODE_RGB_SELECT) {
			return;
		}

		// 颜色选择点
		colorPointThumb.setBounds(colorPointRect);
		canvas.save();
		// 取色点图片超出顶部时，旋转180度显示
		if (colorPointRect.top < topPadding) {
			// Near the top the pin would be cut off, so it is turned 180 degrees about the chosen
			// point to hang below it instead; the colour dot turns with it.
			canvas.rotate(180, lastPointX, lastPointY);
		}
		colorPointThumb.draw(canvas);
		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setColor(rgbValue);
		// The dot centre sits displayPointX, displayPointY (30 dp each) inside the thumb image,
		// measured from its top-left corner.
		int x = colorPointRect.left + displayPointX;
		int y = colorPointRect.top + displayPointY;
		canvas.drawCircle(x, y, displayRadius, centerPaint);

		canvas.restore();
	}

	/**
	 * 绘制控制区域
	 * 
	 * @param canvas
	 *            绘制画布
	 * @param power
	 *            电源状态
	 * @param mode
	 *            当前模式
	 */
	private void drawAreaPanel(Canvas canvas, int power, int mode) {
		if (powerBmp == null)
			return;

		// modeDrawableAlph is the alpha for side buttons that are not highlighted: 255, or
		// selectedAlpha (154) while the power is off and the power button is shown.
		int modeDrawableAlph = 255;
		if (isSupportPowerSet) {
			if (power == POWER_STATUS_OFF) {
				powerBmp.setAlpha(modeDrawableAlph = selectedAlpha);
			} else if (power == POWER_STATUS_ON) {
				powerBmp.setAlpha(255);
			}
			powerBmp.setBounds(rectPanelPower);
			powerBmp.draw(canvas);
		}

		// The pressed circle is drawn before the icons so it shows behind them, with the diameter
		// of the enlarged touch rect.
		Rect touchRect = getTouchArea();
		// 按下状态的按钮背景
		if (touchRect != null) {
			canvas.drawCircle(touchRect.centerX(), touchRect.centerY(),
					touchRect.width() / 2, statusPaint);
		}
		drawDrawable(canvas, modeLeftBmp, rectPanelLeft, isModeLeftHighLight ? 255 : modeDrawableAlph);
		drawDrawable(canvas, modeRightBmp, rectPanelMode, isModeRightHighLight ? 255 : modeDrawableAlph);
		
		drawDrawable(canvas, modeLeftCenterBmp, rectPanelLeftCenter, isModeLeftCenterHighLight ? 255 : modeDrawableAlph);
		drawDrawable(canvas, modeRightCenterBmp, rectPanelRightCenter, isModeRightCenterHighLight ? 255 : modeDrawableAlph);
	}
	
	/**
	 * A null drawable is skipped. Alpha and bounds are set on the shared drawable on every frame.
	 */
	private void drawDrawable(Canvas canvas, Drawable variableModeDrawable, Rect variableRect, int alpha){
		if (variableModeDrawable == null) return;
		variableModeDrawable.setAlpha(alpha);
		variableModeDrawable.setBounds(variableRect);
		variableModeDrawable.draw(canvas);
	}

	/**
	 * Gives a pressed circle only for a side button that would also react to the tap, so a button
	 * that ignores taps gives no pressed feedback; power and tab presses never get one.
	 */
	private Rect getTouchArea() {
		if (curTouchState == PREESED) {
			if ((touchArea >> 4 & 1) == 1 && modeRightBmp != null && (isModeRightHighLight || powerStatus == POWER_STATUS_ON)) {
				return rectPanelModeTouch;
			} else if ((touchArea >> 6 & 1) == 1 && modeLeftBmp != null && (isModeLeftHighLight || powerStatus == POWER_STATUS_ON)) {
				return rectPanelLeftTouch;
			} else if ((touchArea >> 7 & 1) == 1 && modeLeftCenterBmp != null && (isModeLeftCenterHighLight || powerStatus == POWER_STATUS_ON)) {
				return rectPanelLeftCenterTouch;
			} else if ((touchArea >> 8 & 1) == 1 && modeRightCenterBmp != null && (isModeRightCenterHighLight || powerStatus == POWER_STATUS_ON)) {
				return rectPanelRightCenterTouch;
			}
			
		}
		return null;
	}

	/**
	 * 绘制工具栏区域
	 * 
	 * @param canvas
	 *            绘制画布
	 * @param mode
	 *            当前模式
	 */
	private void drawAreaTab(Canvas canvas, int mode) {
		// 关闭状态、RGB模式及未知模式不绘制该区域
		if (powerStatus != POWER_STATUS_ON || mode == MODE_RGB_SELECT || mode == MODE_NA_SELECT) {
			return;
		}

		// Only temperature and custom modes with the power on reach this point.
		txtPaint.setColor(COLOR_WHITE);
		txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		// 修改菜单长按才设置亮度,所以移动事件不需要处理颜色变换
		if (isSupportLongTouchSetLight()) {
			if (!TextUtils.isEmpty(modeActionTxt1)) {
				// The tab highlight bits in colourTempValueSelected are 0, 1, 2 and 9, the same
				// positions as the tab region codes that onClickLightMode reports.
				boolean isButtonHeightLight = ((colourTempValueSelected >> 0 & 1) == 1);
				txtPaint.setAlpha(isButtonHeightLight ? 255 : selectedAlpha);
				canvas.drawText(modeActionTxt1, action1TxtStartX, actionDrawTxtStartY, txtPaint);
				canvas.drawCircle(rectModeAction1.centerX(), actionPointStartY, modePointRadius, txtPaint);
			}
			if (!TextUtils.isEmpty(modeActionTxt2)) {
				boolean isButtonHeightLight = ((colourTempValueSelected >> 1 & 1) == 1);
				txtPaint.setAlpha(isButtonHeightLight ? 255 : selectedAlpha);
				canvas.drawText(modeActionTxt2, action2TxtStartX, actionDrawTxtStartY, txtPaint);
				canvas.drawCircle(rectModeAction2.centerX(), actionPointStartY, modePointRadius, txtPaint);
				canvas.drawRect(rectModeAction2, txtPaint);
			}
			if (!TextUtils.isEmpty(modeActionTxt3)) {
				boolean isButtonHeightLight = ((colourTempValueSelected >> 2 & 1) == 1);
				txtPaint.setAlpha(isButtonHeightLight ? 255 : selectedAlpha);
				canvas.drawText(modeActionTxt3, action3TxtStartX, actionDrawTxtStartY, txtPaint);
				canvas.drawCircle(rectModeAction3.centerX(), actionPointStartY, modePointRadius, txtPaint);
			}
			
			if (!TextUtils.isEmpty(modeActionTxt4)) {
				boolean isButtonHeightLight = ((colourTempValueSelected >> 9 & 1) == 1);
				txtPaint.setAlpha(isButtonHeightLight ? 255 : selectedAlpha);
				canvas.drawText(modeActionTxt4, action4TxtStartX, actionDrawTxtStartY, txtPaint);
				canvas.drawCircle(rectModeAction4.centerX(), actionPointStartY, modePointRadius, txtPaint);
			}
			
		} else {
			drawTab(canvas, rectModeActionSelected1, modeActionTxt1, ((colourTempValueSelected >> 0 & 1) == 1));
			drawTab(canvas, rectModeActionSelected2, modeActionTxt2, ((colourTempValueSelected >> 1 & 1) == 1));
			drawTab(canvas, rectModeActionSelected3, modeActionTxt3, ((colourTempValueSelected >> 2 & 1) == 1));
			drawTab(canvas, rectModeActionSelected4, modeActionTxt4, ((colourTempValueSelected >> 9 & 1) == 1));
		}
	}

	/**
	 * Selected: a filled white pill with the label in mMainColor. Not selected: a white outline at
	 * selectedAlpha with a white label at the same alpha. An empty label draws nothing.
	 */
	private void drawTab(Canvas canvas, RectF selectRatcF, String txt, boolean isSelect) {
		if (TextUtils.isEmpty(txt))
			return;

		int color = mMainColor;

		txtPaint.setColor(COLOR_WHITE);
		// setColor also resets the alpha, so each branch sets the alpha after the colour.
		if (isSelect) {
			txtPaint.setAlpha(255);
			txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawRoundRect(selectRatcF, selectRatcF.height() / 2, selectRatcF.height() / 2, txtPaint);
			// 绘制字体颜色
			txtPaint.setColor(color);
		} else {
			txtPaint.setStyle(Paint.Style.STROKE);
			txtPaint.setAlpha(selectedAlpha);
			canvas.drawRoundRect(selectRatcF, selectRatcF.height() / 2, selectRatcF.height() / 2, txtPaint);
		}
		canvas.drawText(txt, selectRatcF.centerX(), actionDrawTxtStartY, txtPaint);
	}

	/**
	 * 绘制背景区域
	 * 
	 * @param canvas
	 *            绘制画布
	 * @param MODE
	 *            当前模式
	 */
	private void drawBackgroud(Canvas canvas, int MODE) {
		// 3. 绘制颜色选择面板的背景
		// 彩光模式的RGB颜色选择面板
		if (MODE == MODE_RGB_SELECT) {
			canvas.save();
			// The sweep starts at three o'clock; turning the canvas -90 degrees about the control
			// centre moves hue 0 to the top.
			canvas.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.centerY());
			// Set on every draw because the custom-mode branch may have cleared rgbPaint's shader.
			rgbPaint.setShader(rgbShader);
			canvas.drawPaint(rgbPaint);
			canvas.restore();
			// The white overlay is drawn unrotated on top, washing the wheel to white at its
			// centre.
			canvas.drawPaint(whitePaint);
			// 自定义模式的锥形渐变面板
		} else if (MODE == MODE_COLD_LIGHT_SELECT) {
			canvas.save();
			// The pivot is the bottom middle of the control area, where the cone's gradient is
			// centred.
			canvas.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.bottom);
			if (powerStatus == POWER_STATUS_OFF) {
				rgbPaint.setColor(coldLightColor);
				rgbPaint.setShader(null);
			} else if (powerStatus == POWER_STATUS_ON) {
				// With the power on, the cone widens with brightness; off shows a flat
				// coldLightColor and the unknown state shows black.
				rgbPaint.setShader(buildTaperColorShader(getLightAngle(), coldLightColor));
			} else {
				rgbPaint.setColor(Color.BLACK);
				rgbPaint.setShader(null);
			}
			canvas.drawPaint(rgbPaint);
			canvas.restore();
		}
		// 色温模式的线性渐变及白色渐变
		else if (MODE == MODE_COLORT_SELECT) {
			// Temperature mode draws the warm-to-cold gradient, with the white overlay only
			// outside single-colour mode.
			canvas.drawPaint(lightPaint);
			if (!singleCMode){
				canvas.drawPaint(whitePaint);
			}
		} else {
			Log.e(TAG, "drawBackgroud(), error curStatus =" + MODE);
		}
	}

	/**
	 * 随着亮度的变化，锥形渐变的角度变化
	 */
	private int getLightAngle() {
		// The cone angle grows linearly from minTaperAngle to maxTaperAngle: brightness 50 of 100
		// gives 15 + 100 × 0.5 = 65 degrees.
		float lightPercent = (float) getCurLightValue() / maxLightValue;
		return (int) ((maxTaperAngle - minTaperAngle) * lightPercent + minTaperAngle);
	}

	/**
	 * The field that holds the current brightness depends on the listener: with an
	 * OnLightValueChangeListener, temperature mode uses coldLightValue and RGB mode rgbLightValue;
	 * otherwise lightValue. setCurLightValue writes by the same rule.
	 */
	private int getCurLightValue() {
		int curValue = lightValue;
		if (lightValueChangeListener != null){
			if (modeStatus == MODE_COLORT_SELECT){
				curValue = coldLightValue;
			} else if (modeStatus == MODE_RGB_SELECT){
				curValue = rgbLightValue;
			}
		}

		return curValue;
	}

	private void setCurLightValue(int value) {
		if (lightValueChangeListener != null){
			if (modeStatus == MODE_COLORT_SELECT){
				coldLightValue = value;
			} else if (modeStatus == MODE_RGB_SELECT){
				rgbLightValue = value;
			} else {
				lightValue = value;
			}
		} else {
			lightValue = value;
		}
	}

	/**
	 * 获取一个随机颜色值, DEBUG调试辅助
	 * 
	 */
	private int getColor() {
		if (random == null) {
			random = new Random();
		}
		float[] hsv = new float[] { random.nextInt(360),
				random.nextFloat(), 1 };
		// Masking with 0x50FFFFFF turns the opaque alpha 0xFF into 0x50, so each colour is about
		// 31% opaque.
		return Color.HSVToColor(hsv) & 0x50FFFFFF;
	}

	/**
	 * 缩放时的额外配置，后面的模式栏对应的背景先关变化属性。
	 * 
	 * @param scale
	 *            百分比值
	 */
	private void setScaleExtraMode(float scale) {
		// Only custom mode tracks quick tabs here. The comparison is exact, which works for 20, 50
		// or 100 out of 100 because float division rounds to the same floats as the constants; any
		// other value clears the selection.
		if (modeStatus == MODE_COLD_LIGHT_SELECT) {
			if (scale == LIGHT_SCALE_LIT) {
				colourTempValueSelected = 0x1;
			} else if (scale == LIGHT_SCALE_MOD) {
				colourTempValueSelected = 0x2;
			} else if (scale == LIGHT_SCALE_BIG) {
				colourTempValueSelected = 0x4;
			} else {
				colourTempValueSelected = 0x0;
			}
		}
	}

	/** 更新取色点的位置 */
	private void refreshCenterPoint() {
		if (modeStatus == MODE_COLORT_SELECT) {
			// Temperature mode inverts coordToColdValue: 50 of 100 on a 1000 px area starting at
			// 300 puts the ring at y = 800. rectTitle.bottom equals the control area's top.
			float heightPercent = (float) colourTempValue / maxColourTempValue;
			float viewHeight = rectTouchCtrl.height();
			float x = rectTouchCtrl.centerX();
			// 色温模式，选择点从触控区域开始算起
			int y = (int) (heightPercent * viewHeight) + rectTitle.bottom;
			circleProgressView.setCoordPosition((int) x, y, false);
		} else if (modeStatus == MODE_RGB_SELECT) {
			int hsv = rgbValue;
			float[] colorHsv = { 0.f, 0.f, 0.f };
			Color.colorToHSV(hsv, colorHsv);

			// Inverts coordToColor: hue 270 gives angle 0, right of centre, and hue 0 gives 270,
			// straight up, because screen y grows downward.
			float angle = -colorHsv[0] + 270f;
			angle = angle < 0 ? (angle + 360) : angle;
			// Saturation becomes distance, so saturation 1 lands on the whiteAreaRadius circle.
			float length = colorHsv[1] * whiteAreaRadius;
			double radians = Math.toRadians(angle);
			float x = length * (float) Math.cos(radians) + rectTouchCtrl.centerX();
			float y = length * (float) Math.sin(radians) + rectTouchCtrl.centerY();

			circleProgressView.setCoordPosition((int) x, (int) y, false);
		}
		else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
			// Custom mode keeps the ring at the centre, shows its arc and turns auto-hiding off,
			// so the arc stays visible.
			circleProgressView.setCoordPosition(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), false);
		}
		circleProgressView.setAutoDismiss(!(modeStatus == MODE_COLD_LIGHT_SELECT));
		if (modeStatus == MODE_COLD_LIGHT_SELECT) {
			circleProgressView.setProgressStrokeVisible(true);
		}
	}

	/**
	 * Queues refreshView through the ring view, so it runs later on the UI thread instead of
	 * inside the caller.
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

	/** 刷新动画时的调整位置 */
	public void refreshView() {
		// lightShader is only set by initStaticData, so nothing is positioned before the first
		// measure.
		if (lightShader == null) {
			return;
		}
		refreshCenterPoint();
		
		// Re-applying the stored brightness pushes it into the slider for the current mode.
		if (lightValueChangeListener != null){
			if (modeStatus == MODE_COLORT_SELECT) {
				setColdLightValue(coldLightValue);
			} else if (modeStatus == MODE_RGB_SELECT){
				setRGBLightValue(rgbLightValue);
			}
		}
		
		invalidate();
	}

	/**
	 * Small view inside ctrlAreaLayout that marks the chosen point with a ring and can show
	 * brightness as an arc around it. It reads the outer panel's mode, power and layout fields
	 * directly, and with auto-dismiss on it hides the arc delayTimeRun ms after the last show.
	 */
	private class CircleProgressView extends View {
		private static final int MAX_RPOGRESS_ANGLE = 360;
		private int ringStrokeSize = 8;
		private int centerShadowSize = 1;
		private int centerRingStrokeSize = 8;
		// 指定中心环(颜色指向环)的半径
		private float centerRingRadius = 9.5f;
		private int ringRadius = 36;
		private int ringStrokeBackgroudColor = 0x66000000;
		private int shadowColor = 0x33000000;
		private int ringStrokeColor = 0xFFFFFFFF;
		/**
		 * True while the arc is hidden; the arc starts hidden.
		 */
		private boolean hideStroke = true;
		private boolean autoDismiss = true;
		private Paint colorAreaPaint;
		private RectF circleRect;
		private Path arcPath;
		private int currentArc = 0;
		// 百分比显示的显示时间
		private int delayTimeRun = 8000;
		/**
		 * Runs hideStrokeRun; every show restarts the 8 second delay.
		 */
		private Handler postHandler;
		private Runnable hideStrokeRun;

		public CircleProgressView(Context context) {
			super(context);
			init(context);
		}

		/**
		 * Moves the picker thumb and re-centres this view on x, y. The layout position is in
		 * ctrlAreaLayout's space, so the title height is taken off y.
		 */
		public void setCoordPosition(int x, int y, boolean refreshStroke) {
			moveToCenterPoint(x, y);
			cpvLayoutParem.x = x - cpvLayoutParem.width / 2;
			cpvLayoutParem.y = y - cpvLayoutParem.height / 2 - rectTitle.bottom;
			setLayoutParams(cpvLayoutParem);
			setProgressStrokeVisible(refreshStroke);
		}

		/**
		 * Clamps the arc to 0 to 360 degrees.
		 */
		public void setProgressAngle(int angle, boolean refreshStroke) {
			angle = angle < 0 ? 0 : angle;
			currentArc = angle > MAX_RPOGRESS_ANGLE ? MAX_RPOGRESS_ANGLE : angle;
			setProgressStrokeVisible(refreshStroke);
		}

		/**
		 * 初始化画笔及尺寸
		 * */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void init(Context context) {
			// Draws in a software layer; the paint uses shadow layers on circles and paths.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			colorAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			colorAreaPaint.setColor(Color.WHITE);
			colorAreaPaint.setDither(true);
			colorAreaPaint.setStrokeJoin(Paint.Join.ROUND);
			colorAreaPaint.setStrokeCap(Paint.Cap.ROUND);

			postHandler = new Handler();
			// Hides the arc only when auto-dismiss is on; refreshCenterPoint turns auto-dismiss
			// off in custom mode, so the arc stays there.
			hideStrokeRun = new Runnable() {
				@Override
				public void run() {
					if (!autoDismiss)
						return;
					hideStroke = true;
					setProgressStrokeVisible(false);
				}
			};

			arcPath = new Path();

			float ringStrokeScale = getResources().getDisplayMetrics().density;
			ringStrokeSize = (int) (ringStrokeSize * ringStrokeScale + 0.5f);
			centerShadowSize = (int) (centerShadowSize * ringStrokeScale + 0.5f);
			centerRingStrokeSize = (int) (centerRingStrokeSize * ringStrokeScale + 0.5f);
			// The centre radius keeps its fractional pixels; the other sizes round to whole
			// pixels.
			centerRingRadius = centerRingRadius * ringStrokeScale;
			ringRadius = (int) (ringRadius * ringStrokeScale + 0.5f);
		}

		public void initData() {
			// The arc bounds are one stroke width smaller than the ring so half the stroke fits on
			// each side: at density 2 that is 140 - 16 = 124 px.
			circleRect = new RectF(0, 0, ringSize - ringStrokeSize, ringSize - ringStrokeSize);
		}

		public boolean isStrokeVisible() {
			return !hideStroke;
		}

		public int getProgressAngle() {
			return currentArc;
		}

		/**
		 * Unlike setProgressStrokeVisible, this can also hide the arc at once, because it sets
		 * hideStroke directly.
		 */
		public void setProgressVisibleImm(boolean isVisible) {
			hideStroke = !isVisible;
			setProgressStrokeVisible(isVisible);
		}

		public void setAutoDismiss(boolean isAuto) {
			autoDismiss = isAuto;
		}

		/**
		 * Passing false only redraws and does not hide the arc; hiding happens through
		 * hideStrokeRun or setProgressVisibleImm.
		 */
		public void setProgressStrokeVisible(boolean isVisible) {
			if (isVisible) {
				hideStroke = false;
				postHandler.removeCallbacks(hideStrokeRun);
				postHandler.postDelayed(hideStrokeRun, delayTimeRun);
			}
			invalidate();
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// Single-colour mode draws no ring at all. In RGB mode the ring shows only while the
			// arc is visible; in other modes it is drawn regardless of the arc.
			if (singleCMode){
				return;
			}
			
			// 指示环仅在触发状态下显示
			if (!isStrokeVisible() && modeStatus == MODE_RGB_SELECT)
				return;
			
			drawCenterRing(canvas);
			drawAngleProgress(canvas);
		}

		private void drawCenterRing(Canvas canvas) {
			// With the power not on, only custom mode draws a white dot; every other mode leaves
			// the ring empty.
			if(powerStatus != POWER_STATUS_ON) {
				if (modeStatus == MODE_CUSTOM_SELECT) {
					canvas.save();
					canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
					// 绘制中心白色
					colorAreaPaint.setColor(Color.WHITE);
					colorAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
					canvas.drawCircle(0 , 0, centerRingRadius, colorAreaPaint);
					canvas.restore();
				}
				return;
			}
			// 绘制中间展示的颜色示例
			colorAreaPaint.setStyle(Paint.Style.STROKE);
			canvas.save();
			canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
			colorAreaPaint.setColor(ringStrokeColor);
			colorAreaPaint.setShadowLayer(centerShadowSize, 1, centerShadowSize, shadowColor);
			colorAreaPaint.setStrokeWidth(centerRingStrokeSize);
			// 环形线
			canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);

			// The fill is the chosen colour in RGB mode and white otherwise; black is also shown
			// as white.
			int paintColor;
			if (modeStatus == MODE_RGB_SELECT) {
				paintColor = rgbValue;
				colorAreaPaint.setShadowLayer(centerShadowSize, -1, -1, shadowColor);
			}

			else if (modeStatus == MODE_CUSTOM_SELECT) {
				colorAreaPaint.clearShadowLayer();
				paintColor = Color.WHITE;
			} else {
				paintColor = Color.BLACK;
			}
			if (paintColor == Color.BLACK) {
				paintColor = Color.WHITE;
			}
			colorAreaPaint.setColor(paintColor);
			// 填充拾取颜色
			colorAreaPaint.setStyle(Paint.Style.FILL);
			// The fill reaches a quarter stroke inside the ring's centre line, so it overlaps the
			// inner side of the stroke and leaves no gap.
			canvas.drawCircle(0, 0, centerRingRadius - centerRingStrokeSize / 4, colorAreaPaint);
			canvas.restore();
		}

		/**
		 * Draws a full translucent track, then the white arc from the top, turning
		 * counter-clockwise by currentArc degrees.
		 */
		private void drawAngleProgress(Canvas canvas) {
			if (hideStroke || powerStatus != POWER_STATUS_ON)
				return;
			// 绘制下拉滑动显示的进度
			canvas.save();
			// Offsets by the shadow margin plus half the stroke, so the stroke's outer edge starts
			// at shadowSize.
			canvas.translate(shadowSize + ringStrokeSize / 2, shadowSize + ringStrokeSize / 2);
			// 绘制圆环
			colorAreaPaint.setStyle(Paint.Style.STROKE);
			colorAreaPaint.setStrokeWidth(ringStrokeSize);
			colorAreaPaint.setShadowLayer(shadowSize, 0, 0, shadowColor);
			colorAreaPaint.setColor(ringStrokeBackgroudColor);
			arcPath.reset();
			arcPath.addArc(circleRect, -90, MAX_RPOGRESS_ANGLE);
			canvas.drawPath(arcPath, colorAreaPaint);

			// 绘制进度
			colorAreaPaint.clearShadowLayer();
			colorAreaPaint.setColor(ringStrokeColor);

			arcPath.reset();
			arcPath.addArc(circleRect, -90, -currentArc);
			canvas.drawPath(arcPath, colorAreaPaint);

			// 清除路径效果
			colorAreaPaint.setPathEffect(null);
			canvas.restore();
		}
	}

	/*************************** 事件回调处理 ***************************/
	public interface LightPanelClickListener {
		/**
		 * 电源开关监听事件回调
		 * @param currentView 当前View
		 * @param curStatus   点击后的当前状态
		 */
		void onClickPower(CustomWcLightPanelView currentView, int curStatus);
		
		/**
		 * 亮度开关监听事件回调
		 * @param currentView 当前View
		 * @param currentValue   亮度值
		 */
		void onLightValueChange(CustomWcLightPanelView currentView, int currentValue, boolean isFinish);
		

		/**
		 * 模式选择监听事件回调
		 * 
		 * @param currentView 当前View
		 * @param modeStatus  点击后选择的状态
		 */
		void onClickSwitchPanel(CustomWcLightPanelView currentView, int modeStatus);

		/**
		 * 控制色温值监听事件回调
		 * 
		 * @param currentView 当前View
		 * @param colour      当前色温值
		 */
		void onChangeCtrlColdValue(CustomWcLightPanelView currentView, int colour, boolean isFinish);

		/**
		 * 控制RGB色彩监听事件回调
		 * 
		 * @param currentView 当前View
		 * @param color       当前颜色值
		 */
		void onCtrlRGBColor(CustomWcLightPanelView currentView, int color, boolean isFinish);

		/**
		 * 控制灯光模式的监听事件回调
		 * 
		 * @param currentView 当前View
		 * @param mode        模式定义
		 */
		void onClickLightMode(CustomWcLightPanelView currentView, int mode);

		/**
		 * 左边按钮的回调
		 * 
		 * @param currentView
		 */
		void onClickPowerLeft(CustomWcLightPanelView currentView);

		/**
		 * Called for a tap on the left-centre button when it has an image and is highlighted or
		 * the power is on.
		 */
		void onClickLeftCenter(CustomWcLightPanelView currentView);

		/**
		 * Called for a tap on the right-centre button under the same image and highlight-or-power
		 * rule.
		 */
		void onClickRightCenter(CustomWcLightPanelView currentView);
	}

	public LightPanelClickListener getPanelClickListener() {
		return panelClickListener;
	}

	public void setPanelClickListener(LightPanelClickListener panelClickListener) {
		this.panelClickListener = panelClickListener;
	}

	/**
	 * 电源面板长按附加项目的监听事件回调
	 */
	public interface OnClickSwitchPanelStyleListener {
		/**
		 * 开启切换长按菜单监听事件回调
		 * 
		 * @param touchArea   被点击区域
		 * @param colorSelect 颜色显示
		 */
		void OnClickSwitchPanelStyle(int touchArea, int colorSelect);
	}

	/**
	 * 切换面板样式的监听事件回调，电源面板长按附加项目，回调处理
	 * 
	 * @param switchPanelListener 点击回调事件
	 */
	public void setSwitchPanelListener(OnClickSwitchPanelStyleListener switchPanelListener) {
		this.switchPanelListener = switchPanelListener;
	}

	/** 控制长按设置的选项回调 */
	private OnClickSwitchPanelStyleListener switchPanelListener;

	public int getColourTempValueSelected() {
		return colourTempValueSelected;
	}

	/**
	 * Bit set of highlighted tabs; bits 0, 1, 2 and 9 match the tab region codes.
	 */
	public void setColourTempValueSelected(int colourTempValueSelected) {
		this.colourTempValueSelected = colourTempValueSelected;
		invalidate();
	}

	public int getColourTempValue() {
		return colourTempValue;
	}

	/**
	 * Only stores the value and redraws; the ring moves to the new temperature at the next
	 * refreshView.
	 */
	public void setColourTempValue(int colourTempValue) {
		this.colourTempValue = colourTempValue;
		invalidate();
	}
	
	/**
	 * 更新亮度下限的偏移值
	 * @param minLightValueOffset
	 */
	public void setMinLightValueOffset(int minLightValueOffset) {
		// Stored values are not changed here: the getters apply this floor on read and the setters
		// on write.
		this.minLightValueOffset = minLightValueOffset;
	}

	/**
	 * 返回亮度值
	 * 
	 * @return 亮度值
	 */
	public int getLightValue() {
		// Reads are floored at minLightValueOffset: with an offset of 10, a stored 5 is returned
		// as 10.
		int realValue = 0;
		realValue = lightValue >= minLightValueOffset ? lightValue : minLightValueOffset;
		return realValue;
	}
	
	/**
	 * 返回RGB的亮度值
	 * @return
	 */
	public int getRGBLightValue(){
		int realValue = 0;
		realValue = rgbLightValue >= minLightValueOffset ? rgbLightValue : minLightValueOffset;

		return realValue;
	}

	/**
	 * 返回色温的亮度值
	 * @return
	 */
	public int getColdLightValue(){
		int realValue = 0;
		realValue = coldLightValue >= minLightValueOffset ? coldLightValue : minLightValueOffset;
		
		return realValue;
	}

	/**
	 * 注意：亮度值的最小值应该参考{@link #minLightValueOffset}
	 * @param lightValue
	 */
	public void setLightValue(int lightValue) {
		// Values outside 0 to maxLightValue are ignored. Within range, the value is floored at
		// minLightValueOffset and, in custom mode, the quick tab highlight is recomputed from the
		// raw fraction.
		float fixedAngle = (float) lightValue / maxLightValue;
		if (fixedAngle >= 0 && fixedAngle <= 1){
			setScaleExtraMode(fixedAngle);
			this.lightValue = lightValue < minLightValueOffset ? minLightValueOffset : lightValue;
			// 更新当前的百分比大小
			if (isSupportLongTouchSetLight()) {
				int sweepAngle = (int) (360 * fixedAngle);
				circleProgressView.setProgressAngle(sweepAngle, false);
			}
		}


	}

	/**
	 * 注意：亮度值的最小值应该参考{@link #minLightValueOffset}
	 * @param rgbValue
	 */
	public void setRGBLightValue(int rgbValue){
		float fixedAngle = (float) rgbValue / maxLightValue;
		if (fixedAngle >= 0 && fixedAngle <= 1){
			rgbLightValue = rgbValue < minLightValueOffset ? minLightValueOffset : rgbValue;
			if (isSupportLongTouchSetLight()) {
				int sweepAngle = (int) (360 * fixedAngle);
				circleProgressView.setProgressAngle(sweepAngle, false);
			}
		}

		// In RGB mode the slider is updated even when the value was rejected, using the stored
		// one; the slider itself ignores values below its minimum of 1 and any value while it is
		// touched.
		if (modeStatus == MODE_RGB_SELECT){
			innerVerticalProgress.setProgress(rgbLightValue);
		}
	}

	/**
	 * 注意：亮度值的最小值应该参考{@link #minLightValueOffset}
	 * @param cdValue
	 */
	public void setColdLightValue(int cdValue){
		float fixedAngle = (float) cdValue / maxLightValue;
		if (fixedAngle >= 0 && fixedAngle <= 1){
			coldLightValue = cdValue < minLightValueOffset ? minLightValueOffset : cdValue;
			if (isSupportLongTouchSetLight()) {
				int sweepAngle = (int) (360 * fixedAngle);
				circleProgressView.setProgressAngle(sweepAngle, false);
			}
		}

		// Every mode other than RGB shares coldLightValue with the slider.
		if (modeStatus != MODE_RGB_SELECT){
			innerVerticalProgress.setProgress(coldLightValue);
		}
	}

	/**
	 * 如果不存在就返回-1对应的值，其他返回百分值对应的亮度
	 * @param mode
	 * @return int
	 */
	public int getLightValueScale(int mode) {
		// Maps a tab bit code to a brightness: exactly 0x1 gives 20% of the maximum, otherwise bit
		// 1 gives 50% and bit 2 gives 100%. Anything else gives -1 times the maximum, -100 by
		// default, and 0x3 returns 50.
		float progress = -1;
		if (mode == 0x1) {
			progress = LIGHT_SCALE_LIT;
		} else if ((mode >> 1 & 0x1) == 0x1) {
			progress = LIGHT_SCALE_MOD;
		} else if ((mode >> 2 & 0x1) == 0x1) {
			progress = LIGHT_SCALE_BIG;
		}

		return (int) (progress * maxLightValue);
	}

	/**
	 * Same bit rules for temperature, except that the first tab maps to 0 instead of 20%.
	 */
	public int getColdValueScale(int mode) {
		float progress = -1;
		if (mode == 0x1) {
			progress = 0f;
		} else if ((mode >> 1 & 0x1) == 0x1) {
			progress = LIGHT_SCALE_MOD;
		} else if ((mode >> 2 & 0x1) == 0x1) {
			progress = LIGHT_SCALE_BIG;
		}
		return (int) (progress * maxColourTempValue);
	}

	/** 色温值转换为对应的快捷项 */
	public int getColdValuesToMode(int value) {
		// Inverse for the three fixed values 0, 50 and 100 only, independent of
		// maxColourTempValue; any other value gives 0, meaning no tab.
		int mode = 0;
		if (value == 0) {
			mode = 0x1;

		} else if (value == 50) {
			mode = 0x2;

		} else if (value == 100) {
			mode = 0x4;
		}
		return mode;
	}

	/** 获取当前的RGB颜色回显值 */
	public int getRgbValue() {
		return rgbValue;
	}

	/**
	 * 设置当前RGB面板的显示颜色
	 * @param rgb
	 *            颜色值
	 */
	public void setRgbValue(int rgb) {
		// Colours with any transparency are rejected and logged; black is shown as white.
		if(Color.alpha(rgb) < 255) {
			Log.e(TAG, "error alpha value!");
			return;
		}
		if(rgb == Color.BLACK) {
			Log.e(TAG, "not support black color!");
			rgb = Color.WHITE;
		}
		this.rgbValue = rgb;
		refreshView();
	}

	public int getPowerStatus() {
		return powerStatus;
	}
	
	/**
	 * 返回开关状态
	 * @return true为 开启
	 */
	public boolean getOnoffStatus(){
		return powerStatus == POWER_STATUS_ON; 
	}

	public void setPickColorOnly(boolean onlyPick) {
	}

	/** 用于外部刷新针对POWER的刷新的方法 */
	public void setPowerStatus(int powerStatus) {
		if (this.powerStatus == powerStatus)
			return;
		// 由关闭切换到开启时显示百分比
		if (this.powerStatus != POWER_STATUS_ON && powerStatus == POWER_STATUS_ON && isSupportLongTouchSetLight()) {
			circleProgressView.setProgressStrokeVisible(true);
		}
		// Stored before refreshView so that drawing and ring placement use the new state; taps
		// only request a change through the listener.
		this.powerStatus = powerStatus;
		refreshView();
	}

	/** 
	 * 用于外部刷新针对POWER的刷新的方法 
	 * @param isOn true=开启，false=关闭
	 * */
	public void setPowerStatus(boolean isOn) {
		this.setPowerStatus(isOn ? POWER_STATUS_ON : POWER_STATUS_OFF);
	}

	public int getModeStatus() {
		return modeStatus;
	}

	/**
	 * 
	 * @param modeStatus  当前模式
	 * @see {@link #MODE_COLD_LIGHT_SELECT} {@link #MODE_CUSTOM_SELECT} {@link #MODE_RGB_SELECT} {@link #MODE_COLORT_SELECT} {@link #MODE_NA_SELECT}
	 */
	public void setModeStatus(int modeStatus) {
		if (this.modeStatus == modeStatus) {
			return;
		}
		this.modeStatus = modeStatus;
		
		// The slider switches to the brightness stored for the new mode. The ring is not moved
		// here, and its placement waits for the next refreshView.
		int value = modeStatus == MODE_RGB_SELECT ? rgbLightValue : coldLightValue;
		innerVerticalProgress.setProgress(value);
		// 背景颜色不存在则需要刷新
		invalidate();
	}

	public int getMaxColourTempValue() {
		return maxColourTempValue;
	}

	public void setMaxColourTempValue(int maxColourTempValue) {
		this.maxColourTempValue = maxColourTempValue;
	}

	public int getMaxLightValue() {
		return maxLightValue;
	}

	/**
	 * Read on each conversion, so the change applies from the next move or setter call.
	 */
	public void setMaxLightValue(int maxLightValue) {
		this.maxLightValue = maxLightValue;
	}

	/**
	 * 设置快捷菜单的描述文字
	 * 
	 * @param txt1  按钮1描述
	 * @param txt2  按钮2描述
	 * @param txt3  按钮3描述
	 */
	public void setQuickCtrlDesc(String txt1, String txt2, String txt3) {
		this.modeActionTxt1 = txt1;
		this.modeActionTxt2 = txt2;
		this.modeActionTxt3 = txt3;

		// Re-lays the tab pills for the new labels. Before the first measure this does nothing,
		// and initStaticData applies the labels later.
		initTxtRect();
		invalidate();
	}
	/**
	 * 设置快捷菜单的描述文字
	 * 
	 * @param txt1  按钮1描述
	 * @param txt2  按钮2描述
	 * @param txt3  按钮3描述
	 * @param txt4  按钮4描述
	 */
	public void setQuickCtrlDesc(String txt1, String txt2, String txt3, String txt4) {
		// Stored first, so the three-argument call's initTxtRect already sees the fourth label.
		this.modeActionTxt4 = txt4;
		setQuickCtrlDesc(txt1, txt2, txt3);
	}

	/**
	 * Compared with the thumb's top at draw time, so the change takes effect at the next draw.
	 */
	public void setPickerTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}

	/**
	 * 控制面板是否全屏充满
	 * 若设置为全屏，则不保留底部Tab区域
	 * 
	 * @param fullScreenEnable 是否全屏
	 */
	public void setFullScreenEnable(boolean fullScreenEnable) {
		// Only initStaticData reads this, and it runs on a size change, so it must be set before
		// the first measure.
		isFullScreen = fullScreenEnable;
	}

	public void setLeftModeDrawable(Drawable modeLeftBmp) {
		this.modeLeftBmp = modeLeftBmp;
	}

	public void setLeftCenterDrawable(Drawable leftCenterDrawable){
		this.modeLeftCenterBmp = leftCenterDrawable;
	}
	
	public void setRightCenterDrawable(Drawable rightCenterDrawable){
		this.modeRightCenterBmp = rightCenterDrawable;
	}
	
	/**
	 * InnerProgress状态的更新
	 * 
	 * @param isVisible 是否可见状态
	 */
	public void setInnerProgressVisible(boolean isVisible) {
		innerVerticalProgress.setProgressVisible(isVisible);
	}

	/**
	 * 切换InnerProgress的可见状态
	 */
	public void setInnerProgressOpposed() {
		// Shows the slider when it is gone and hides it otherwise.
		setInnerProgressVisible(innerVerticalProgress.getVisibility() == View.GONE);
	}
	
	public void setInnerProgressAutoDismissEnable(boolean autoDismissEnable) {
		innerVerticalProgress.setAutoDismiss(autoDismissEnable);
	}

	/** 单色模式不可支持拾色器，且亮度进度条大小需要满足需求 */
	public void setSingleCMode(boolean isSingleCMode){
		// The white top colour and the 30% gradient start are baked into lightShader by
		// initStaticData, so this must be set before the first measure; turning the mode off does
		// not restore the warm top.
		this.singleCMode = isSingleCMode;
		if (singleCMode){
			linearShaderTopColor = COLOR_WHITE;
		}
	}

	public void setRightModeDrawable(Drawable right) {
		this.modeRightBmp = right;
	}

	public Drawable getRightModeDrawable() {
		return modeRightBmp;
	}

	public Drawable getLeftModeDrawable() {
		return modeLeftBmp;
	}

	// 长按设置亮度的响应，目前不支持
	private boolean isSupportLongTouchSetLight() {
		return false;
	}

	/**
	 * Reports brightness per mode; isFinish is true for the value sent at the end of a gesture.
	 */
	public interface OnLightValueChangeListener{
		/**
		 * 色温模式亮度值监听事件回调
		 *
		 * @param currentView 当前View
		 * @param colourValue      当前亮度值
		 * @param isFinish    是否点击结束
		 */
		void onColdLightValueChange(CustomWcLightPanelView currentView, int colourValue, boolean isFinish);

		/**
		 * RGB模式亮度值监听事件回调
		 * @param currentView
		 * @param rgb
		 * @param isFinish
		 */
		void onRGBLightValueChange(CustomWcLightPanelView currentView, int rgb, boolean isFinish);
	}

	public OnLightValueChangeListener getLightValueChangeListener() {
		return lightValueChangeListener;
	}

	public void setOnLightValueChangeListener(OnLightValueChangeListener lightValueChangeListener) {
		this.lightValueChangeListener = lightValueChangeListener;
	}

	/**
	 * Vertical brightness slider with its value shown as a percentage label above the track.
	 * mThumbCoorY is the thumb's distance from the bottom of the track in pixels, and progress is
	 * derived from it over mMinProgress to mMaxProgress, 1 to 100 by default. It reports to
	 * OnProgressChangeListener during drags and on lift, hides itself after a delay when
	 * auto-dismiss is on, and ignores values set from outside while it is touched.
	 */
	public static class InnerVerticalProgress extends View {
		private int mContentWidth;
		private int mContentHeight;
		private int proWidth;
		private int proHeight;
		private int mProBgStroke;
		
		private int mMaxProgress;
		private int mMinProgress;
		private int mProgress;
		/**
		 * Distance of the thumb from the track's bottom, from 0 to the track height; drawing flips
		 * the canvas so larger values sit higher.
		 */
		private float mThumbCoorY;

		private int textBaseling;
		private int autoInVisibleSpace;
		private int mThumbAnimCancelSpace;
		private int touchSlop;

		/**
		 * Minimum finger travel per move step, 2 dp after scaling; it is also the smallest gap for
		 * which setProgress animates.
		 */
		private int mTrigSpace;
		/**
		 * The thumb moves half as far as the finger.
		 */
		private float mTrigFac;
		private float mDownY;
		private boolean mMoveAction;
		private boolean mAutoDismissEnabled;
		private boolean isTouchOn;

		private Rect mRectProText;
		private RectF mRectProgressBg;
		private Rect mRectProgressAra;
		private Rect mRectThumb;
		private Paint mBgPaint;
		private Paint mPaint;
		private TextPaint proTextPaint;

		/**
		 * Thumb radius scale while pressed; it animates back to 1 after mThumbAnimCancelSpace.
		 */
		private final float mMaxThumScale = 1.6f;
		private float mThumScale = 1f;
		
		private Runnable canFocusAnim;
		private Runnable autoInvisible;
		private OnProgressChangeListener listener;
		private ValueAnimator animThumbSize;
		private ValueAnimator animSetProgress;
		
		public void setProgressChangeListener(OnProgressChangeListener listener) {
			this.listener = listener;
		}
		
		/**
		 * Both constructors set the same defaults: the thumb shrinks after 3 s, the slider
		 * auto-hides after 5 s, and the range is 1 to 100.
		 */
		public InnerVerticalProgress(Context context) {
			super(context);
			mThumbAnimCancelSpace = 3000;
			autoInVisibleSpace = 5000;
			mTrigSpace = 2;
			mTrigFac = 0.5f;

			canFocusAnim = new Runnable() {
				@Override
				public void run() {
					animtorThumbSize(false);
				}
			};
			autoInvisible = new Runnable() {
				@Override
				public void run() {
					if (mAutoDismissEnabled)
						setProgressVisible(false);
				}
			};
			mBgPaint = new Paint();
			proTextPaint = new TextPaint();
			mPaint = new Paint();

			mMaxProgress = 100;
			mMinProgress = 1;
			mThumbCoorY = 50;

			mRectProgressBg = new RectF();
			mRectProText = new Rect();
			mRectProgressAra = new Rect();
			mRectThumb = new Rect();
			mProBgStroke = 1;
	
			init(context);
		}
		
		public InnerVerticalProgress(Context context, AttributeSet attributeSet) {
			super(context, attributeSet);
			mThumbAnimCancelSpace = 3000;
			autoInVisibleSpace = 5000;
			mTrigSpace = 2;
			mTrigFac = 0.5f;

			canFocusAnim = new Runnable() {
				@Override
				public void run() {
					animtorThumbSize(false);
				}
			};
			autoInvisible = new Runnable() {
				@Override
				public void run() {
					if (mAutoDismissEnabled)
						setProgressVisible(false);
				}
			};
			mBgPaint = new Paint();
			proTextPaint = new TextPaint();
			mPaint = new Paint();

			mMaxProgress = 100;
			mMinProgress = 1;
			mThumbCoorY = 50;

			mRectProgressBg = new RectF();
			mRectProText = new Rect();
			mRectProgressAra = new Rect();
			mRectThumb = new Rect();
			mProBgStroke = 1;
	
			init(context);
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Always consumes the gesture, so the panel beneath never sees touches that start on
			// the slider.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mMoveAction = false;
				isTouchOn = true;
				// A press grows the thumb and cancels any pending shrink or hide, so the slider
				// stays visible while touched.
				animtorThumbSize(true);
				removeCallbacks(canFocusAnim);
				removeCallbacks(autoInvisible);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				float tmpY = event.getY();
				// Movement starts only after the system touch slop, and the reference point then
				// resets so the slop itself does not move the thumb.
				if (!mMoveAction) {
					if (Math.abs(tmpY - mDownY) >= touchSlop) {
						mMoveAction = true;
						mDownY = tmpY;
					}
				} else {
					float spaceY = tmpY - mDownY;
					if (Math.abs(spaceY) >= mTrigSpace) {
						// Moving up, a negative delta, raises the thumb; a 20 px upward step moves
						// it 10 px.
						mThumbCoorY = (int) (mThumbCoorY - spaceY * mTrigFac);
						// At either end the reference point is kept, so the finger must come back
						// past where it left the range before the thumb moves again.
						if (mThumbCoorY < 0)
							mThumbCoorY = 0;
						else if (mThumbCoorY > mRectProgressAra.height())
							mThumbCoorY = mRectProgressAra.height();
						else {
							mDownY = tmpY;
							invalidate();
						}
						// Reports during the drag only when the whole-step progress changes.
						calculatCoorToProgress(false, true);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mMoveAction = false;
				isTouchOn = false;
				// Lift or cancel always reports once with the finish flag true, even when the
				// value did not change.
				calculatCoorToProgress(true, true);
				// The thumb shrinks after 3 s, and the slider may hide after 5 s.
				postDelayed(canFocusAnim, mThumbAnimCancelSpace);
				postDelayed(autoInvisible, autoInVisibleSpace);
				invalidate();
				break;
			default:
				break;
			}
			return true;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		private void animtorThumbSize(final boolean become) {
			// Animates the thumb scale from its current value, so a quick press and release
			// reverses smoothly; older systems jump straight to the end size.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				float endValue = become ? mMaxThumScale : 1f;
				if (animThumbSize == null) {
					animThumbSize = new ValueAnimator();
					animThumbSize.setDuration(200);
					animThumbSize.setInterpolator(new DecelerateInterpolator());
					animThumbSize.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (Float) animation.getAnimatedValue();
							mThumScale = value;
							invalidate();
						}
					});
				} else
					animThumbSize.cancel();
				animThumbSize.setFloatValues(mThumScale, endValue);
				animThumbSize.start();
			} else {
				mThumScale = become ? mMaxThumScale : 1f;
			}
		}

		/**
		 * 设置进度，可见时以动画过渡
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		public void setProgress(int progress) {
			// Ignored while the user holds the slider or when out of range, so values set from
			// outside never fight a drag.
			if (isTouchOn || progress > mMaxProgress || progress < mMinProgress)
				return;
			boolean isVisible = getVisibility() == VISIBLE;
			// Progress to coordinate: with the range 1 to 100 and a 300 px track, progress 51
			// gives 50 × 300 / 99, about 151.5 px.
			float coor = (float) getAbsProgress(progress) * mRectProgressAra.height() / getTotalSteps();
			// Animates only when the slider is visible and the thumb moves more than mTrigSpace;
			// otherwise the thumb jumps.
			if (Math.abs(coor - mThumbCoorY) > mTrigSpace && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
					&& isVisible) {
				float startValue = mThumbCoorY;
				if (animSetProgress == null) {
					animSetProgress = new ValueAnimator();
					animSetProgress.setDuration(400);
					animSetProgress.setInterpolator(new DecelerateInterpolator());
					animSetProgress.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (Float) animation.getAnimatedValue();
							mThumbCoorY = value;
							// mProgress is stale during the animation; it is recomputed from the
							// coordinate on the last frame, without notifying the listener.
							if (animation.getAnimatedFraction() == 1)
								calculatCoorToProgress(false, false);

							invalidate();
						}
					});
				} else
					animSetProgress.cancel();
				animSetProgress.setFloatValues(startValue, coor);
				animSetProgress.start();
			} else {
				mThumbCoorY = coor;
				mProgress = progress;
				invalidate();
			}

		}

		/**
		 * Jumps without animation; the panel uses it for single-step changes.
		 */
		public void setProgressNoAnim(int progress) {
			if (isTouchOn || progress > mMaxProgress || progress < mMinProgress)
				return;
			mThumbCoorY = (float) getAbsProgress(progress) * mRectProgressAra.height() / getTotalSteps();
			mProgress = progress;
			invalidate();
		}
		
		public int getProgress() {
			return mProgress;
		}

		public void setMinProgress(int minPro) {
			mMinProgress = minPro;
		}

		/**
		 * Number of steps between the ends: with a minimum of 1 and a maximum of 100 this is 99,
		 * and the minimum sits at coordinate 0.
		 */
		private int getTotalSteps() {
			return mMaxProgress - mMinProgress;
		}

		private int getRelatProgress(int absoluteProgress) {
			return absoluteProgress + mMinProgress;
		}

		public int getAbsProgress(int progress) {
			return progress - mMinProgress;
		}

		private void calculatCoorToProgress(boolean force, boolean isNotifiClient) {
			// The inverse rounds to the nearest step. Example: a thumb at 225 of 450 gives
			// 99 × 0.5 = 49.5, rounded to 50, so progress 51.
			int dropStepOfDrop = Math.round(getTotalSteps() * 1.0f * mThumbCoorY / mRectProgressAra.height());
			int newProgress = getRelatProgress(dropStepOfDrop);
			// force reports even an unchanged value, and its value is also passed on as the finish
			// flag.
			if (newProgress != mProgress || force) {
				mProgress = newProgress;
				if (isNotifiClient && listener != null)
					listener.progressChangeListener(mProgress, force);
			}
		}

		private void init(Context context) {
			setProgressRect(context);
			// Touch slop comes from the system, already scaled for the screen.
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			mBgPaint.setAntiAlias(true);
			mBgPaint.setStrokeWidth(mProBgStroke);
		}

		private void setProgressRect(Context context) {
			Resources res = context.getResources();
			float ft = res.getDisplayMetrics().density;
			
			// Sizes are dp times density, truncated: 26 by 200 dp overall, 12 dp text and a 150 dp
			// track.
			proWidth = (int) (26 * ft);
			proHeight = (int) (200 * ft);
			int textHeight = (int) (12 * ft);
			int drawHeight = (int) (150 * ft);
			int left = proWidth / 2;
			int line = (int) (1 * ft);

			int marginLeft = left - line / 2;
			// The track top is half the spare height of a 176 dp box plus two text heights: (176 -
			// 150) / 2 + 24 = 37 dp below the top.
			int marginTop = ((int) (176 * ft) - drawHeight) / 2;
			marginTop += textHeight + textHeight;
			int thumbRadius = (int) (6 * ft);
			// The integer compound assignment truncates: 2 dp at density 2.625 gives 5 px.
			mTrigSpace *= ft;

			mRectProText.set(0, 0, proWidth, textHeight);
			mRectProgressBg.set(0, textHeight + textHeight, proWidth, proHeight);
			// The track is a 1 dp wide line, 150 dp tall, centred horizontally.
			mRectProgressAra.set(marginLeft, marginTop, marginLeft + line, marginTop + drawHeight);
			mRectThumb.set(0, 0, thumbRadius, thumbRadius);
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.WHITE);

			proTextPaint.setAntiAlias(true);
			proTextPaint.setTextSize(textHeight);
			proTextPaint.setTextAlign(Paint.Align.CENTER);

			Paint.FontMetricsInt fontMetricsInt = proTextPaint.getFontMetricsInt();
			// Baseline that centres the percentage text in the 12 dp text box, using the same
			// formula as initTxtRect.
			textBaseling = (mRectProText.top + mRectProText.bottom - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
		}

		private void initViewSize() {
			// The size is captured once on the first draw and never refreshed, so later size
			// changes keep the first values.
			if (mContentWidth == 0 || mContentHeight == 0) {
				mContentWidth = getMeasuredWidth();
				mContentHeight = getMeasuredHeight();
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			initViewSize();
			// The panel measures the slider wider than its 26 dp content, so drawing is shifted to
			// centre it: 78 dp wide at density 2 gives (156 - 52) / 2 = 52 px.
			int offsetHead = (mContentWidth - proWidth) / 2;
			if (offsetHead > 0) {
				canvas.save();
				canvas.translate(offsetHead, 0);
			}
					
			drawText(canvas, getPercentProgress());
			drawProgress(canvas);
			if (offsetHead > 0)
				canvas.restore();
		}

		private void drawProgress(Canvas canvas) {
			int radius = mRectProgressAra.width();
			int curCoorY = (int) mThumbCoorY;

			canvas.save();
			// The origin moves to the track's bottom-right and the canvas turns 180 degrees, so y
			// grows upward and the filled part runs from the bottom up to the thumb.
			canvas.translate(mRectProgressAra.right, mRectProgressAra.bottom);
			canvas.rotate(180);
			mRectThumb.offsetTo(0, curCoorY);
			// 底部背景
			mPaint.setColor(0x33000000);
			canvas.drawRect(0, 0, radius, mRectProgressAra.height(), mPaint);
			// The thumb circle's radius is 6 dp times the press scale, up to 9.6 dp while pressed.
			mPaint.setColor(Color.WHITE);
			// 进度条
			canvas.drawRect(0, 0, radius, curCoorY, mPaint);
			// 指示点
			canvas.drawCircle(mRectProgressAra.width() / 2, mRectThumb.top, mRectThumb.width() * mThumScale, mPaint);
			canvas.restore();
		}

		private void drawBackgroud(Canvas canvas) {
			canvas.save();
			canvas.clipRect(mRectProgressAra, Region.Op.DIFFERENCE);
			mBgPaint.setStyle(Paint.Style.FILL);
			mBgPaint.setColor(0x33000000);
			canvas.drawRoundRect(mRectProgressBg, proWidth / 2, proWidth / 2, mBgPaint);
			mBgPaint.setStyle(Paint.Style.STROKE);
			mBgPaint.setColor(0x66000000);
			canvas.drawRoundRect(mRectProgressBg, proWidth / 2, proWidth / 2, mBgPaint);
			canvas.restore();
		}

		private void drawText(Canvas canvas, String text) {
			proTextPaint.setColor(0x88000000);
			canvas.drawText(text, mRectProText.centerX(), textBaseling, proTextPaint);
		}

		private String getPercentProgress() {
			// Shows the raw progress with a percent sign; it reads as a percentage because the
			// default range ends at 100.
			return String.valueOf(mProgress) + "%";
		}
		/** 
		 * 设置进度条是否可见，可见时延时自动隐藏
		 * */
		public void setProgressVisible(boolean visible) {
			// Showing the slider restarts the 5 second hide timer; hiding does not cancel a
			// pending one.
			setVisibility(visible ? VISIBLE : GONE);
			if (visible) {
				removeCallbacks(autoInvisible);
				postDelayed(autoInvisible, autoInVisibleSpace);
			}
		}

		public void setAutoDismiss(boolean auto) {
			mAutoDismissEnabled = auto;
		}
	}

	/**
	 * isUp is true only for the report sent on lift or cancel; drag updates pass false.
	 */
	public interface OnProgressChangeListener {
		public void progressChangeListener(int value, boolean isUp);
	}
}
