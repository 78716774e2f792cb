/*
 * Gives default IStoreListener callbacks that only log the start, progress, errors and finish of a
 * store task, leaving other listener methods to subclasses.
 */
package com.galmevo.wukit.storage;

import com.galmevo.wukit.tools.Log;

public abstract class OnDefStoreListener<T> implements IStoreListener<T> {
    @Override
    public void onStart() {
        Log.Tools.i("Store prepare to execute the task.");
    }

    @Override
    public void onError(Throwable throwable) {
        throwable.printStackTrace();
        Log.Tools.e("Store execute the task happened exception,e = " + throwable.getMessage());
    }

    @Override
    public void onProgress(int progress, int max) {
        // Logs progress as progress/max, for example (3/10).
        Log.Tools.i("Store publish the progress in (%d/%d).", progress, max);
    }

    @Override
    public void onFinish() {
        Log.Tools.i("Store finish to execute the task.");
    }
}
