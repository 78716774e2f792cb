/*
 * Holds one parsed voice command, made of an executor, its actions and its parameters, and
 * collects the control results for it. The parameter accessors scan mParam for the first item of a
 * requested ParamType. They come in has/get pairs, and the getters return 0, 0.0f, "" or false
 * when the item is absent. Results are grouped per device into SpeechBack records. setDevInterface
 * seeds each action with -2, later addResult calls update the records, and the summary methods
 * read them with success (0) taking precedence.
 */
package com.galmevo.wukit.protocol.speech.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.data.ExecuteData;
import com.galmevo.wukit.protocol.speech.data.word.ActionItem;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.ParamItem;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;

import java.util.ArrayList;
import java.util.List;

/**<p>语音数据定义</p>*/
public final class SpeechData {
    /** 默认的亮度调节量 */
    public static final int DEF_ADJUST_BRIGHT = 10;
    /** 默认的窗帘调节量 */
    public static final int DEF_ADJUST_CURTAIN = 20;
    /** 默认的温度调节量 */
    public static final int DEF_ADJUST_TEMP = 1;
    /** 默认的亮度 */
    public static final int DEF_BRIGHT = 100;
    /** 默认的延时中间值 */
    public static final int DEF_DELAY_VALUE_MID = 12;

    /**
     * These three are stored by reference without copying; getActionItems and getParamItems hand
     * the same lists back.
     */
    private ExecutorItem mExecutor;
    private List<ActionItem> mAction;
    private List<ParamItem> mParam;

    private DevInterface mDev;
    /**
     * One SpeechBack per distinct DevInterface, compared by reference, including a null key for
     * results not tied to a device.
     */
    private List<SpeechBack> mRecordList = new ArrayList<>();

    public SpeechData(@NonNull ExecutorItem executor , @NonNull List<ActionItem> actions
            , @NonNull List<ParamItem> params) {
        mExecutor = executor;
        mAction = actions;
        mParam = params;
    }

    @NonNull
    public ExecutorItem getExecutor() {
        return mExecutor;
    }

    public ExecuteData getExecuteData() {
        return mExecutor.getExecuteData();
    }

    @Nullable
    public List<Integer> getSceneId() {
        return mExecutor.getExecuteData().getExeId();
    }

    /**
     * Seeds a -2 result for every action under this device, so a record exists even if no control
     * result arrives later. A later 0 for the same action replaces the -2, but other codes do not.
     */
    public void setDevInterface(DevInterface di) {
        mDev = di;
        for(ActionType action : getActions()) {
            // 为每个动作记录初始结果
            addResult(mDev, action, -2);
        }
    }

    @Nullable
    public DevInterface getDevInterface() {
        return mDev;
    }

    public boolean hasAction(ActionType type) {
        return findActionItem(type) != null;
    }

    @NonNull
    public List<ActionType> getActions() {
        List<ActionType> list = new ArrayList<>();
        for(ActionItem item : mAction) {
            list.add(item.getActionType());
        }
        return list;
    }

    @Nullable
    public ActionItem getFirstAction() {
        // Null when the command has no actions.
        return mAction.size() > 0 ? mAction.get(0) : null;
    }

    public List<ActionItem> getActionItems() {
        return mAction;
    }

    public ParamItem getFirstParamItem() {
        return mParam.size() > 0 ? mParam.get(0) : null;
    }

    public List<ParamItem> getParamItems() {
        return mParam;
    }

    @Nullable
    public ActionItem findActionItem(@NonNull ActionType type) {
        for(ActionItem item : mAction) {
            if(item.getActionType() == type) {
                return item;
            }
        }
        return null;
    }

    @Nullable
    public ParamItem findParamItem(@NonNull ParamType... types) {
        for(ParamItem item : mParam) {
            for(ParamType type : types) {
                if (type == item.getParamType()) {
                    return item;
                }
            }
        }
        return null;
    }

    private String findParamItemString(@NonNull ParamType type) {
        ParamItem item = findParamItem(type);
        // Empty string when no parameter of that type exists.
        return item == null ? "" : item.getKeyWord();
    }

    //<editor-fold desc="参数">
    public boolean hasDataPower() {
        // True if either a true or a false parameter is present; getPower then tells which, and
        // returns true if both are present.
        return findParamItem(ParamType.PARAM_TRUE, ParamType.PARAM_FALSE) != null;
    }

    public boolean getPower() {
        return findParamItem(ParamType.PARAM_TRUE) != null;
    }

    public boolean hasDataSpeed() {
        return findParamItem(ParamType.PARAM_SPEED) != null;
    }

    public int getDataSpeed() {
        ParamItem item = findParamItem(ParamType.PARAM_SPEED);
        // The float value is cast to int, which truncates toward zero (3.7 becomes 3). Absent
        // gives 0, so check hasDataSpeed to tell the two apart.
        return item != null ? (int)item.getValue() : 0;
    }

    public boolean hasDataTemp() {
        return findParamItem(ParamType.PARAM_TEMP) != null;
    }

    public float getTemp() {
        ParamItem item = findParamItem(ParamType.PARAM_TEMP);
        return item == null ? 0.0f : item.getValue();
    }

    public boolean hasTrendPower() {
        return findParamItem(ParamType.PARAM_TREND_TRUE, ParamType.PARAM_TREND_FALSE) != null;
    }

    public boolean getTrendPower() {
        return findParamItem(ParamType.PARAM_TREND_TRUE) != null;
    }

    public boolean hasTrendTransfor() {
        return findParamItem(ParamType.PARAM_TREND_UP, ParamType.PARAM_TREND_DOWN) != null;
    }

    public boolean getTrendTrandforUp() {
        return findParamItem(ParamType.PARAM_TREND_UP) != null;
    }

    public String getTrendUpString() {
        return findParamItemString(ParamType.PARAM_TREND_UP);
    }

    public String getTrendDownString() {
        return findParamItemString(ParamType.PARAM_TREND_DOWN);
    }

    public boolean hasPencentValue() {
        return findParamItem(ParamType.PARAM_PERCENT) != null;
    }

    public int getPercentValue() {
        ParamItem item = findParamItem(ParamType.PARAM_PERCENT);
        return item != null ? (int) item.getValue() : 0;
    }

    public boolean hasTempMode() {
        return findParamItem(ParamType.PARAM_AIRCON_MODE) != null;
    }

    public int getTempMode() {
        ParamItem item = findParamItem(ParamType.PARAM_AIRCON_MODE);
        return item != null ? (int) item.getValue() : 0;
    }

    public String getTempModeString() {
        return findParamItemString(ParamType.PARAM_AIRCON_MODE);
    }

    public boolean hasLightMode() {
        return findParamItem(ParamType.PARAM_LIGHT_MODE) != null;
    }

    public int getLightMode() {
        ParamItem item = findParamItem(ParamType.PARAM_LIGHT_MODE);
        return item != null ? (int) item.getValue() : 0;
    }

    public String getLightModeString() {
        return findParamItemString(ParamType.PARAM_LIGHT_MODE);
    }

    public boolean hasLightColor() {
        return findParamItem(ParamType.PARAM_LIGHT_COLOR) != null;
    }

    public int getLightColor() {
        ParamItem item = findParamItem(ParamType.PARAM_LIGHT_COLOR);
        return item != null ? (int) item.getValue() : 0;
    }

    public String getLightColorString() {
        return findParamItemString(ParamType.PARAM_LIGHT_COLOR);
    }

    public boolean hasInt() {
        return findParamItem(ParamType.PARAM_INT) != null;
    }

    public int getInt() {
        ParamItem item = findParamItem(ParamType.PARAM_INT);
        return item != null ? (int)item.getValue() : 0;
    }

    public boolean hasSwitchPath() {
        return findParamItem(ParamType.PARAM_PATH) != null;
    }

    public int getSwitchPath() {
        ParamItem item = findParamItem(ParamType.PARAM_PATH);
        return item != null ? (int)item.getValue() : 0;
    }

    public boolean hasBathMode() {
        return findParamItem(ParamType.PARAM_BATH_MODE) != null;
    }

    public int getBathMode() {
        ParamItem item = findParamItem(ParamType.PARAM_BATH_MODE);
        return item != null ? (int)item.getValue() : 0;
    }
    //</editor-fold>

    //<editor-fold desc="控制结果处理">
    public void addResult(@NonNull ActionType action, int ret) {
        addResult(null, action, ret);
    }

    /**
     * Finds the record for di by reference. Records are only added when none matches, so at most
     * one can match. A new record is appended for a device seen for the first time.
     */
    public void addResult(DevInterface di, @NonNull ActionType action, int ret) {
        SpeechBack speechBack = null;
        for(SpeechBack back : mRecordList) {
            if(back.mDev == di) {
                speechBack = back;
            }
        }
        if(speechBack == null) {
            speechBack = new SpeechBack(di);
            mRecordList.add(speechBack);
        }

        speechBack.add(action, ret);
    }

    @NonNull
    public List<DevInterface> getResultDevList() {
        List<DevInterface> list = new ArrayList<>();
        for(SpeechBack back : mRecordList) {
            // Lists only non-null devices that have at least one 0 result.
            if(back.isDev() && back.hasControlOk()) {
                list.add(back.mDev);
            }
        }
        return list;
    }

    public boolean hasResultAction() {
        for(SpeechBack back : mRecordList) {
            if(back.hasAction()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at records with exactly one action and ignores the others. It is true when at
     * least one such record exists and all of them share the same action type. Records [A], [A,B],
     * [A] give true; [A], [B] give false.
     */
    public boolean hasOnlyOneResultAction() {
        ActionType actionType = null;
        for(SpeechBack back : mRecordList) {
            if(back.actionSize() == 1) {
                if(actionType == null) {
                    actionType = back.mActions.get(0);
                } else if(actionType != back.mActions.get(0)) {
                    return false;
                }
            }
        }

        return actionType != null;
    }

    public boolean hasControlOkResult() {
        for(SpeechBack back : mRecordList) {
            if(back.hasControlOk()) {
                return true;
            }
        }
        return false;
    }

    /** 以单个语音的第一个返回信息作为主返回 */
    public int getResultCode() {
        // Any 0 result anywhere makes the whole command succeed.
        if(hasControlOkResult()) {
            return 0;
        }

        // With no records the code is -5. With one record it is the code of that record's first
        // action, for example -2 if the seeded value was never updated. With several records and
        // no success it is -1.
        if(mRecordList.size() == 0) {
            return -5;
        } else if(mRecordList.size() == 1) {
            SpeechBack back = mRecordList.get(0);
            if(back.mRets.size() > 0) {
                return back.mRets.get(0);
            } else {
                return -5;
            }
        } else {
            // 多个语音返回信息,无法控制
            return -1;
        }
    }
    //</editor-fold>

    public String dumpParamString() {
        String str = "";
        for(ParamItem paramItem : mParam) {
            // Builds entries of the form "TYPE:value " in parameter order.
            str += paramItem.getParamType() + ":" + paramItem.getValue() + " ";
        }

        return str;
    }

    //<editor-fold desc="工具函数">
    public static int rangValue (int value , int begin, int end) {
        if(value < begin) {
            value = begin;
        } else if(value > end) {
            value = end;
        }
        return value;
    }
    //</editor-fold>

    private static class SpeechBack {
        DevInterface mDev;
        List<ActionType> mActions;
        List<Integer> mRets;

        SpeechBack(DevInterface dev) {
            mActions = new ArrayList<>();
            mRets = new ArrayList<>();
            mDev = dev;
        }

        /**
         * mActions and mRets are parallel lists with one entry per distinct action. The first
         * result is kept unless a later result is 0, which overwrites it; later non-zero results
         * are dropped.
         */
        void add(ActionType action, int ret) {
            if(mActions.contains(action)) {
                // 控制成功过,就不改变状态,成功优先
                if(ret == 0) {
                    mRets.set(mActions.indexOf(action), ret);
                }
            } else {
                mActions.add(action);
                mRets.add(ret);
            }
        }

        boolean isDev() {
            return mDev != null;
        }

        boolean hasControlOk() {
            // indexOf autoboxes 0 to an Integer and compares by equals, so it finds any stored 0
            // code.
            return mRets.indexOf(0) != -1;
        }

        public boolean hasAction() {
            return mActions.size() > 0;
        }

        public int actionSize() {
            return mActions.size();
        }
    }
}
