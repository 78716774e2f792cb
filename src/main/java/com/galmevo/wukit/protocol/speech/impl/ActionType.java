/*
 * Maps each speech action to the fixed set of parameter kinds it accepts, and isSupportParam
 * answers whether a given kind belongs to that set.
 */
package com.galmevo.wukit.protocol.speech.impl;

import android.support.annotation.NonNull;

public enum ActionType {
    ACTION_POWER(ParamType.PARAM_TRUE, ParamType.PARAM_FALSE, ParamType.PARAM_TREND_TRUE, ParamType.PARAM_TREND_FALSE,
            ParamType.PARAM_PERCENT, ParamType.PARAM_PATH, ParamType.PARAM_BATH_MODE),
    ACTION_SECURITY(ParamType.PARAM_TRUE, ParamType.PARAM_FALSE),
    ACTION_EXECUTE(ParamType.PARAM_DONE),
    ACTION_REFRESH(ParamType.PARAM_DONE),
    ACTION_AIRCON_TEMP(ParamType.PARAM_TEMP, ParamType.PARAM_TREND_UP, ParamType.PARAM_TREND_DOWN),
    ACTION_AIRCON_MODE(ParamType.PARAM_AIRCON_MODE),
    ACTION_LAMP_COLOR(ParamType.PARAM_LIGHT_COLOR),
    ACTION_LAMP_LIGHT(ParamType.PARAM_PERCENT, ParamType.PARAM_INT, ParamType.PARAM_TREND_UP, ParamType.PARAM_TREND_DOWN),
    ACTION_LAMP_COLOR_TEMP(ParamType.PARAM_LIGHT_MODE),
    ACTION_CHANNEL_CHANGE(ParamType.PARAM_TRUE, ParamType.PARAM_FALSE),
    ACTION_VOICE(ParamType.PARAM_TREND_UP, ParamType.PARAM_TREND_DOWN),
    ACTION_VOICE_SILENCE(ParamType.PARAM_TRUE, ParamType.PARAM_FALSE),
    ACTION_SPEED(ParamType.PARAM_SPEED),
    ACTION_PAUSE(ParamType.PARAM_DONE)
    ;

    /**
     * Filled once from the constructor's varargs. A constant declared with no arguments gets an
     * empty array, not null.
     */
    private ParamType[] mParams;

    ActionType(ParamType... params) {
        mParams = params;
    }

    /**
     * Does a linear scan by identity. For example, ACTION_AIRCON_TEMP supports PARAM_TREND_UP but
     * not PARAM_PERCENT, which only ACTION_POWER and ACTION_LAMP_LIGHT list.
     */
    public boolean isSupportParam(@NonNull ParamType target) {
        ParamType[] params = mParams;
        if (params == null) {
            return false;
        }

        for (ParamType param : params) {
            if (param == target) {
                return true;
            }
        }

        return false;
    }
}
