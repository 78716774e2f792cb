package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech SDK (no registry serves it): the cloud semantic understander.
 * The app understands text with its own semantic engine, so this one never starts a request.
 */
public class TextUnderstander {
    private boolean mUnderstanding;

    private TextUnderstander() {
    }

    public static TextUnderstander createTextUnderstander(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(0);
        }
        return new TextUnderstander();
    }

    public boolean isUnderstanding() {
        return mUnderstanding;
    }

    public void cancel() {
        mUnderstanding = false;
    }

    /** Ends any session; the engine is not used after this. */
    public boolean destroy() {
        cancel();
        return true;
    }
}
