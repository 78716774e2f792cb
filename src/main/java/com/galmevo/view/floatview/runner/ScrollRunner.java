/*
 * Animates a host by stepping a linear Scroller once per posted frame. start sets up the scroll
 * and queues this runner on the carrier. Each run reports the move from the previous point to the
 * current one through onMove and reposts itself. When the scroller finishes, run calls onDone.
 */
package com.galmevo.view.floatview.runner;

import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * Carrier的动画执行器
 *
 */
public class ScrollRunner implements Runnable {

    private Scroller mScroller;
    private ICarrier mCarrier;
    private int mDuration = 250;
    private int lastX;
    private int lastY;

    public ScrollRunner(ICarrier carrier) {
        mCarrier = carrier;
        mScroller = new Scroller(carrier.getContext(), new LinearInterpolator());
    }

    public void start(int x, int y) {
        start(x, y, mDuration);
    }

    public void start(int x, int y, int duration) {
        // Scroller.startScroll takes a distance, so this moves from the origin by x and y.
        start(0, 0, x, y, duration);
    }

    public void start(int startX, int startY, int x, int y) {
        start(startX, startY, x, y, mDuration);
    }

    public void start(int startX, int startY, int x, int y, int duration) {
        // The duration is kept, so later start calls without one reuse it.
        this.mDuration = duration;
        mScroller.startScroll(startX, startY, x, y, duration);
        // Removing before posting keeps one copy in the queue when a scroll restarts mid-way.
        mCarrier.removeCallbacks(this);
        mCarrier.post(this);
        // Resetting the last point makes the first onMove step start from the scroll origin, for
        // example start(0, 0, 100, 0) first reports a move from 0 to the first computed x.
        lastX = startX;
        lastY = startY;
    }

    public boolean isRunning() {
        return !mScroller.isFinished();
    }

    @Override
    public void run() {
        boolean more = mScroller.computeScrollOffset();
        if (more) {
            int currX = mScroller.getCurrX();
            int currY = mScroller.getCurrY();
            mCarrier.onMove(lastX, lastY, currX, currY);
            // Reposting continues until computeScrollOffset reports the scroll has finished.
            mCarrier.post(this);
            lastX = currX;
            lastY = currY;
        } else {
            mCarrier.removeCallbacks(this);
            mCarrier.onDone();
        }

    }

}
