package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK (no registry serves it): one recognition result, as the
 * dictation ("iat") JSON text.
 */
public class RecognizerResult {
    private final String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
