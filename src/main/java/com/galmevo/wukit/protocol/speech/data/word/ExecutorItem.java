/*
 * Describes a target of a command, keyed by keyword and ExecutorType, which may be a device, a
 * device type, a scene or a tag. It records which actions and parameters the target supports, and
 * a null array means everything is supported. ParamInfer pairs let a parameter alone imply an
 * action. The scene and tag factories or setExecuteData attach execution data. clone, initExecutor
 * and simpleClone each copy a different subset of the state.
 */
package com.galmevo.wukit.protocol.speech.data.word;

import android.support.annotation.NonNull;

import com.galmevo.wukit.protocol.speech.data.ExecuteData;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;

import java.util.List;

public class ExecutorItem extends SpeechItem {
    private ExecutorType mExeType;
    /**
     * Null accepts every action; an empty array, as setSupportAction() with no arguments gives,
     * accepts none.
     */
    private ActionType[] mSupportActionType;
    private ParamInfer[] mSupportParamType;
    private ExecuteData mExecuteData;
    private boolean mSpecificDev;/**用于标记该项设备是否是用户特意指定的设备(非类型、场景、标签)*/
    /**
     * Optional second executor whose keyword getExecutorName appends; with "A" holding nested "B"
     * the name is "AB".
     */
    private ExecutorItem mNestExecutor;

    private ExecutorItem(@NonNull String keyword, @NonNull ExecutorType exeType) {
        super(keyword);
        this.mExeType = exeType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExecutorItem)) {
            return false;
        }
        ExecutorItem that = (ExecutorItem) o;
        if (this.mExeType != that.mExeType) {
            return false;
        } else if (!this.mKeyStr.equals(that.mKeyStr)) {
            return false;
        } else {
            // Execution data is compared by reference, so two items holding equal but distinct
            // ExecuteData objects are unequal. hashCode stays keyword-based from SpeechItem, which
            // stays consistent with this.
            return !(this.mExecuteData != that.mExecuteData);
        }
    }

    @Override
    protected int getPriority() {
        return SF_PRIORITY_EXE + getExePriority();
    }

    private int getExePriority() {
        // Every device type gets 1500 whatever its ordinal; other types get 1000 plus their
        // ordinal. A type with ordinal 3 (1003) therefore sorts before a device (1500) when
        // keyword lengths tie.
        return mExeType.isDeviceType() ? SF_PRIORITY_EXE_DEV : mExeType.ordinal();
    }

    public ExecutorType getExeType() {
        return mExeType;
    }

    @NonNull
    public ExecutorType[] getChildExeType() {
        return mExeType.getChildType();
    }

    public boolean hasChildExeType() {
        return getChildExeType().length > 0;
    }

    public void setNestExecutor(ExecutorItem nestExecutor) {
        this.mNestExecutor = nestExecutor;
    }

    public ExecutorItem getNestExecutor() {
        return mNestExecutor;
    }

    public String getExecutorName() {
        return mNestExecutor != null ? getKeyWord() + mNestExecutor.getKeyWord() : getKeyWord();
    }

    /**
     * 复制父类对象
     * @param keyword 关键字
     * @param exeType 类型
     * @return 新的对象 不包含执行数据
     */
    public ExecutorItem clone(@NonNull String keyword, ExecutorType exeType) {
        // Only a same-type copy is allowed. The copy shares the support arrays but gets no execute
        // data, no specific-device flag and no nested executor.
        if (exeType != this.mExeType) {
            throw new IllegalArgumentException("error exe type:orig_type is \"" + mExeType
                    + "\", clone to \""
                    + exeType
                    + "\"");
        }
        ExecutorItem executorItem = new ExecutorItem(keyword, exeType);
        executorItem.setSupportAction(mSupportActionType);
        executorItem.setSupportParam(mSupportParamType);
        return executorItem;
    }

    public void setSpecificDev(boolean spec_dev) {
        mSpecificDev = spec_dev;
    }

    /**
     * 是否符合特指条件，即非设备类型,非场景类型
     */
    public boolean isSpecificDev() {
        return mSpecificDev;
    }

    public boolean isTypeDev() {
        return getChildExeType().length > 0;//只要包含有子类型，说明是类型
    }

    public boolean isSceneItem() {
        return getExeType().isSceneType();
    }

    public void setExecuteData(ExecuteData data) {
        this.mExecuteData = data;
    }

    public void initExecutor(@NonNull ExecutorItem executor) {
        // Fills only the support arrays that are still null, so values already set on this item
        // win over the template's.
        if (mSupportActionType == null) mSupportActionType = executor.mSupportActionType;
        if (mSupportParamType == null) mSupportParamType = executor.mSupportParamType;
        //NOTE：这里 executeData 不需要处理
    }

    @NonNull
    public ExecuteData getExecuteData() {
        // When no data is set, this returns a fresh empty ExecuteData that is not stored, so
        // changes made to it are lost.
        return mExecuteData == null ? new ExecuteData() : mExecuteData;
    }

    public void setSupportAction(ActionType... action) {
        this.mSupportActionType = action;
    }

    public void setSupportParam(ParamInfer... paramInferTypes) {
        this.mSupportParamType = paramInferTypes;
    }

    /**
     * 给出参数，查找该参数所对应的动作推断类型
     */
    public ActionType inferAction(@NonNull ParamItem paramItem) {
        // Returns null in three cases: the parameter is unsupported; mSupportParamType is null, so
        // every parameter is supported but nothing can be inferred; or the matching entry has no
        // inferred action. The first entry with the parameter's type decides.
        if (!isSupportParam(paramItem.getParamType())) return null;
        if (mSupportParamType != null) {
            for (ParamInfer inferType : mSupportParamType) {
                if (inferType.paramType == paramItem.getParamType()) {
                    return inferType.inferActionType;
                }
            }
        }
        return null;//未找到对应的动作
    }

    /**
     * 是否支持该动作
     */
    public boolean isSupportAction(@NonNull ActionType actionType) {
        if (mSupportActionType == null) return true;//null代表支持所有

        for (ActionType type: mSupportActionType) {
            if (type == actionType) return true;
        }
        return false;
    }

    /**
     * 是否支持该参数
     */
    private boolean isSupportParam(@NonNull ParamType paramType) {
        if (mSupportParamType == null) return true;//null代表支持所有

        for (ParamInfer support: mSupportParamType) {
            if (support.paramType == paramType) return true;
        }
        return false;
    }

    @Override
    protected SpeechItem simpleClone() {
        // Makes a shallow copy of every field, sharing the arrays, execute data and nested
        // executor; SpeechItem.numberSwitchItem uses it to build the digit-swapped variant.
        ExecutorItem executorItem = new ExecutorItem(mKeyStr, mExeType);
        executorItem.mSupportActionType = mSupportActionType;
        executorItem.mSupportParamType = mSupportParamType;
        executorItem.mExecuteData = mExecuteData;
        executorItem.mSpecificDev = mSpecificDev;
        executorItem.mNestExecutor = mNestExecutor;
        return executorItem;
    }

    /**
     * 创建执行对象
     * @param keyword 关键字
     * @param exeType 类型
     */
    public static ExecutorItem buildItem(String keyword, ExecutorType exeType) {
        // A null keyword becomes empty so the SpeechItem constructor can normalize it.
        keyword = keyword == null ? "" : keyword;
        return new ExecutorItem(keyword, exeType);
    }

    public static ExecutorItem buildSceneItem(String keyword, ExecutorType exeType, int... id) {
        keyword = keyword == null ? "" : keyword;
        ExecutorItem executorItem = new ExecutorItem(keyword, exeType);
        // Scene items carry their ids and accept only ACTION_EXECUTE and PARAM_DONE, the latter
        // with no inferred action.
        executorItem.setExecuteData(new ExecuteData(id));
        executorItem.setSupportAction(ActionType.ACTION_EXECUTE);
        executorItem.setSupportParam(new ParamInfer(ParamType.PARAM_DONE, null));
        return executorItem;
    }

    public static ExecutorItem buildTagItem(String keyword, List<Long> devSn, int id) {
        keyword = keyword == null ? "" : keyword;
        // Tag items leave both support arrays null, so they accept any action and any parameter.
        ExecutorItem executorItem = new ExecutorItem(keyword, ExecutorType.EXE_TAG);
        ExecuteData data = new ExecuteData(id, devSn);
        executorItem.setExecuteData(data);
        return executorItem;
    }

    /**
     * 用于执行能力推断
     */
    public static class ParamInfer {
        //当该对象支持这个参数
        public ParamType paramType;
        //那么可以推断出应该执行某个Action
        public ActionType inferActionType;

        /**
         * valueOf throws IllegalArgumentException for a name that is not a ParamType constant.
         */
        public ParamInfer(@NonNull String paramType, String inferActionName) {
            this(ParamType.valueOf(paramType), inferActionName);
        }

        public ParamInfer(@NonNull ParamType paramType, String inferActionName) {
            this.paramType = paramType;
            // A null action name leaves inferActionType null, which inferAction returns as "no
            // inference".
            if (inferActionName != null) {
                this.inferActionType = ActionType.valueOf(inferActionName);
            }
        }
    }
}
