/*
 * A RelativeLayout button that builds its own child views (text only, image only, image beside
 * text, or image above text) from a style code and paints a pressed/unpressed background from a
 * state list of GradientDrawables. Each constructor runs doSetStyle and then setStateEffect, so
 * the children and the background exist before any setter is called. The text and image setters
 * forward to whichever child views the current style created; setStyle throws those away and
 * builds new ones. Shape, fill, highlight and stroke values live in fields and are read each time
 * setStateEffect builds a new state list.
 */
package com.galmevo.view.button;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

public class BaseButton extends RelativeLayout {
    /**
     * Layout style codes run from 1 to 4; ITEM_STYLE_DEF and TEXT_ONLY share the value 1.
     */
    public static final int ITEM_STYLE_DEF   = 1;
    public static final int TEXT_ONLY        = 1;
    public static final int IMG_ONLY         = 2;
    public static final int IMG_LEFT_TEXT_RIGHT = 3;
    public static final int IMG_TOP_TEXT_BOTTOM = 4;
    public static final int ITEM_STYLE_MAX   = 5;

    /**
     * Shape codes run from 1 to 3; SHAPE_DEF and SHAPE_RECT share the value 1.
     */
    public static final int SHAPE_DEF        = 1;
    public static final int SHAPE_RECT       = 1;
    public static final int SHAPE_RECT_CORNER= 2;
    public static final int SHAPE_OVAL       = 3;
    public static final int SHAPE_MAX        = 4;

    private static final int ID_IMAGE = 1;
    private static final int ID_TEXT = 2;
    /**
     * Given to the 1x1 spacer view that the two-child layouts place the image and text around.
     */
    private static final int ID_CENTER = 3;

    private int itemStyle = ITEM_STYLE_DEF;
    private int shape = 1;
    /**
     * Fill of the unpressed background; highlightColor fills the pressed one.
     */
    private int filtColor = ThemeManager.getColor(R.color.comm_main);
    private int highlightColor = ThemeManager.getColor(R.color.comm_main_light);
    private int colorWhite = ThemeManager.getColor(android.R.color.white);
    private int strokColor = filtColor;
    private int strokSize = 0;

    /**
     * Passed to GradientDrawable.setCornerRadius, so it is in pixels, not dp.
     */
    private static final float CORNER_RADIUS = 10f; // 圆角半径

    private GradientDrawable bgDrawable;
    private ImageView imageView;
    private TextView textView;
    private static final int IMAGE_PADDING = 5;

    /**
     * Stays false until onDraw has applied the text offset for the image-above-text style;
     * setStyle resets it so the offset is computed again for the new children.
     */
    private boolean adjustPos = false;

    public BaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BaseButton(Context context) {
        super(context);
        initViews(context);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Needs a style that creates a text view; after setStyle(IMG_ONLY) textView is null.
     */
    public void setTextPadding(int left, int top, int right, int bottom) {
        textView.setPadding(left, top, right, bottom);
    }

    public void setTextMaxLine(int maxLine) {
        // initText made the view single-line, which would otherwise hold it to one line whatever
        // maxLine is.
        textView.setSingleLine(false);
        textView.setMaxLines(maxLine);
    }

    public void setImgFiltColor(int color) {
        imageView.setColorFilter(color);
    }

    public void setImageRid(int id) {
        imageView.setImageResource(id);
    }

    public void setImagePath(String path) {
        // Loading and showing the image are left to SysUtils.Bitmap.display.
        SysUtils.Bitmap.display(imageView, path);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setColors(int filtColor, int highlightColor) {
        this.filtColor = filtColor;
        this.highlightColor = highlightColor;
        // Also turns the text and the image tint white and rebuilds the background.
        setFilterColorEffect();
    }

    public void setColor(int color) {
        this.filtColor = color;
        setFilterColorEffect();
    }

    public void setHighlightColor(int color) {
        this.highlightColor = color;
        setHighlightColorEffect();
    }

    public void setStrok(int color, int sizePx) {
        // Only stores the values; they reach the background the next time setStateEffect runs, for
        // example through setShape or setColor.
        strokColor = color;
        strokSize = sizePx;
    }

    public void setTextSize(float size) {
        // TextView.setTextSize(float) takes sp, while getTextSize returns pixels, so the two
        // values differ on most screens.
        textView.setTextSize(size);
    }

    public void setShape(int shape) {
        this.shape = shape;
        setStateEffect();
    }

    public float getTextSize() {
        return textView.getTextSize();
    }

    public void setStyle(int style) {
        itemStyle = style;
        adjustPos = false;
        doSetStyle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs once per style, after the children have been measured, so their heights are known.
        // With an image 80 px high and text 30 px high, pd = 40 - 15 = 25, and the text gets 25 px
        // of top padding.
        if(itemStyle == IMG_TOP_TEXT_BOTTOM && !adjustPos) {
            adjustPos = true;
            int pd = imageView.getHeight()/2 - textView.getHeight()/2;
            if(textView != null) {
                textView.setPadding(0, pd, 0, 0);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAppearance() {
        // Reuses the stored drawable once it exists, so later calls only recolor the same
        // instance.
        GradientDrawable tempDrawable = bgDrawable;
        if(tempDrawable == null) {
            tempDrawable = getBgDrawable();
        }
        bgDrawable = tempDrawable;
        bgDrawable.setColor(filtColor);
        // setBackground exists from API 16; older releases need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > 15) {
            setBackground(bgDrawable);
        } else {
            setBackgroundDrawable(bgDrawable);
        }
    }

    private GradientDrawable getBgDrawable() {
        GradientDrawable ret = new GradientDrawable();
        // An unknown code leaves the GradientDrawable at its default rectangle shape with no
        // corner radius.
        switch (shape) {
            case SHAPE_RECT:
                ret.setShape(GradientDrawable.RECTANGLE);
                break;
            case SHAPE_RECT_CORNER:
                ret.setShape(GradientDrawable.RECTANGLE);
                ret.setCornerRadius(CORNER_RADIUS);
                break;
            case SHAPE_OVAL:
                ret.setShape(GradientDrawable.OVAL);
                break;
            default:
                break;
        }
        return ret;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setStateEffect() {
        // StateListDrawable picks the first entry whose states all match. The first entry matches
        // an enabled, unpressed view; the second matches any pressed view. A disabled, unpressed
        // view matches neither.
        StateListDrawable sld = new StateListDrawable();
        final int[] Down = new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed};
        final int[] Up = new int[]{android.R.attr.state_pressed};

        // Each state gets its own drawable from getBgDrawable, so both share the current shape and
        // stroke but keep separate fills.
        GradientDrawable tmDownState = getBgDrawable();
        tmDownState.setStroke(strokSize, strokColor);
        tmDownState.setColor(filtColor);
        sld.addState(Down, tmDownState);

        GradientDrawable tmUpState = getBgDrawable();
        tmUpState.setStroke(strokSize, strokColor);
        tmUpState.setColor(highlightColor);
        sld.addState(Up, tmUpState);
        if (Build.VERSION.SDK_INT > 15) {
            setBackground(sld);
        } else {
            setBackgroundDrawable(sld);
        }
    }

    private void initViews(Context context) {
        doSetStyle();
        setStateEffect();
    }

    private void doSetStyle() {
        // Old children are removed first so a style change never stacks a second set of views. An
        // unknown style code leaves the button empty, with both views null.
        cleanViews();
        switch (itemStyle) {
            case TEXT_ONLY:
                setLayoutTextOnly();
                break;
            case IMG_ONLY:
                setLayoutImgOnly();
                break;
            case IMG_LEFT_TEXT_RIGHT:
                setLayoutImgLeftTextRight();
                break;
            case IMG_TOP_TEXT_BOTTOM:
                setLayoutImgTopTextBottom();
                break;
            default:
                break;
        }
    }

    private void cleanViews() {
        removeAllViews();
        textView = null;
        imageView = null;
    }

    private void initImg() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setPadding(IMAGE_PADDING, IMAGE_PADDING, IMAGE_PADDING, IMAGE_PADDING);
    }

    private void initText() {
        textView = new TextView(getContext());
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    private void setLayoutImgOnly() {
        initImg();
        // -1 is MATCH_PARENT, so the image fills the button and CENTER_INSIDE scales it down to
        // fit.
        LayoutParams lp = new LayoutParams(-1, -1);
        lp.addRule(CENTER_IN_PARENT);
        addView(imageView, lp);
    }

    private void setLayoutTextOnly() {
        initText();
        // -2 is WRAP_CONTENT; the text view takes its own size and is centered.
        LayoutParams lp = new LayoutParams(-2, -2);
        lp.addRule(CENTER_IN_PARENT);
        textView.setGravity(Gravity.CENTER);
        addView(textView, lp);
    }

    private void setLayoutImgTopTextBottom() {
        initText();
        initImg();

        // An invisible 1x1 view at the exact center; placing the image above it and the text below
        // it splits the pair around the middle.
        View center = new View(getContext());
        center.setId(ID_CENTER);
        LayoutParams lp = new LayoutParams(1, 1);
        lp.addRule(CENTER_IN_PARENT);
        addView(center, lp);

        lp = new LayoutParams(-2, -2);
        lp.addRule(ABOVE, center.getId());
        lp.addRule(CENTER_HORIZONTAL);
        addView(imageView, lp);

        lp = new LayoutParams(-2, -2);
        lp.addRule(BELOW, center.getId());
        lp.addRule(CENTER_HORIZONTAL);
        addView(textView, lp);
    }

    private void setLayoutImgLeftTextRight() {
        initText();
        initImg();

        View center = new View(getContext());
        center.setId(ID_CENTER);
        LayoutParams lp = new LayoutParams(1, 1);
        lp.addRule(CENTER_IN_PARENT);
        addView(center, lp);

        // Image to the left of the spacer and text to its right, both vertically centered, so the
        // pair sits around the horizontal center.
        lp = new LayoutParams(-2, -2);
        lp.addRule(LEFT_OF, center.getId());
        lp.addRule(CENTER_VERTICAL);
        addView(imageView, lp);

        lp = new LayoutParams(-2, -2);
        lp.addRule(RIGHT_OF, center.getId());
        lp.addRule(CENTER_VERTICAL);
        addView(textView, lp);
    }

    private void setFilterColorEffect() {
        // The text and image tint are set to white whatever fill color was chosen; null checks
        // cover styles that lack one of the two children.
        if(textView != null) {
            textView.setTextColor(colorWhite);
        }
        if(imageView != null) {
            imageView.setColorFilter(colorWhite);
        }
        setStateEffect();
    }

    private void setHighlightColorEffect() {
        setStateEffect();
    }
}
