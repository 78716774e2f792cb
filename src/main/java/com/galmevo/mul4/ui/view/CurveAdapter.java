/*
 * Abstract data source for CurveView. Subclasses supply the X and Y grid counts, the axis labels
 * and the curve points. The view calls attach and detach, so the adapter holds at most the one
 * view it feeds, and notifyDataChanged marks that view for a layout refresh and a redraw.
 */
package com.galmevo.mul4.ui.view;

import java.util.List;

/**
 * Description: 曲线Adapter
 * 坐标轴原点为左下角{@code(0, 0)}，单位以1格为标准
 */
public abstract class CurveAdapter {

    /**
     * 关联的曲线View
     */
    private CurveView mCurveView;

    /**
     * 判定是否为无效的CurveAdapter
     */
    public boolean isInvalidAdapter() {
        // True when any list is null or empty or a grid count is zero; CurveView.onDraw then draws
        // nothing, so its divisions by these values never run.
        return (getCoordinate() == null ||
                getXAxisText() == null ||
                getYAxisText() == null ||
                getXAxisText().size() == 0||
                getYAxisText().size() == 0 ||
                getXAxisPosNum() == 0 ||
                getYAxisPosNum() == 0);
    }

    void attach(CurveView curveView) {
        mCurveView = curveView;
    }

    void detach() {
        mCurveView = null;
    }

    /**
     * 数据集发生变化, 刷新
     */
    public final void notifyDataChanged() {
        if (mCurveView != null) {
            mCurveView.setRefreshEnable(true);
            mCurveView.invalidate();
        }
    }

    /**
     * 横坐标总格数
     */
    public abstract float getXAxisPosNum();
    
    /**
     * 纵坐标总格数
     */
    public abstract float getYAxisPosNum();
    
    /**
     * 曲线上的坐标点
     * 集合中只有有效点才会被显示，并且这些有效的点会被按照原有顺序连线
     */
    public abstract List<CurvePoint> getCoordinate();
    
    /**
     * X轴显示的数字
     */
    public abstract List<String> getXAxisText();
    
    /**
     * Y轴显示的数字
     */
    public abstract List<String> getYAxisText();
}
