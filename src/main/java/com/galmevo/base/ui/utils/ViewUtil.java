/*
 * Gathers stateless view helpers: showing, hiding and toggling the soft keyboard through
 * InputMethodManager, building tinted, shaped and state-based drawables and color lists, placing
 * image spans in text, blocking copy and paste in an EditText, placing a popup below or above an
 * anchor, and making a shareable file Uri. Each delayed keyboard variant raises its delay to a 50
 * ms floor, posts a Runnable on the view, and then calls the immediate variant. Each Activity
 * variant takes the current focus and routes to the Context-and-View methods. No instance state is
 * kept, so any instance behaves the same.
 */
package com.galmevo.base.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.drawable.StrokeDrawable;
import com.galmevo.view.span.VerticalImageSpan;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.reflect.ReflectUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.lang.reflect.Field;

public class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Package-private factory; because the constructor is private, only code in this package can
     * obtain an instance.
     */
    static ViewUtil newInstance() {
        return new ViewUtil();
    }

    /** 软键盘操作的最小延时 */
    private static final int MIN_DELAY_SOFT_INPUT_MS = 50;

    /**
     * Queues the show request on focusView's message queue. Any delay below the floor, including
     * zero or a negative value, is raised to 50 ms. Nothing is returned, so the caller cannot
     * learn whether the keyboard opened.
     */
    public void tryShowSoftInput(@NonNull final Context context, @NonNull final View focusView, int delay) {
        if(delay < MIN_DELAY_SOFT_INPUT_MS) {
            delay = MIN_DELAY_SOFT_INPUT_MS;
        }

        // The Runnable holds context and focusView until it runs, then calls the immediate variant
        // with the same pair.
        focusView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryShowSoftInput(context, focusView);
            }
        }, delay);
    }
    /**
     * 尝试弹出软键盘
     *
     * @param activity {@link Activity} 页面上下文
     * @param delay    延时时间
     * @return 是否处理
     * @see #tryShowSoftInput(Context, View)
     */
    public boolean tryShowSoftInput(Activity activity, int delay) {
        if (activity == null) {
            return false;
        }
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            // Returns true once the request is queued, not when the keyboard actually appears.
            tryShowSoftInput(activity, focusView, delay);
            return true;
        }
        return false;
    }

    public boolean tryShowSoftInput(@NonNull Context context, @NonNull View focusView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns false when no input method service is available; otherwise returns the
        // framework's answer to a SHOW_FORCED request for this view.
        return imm != null && imm.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 尝试弹出软键盘
     *
     * @param activity 页面上下文
     * @return 是否处理
     */
    public boolean tryShowSoftInput(Activity activity) {
        if (activity == null) {
            return false;
        }
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            // Without a focused view there is nothing for the keyboard to serve, so the null-focus
            // path returns false.
            return tryShowSoftInput(activity, focusView);
        }
        return false;
    }

    public boolean tryHideSoftInput(@NonNull Context context, @NonNull View focusView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view without a window token is not attached to a window, so hiding is skipped and
        // false is returned. Flags 0 put no condition on the hide, so it applies however the
        // keyboard was opened.
        return focusView.getWindowToken() == null || imm == null ? false : imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0); // 强制隐藏键盘
    }

    /**
     * 尝试隐藏软键盘
     *
     * @param activity {@link Activity} 页面上下文
     * @return 是否处理
     * @see #tryHideSoftInput(Context, View)
     */
    public boolean tryHideSoftInput(Activity activity) {
        if (activity == null) {
            return false;
        }
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            return tryHideSoftInput(activity, focusView);
        }
        return false;
    }

    /**
     * Hide counterpart of the delayed show: the same 50 ms floor is applied, and the result of the
     * later hide is discarded.
     */
    public void tryHideSoftInput(@NonNull final Context context, @NonNull final View focusView, int delay) {
        if(delay < MIN_DELAY_SOFT_INPUT_MS) {
            delay = MIN_DELAY_SOFT_INPUT_MS;
        }

        focusView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryHideSoftInput(context, focusView);
            }
        }, delay);
    }

    /**
     * 尝试隐藏软键盘
     *
     * @param activity {@link Activity} 页面上下文
     * @param delay    延时时间
     * @return 是否处理
     * @see #tryHideSoftInput(Context, View)
     */
    public boolean tryHideSoftInput(Activity activity, int delay) {
        if (activity == null) {
            return false;
        }
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            // As with showing, true here only means the hide was queued.
            tryHideSoftInput(activity, focusView, delay);
            return true;
        }
        return false;
    }

    /**
     * Needs no view: toggleSoftInput flips whatever state the keyboard is in. SHOW_FORCED is used
     * when it opens, and 0 is the hide flag.
     */
    public void tryToggleSoftInput(@NonNull Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            /** 开启状态就会编程关闭状态，关闭状态就编程开启状态. */
            imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * focusView only supplies the queue for the delayed post; the toggle itself is not tied to
     * that view.
     */
    public void tryToggleSoftInput(@NonNull final Context context, @NonNull View focusView, int delay) {
        if(delay < MIN_DELAY_SOFT_INPUT_MS) {
            delay = MIN_DELAY_SOFT_INPUT_MS;
        }

        focusView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryToggleSoftInput(context);
            }
        }, delay);
    }

    /**
     * 尝试切换软键盘的显示状态
     *
     * @param activity {@link Activity} 页面上下文
     * @param delay    延时时间
     * @return 是否处理
     */
    public boolean tryToggleSoftInput(Activity activity, int delay) {
        if (activity == null) {
            return false;
        }
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            tryToggleSoftInput(activity, focusView, delay);
            return true;
        }
        return false;
    }

    /**
     * 如果一个{@link Drawable}包含了多个颜色不同的{@link State}，调用此方法能让这些{@link State}均使用新的颜色，对于一个只有一个颜色但却没有{@link State}的{@link Drawable}，该方法无效。
     * 该方法有可能会修改原{@link Drawable}，故如果涉及{@link ColorStateList}，却还要使用原始{@link Drawable}，建议在调用本方法前使用{@link Drawable#mutate()}方法，并用修复后的实例进行修改。
     *
     * @param drawable  需要着色的{@link Drawable}
     * @param colorList 需要着的颜色列表
     * @return 着色后的{@link Drawable}
     */
    public Drawable tintDrawable(@NonNull Drawable drawable, @NonNull ColorStateList colorList) {
        // 获取颜色各state的定义
        try {
            // Reads the private mStateSpecs array of the ColorStateList by reflection. If the
            // lookup gives null, or any exception is thrown and printed, the original drawable is
            // returned untinted.
            int[][] stateSets = ReflectUtils.getObjectByFieldName(colorList, "mStateSpecs", int[][].class);
            if (stateSets != null) {
                StateListDrawable stateDrawable = new StateListDrawable();
                Drawable finalDrawable = stateDrawable;
                // Every state spec maps to the same drawable instance. For example, a list with a
                // pressed spec and a default spec gives two entries that share one image and
                // differ only through the tint.
                for (int i = 0; i < stateSets.length; i++) {
                    stateDrawable.addState(stateSets[i], drawable);
                }
                // When the container has no constant state, the built StateListDrawable itself is
                // wrapped in place of a fresh copy.
                Drawable.ConstantState cs = stateDrawable.getConstantState();
                // 让每一个state使用同一份Drawable，因为宽高一样，只是颜色在不同状态下不一样，所以没必要单独为每个state产生一份Drawable。
                drawable = DrawableCompat.wrap(cs == null ? finalDrawable : cs.newDrawable()).mutate();
                // The wrapped drawable now has state entries, so it reports itself as stateful,
                // and the tint list can pick a new color whenever the view's state changes.
                DrawableCompat.setTintList(drawable, colorList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public int getPaintBaseline(@NonNull Paint paint) {
        // FontMetricsInt: top为基准线到字体上边框的距离，ascent为基准线到字符最高处的距离,
        // descent为基准线到字符最低处的距离，bottom为基准线到字体下边框的距离.
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Midpoint of top and bottom, both measured from the baseline, so the result is usually
        // negative. For example, top -30 and bottom 8 give -11. Subtracting it from a vertical
        // center yields a baseline that centers the text box.
        return (fontMetrics.bottom + fontMetrics.top) / 2;
    }

    public Drawable buildShapeStrokeCircleDrawable(@ColorInt int solidColor, @ColorInt int strokeColor, int strokeWidth) {
        // This overload takes the solid color first and passes the values to StrokeDrawable in the
        // order solid color, width, stroke color.
        return new StrokeDrawable(solidColor, strokeWidth, strokeColor);
    }

    /**
     * The float overload takes the stroke color first and a width in dp. It rounds the width to
     * pixels with the screen density, so 1.5 dp at density 2.0 gives 3 px.
     */
    public GradientDrawable buildShapeStrokeCircleDrawable(int strokeColor, int solidColor, float strokeWidthDP) {
        GradientDrawable strokeDrawable = new GradientDrawable();
        strokeDrawable.setShape(GradientDrawable.OVAL);
        strokeDrawable.setColor(solidColor);
        strokeDrawable.setStroke(Math.round(strokeWidthDP * SysUtils.Screen.getDensity()), strokeColor);
        return strokeDrawable;
    }

    /**
     * Corner radius and stroke width go to GradientDrawable unchanged, with no density conversion.
     */
    public Drawable buildShapeStrokeDrawable(@ColorInt int strokeColor, @ColorInt int solidColor, int strokeWidth, int cornerRadius) {
        GradientDrawable strokeDrawable = new GradientDrawable();
        strokeDrawable.setShape(GradientDrawable.RECTANGLE);
        strokeDrawable.setCornerRadius(cornerRadius);
        strokeDrawable.setStroke(strokeWidth, strokeColor);
        strokeDrawable.setColor(solidColor);
        return strokeDrawable;
    }

    public Drawable buildShapeStrokeDrawable(@ColorInt int strokeColor, @ColorInt int strokeWidth,
                                             @ColorInt int solidColor, int topLeftCornerRadiusX, int topLeftCornerRadiusY,
                                             int topRightCornerRadiusY, int topRightCornerRadiusX,
                                             int bottomRightCornerRadiusX, int bottomRightCornerRadiusY,
                                             int bottomLeftCornerRadiusX, int bottomLeftCornerRadiusY) {
        GradientDrawable strokeDrawable = new GradientDrawable();
        strokeDrawable.setShape(GradientDrawable.RECTANGLE);
        // setCornerRadii takes eight values as x,y pairs, clockwise from top-left. Arguments are
        // placed by name, so topRightCornerRadiusX fills the third slot even though it is declared
        // after its Y value.
        strokeDrawable.setCornerRadii(new float[]{
                topLeftCornerRadiusX, topLeftCornerRadiusY,
                topRightCornerRadiusX, topRightCornerRadiusY,
                bottomRightCornerRadiusX, bottomRightCornerRadiusY,
                bottomLeftCornerRadiusX, bottomLeftCornerRadiusY
        });
        strokeDrawable.setStroke(strokeWidth, strokeColor);
        strokeDrawable.setColor(solidColor);
        return strokeDrawable;
    }

    /**
     * 构建一个基于State的颜色的Drawable，该drawable在不同的视图状态下会呈现不同的颜色.<br/>
     * 主要包括4种状态：未连接、已连接、已选中、按下.
     *
     * @param disableColor 设备未连接时的颜色（禁用状态）
     * @param selectColor  设备已连接时的颜色（选中状态）
     * @param pressColor   点击时设备的颜色（按下状态）
     * @param normalColor  正常状态颜色（已连接状态）
     * @return 产生的drawable (ColorStateList)
     */
    public ColorStateList buildColorStateListDrawable(@ColorInt int disableColor,
                                                      @ColorInt int selectColor,
                                                      @ColorInt int pressColor,
                                                      @ColorInt int normalColor) {
        // ColorStateList uses the first spec that matches, so the order sets priority. Disabled
        // wins over all others, selected applies only while not pressed, pressed comes next, and
        // the empty spec matches anything left. For example, an enabled view that is both selected
        // and pressed gets pressColor.
        int[] colors = new int[]{disableColor, selectColor, pressColor, normalColor};
        int[][] states = new int[4][];
        states[0] = new int[]{-android.R.attr.state_enabled};
        states[1] = new int[]{-android.R.attr.state_pressed, android.R.attr.state_selected};
        states[2] = new int[]{android.R.attr.state_pressed};
        states[3] = new int[]{};

        return new ColorStateList(states, colors);
    }

    public ColorStateList buildColorStateListDrawable(@ColorInt int disableColor,
                                                      @ColorInt int selectColor,
                                                      @ColorInt int normalColor) {
        // Three-entry version: disabled first, then selected, then the empty catch-all. Pressing
        // does not change the color here.
        int[] colors = new int[]{disableColor, selectColor, normalColor};
        int[][] states = new int[3][];
        states[0] = new int[]{-android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_selected};
        states[2] = new int[]{};

        return new ColorStateList(states, colors);
    }

    public StateListDrawable buildStateListDrawable(Drawable disableDrawable, Drawable selectDrawable, Drawable pressDrawable, Drawable normalDrawable) {
        // StateListDrawable also uses first-match order. Each null argument drops its entry, so a
        // state that matches nothing shows no drawable. For example, with normalDrawable null, an
        // enabled view that is idle has no background.
        StateListDrawable drawable = new StateListDrawable();
        if (disableDrawable != null) {
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
        }
        if (selectDrawable != null) {
            drawable.addState(new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed}, selectDrawable);
        }
        if (pressDrawable != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        }
        if (normalDrawable != null) {
            drawable.addState(new int[]{}, normalDrawable);
        }
        return drawable;
    }

    /**
     * Same first-match scheme keyed on focus: disabled first, then focused, then the empty spec
     * for every other state.
     */
    public StateListDrawable buildFocusStateDrawable(Drawable disableDrawable, Drawable focusDrawable, Drawable unFocusDrawable) {
        StateListDrawable drawable = new StateListDrawable();
        if (disableDrawable != null) {
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
        }
        if (focusDrawable != null) {
            drawable.addState(new int[]{android.R.attr.state_focused}, focusDrawable);
        }
        if (unFocusDrawable != null) {
            drawable.addState(new int[]{}, unFocusDrawable);
        }
        return drawable;
    }

    /**
     * 构建一个基于State的颜色的Drawable，该drawable在不同的视图状态下会呈现不同的颜色.<br/>
     * 主要包括4种状态：未连接、已连接、已选中、按下.
     *
     * @param disableColor 设备未连接时的颜色（禁用状态）
     * @param selectColor  设备已连接时的颜色（选中状态）
     * @param pressColor   点击时设备的颜色（按下状态）
     * @param normalColor  正常状态颜色（已连接状态）
     * @return 产生的drawable (StateListDrawable)
     */
    public StateListDrawable buildColorBackgroundDrawable(@ColorInt int disableColor,
                                                          @ColorInt int selectColor,
                                                          @ColorInt int pressColor,
                                                          @ColorInt int normalColor) {
        // A color value of 0 means no entry for that state, so the view falls through to the next
        // match. For example, pressColor 0 makes a pressed view that is not selected show
        // normalColor.
        Drawable disableDrawable = disableColor == 0 ? null : new ColorDrawable(disableColor);
        Drawable selectDrawable = selectColor == 0 ? null : new ColorDrawable(selectColor);
        Drawable pressDrawablee = pressColor == 0 ? null : new ColorDrawable(pressColor);
        Drawable normalDrawable = normalColor == 0 ? null : new ColorDrawable(normalColor);
        return buildStateListDrawable(disableDrawable, selectDrawable, pressDrawablee, normalDrawable);
    }

    /**
     * Both colors are resource ids, resolved through ThemeManager in createRectDrawable. The
     * pressed and normal shapes are separate instances with the same corner flags.
     */
    public StateListDrawable createNormalSelector(@ColorRes int resNormalColor, @ColorRes int resPressColor, boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable pressDrawable = createRectDrawable(resPressColor, leftTop, rightTop, rightBottom, leftBottom);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        GradientDrawable normalDrawable = createRectDrawable(resNormalColor, leftTop, rightTop, rightBottom, leftBottom);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        return stateListDrawable;
    }

    public GradientDrawable createRectDrawable(@ColorRes int colorRes, boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // A fixed 5 dp radius is converted with the application context. Each true flag rounds one
        // corner, setting both its x and y radius; false leaves that corner square.
        int radius = SysUtils.Dimen.dp2px(ShareData.sAppContext, 5.0F);
        drawable.setCornerRadii(new float[]{leftTop ? radius : 0, leftTop ? radius : 0, rightTop ? radius : 0,
                rightTop ? radius : 0, rightBottom ? radius : 0, rightBottom ? radius : 0,
                leftBottom ? radius : 0, leftBottom ? radius : 0});
        drawable.setColor(ThemeManager.getColor(colorRes));
        return drawable;
    }

    /**
     * 构建一个垂直{@link ImageSpan}.
     *
     * @param wh         图片宽高
     * @param resId      图片资源ID
     * @param colorTinst 用于对图片进行着色
     * @return 着色后的{@link ImageSpan}对象
     */
    @NonNull
    public VerticalImageSpan buildImageSpan(int wh, @DrawableRes int resId, @ColorInt int colorTinst) {
        // The span draws the drawable within its bounds, so they must be set. Using wh for both
        // sides makes the image square.
        Drawable drawable = ThemeManager.getDrawable(resId);
        drawable.setBounds(0, 0, wh, wh);
        // A tint of 0 leaves the image's own colors. Otherwise SRC_IN keeps the image's alpha
        // shape and fills it with the given color.
        if (colorTinst != 0) {
            drawable.setColorFilter(colorTinst, PorterDuff.Mode.SRC_IN);
        }
        return new VerticalImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    /**
     * Attaches the span to the first occurrence of keyStr only. Returns false for a null span, an
     * empty key, or a key that is not in the text.
     */
    public boolean checkSetSpan(@NonNull SpannableString spannableStr, VerticalImageSpan span, String keyStr) {
        if (span == null || TextUtils.isEmpty(keyStr)) {
            return false;
        }
        int idx = spannableStr.toString().indexOf(keyStr);
        if (idx < 0) {
            return false;
        }
        // For the text "a[x]b" and key "[x]", idx is 1 and the span covers 1 to 4.
        // SPAN_INCLUSIVE_EXCLUSIVE extends it over text inserted at its start but not at its end.
        spannableStr.setSpan(span, idx, idx + keyStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return true;
    }

    public void setLayoutParams(int w, int h, View... views) {
        for (View v : views) {
            // Each view must already have layout params, because they are edited in place.
            // setLayoutParams is then called to request a new layout.
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = h;
            lp.width = w;
            v.setLayoutParams(lp);
        }
    }

    /**
     * Combines several blocks: the long click is consumed, text selection is turned off, the
     * selection and insertion handles are cleared on each touch down, and the action-mode callback
     * refuses to create the copy/paste bar. Any exception is printed and the remaining steps are
     * skipped.
     */
    public void setEditTextDisableCopyAndPaste(final EditText editText) {
        if (editText == null) {
            return;
        }

        try {
            editText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            // IME_FLAG_NO_EXTRACT_UI stops the fullscreen extract editor from appearing.
            // setImeOptions replaces any options set earlier.
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            editText.setLongClickable(false);
            editText.setTextIsSelectable(false);
            editText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The controllers are switched off on every touch down, before the EditText
                    // handles the event. Returning false lets normal touch handling continue, so
                    // focus and cursor placement still work.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setInsertionDisabled(editText);
                    }
                    return false;
                }
            });

            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode,
                                                  Menu menu) {
                    // Returning false from onCreateActionMode cancels the action mode, so no
                    // copy/paste menu is shown.
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode,
                                                   Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode,
                                                   MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses reflection to reach TextView's mEditor and switch off the Editor's insertion and
     * selection controllers. If a field is missing, the exception is printed, and fields set
     * before the failure stay set.
     */
    private void setInsertionDisabled(EditText editText) {
        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editorObject = editorField.get(editText);

            Class<?> editorClass = Class.forName("android.widget.Editor");
            Field mInsertionControllerEnabledField = editorClass
                    .getDeclaredField("mInsertionControllerEnabled");
            mInsertionControllerEnabledField.setAccessible(true);
            mInsertionControllerEnabledField.set(editorObject, false);

            Field mSelectionControllerEnabledField = editorClass
                    .getDeclaredField("mSelectionControllerEnabled");
            mSelectionControllerEnabledField.setAccessible(true);
            mSelectionControllerEnabledField.set(editorObject, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出窗显示位置计算方法：
     * <p>
     * 首先弹出窗显示在按钮的正下方，如果如起显示不全，则显示在正上方
     *
     * @param view   绑定窗口
     * @param popupW 窗口宽
     * @param popupH 窗口高
     * @return 位置
     */
    public int[] calculatePopWindowPos(View view, int popupW, int popupH) {
        final int[] windowPos = new int[2];
        final int[] anchorLoc = new int[2];
        // 获取控件在屏幕上的位置
        view.getLocationOnScreen(anchorLoc);
        final int ancherH = view.getHeight();// 控件高度
        int ancherW = view.getWidth();
        // The popup goes on top when the space below the anchor, which is screen height minus the
        // anchor's bottom, is less than popupH. For example, screen 1920, anchor y 1700 and height
        // 100 leave 120 px, so a 300 px popup is placed at y 1400.
        boolean onTop = SysUtils.Screen.getScreenHeight() - anchorLoc[1] - ancherH < popupH;

        // 显示在正下方
        if (!onTop) {
            // Centers the popup horizontally on the anchor. A popup wider than the anchor gets an
            // x left of it, so anchor x 50, width 100 and popupW 300 give -50.
            windowPos[0] = anchorLoc[0] + (ancherW - popupW) / 2;
            windowPos[1] = anchorLoc[1] + ancherH;
        } else {
            // 显示在正上方
            windowPos[0] = anchorLoc[0] + (ancherW - popupW) / 2;
            windowPos[1] = anchorLoc[1] - popupH;
        }

        return windowPos;
    }

    /**
     * 获取一个可共享的Uri实例，Android N及以上通过FileProvider生成.
     *
     * @param file 本地文件
     * @return 可共享Uri
     */
    public Uri getCompatUri(File file) {
        // On Android N and above, FileProvider builds a content Uri under the authority package
        // name plus ".provider". That authority must be declared and the file must be within its
        // configured paths, or FileProvider throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(ShareData.sAppContext, ShareData.sAppContext.getPackageName() + ".provider", file);
        }
        // Before Android N, a plain file Uri is returned.
        return Uri.fromFile(file);
    }
}
