/*
 * Turns the actions and parameters parsed from one utterance into a control request for a single
 * executor, then sends it to the matching controller or devices. setResultList must be called
 * first to narrow the lists to what the executor can handle, and doControl throws if it was not.
 * doControl then resolves a nested executor into a concrete device list, wraps everything in
 * SpeechData and routes it to a scene controller, a custom-data controller or each online device.
 * It returns a ResultData built either from that SpeechData or from a bare error code.
 */
package com.galmevo.speech.dispatcher;

import android.support.annotation.NonNull;

import com.galmevo.speech.SpeechModule;
import com.galmevo.speech.data.ResultData;
import com.galmevo.speech.semantic.SemanticEngine;
import com.galmevo.speech.utils.ConstUtils;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechControllerManager;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.data.ExecuteData;
import com.galmevo.wukit.protocol.speech.data.word.ActionItem;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.ParamItem;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 语音执行单元
 * 每个执行单元是一个具体的操作执行流
 * </p>
 */
public class SpeechExecuteUnit {
    private ExecutorItem mExecutor;

    /**
     * Filled by setResultList and null until then, which doControl checks.
     */
    private List<ActionItem> mSupportActions;
    private List<ParamItem> mSupportParams;

    public SpeechExecuteUnit(@NonNull ExecutorItem executor) {
        mExecutor = executor;
    }

    /**
     * 接收结果列表
     *
     * @param actions   结果动作列表
     * @param params    结果参数列表
     */
    public SpeechExecuteUnit setResultList(@NonNull List<ActionItem> actions, @NonNull List<ParamItem> params) {
        List<ActionItem> supportActions = new ArrayList<>();
        List<ParamItem> supportParams = new ArrayList<>();
        // 推算支持操作
        for (ParamItem paramItem : params) {
            // Each parameter may imply an action for this executor. The action is added only when
            // the user did not already say it and no earlier parameter implied it, so two
            // parameters implying the same action add it once.
            ActionType actionType = mExecutor.inferAction(paramItem);
            if (!ConstUtils.hasActionInList(actions, actionType) &&
                    !ConstUtils.hasActionInList(supportActions, actionType)) {
                ActionItem actionItem = SemanticEngine.getInstance().findActionByType(actionType);
                if (actionItem != null) {
                    supportActions.add(actionItem);
                }
            }
        }
        // 操作过滤支持列表
        for (ActionItem actionItem : actions) {
            // A spoken action is kept only if the executor supports its type. Spoken actions come
            // after the inferred ones in the list and are skipped if already inferred.
            if (mExecutor.isSupportAction(actionItem.getActionType()) &&
                    !ConstUtils.hasActionInList(supportActions, actionItem.getActionType())){
                supportActions.add(actionItem);
            }
        }
        // 参数过滤支持列表
        for (ParamItem paramItem : params) {
            // A parameter is kept when at least one supported action accepts its type. With no
            // supported actions, every parameter is dropped.
            ParamType paramType = paramItem.getParamType();
            for (ActionItem actionItem : supportActions) {
                if (actionItem.getActionType().isSupportParam(paramType)) {
                    supportParams.add(paramItem);
                    break;
                }
            }
        }

        // 场景默认开启
        if (mExecutor.isSceneItem()) {
           if (!ConstUtils.hasActionInList(supportActions, ActionType.ACTION_EXECUTE)) {
               ActionItem actionItem = SemanticEngine.getInstance().findActionByType(ActionType.ACTION_EXECUTE);
               if (actionItem != null) {
                   supportActions.add(actionItem);
               }
           }
        }

        mSupportActions = supportActions;
        mSupportParams = supportParams;
        return this;
    }

    /**
     * 根据给定的sn获取到设备结果集
     *
     * @param devList 设备列表
     * @param snList  设备sn列表
     * @return 匹配的设备结果集
     */
    private List<DevInterface> retainSnDevImpl(List<DevInterface> devList, List<Long> snList) {
        // Keeps the order of devList and drops devices whose sn is not listed. An empty snList
        // gives an empty result.
        List<DevInterface> result = new ArrayList<>();
        for (DevInterface devItem : devList) {
            if (snList.contains(devItem.getSn())) {
                result.add(devItem);
            }
        }
        return result;
    }

    /**
     * 语音控制执行
     * @return 控制执行结果
     */
    @NonNull
    public ResultData doControl() {
        if (mSupportActions == null || mSupportParams == null) {
           throw new IllegalArgumentException("need call setResultList first");
        }

        ExecutorItem executor = mExecutor;
        // 情景模块: 过滤出真正的执行器
        ExecutorItem nestExecutor = executor.getNestExecutor();
        // A nested executor's devices are narrowed to the sns in the outer executor's execute
        // data. A clone of the outer executor carries that narrowed list, so only devices present
        // in both sets are controlled.
        if (nestExecutor != null) {
            ExecuteData nestExecuteData = nestExecutor.getExecuteData();
            ExecuteData executeData = executor.getExecuteData();
            List<DevInterface> devList = retainSnDevImpl(nestExecuteData.getDev(), executeData.getDevSn());
            // 重新组织当前的Executor
            ExecutorItem item = executor.clone(mExecutor.getKeyWord(), mExecutor.getExeType());
            item.setNestExecutor(nestExecutor);
            item.setExecuteData(new ExecuteData(devList));
            executor = item;
        }

        // 封装数据
        SpeechData speechData = new SpeechData(executor, mSupportActions, mSupportParams);

        // 回溯测试
        if (SpeechModule.sSpeechTest) {
            return new ResultData(speechData);
        }

        // 分发Profile
        SpeechControllerManager manager = SpeechControllerManager.getInstance();
        if (executor.isSceneItem()) {
            // 情景执行器
            WuSpeechController ctrler = manager.getController(executor.getExeType());
            // A scene with no registered controller is only logged, and the result is still built
            // from the SpeechData.
            if (ctrler != null) {
                // 执行语音控制
                // 注: 现在情景执行没有反馈回来
                ctrler.speechControl(speechData);
            }
            Log.Speech.d("do scene control, type=" + executor.getExeType() + ", ctrler=" + ctrler);

        } else {
            // Only non-scene executors need an action here, because scene executors were given
            // ACTION_EXECUTE in setResultList whenever the engine knows that action.
            if (mSupportActions.size() <= 0) {
                // 没有支持的操作
                return new ResultData(-10000);
            }

            // 特殊执行器
            if (isExtraExecutor(executor)) {
                WuSpeechController ctrler = manager.getController(executor.getExeType());
                if (ctrler != null) {
                    ctrler.speechControl(speechData);
                }
                Log.Speech.d("do extra control, type=" + executor.getExeType() + ", ctrler=" + ctrler);
                return new ResultData(speechData);
            }

            // 普通执行器
            List<DevInterface> devImpls = executor.getExecuteData().getDev();
            // Devices that do not implement WuSpeechController are skipped.
            for (DevInterface devImpl : devImpls) {
                // 执行语音控制
                if (devImpl instanceof WuSpeechController) {
                    if (devImpl.isOnline()) {
                        speechData.setDevInterface(devImpl);
                        ((WuSpeechController) devImpl).speechControl(speechData);
                        Log.Speech.d("do dev control, sn=" + devImpl.getSn() + ", handle=" + devImpl.getHandle());
                    } else {
                        // An unauthorized offline device ends the loop at once with -9988. Devices
                        // earlier in the list have already been controlled by then, and later ones
                        // are never reached.
                        if (!devImpl.isAuthorized()) {
                            // 设备未授权
                            Log.Speech.d("dev ctrl failed not auth, sn=" + devImpl.getSn() + ", handle=" + devImpl.getHandle());
                            return new ResultData(-9988);
                        } else {
                            // 如果设备不在线则填充一个不在线的错误码
                            Log.Speech.d("dev offline, sn=" + devImpl.getSn() + ", handle=" + devImpl.getHandle());
                            // An authorized offline device gets a -14 result under the first
                            // action's type, and the loop continues. Nothing is recorded when
                            // there is no action.
                            ActionItem actionItem = speechData.getFirstAction();
                            if (actionItem != null) {
                                speechData.addResult(devImpl,
                                        actionItem.getActionType() , -14);
                            }
                        }
                    }
                }
            }
        }

        return new ResultData(speechData);
    }

    /**
     * 判断是否是额外的执行器(非设备执行器)
     *
     * @param executor 执行器
     * @return true:是额外的执行器
     */
    private boolean isExtraExecutor(@NonNull ExecutorItem executor) {
        // Non-null custom data marks an executor as extra. Such an executor is controlled through
        // the controller registered for its exe type instead of device by device.
        return executor.getExecuteData().getCustomData() != null;
    }
}
