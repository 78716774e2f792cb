package com.galmevo.view.vpager;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>描述: 视图化数据接口, 用于 ViewPager 的数据自定义 Pager 时, 需要实现该接口. </p>
 * <p>Description: Virtual data interface, used by the ViewPager data custom Pager, need to implement this interface. </p>
 */

public interface ViewPagerDataInterface {
    /**
     * Called from instantiateItem. The implementation must add its page view to parent.
     */
    void onAttachToView(@NonNull ViewGroup parent);
    void onDetachedFromView(@NonNull ViewGroup parent);

    /**
     * Must return true for the view added in onAttachToView.
     */
    boolean isThisView(@NonNull View view);

    String getTitle();
}
