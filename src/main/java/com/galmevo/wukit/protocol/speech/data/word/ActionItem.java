/*
 * Represents an action keyword bound to an ActionType, which can name a ParamType that the action
 * carries. Its factories build it from enum names and can derive an empty-keyword ParamItem of the
 * attached type.
 */
package com.galmevo.wukit.protocol.speech.data.word;

import android.support.annotation.NonNull;

import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;

public class ActionItem extends SpeechItem {
    private ActionType mActionType;
    private ParamType mAttachParamType;

    private ActionItem(@NonNull String keyword, @NonNull ActionType actionType) {
        super(keyword);
        this.mActionType = actionType;
    }

    public ActionType getActionType() {
        return mActionType;
    }

    /** 设置该命令附带的参数类型 */
    public void setAttachParamType(ParamType paramType) {
        mAttachParamType = paramType;
    }

     /**
     * 获取该命令附带的参数类型
     */
    public ParamType getAttachParamType() {
        return mAttachParamType;
    }

    @Override
    protected int getPriority() {
        // Action items rank from 2000 upward in enum order, so on equal keyword length they sort
        // after executors and before parameters.
        return SF_PRIORITY_ACTION + mActionType.ordinal();
    }

    public static ActionItem buildItem(String str, String action) {
        return new ActionItem(str, ActionType.valueOf(action));
    }

    public static ActionItem buildItem(String str, String action, String param) {
        ActionItem actionItem = new ActionItem(str, ActionType.valueOf(action));
        // A null or empty param name leaves no attached type; an unknown name makes valueOf throw
        // IllegalArgumentException.
        if (param != null && !param.isEmpty()) {
            actionItem.setAttachParamType(ParamType.valueOf(param));
        }
        return actionItem;
    }

    public ParamItem buildAttachParamItem() {
        ParamType paramType = getAttachParamType();
        // Callers must check getAttachParamType first; without an attached type this throws.
        if (paramType == null) throw new NullPointerException("getAttachParamType is null");

        return ParamItem.buildItem("", paramType);
    }
}
