/*
 * Lets ScrollRunner post itself through a host, which receives each movement step and a final done
 * call.
 */
package com.galmevo.view.floatview.runner;

import android.content.Context;

public interface ICarrier {

    Context getContext();

    boolean post(Runnable r);

    boolean removeCallbacks(Runnable r);

    void onMove(int lastX, int lastY, int currX, int currY);

    void onDone();
}
