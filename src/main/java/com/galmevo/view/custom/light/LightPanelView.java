/*
 * A round picker with three panels in one view: colour, warm white and cold white. mValues keeps
 * each panel's value, and mCurrentIdx chooses the panel that is drawn and edited. onDraw paints a
 * sweep gradient as a disc or ring, adds a white centre overlay on the colour disc, and draws an
 * indicator at valueToPoint of the current value. A touch must start on the panel. Each down, move
 * and up is converted by pointToValue, stored, and reported to that panel's listener when the
 * value changed or the finger lifted.
 */
package com.galmevo.view.custom.light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * 灯光面板: 圆形色盘.
 * <ul>
 * <li>{@link #IDX_RGB}: 彩色盘, 值为颜色(0xFFRRGGBB), 角度为色相, 离圆心的距离为饱和度(环形选色时只选色相);</li>
 * <li>{@link #IDX_WARM}/{@link #IDX_WHITE}: 色温盘, 值为0(暖)~100(冷), 按角度取值.</li>
 * </ul>
 * 用户拖动时回调当前面板的{@link ValueChangeListener}, 松手时最后一次回调的isFinished为true; 代码设置的值不回调.
 */
public class LightPanelView extends View {

    /** 彩灯 */
    public static final int IDX_RGB = 0;
    /** 暖白色温 */
    public static final int IDX_WARM = 1;
    /** 冷白色温 */
    public static final int IDX_WHITE = 2;

    /**
     * Temperature values run from 0 (warm) to this maximum (cold).
     */
    private static final int MAX_TEMP_VALUE = 100;
    private static final int WARM_COLOR = 0xFFFFB347;
    private static final int COLD_COLOR = 0xFFDDEEFF;

    private final Paint mPanelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIndicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Listeners are kept per panel index; a panel without a listener reports nothing.
     */
    private final SparseArray<ValueChangeListener> mListeners = new SparseArray<>();
    /** 各面板的当前值 */
    private final SparseArray<Integer> mValues = new SparseArray<>();
    private int mCurrentIdx = IDX_RGB;
    /** true环形选色(只选色相), false圆盘选色 */
    private boolean mCircleColorPick = false;
    private boolean mColorPickVisible = true;
    private boolean mIndictEnable = true;

    public LightPanelView(Context context) {
        this(context, null);
    }

    public LightPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIndicPaint.setStyle(Paint.Style.STROKE);
        mIndicPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mIndicPaint.setColor(Color.WHITE);
        mIndicPaint.setShadowLayer(2 * getResources().getDisplayMetrics().density, 0, 0, 0x66000000);
        // A software layer is used so the indicator's shadow layer is drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mValues.put(IDX_RGB, Color.RED);
        mValues.put(IDX_WARM, MAX_TEMP_VALUE / 2);
        mValues.put(IDX_WHITE, MAX_TEMP_VALUE / 2);
    }

    /** 切换显示的面板 */
    public void setCurrentIdx(int idx) {
        if (idx != IDX_RGB && idx != IDX_WARM && idx != IDX_WHITE) {
            return;
        }
        mCurrentIdx = idx;
        invalidate();
    }

    public int getCurrentIdx() {
        return mCurrentIdx;
    }

    /** 设置当前面板的值(不回调) */
    public void setCurrentValue(int value) {
        if (mCurrentIdx == IDX_RGB) {
            // Colours are forced opaque, e.g. 0x00FF8800 becomes 0xFFFF8800. Temperatures are
            // clamped, e.g. 150 becomes 100.
            value = value | 0xFF000000;
        } else {
            value = Math.max(0, Math.min(MAX_TEMP_VALUE, value));
        }
        mValues.put(mCurrentIdx, value);
        invalidate();
    }

    public int getCurrentValue() {
        return mValues.get(mCurrentIdx);
    }

    /** 设置某个面板的值改变监听 */
    public void onValueChangeListener(int idx, ValueChangeListener listener) {
        // Any index is stored, but only the three panel indices are ever looked up.
        mListeners.put(idx, listener);
    }

    /** true环形选色: 只画色环, 只选色相 */
    public void setCircleColorPick(boolean circle) {
        mCircleColorPick = circle;
        invalidate();
    }

    /** 色盘是否显示(不显示时也不响应触摸) */
    public void setCircleColorPickVisible(boolean visible) {
        mColorPickVisible = visible;
        invalidate();
    }

    /** 是否画当前值的指示圈 */
    public void setCirclIndictEnable(boolean enable) {
        mIndictEnable = enable;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    private float getCenterX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float getCenterY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float getRadius() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Content of 500x400 gives a radius of 200 * 0.8 = 160 and a ring width of 40.
        return Math.max(0, Math.min(w, h) / 2f * 0.8f);
    }

    private float getRingWidth() {
        return getRadius() * 0.25f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getRadius();
        if (!mColorPickVisible || radius <= 0) {
            return;
        }
        float cx = getCenterX();
        float cy = getCenterY();
        // A disabled panel is drawn at alpha 100 of 255.
        mPanelPaint.setAlpha(isEnabled() ? 255 : 100);
        if (mCurrentIdx == IDX_RGB) {
            // The sweep starts at 3 o'clock and runs clockwise on screen. This matches the atan2
            // angle in pointToValue, so hue 0 is red at the right and hue 120 is green.
            mPanelPaint.setShader(new SweepGradient(cx, cy, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                    Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        } else {
            // Warm at 0 and 360 degrees and cold at 180, matching the folded angle in
            // pointToValue.
            mPanelPaint.setShader(new SweepGradient(cx, cy, new int[]{WARM_COLOR, COLD_COLOR, WARM_COLOR}, null));
        }
        if (mCircleColorPick) {
            mPanelPaint.setStyle(Paint.Style.STROKE);
            mPanelPaint.setStrokeWidth(getRingWidth());
            // The stroke is centred inside the radius so the ring's outer edge sits exactly at the
            // radius.
            canvas.drawCircle(cx, cy, radius - getRingWidth() / 2, mPanelPaint);
        } else {
            mPanelPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, radius, mPanelPaint);
            if (mCurrentIdx == IDX_RGB) {
                // White in the middle fades out towards the rim: the distance is the saturation.
                Paint white = new Paint(Paint.ANTI_ALIAS_FLAG);
                white.setAlpha(mPanelPaint.getAlpha());
                white.setShader(new RadialGradient(cx, cy, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
                // Drawn only on the filled colour disc, not in ring mode or on the temperature
                // panels.
                canvas.drawCircle(cx, cy, radius, white);
            }
        }
        if (mIndictEnable) {
            // The indicator circle's diameter equals the ring width.
            float[] pos = valueToPoint(getCurrentValue());
            canvas.drawCircle(pos[0], pos[1], getRingWidth() / 2, mIndicPaint);
        }
    }

    /** 值在面板上的位置 */
    private float[] valueToPoint(int value) {
        float angle;
        float distance;
        float radius = getRadius();
        float ringRadius = mCircleColorPick ? radius - getRingWidth() / 2 : radius;
        if (mCurrentIdx == IDX_RGB) {
            float[] hsv = new float[3];
            Color.colorToHSV(value, hsv);
            // The hue is used directly as the angle; y grows downward, so hue 120 sits below and
            // left of the centre.
            angle = hsv[0];
            // On the disc the distance is saturation times radius, e.g. 0.5 * 160 = 80.
            distance = mCircleColorPick ? ringRadius : hsv[1] * radius;
        } else {
            // Warm at 0 degrees, cold at 180 degrees, either way round.
            angle = value * 180f / MAX_TEMP_VALUE;
            // A value of 50 gives 90 degrees, straight below the centre, at 80% of the radius on
            // the disc.
            distance = mCircleColorPick ? ringRadius : radius * 0.8f;
        }
        double rad = Math.toRadians(angle);
        return new float[]{(float) (getCenterX() + distance * Math.cos(rad)),
                (float) (getCenterY() + distance * Math.sin(rad))};
    }

    /** 触摸点对应的值 */
    private int pointToValue(float x, float y) {
        float dx = x - getCenterX();
        float dy = y - getCenterY();
        // atan2 in screen coordinates is folded from -180..180 to 0..360.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        if (mCurrentIdx == IDX_RGB) {
            float saturation = 1f;
            if (!mCircleColorPick && getRadius() > 0) {
                // Saturation grows with distance and is capped at 1, so a drag past the rim keeps
                // full saturation; e.g. 80px out of a 160px radius gives 0.5. Brightness is always
                // 1.
                saturation = Math.min(1f, (float) Math.hypot(dx, dy) / getRadius());
            }
            return Color.HSVToColor(new float[]{angle, saturation, 1f});
        }
        // The circle is folded at 180 degrees: 270 maps like 90 to 50, 0 to 0 and 180 to 100.
        float half = angle <= 180 ? angle : 360 - angle;
        return Math.round(half * MAX_TEMP_VALUE / 180f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled, hidden or zero-size panels do not consume touches.
        if (!isEnabled() || !mColorPickVisible || getRadius() <= 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Only touches on the panel start a change.
            float distance = (float) Math.hypot(event.getX() - getCenterX(), event.getY() - getCenterY());
            // With radius 160 and ring 40, a ring-mode touch must start between 80 and 160px from
            // the centre. Returning false on down means the rest of that gesture is not received.
            if (distance > getRadius() || (mCircleColorPick && distance < getRadius() - getRingWidth() * 2)) {
                return false;
            }
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_UP) {
            int value = pointToValue(event.getX(), event.getY());
            boolean finished = action == MotionEvent.ACTION_UP;
            // changed is computed before the store. An up is reported even when unchanged so the
            // final value arrives with isFinished true; a cancel stores and reports nothing.
            boolean changed = value != getCurrentValue();
            mValues.put(mCurrentIdx, value);
            invalidate();
            ValueChangeListener listener = mListeners.get(mCurrentIdx);
            if (listener != null && (changed || finished)) {
                listener.onValueChange(mCurrentIdx, value, finished);
            }
        }
        return true;
    }

    /**
     * 面板值改变
     */
    public interface ValueChangeListener {
        /**
         * @param idx        面板索引
         * @param value      颜色或色温值
         * @param isFinished true为松手时的值
         */
        void onValueChange(int idx, int value, boolean isFinished);
    }
}
