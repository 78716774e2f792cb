/*
 * A custom Android view that draws a two-position switch: a rounded track, an icon at each end,
 * centred text and a thumb that follows the finger or animates between the ends. One status field
 * drives everything: onTouchEvent, animSwitch and immeSwitch set it, and calculateThumb advances
 * it on every onDraw. While the status is neither idle state and no finger is down, cmpsAnimation
 * calls invalidate again, so each onDraw draws one animation frame. mCurMoveLength is the thumb
 * offset shared by touch handling and drawing. Listeners get the offset ratio on every frame and
 * the final on/off state when an automatic move ends.
 */
package com.galmevo.view.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.wukit.tools.system.SysUtils;

@SuppressWarnings("unused")
public class AnimSwitchView extends View {
	//----------------------------------------------------------------------------------------------------
	private static final int STATUS_IDLE_LEFT = 0;
	/**
	 * The two idle states draw no thumb. The move states follow a finger drag. The auto states are
	 * stepped by mAnimSpace on each frame in calculateThumb until an end is reached.
	 */
	private static final int STATUS_IDLE_RIGHT = 1;
	private static final int STATUS_MOVE_LEFT = 2;
	private static final int STATUS_MOVE_RIGHT = 3;
	private static final int STATUS_AUTO_MOVE_RIGHT = 4;
	private static final int STATUS_AUTO_MOVE_LEFT = 5;

	//----------------------------------------------------------------------------------------------------
	// 控件属性
	private int mWidth = 200;
	private int mHeight = 50;
	private int mPaddingSize = 2;
	private int mImgSize = 46;

	/**
	 * Minimum horizontal travel in dp before a press counts as a drag; init converts it to pixels.
	 */
	private int mTouchSlop = 6;
	/**
	 * Alpha used for the text and for any end icon that is not the active one; the active idle
	 * icon is drawn at 255.
	 */
	private int mAlpha = 76;
	private Drawable mLeftIc;
	private Drawable mRightIc;
	// 中间描述文字
	private String mCenterLeftDesc;
	private String mCenterRightDesc;
	// 控制开关移动的动画每步的移动值
	private int mAnimSpace;

	// 中间描述文字的绘制位置
	private int mTxtHeight;
	private int mTxtWidth;

	// 控制开关滑动过程中自动开关的默认触发动画的触发移动间隙长度
	private int mTriggAnimSpace;
	// 开关的滑动长度
	private float mPathLength;
	/**
	 * Thumb offset in pixels; a positive value is measured from the left icon rectangle and a
	 * negative one from the right rectangle, limited to plus or minus mPathLength.
	 */
	private float mCurMoveLength;

	// 开关背景（滑动轨道）颜色
	private int mBackgroudColor = 0x0D000000;

	//----------------------------------------------------------------------------------------------------
	// 控件内部矩形区域
	private RectF mRectF;
	private Rect mRectLeft, mRectRight;
	private Rect mTempRect;

	//----------------------------------------------------------------------------------------------------
	// 事件相关参数
	private Context context;
	private float mTouchDownX;
	private float mLastRecordX;
	private boolean isTouched;
	private boolean mIsMoveAction;
	private boolean isUsedAction;

	private boolean isTouchOnLeft;
	private boolean isTouchOnRight;

	private int status = STATUS_IDLE_LEFT;
	/**
	 * True when a released drag is springing back to the side it started from; the thumb keeps its
	 * starting icon and no status-change callback fires.
	 */
	private boolean mNeedSwitchDrawable;
	private boolean isEnable = true;
	private Paint mPaint;

	//----------------------------------------------------------------------------------------------------
	// 常量
	private static final float ANIM_FAC = 0.4f;

	//----------------------------------------------------------------------------------------------------
	// 状态监听器
	private SwitchScrollChange switchScrollChangeListener;
	private SwitchStatusChange switchStatusChangeListener;

	//----------------------------------------------------------------------------------------------------
	public AnimSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public AnimSwitchView(Context context) {
		this(context, null);
	}

	/**
	 * Only onTouchEvent checks this flag, so animSwitch and immeSwitch still change the state
	 * while it is false.
	 */
	public void setSwitchEnable(boolean enable) {
		isEnable = enable;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnable){
			return false;
		}

		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			isTouched = true;
			mTouchDownX = event.getX();
			mLastRecordX = mTouchDownX;
			mIsMoveAction = false;
			// 是否命中点击区域
			isUsedAction = mRectF.contains(mTouchDownX, event.getY());

			// Only a press that starts on one of the end icons may move the thumb during
			// ACTION_MOVE; a press elsewhere in the track can only tap.
			isTouchOnLeft = mRectLeft.contains((int)event.getX(), (int)event.getY());
			isTouchOnRight = mRectRight.contains((int)event.getX(), (int)event.getY());
			// A press on an idle switch immediately enters the drag state for the opposite
			// direction; if an automatic move is running, the status is left unchanged.
			if (isUsedAction) {
				if (status == STATUS_IDLE_LEFT) {
					// 右移
					status = STATUS_MOVE_RIGHT;
				} else if (status == STATUS_IDLE_RIGHT) {
					// 左移
					status = STATUS_MOVE_LEFT;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float genX = event.getX(); // 获取当前坐标系里的点坐标
			float span = genX - mLastRecordX;

			if (mIsMoveAction) {
				// Spans under 2 px are ignored without advancing mLastRecordX, so slow movement
				// accumulates until it reaches 2 px.
				if ((isTouchOnLeft || isTouchOnRight) && Math.abs(span) >= 2) {
					mCurMoveLength += span;
					// 移动方向确定，只能向一个方向移动
					if (status == STATUS_MOVE_RIGHT) { // 向右移动，curMoveLength始终大于或等于0
						// The direction is fixed at ACTION_DOWN, so moving back past the start
						// point clamps the offset at 0 rather than letting it change sign.
						if (mCurMoveLength < 0) {
							mCurMoveLength = 0;
						}
					} else if (status == STATUS_MOVE_LEFT) { // 向左移动，curMoveLength始终小于或等于0
						if (mCurMoveLength > 0) {
							mCurMoveLength = 0;
						}
					}
					// 位移距离在允许的滑动范围
					if (Math.abs(mCurMoveLength) < mPathLength) {
						// Once the offset is clamped at the end of the path, the reference X stops
						// advancing, so the finger has to come back past that point before the
						// thumb moves again.
						mLastRecordX = genX;
					} else {//移值超出了，最大距离
						mCurMoveLength = getSign(mCurMoveLength) * (mPathLength);
					}
				}
			} else {
				// 移动位移 大于 响应移动最小值
				if (Math.abs(span) >= mTouchSlop) {
					// The slop is measured from the down position, because mLastRecordX does not
					// change until this point.
					mLastRecordX = genX;
					mIsMoveAction = true;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isTouched = false;
			mIsMoveAction = false;
			isUsedAction = false;
			break;
		case MotionEvent.ACTION_UP:
			isTouched = false;
			// 仅点击（未移动）时有效(整个有效区域均可以点击)
			if (!mIsMoveAction && isUsedAction) {
				// A tap that arrives in a drag state or an idle state is first turned into the
				// opposite idle state, so that animSwitch accepts it and starts the reverse
				// automatic move; a tap therefore toggles the switch.
				if (status == STATUS_MOVE_LEFT || status == STATUS_IDLE_RIGHT) {
					status = STATUS_IDLE_RIGHT;
					animSwitch(false);
				} else if (status == STATUS_MOVE_RIGHT|| status == STATUS_IDLE_LEFT) {
					status = STATUS_IDLE_LEFT;
					animSwitch(true);
				}
			}
			// After a real drag, status is still MOVE_LEFT or MOVE_RIGHT; the next onDraw
			// (calculateThumb) decides whether the thumb snaps forward or springs back.
			mIsMoveAction = false;
			isUsedAction = false;
			break;
		default:
			break;
		}
		// 重绘
		invalidate();
		// Every event is consumed while enabled, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}

	public Drawable getmLeftIc() {
		return mLeftIc;
	}

	public void setmLeftIc(Drawable mLeftIc) {
		this.mLeftIc = mLeftIc;
	}

	public Drawable getmRightIc() {
		return mRightIc;
	}

	public void setmRightIc(Drawable mRightIc) {
		this.mRightIc = mRightIc;
	}

	public void setmCenterDesc(String txtLeft, String txtRight) {
		this.mCenterLeftDesc = txtLeft;
		this.mCenterRightDesc = txtRight;
		initOrRefreshTxt();
	}

	public int getmWidth() {
		return mWidth;
	}

	/**
	 * Takes pixels and only stores the value; the rectangles and path length from
	 * initOrRefreshRect keep their earlier values.
	 */
	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getmHeight() {
		return mHeight;
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public int getmPaddingSize() {
		return mPaddingSize;
	}

	public void setmPaddingSize(int mPaddingSize) {
		this.mPaddingSize = mPaddingSize;
	}

	public int getmImgSize() {
		return mImgSize;
	}

	public void setmImgSize(int mImgSize) {
		this.mImgSize = mImgSize;
	}

	public int getmAlpha() {
		return mAlpha;
	}

	public void setmAlpha(int mAlpha) {
		this.mAlpha = mAlpha;
	}

	public SwitchScrollChange getSwitchScrollChangeListener() {
		return switchScrollChangeListener;
	}

	public void setSwitchScrollChangeListener(SwitchScrollChange switchScrollChangeListener) {
		this.switchScrollChangeListener = switchScrollChangeListener;
	}

	public SwitchStatusChange getSwitchStatusChangeListener() {
		return switchStatusChangeListener;
	}

	public void setSwitchStatusChangeListener(SwitchStatusChange switchStatusChangeListener) {
		this.switchStatusChangeListener = switchStatusChangeListener;
	}

	/**
	 * 控制滑动效果
	 * @param onoff 到达指定开关状态位置
	 */
	public void animSwitch(boolean onoff) {
		// Ignored while a finger is down or while the thumb is already moving, so a call only
		// starts from an idle state and never interrupts a drag.
		if (isTouched) {
			return;
		}
		if (status != STATUS_IDLE_RIGHT && status != STATUS_IDLE_LEFT) {
			return;
		}
		if (onoff) {
			if (status == STATUS_IDLE_LEFT) {
				status = STATUS_AUTO_MOVE_RIGHT;
				invalidate();
			}
		} else {
			if (status == STATUS_IDLE_RIGHT) {
				status = STATUS_AUTO_MOVE_LEFT;
				invalidate();
			}
		}
	}

	/**
	 * 控制滑动到某一状态
	 * @param onoff 到达指定开关状态位置
	 */
	public void immeSwitch(boolean onoff) {
		if (isTouched) {
			return;
		}
		// Jumps without animation and without notifying the status listener; mCurMoveLength is
		// left as it is.
		status = onoff ? STATUS_IDLE_RIGHT : STATUS_IDLE_LEFT;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The order is track, then text, then icons and thumb, then the request for the next
		// frame; the thumb position is recomputed inside drawArea.
		super.onDraw(canvas);

		// 画轮廓
		mPaint.setAlpha(mAlpha);
		mPaint.setColor(mBackgroudColor);
		canvas.drawRoundRect(mRectF, mHeight / 2, mHeight / 2, mPaint);

		// 画文字
		String desc = status == STATUS_IDLE_LEFT ? mCenterLeftDesc : mCenterRightDesc;
		mPaint.setTextSize(SysUtils.Dimen.dp2px(context, 13.0f));
		if (!TextUtils.isEmpty(desc)) {
			// setColor also replaces the paint alpha, so setAlpha has to come after it for the
			// text to use mAlpha.
			mPaint.setColor(0xffffffff);
			mPaint.setAlpha(mAlpha);
			canvas.drawText(desc, mTxtWidth / 2, mTxtHeight, mPaint);
		}
		// 画图标和滑动块
		drawArea(canvas);

		// 动画刷新
		cmpsAnimation();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored; the view always takes its own pixel size.
		setMeasuredDimension(mWidth, mHeight);
	}

	/**
	 * 画两端的图标和滑块
	 */
	private void drawArea(Canvas canvas) {
		if (mRightIc == null || mLeftIc == null) {
			return;
		}
		// 根据状态设置图标透明度和滑块图标
		int leftAlpha = mAlpha, rightAlpha = mAlpha;
		Drawable thumb = mLeftIc;
		// The thumb shows the icon of the side it started from; during an auto move,
		// mNeedSwitchDrawable flips the choice so that a spring-back keeps its original icon.
		switch (status) {
		case STATUS_MOVE_LEFT: // 正在左移
			thumb = mRightIc;
			break;
		case STATUS_MOVE_RIGHT: // 正在右移
			break;
		case STATUS_IDLE_LEFT: // 开关在左侧静止
			leftAlpha = 255;
			thumb = null;
			break;
		case STATUS_IDLE_RIGHT: //开关在右侧静止
			rightAlpha = 255;
			thumb = null;
			break;
		case STATUS_AUTO_MOVE_LEFT:
			if (!mNeedSwitchDrawable) {
				thumb = mRightIc;
			}
			break;
		case STATUS_AUTO_MOVE_RIGHT:
			if (mNeedSwitchDrawable) {
				thumb = mRightIc;
			}
			break;
		default:
			thumb = null;
			break;
		}
		drawDrawable(canvas, mLeftIc, mRectLeft, leftAlpha);
		drawDrawable(canvas, mRightIc, mRectRight, rightAlpha);
		// This runs even when no thumb is drawn, because it also advances the status and the
		// offset for the animation.
		calculateThumb(mTempRect);
		if (thumb != null) {
			drawDrawable(canvas, thumb, mTempRect, 255);
		}
	}

	// 通过当前移动长度，判断移动的方向
	private int getSign(float value) {
		if (value == 0) {
			return 1;
		}
		// Returns -1 or 1 for non-zero input; zero counts as positive.
		return (int) (Math.abs(value) / value);
	}

	/**
	 * 根据状态变化计算滑块位置
	 */
	private void calculateThumb(Rect rect) {
		if (!isTouched) { // 松开指头
			if (status == STATUS_AUTO_MOVE_LEFT || status == STATUS_AUTO_MOVE_RIGHT) {
				// At density 1, each frame moves the thumb 8 px, so a full 150 px path takes about
				// 19 frames.
				int speed = mAnimSpace;
				if (status == STATUS_AUTO_MOVE_LEFT) {
					mCurMoveLength -= speed;
					if (mCurMoveLength <= -mPathLength) {
						// The offset is reset to 0 at an idle end, which is why the drag and auto
						// cases measure positive and negative offsets from different ends.
						mCurMoveLength = 0;
						status = STATUS_IDLE_LEFT;
						if (!mNeedSwitchDrawable) {
							if (switchStatusChangeListener != null) {
								switchStatusChangeListener.onSwitchStatusChangeListener(this, false);
							}
						}
						invalidate();
					}
				} else if (status == STATUS_AUTO_MOVE_RIGHT) {
					mCurMoveLength += speed;
					if (mCurMoveLength >= mPathLength) {
						mCurMoveLength = 0;
						status = STATUS_IDLE_RIGHT;
						if (!mNeedSwitchDrawable) {
							if (switchStatusChangeListener != null) {
								switchStatusChangeListener.onSwitchStatusChangeListener(this, true);
							}
						}
						invalidate();
					}
				}
			} else if (status == STATUS_MOVE_LEFT) {
				// 从右侧向左滑动，未超过触发距离，则回到右侧，否则继续自动移动到左侧
				if (Math.abs(mCurMoveLength) <= mTriggAnimSpace) {
					// Re-bases a small leftward drag onto the left rectangle. At density 1, a drag
					// of -40 becomes 150 - 40 = 110, the same screen position, and the thumb then
					// animates 118, 126, 134, 142, 150 back to the right.
					mCurMoveLength = mPathLength - Math.abs(mCurMoveLength);
					// 回到右侧
					status = STATUS_AUTO_MOVE_RIGHT;
					mNeedSwitchDrawable = true;
				} else {
					mNeedSwitchDrawable = false;
					// 滑动到左侧
					status = STATUS_AUTO_MOVE_LEFT;
				}
			} else if (status == STATUS_MOVE_RIGHT) {
				// 从左侧向右滑动，未超过触发距离，则回到左侧，否则继续自动移动到右侧
				if (Math.abs(mCurMoveLength) <= mTriggAnimSpace) {
					// Mirror case: a rightward drag of 40 becomes 40 - 150 = -110, measured from
					// the right rectangle, and the thumb animates back to the left.
					mCurMoveLength = Math.abs(mCurMoveLength) - mPathLength;
					status = STATUS_AUTO_MOVE_LEFT;
					mNeedSwitchDrawable = true;
				} else {
					mNeedSwitchDrawable = false;
					// 滑动到右侧
					status = STATUS_AUTO_MOVE_RIGHT;
				}
			} else {
				mNeedSwitchDrawable = false;
			}
		}

		if (switchScrollChangeListener != null) {
			// Reported on every frame as a 0..1 fraction of the path, including during drags and
			// at rest.
			float alpha = Math.abs(mCurMoveLength) * 1.0f / mPathLength;
			switchScrollChangeListener.onScrollChange(this, alpha);
		}
		// A non-negative offset (outside MOVE_LEFT) shifts the left icon rectangle; a negative
		// one, or any MOVE_LEFT offset, shifts the right rectangle. For example, an offset of 30
		// moves the 2..48 left box to 32..78.
		if (status != STATUS_MOVE_LEFT && mCurMoveLength >= 0) {
			if (status == STATUS_MOVE_RIGHT || mCurMoveLength > 0) {
				rect.set(mRectLeft);
				rect.offset((int)mCurMoveLength, 0);
			} else if (status == STATUS_MOVE_LEFT) {
				rect.set(mRectRight);
			} else if (status == STATUS_MOVE_RIGHT) {
				rect.set(mRectLeft);
			}
		} else {
			rect.set(mRectRight);
			rect.offset((int)mCurMoveLength, 0);
		}
	}

	/**
	 * 设置滑块动画
	 */
	private void cmpsAnimation() {
		if (isTouched) {
			return;
		}
		if (status != STATUS_IDLE_LEFT && status != STATUS_IDLE_RIGHT) {
			// Keeps the frame loop going until an idle state is reached; while a finger is down,
			// redraws come only from touch events.
			invalidate();
		}
	}

	private void drawDrawable(Canvas canvas, Drawable dra, Rect bounds, int alpha) {
		dra.setBounds(bounds);
		dra.setAlpha(alpha);
		dra.draw(canvas);
	}

	private void init(Context context, AttributeSet attrs) {
		mBackgroudColor = BsvwThemeProvider.getProvider().getBlackLightestColor();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mRectF = new RectF();
		mRectLeft = new Rect();
		mRectRight = new Rect();

		mTempRect = new Rect();
		// 尺寸转换
		float density = getResources().getDisplayMetrics().density;
		// 控件尺寸转换
		mTouchSlop = Math.round(mTouchSlop * density);
		// The default sizes are in dp and are scaled once here; the rectangles are then computed
		// from these pixel values.
		mWidth = Math.round(mWidth * density);
		mHeight = Math.round(mHeight * density);
		mPaddingSize = Math.round(mPaddingSize * density);
		mImgSize = Math.round(mImgSize * density);
		initOrRefreshRect();
		this.context = context;
	}

	/**
	 * 缓存参数矩形区域计算
	 */
	private void initOrRefreshRect() {
		mRectLeft.set(mPaddingSize, mPaddingSize, mPaddingSize + mImgSize, mPaddingSize + mImgSize);
		mRectRight.set(mWidth - mPaddingSize - mImgSize, mPaddingSize, mWidth - mPaddingSize, mPaddingSize + mImgSize);
		mRectF.set(0, 0, mWidth, mHeight);
		// At density 1, width 200, padding 2 and icon 46 give a path of 150 px, an 8 px animation
		// step and a 66 px threshold below which a released drag springs back.
		mPathLength = mWidth - 2 * mPaddingSize - mImgSize;
		mAnimSpace = Math.round(mWidth / 24f);
		mTriggAnimSpace = mWidth / 3;
	}

	/**
	 * 缓存文本参数计算
	 */
	private void initOrRefreshTxt() {
		if (TextUtils.isEmpty(mCenterLeftDesc) || TextUtils.isEmpty(mCenterRightDesc)) {
			return;
		}
		mTxtHeight = Math.round(mHeight / 3f);
		mPaint.setTextSize(mTxtHeight);
		Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		// The font metrics come from a text size of one third of the height; the baseline is
		// chosen so the text box is centred vertically, and drawText centres it horizontally at
		// mTxtWidth / 2.
		mTxtHeight = (mHeight - fm.bottom + fm.top) / 2 - fm.top;
		mTxtWidth = mWidth;
	}

	public interface SwitchScrollChange {
		/**
		 * 滑动变化监听
		 * @param view view
		 * @param value 当前滑动距离与滑动长度的比例
		 */
		void onScrollChange(AnimSwitchView view, float value);
	}

	public interface SwitchStatusChange {
		/**
		 * 开关改变监听
		 * @param onoff 开关状态 true - 开 , false - 关
		 */
		void onSwitchStatusChangeListener(AnimSwitchView view, boolean onoff);
	}
}
