package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK (no registry serves it): an engine error code with its text.
 */
public class SpeechError extends Exception {
    private final int mErrorCode;
    private final String mDescription;

    public SpeechError(int errorCode, String description) {
        super(description);
        mErrorCode = errorCode;
        mDescription = description;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDescription() {
        return mDescription;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? mDescription + "(错误码:" + mErrorCode + ")" : mDescription;
    }

    @Override
    public String toString() {
        return getPlainDescription(true);
    }
}
