/*
 * Represents a parameter word: a keyword tagged with a ParamType. After construction it can take a
 * float value, the executor type it attaches to and an invalid flag. It also defines integer codes
 * for modes (0 to 8) and wind levels (0 to 3).
 */
package com.galmevo.wukit.protocol.speech.data.word;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;

public class ParamItem extends SpeechItem {
    public static final int SP_MODE_AUTO = 0;
    public static final int SP_MODE_COLD = 1;
    public static final int SP_MODE_HUM = 2;
    public static final int SP_MODE_WIND = 3;
    public static final int SP_MODE_HOT = 4;
    public static final int SP_MODE_RERESH = 5;
    public static final int SP_MODE_FAN_HOT = 6;
    public static final int SP_MODE_LAND_HOT = 7;
    public static final int SP_MODE_FAN_WARM = 8;

    public static final int SP_WIND_NONE = 0;
    public static final int SP_WIND_LOW = 1;
    public static final int SP_WIND_MID = 2;
    public static final int SP_WIND_HIGH = 3;

    private ParamType mParamType; //参数类型
    private ExecutorType mAttachExecutorType;
    /**
     * Stays 0 until setValue is called.
     */
    private float mValue; //参数的值
    /**
     * Defaults to false, so a newly built item counts as valid until setInvalid(true) is called.
     */
    private boolean mInvalidParam;// true：无效参数，false：有效参数

    private ParamItem(@NonNull String parameter, @NonNull ParamType paramType) {
        super(parameter);
        this.mParamType = paramType;
    }

    @Override
    protected int getPriority() {
        // Parameter items rank from 3000 upward in enum order, so they sort last among items of
        // equal keyword length.
        return SF_PRIORITY_PARAM + mParamType.ordinal();
    }

    @NonNull
    public ParamType getParamType() {
        return mParamType;
    }

    @Nullable
    public ExecutorType getAttachExecutorType() {
        return mAttachExecutorType;
    }

    public void setAttachExecutorType(ExecutorType type) {
        mAttachExecutorType = type;
    }

    public void setInvalid(boolean invalid) {
        mInvalidParam = invalid;
    }

    public boolean isInvalid() {
        return mInvalidParam;
    }

    public void setValue(float val) {
        mValue = val;
    }

    public float getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        String str = super.toString();
        // An empty keyword falls back to the type name, so the name then appears twice: PARAM_DONE
        // with value 0 prints as PARAM_DONEPARAM_DONE0.0.
        str = str.isEmpty() ? getParamType().name() : str;
        return str + getParamType().name() + getValue();
    }

    public static ParamItem buildItem(String parameter, ParamType paramType) {
        return new ParamItem(parameter, paramType);
    }

    public static ParamItem buildItem(String parameter, String paramType) {
        // valueOf throws IllegalArgumentException for an unknown type name.
        return new ParamItem(parameter, ParamType.valueOf(paramType));
    }
}
