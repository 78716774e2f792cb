package com.galmevo.view.widget;

/**
 * 随ViewPager滑动变换自身的页面View
 */
public interface ITransformNormalPosition {

    /** 页面居中时的位置值 */
    void setNormalPosition(float pos);

    /** 页面位置改变, position为相对当前页的偏移 */
    void onPageTransform(float position);
}
