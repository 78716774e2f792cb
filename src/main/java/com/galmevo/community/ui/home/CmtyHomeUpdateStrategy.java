/*
 * Decides whether a home page should refresh: the page marked current always refreshes, and the
 * other pages refresh only when the update counter is a multiple of mRefreshCount. updateFinish
 * advances the counter, and setCurPagerType and setForceUpdate reset it to 0. Every method holds
 * the object lock.
 */
package com.galmevo.community.ui.home;

/**
 * 控制首页刷新重要组件的策略代理
 *
 */
public class CmtyHomeUpdateStrategy {
    /** 默认的刷新周期 */
    private static final int DEFAULT_REFRESH_COUNT = 4;

    /** 当前页面 */
    private int mCurPagerType;
    /** 非当前页面的刷新周期 */
    private int mRefreshCount = DEFAULT_REFRESH_COUNT;
    /** 更新计数器 */
    private volatile int mUpdateCnt = 0;

    public CmtyHomeUpdateStrategy(int curPageType) {
        mCurPagerType = curPageType;
    }

    public CmtyHomeUpdateStrategy(int curPageType, int refreshCnt) {
        this(curPageType);
        mRefreshCount = refreshCnt;
    }

    /**
     * 设置当前页面类型
     */
    public synchronized void setCurPagerType(int type) {
        mCurPagerType = type;
        // 重置刷新计数
        mUpdateCnt = 0;
    }

    /**
     * 设置为强制更新
     */
    public synchronized void setForceUpdate() {
        // 重置刷新计数
        mUpdateCnt = 0;
    }

    /**
     * 更新完成，刷新更新计数器
     */
    public synchronized void updateFinish() {
        mUpdateCnt++;
    }

    /**
     * 是否需要更新
     * 更新条件：
     *      1、当前页面为需要更新的页面 或
     *      2、页面更新计数达到刷新周期
     *
     * @param pageType 页面类型
     * @return 满足以上条件之一就返回true
     */
    public synchronized boolean isNeedUpdate(int pageType) {
        // With a cycle of 4, a counter of 0 lets every page update, values 1 to 3 let only the
        // current page update, and 4 lets all pages update again; a cycle of 0 makes the modulo
        // throw ArithmeticException.
        return mUpdateCnt % mRefreshCount == 0 || isCurrentPageType(pageType);
    }

    /**
     * 是否是当前所在的page
     * @return 是就返回true
     */
    public synchronized boolean isCurrentPageType(int pageType) {
        return mCurPagerType == pageType;
    }

    /**
     * 获取所在的page
     * @return 当前页面类型
     */
    public synchronized int getCurPagerType() {
        return mCurPagerType;
    }

}
