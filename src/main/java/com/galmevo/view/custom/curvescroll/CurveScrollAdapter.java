/*
 * Supplies the item count and per-position data to a CurveScrollView; notifyDataSetChanged reaches
 * the view's notifyChanged only after setCurveScrollView has registered one.
 */
package com.galmevo.view.custom.curvescroll;

public abstract class CurveScrollAdapter {

    private CurveScrollView mCurveScroll;

    public abstract int getCount();
    public abstract CurveScrollData getItemData(int position);

    public void notifyDataSetChanged() {
        if(mCurveScroll != null) {
        	mCurveScroll.notifyChanged();
        }
    }

    public void setCurveScrollView(CurveScrollView curvescroll) {
        this.mCurveScroll = curvescroll;
    }
}
