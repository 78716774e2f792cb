/*
 * Draws a small preview of a gesture pattern as filled circles on a square grid. onMeasure takes
 * the space the parent offers, subtracts padding and derives the dot radius from the width.
 * refresh rebuilds a dot for every grid cell and marks a dot selected when its 1-based id is in
 * the answer array. onDraw paints only the selected dots. setAnswer and each measure pass call
 * refresh, which also invalidates the view.
 */
package com.galmevo.view.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 手势解锁缩略图模板
 *
 */
public class GestureLockThumbView extends View {
    //点颜色
    private int mDotColor = 0;
    //点大小
    private int mDotSize;
    //所有的点
    private ArrayList<Dots> mDots;
    //画笔
    private Paint mPaint;
    //视图宽度
    private int mWidth;
    /**
     * Height left after top and bottom padding, set in onMeasure.
     */
    private int mHight;
    //行列数
    private int mCount = 3;
    //模板
    private int[] mAnswer;

    public GestureLockThumbView(Context context) {
        super(context);
        init();
    }

    public GestureLockThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // The field is still 0 when the constructor runs, so the colour always starts as black.
        if (mDotColor == 0) {
            mDotColor = Color.parseColor("#000000");
        }
        // An empty answer selects no dot.
        mAnswer = new int[]{};
        mDots = new ArrayList<Dots>();
    }

    /**
     * 设置点颜色
     * @param color
     */
    public void setmDotColor(int color) {
        // Takes effect on the next draw, since it does not invalidate.
        mDotColor = color;
    }

    /**
     * 设置选中小圆点大小
     * @param mDotSize
     */
    public void setmDotSize(int mDotSize) {
        // onMeasure resets this to width / 15, so a value set here lasts only until the next
        // measure pass.
        this.mDotSize = mDotSize;
    }

    /**
     * 设置九宫格行列数
     * @param mCount
     */
    public void setmCount(int mCount) {
        // The grid is rebuilt only on the next measure pass or setAnswer call.
        this.mCount = mCount;
    }

    /**
     * 设置答案数组
     * @param anwer
     */
    public void setAnswer(int[] anwer) {
        // The array is kept by reference, and refresh marks dots from it right away.
        mAnswer = anwer;
        refresh();
    }

    /**
     * 标记宽度和高度
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An UNSPECIFIED spec gives 0, which leaves refresh with no dots.
        int mPreferredWidth = measureWidth(widthMeasureSpec);
        int mPreferredHeight = measureHeight(heightMeasureSpec);
        //除去自定义View的PaddingLeft和PaddingRight才是所需要的Width和Height
        mWidth = mPreferredWidth - this.getPaddingLeft() - this.getPaddingRight();
        mHight = mPreferredHeight - this.getPaddingTop() - this.getPaddingBottom();
        // Used as the circle radius, for example a 150 pixel content width gives 10.
        mDotSize = mWidth / 15;
        refresh();
    }

    // AT_MOST和EXACTLY时使用给定尺寸，否则为0
    private int measureWidth(int measureSpec) {
        int preferred = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST) {
            preferred = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            preferred = specSize;
        }
        return preferred;
    }

    // AT_MOST和EXACTLY时使用给定尺寸，否则为0
    private int measureHeight(int measureSpec) {
        int preferred = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST) {
            preferred = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            preferred = specSize;
        }
        return preferred;
    }

    @Override
    /**
     * 绘制
     */
    protected void onDraw(Canvas canvas) {
        // Unselected dots are kept in the list but never painted.
        for (int i = 0; i < mDots.size(); i++) {
            Dots dots = mDots.get(i);
            if(dots.isSelected){
                mPaint.setColor(mDotColor);
                canvas.drawCircle(dots.mPostionX, dots.mPostionY, mDotSize, mPaint);
            }
        }
    }

    //尺寸或答案变化时重新计算圆点
    private void refresh(){
        mDots.clear();
        int id = 0;
        //初始化圆点
        if(mWidth > 0 && mHight > 0 && mCount > 1){
            for (int i = 0; i < mCount; i++) {
                for (int j = 0; j < mCount; j++) {
                    // Ids run row by row from 1, so id is i * mCount + j + 1, and the centre of a
                    // 3 by 3 grid is 5.
                    id++;
                    // Integer division happens before multiplying. Width 100 with count 3 gives
                    // step 25, so dots sit at 25, 50 and 75, plus the left padding.
                    float x = getPaddingLeft() + (mWidth / (mCount + 1)) * (j + 1);
                    // Rows use the same truncated step on the padded height.
                    float y = getPaddingTop() + (mHight  / (mCount + 1)) * (i + 1);
                    Dots dots = new Dots(x, y, hasPostion(id));
                    mDots.add(dots);
                }
            }
        }
        invalidate();
    }

    //当前id是否在答案中
    private boolean hasPostion(int id){
        // A null answer selects no dot instead of failing.
        if (mAnswer == null){
            return false;
        }
        for (int i = 0; i < mAnswer.length; i++) {
            if(mAnswer[i] == id){
                return true;
            }
        }
        return false;
    }

    /**
     * 圆点结构
     */
    private class Dots{
        /**
         * Set once when refresh builds the dot, and read by onDraw to decide painting.
         */
        public boolean isSelected;
        public float mPostionX;
        public float mPostionY;

        public Dots(){

        }

        public Dots(float mPostionX, float mPostionY,boolean isSelected) {
            this.mPostionX = mPostionX;
            this.mPostionY = mPostionY;
            this.isSelected = isSelected;
        }

    }


}
