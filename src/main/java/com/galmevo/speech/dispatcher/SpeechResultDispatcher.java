/*
 * Receives recognized speech text and parses it into executors, actions and parameters. It runs
 * one SpeechExecuteUnit per chosen executor and reports one merged ResultData to the
 * OnSpeechFeedback. Text is posted to a Handler on the main looper, so parsing, dispatching and
 * the shared state (last words, last result, last executor, correction flag) are handled on the
 * main thread. When the result code is negative and CustomRegexSpeech did not rewrite the text,
 * the text goes through pinyin correction on a worker thread and is parsed again. This repeats
 * until correction leaves the text unchanged or a non-negative code comes back.
 */
package com.galmevo.speech.dispatcher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.galmevo.speech.SpeechModule;
import com.galmevo.speech.data.CustomRegexSpeech;
import com.galmevo.speech.data.ResultData;
import com.galmevo.speech.semantic.SemanticEngine;
import com.galmevo.speech.utils.ConstUtils;
import com.galmevo.speech.utils.correction.TextCorrectUtils;
import com.galmevo.wukit.protocol.speech.data.StringMatchResult;
import com.galmevo.wukit.protocol.speech.data.word.ActionItem;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.ParamItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ParamType;
import com.galmevo.wukit.thread.IRunnable;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 语音结果集分发处理器
 * </p>
 */
public class SpeechResultDispatcher implements Handler.Callback {
    /**
     * 在主线程处理语音文字流
     */
    private static final int MSG_HANDLE_TEXT = 4097;
    /**
     * 语音文字尝试纠错
     */
    private static final int MSG_TEXT_CORRECT = 4098;

    private OnSpeechFeedback mFeedback;
    private Handler mMainHandler;
    /** 拼音匹配工具 **/
    private TextCorrectUtils mTxtCorrectUtils;
    /** 是否尝试纠错 **/
    private boolean mTryCorrect;
    /** 上一次说的词(尝试纠错) **/
    private String mLastWords;
    /** 上一次反馈的结果 **/
    private ResultData mLastResultData;
    /** 上一次的执行器 **/
    private ExecutorItem mLastExecutor;

    public SpeechResultDispatcher(OnSpeechFeedback feedback) {
        mFeedback = feedback;
        mTxtCorrectUtils = new TextCorrectUtils();
        // 用来处理语音流
        mMainHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * 接收注册流语音文字
     *
     * @param text 注册流语音文字
     */
    public void handleSpeechResult(String text) {
        // 尝试将流恢复到主线程
        Message msg = mMainHandler.obtainMessage(MSG_HANDLE_TEXT);
        // This only queues the text; handleMessage drops it if a correction pass is already
        // running.
        msg.obj = text;
        mMainHandler.sendMessage(msg);
    }

    /**
     * 接收待纠错列表
     *
     * @param items 待纠错列表
     */
    public void setImportItems(List<SpeechItem> items) {
        // These items feed pinyin correction, and doCorrect later reads the same TextCorrectUtils
        // on a worker thread.
        mTxtCorrectUtils.updateWordItems(items);
    }

    /**
     * 获取上一句尝试语音文字
     * @return 上一句语音文字
     */
    public String getLastWords() {
        return mLastWords;
    }

    /**
     * 单词匹配分发处理
     *
     * @param text 匹配的单词
     */
    private void doSpeechWords(String text) {
        // mLastWords is overwritten on every pass, including passes on corrected text, so the next
        // correction starts from the latest attempt.
        Log.Speech.d("handle text result, text=" + text + ", tct=" + mTryCorrect);

        // 记录当前语音文字
        mLastWords = text;

        // 分析语音命令
        List<StringMatchResult> resultList = SemanticEngine.getInstance().matchObjectByString(text);

        // 如果没有匹配到符号,直接交由控制(待反馈)
        dispatchResult(resultList);
    }

    /**
     * 尝试拼音(同音猜测)
     *
     * @param text 待纠错文字
     */
    private void tryPinyin(final String text) {
        // Correction runs off the main thread, and its output comes back as MSG_TEXT_CORRECT so
        // that the comparison and the re-parse happen on the main thread.
        ThreadManager.getInstance().execute(new IRunnable() {
            @Override
            public void doTask() {
                Log.Speech.d("--debug try to correct text");
                String tryText = mTxtCorrectUtils.doCorrect(text);
                Message msg = mMainHandler.obtainMessage(MSG_TEXT_CORRECT);
                msg.obj = tryText;
                mMainHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 解析结果分发
     *
     * @param resultList 结果集
     */
    private void dispatchResult(@NonNull List<StringMatchResult> resultList) {
        List<ExecutorItem> executorItems = new ArrayList<>();
        List<ActionItem> actionItems = new ArrayList<>();
        List<ParamItem> paramItems = new ArrayList<>();
        // 分类(注: 执行器分析可使用的参数的)
        for (StringMatchResult matchResult : resultList) {
            // Each match goes into at most one list, checked in the order executor, action, param.
            // Matches that are none of these are dropped.
            if (matchResult.isExecutor()) {
                executorItems.add((ExecutorItem) matchResult.getSpeechItem());
            } else if (matchResult.isAction()) {
                // 附加结果集
                actionItems.add((ActionItem) matchResult.getSpeechItem());
            } else if (matchResult.isParam()) {
                paramItems.add((ParamItem) matchResult.getSpeechItem());
            }
        }

        // 合并一次解析的结果集
        for (ActionItem item : actionItems) {
            // An action can carry an implied parameter, which is added only when no parameter of
            // that type was spoken, so a spoken value wins.
            ParamType paramType = item.getAttachParamType();
            if (paramType != null
                    && !ConstUtils.hasParamInList(paramItems, paramType)) {
                paramItems.add(item.buildAttachParamItem());
            }
        }

        // 尝试查找附加候选执行器
        if (executorItems.size() == 0) {
            // Only when no executor was spoken do parameters suggest executors by type, and every
            // one found is added.
            for (ParamItem paramItem: paramItems) {
                if (paramItem.getAttachExecutorType() != null) {
                    ExecutorItem item = SemanticEngine.getInstance()
                            .findInitExecutorItem(paramItem.getAttachExecutorType());
                    if (item != null) {
                        executorItems.add(item);
                    }
                }
            }
        }
        // 最近执行器: 上一操作
        if (executorItems.size() == 0 && mLastExecutor != null && !mLastExecutor.isSceneItem()) {
            // A follow-up command that names no device reuses the executor from the last reported
            // result, unless that executor was a scene.
            executorItems.add(mLastExecutor);
        }

        // 语音执行分发
        dispatch(executorItems, actionItems, paramItems);
    }

    private void dispatch(List<ExecutorItem> executorItems,
                          List<ActionItem> actionItems, List<ParamItem> paramItems) {
        List<ResultData> results = new ArrayList<>();

        // A scene executor takes precedence and runs alone; every other executor is ignored.
        ExecutorItem sceneExecutor = ConstUtils.getFirstSceneItem(executorItems);
        if (sceneExecutor != null) {
            // 情景优先
            SpeechExecuteUnit unit = new SpeechExecuteUnit(sceneExecutor);
            results.add(unit.setResultList(actionItems, paramItems).doControl());
            // 情景模式(尝试)
            doSpeechResult(results, actionItems);
            return;
        }

        // 特殊标签+类别 情况
        ExecutorItem tagExecutor = ConstUtils.getFirstTagItem(executorItems);
        ExecutorItem typeExecutor = ConstUtils.getFirstTypeItem(executorItems);
        // A tag executor together with a type executor becomes one nested executor, and doControl
        // then narrows the type executor's devices to the sns in the tag's execute data. Only the
        // first executor of each kind is used.
        if (tagExecutor != null && typeExecutor != null) {
            // 封装成嵌套执行器
            ExecutorItem executorItem = tagExecutor.clone(tagExecutor.getKeyWord(), tagExecutor.getExeType());
            executorItem.setExecuteData(tagExecutor.getExecuteData());
            executorItem.setNestExecutor(typeExecutor);
            SpeechExecuteUnit unit = new SpeechExecuteUnit(executorItem);
            results.add(unit.setResultList(actionItems, paramItems).doControl());
            doSpeechResult(results, actionItems);
            return;
        }

        // 过滤掉标签的情况执行器
        if (tagExecutor != null) {
            // A tag with no type executor is dropped. If it was the only executor, the results
            // stay empty and an error code is reported.
            executorItems.remove(tagExecutor);
        }

        // 设备与类型一一对应
        for (ExecutorItem executorItem : executorItems) {
            // Every remaining executor gets its own unit with the full action and parameter lists.
            SpeechExecuteUnit unit = new SpeechExecuteUnit(executorItem);
            results.add(unit.setResultList(actionItems, paramItems).doControl());
        }
        // 真正执行
        doSpeechResult(results, actionItems);
    }

    /**
     * 解析结果: 反馈语音控制结果
     *
     * @param resultList 结果集
     * @param actionItems 最新结果操作集
     */
    private void doSpeechResult(@NonNull List<ResultData> resultList, @NonNull List<ActionItem> actionItems) {
        // 测试不去处理
        if (SpeechModule.sSpeechTest) {
            // 当前无需再尝试纠错
            mTryCorrect = false;
            // Test mode ends any correction and passes the raw list to SpeechModule without
            // sending feedback.
            SpeechModule.testSpeech(resultList);
            return;
        }

        // The list is empty only when no executor ran. The error code then depends on whether
        // ACTION_EXECUTE was spoken: -9998 if it was, -10000 otherwise. On success the merged
        // result's executor becomes the fallback used by dispatchResult next time.
        if (resultList.size() > 0) {
            // 合并结果集
            ResultData resultData = ResultData.packtResultList(resultList);
            // 结果反馈
            doSpeechCtrlResult(resultData);
            // 记录最后的执行器
            mLastExecutor = resultData.getExecutorItem();

        } else {
            // 没有结果,检测最新操作
            if (ConstUtils.hasActionInList(actionItems, ActionType.ACTION_EXECUTE)) {
                // 打开,但没有找到合适的对象
                doNoSceneError();
            } else {
                // 语音识别到啦,但没找到对应的操作
                doSpeechError();
            }
        }
    }

    /**
     * 语音播报识别了,但没找到相关操作
     */
    private void doSpeechError() {
        // 无对应命令
        doSpeechCtrlResult(new ResultData(-10000));
    }

    /**
     * 语音播报没有找到情景信息
     */
    private void doNoSceneError() {
        // 无该情景模式
        doSpeechCtrlResult(new ResultData(-9998));
    }

    /**
     * 语音控制结果分发后,执行语音反馈
     *
     * @param resultData 过滤后的结果
     */
    private void doSpeechCtrlResult(@NonNull ResultData resultData) {
        int code = resultData.getRcCode();
        Log.Speech.d("feedback code=" + resultData.getRcCode());

        // A negative code with correction allowed is held in mLastResultData instead of being
        // reported. Feedback comes only after correction gives up or a later pass succeeds; any
        // other outcome clears the flag and reports once.
        if (code < 0 && mTryCorrect && SysUtils.Text.isNotEmpty(mLastWords)) {
            // 需要尝试走一次拼音流程
            tryPinyin(mLastWords);
            mLastResultData = resultData;

        } else {
            // 已经处理过,只给最终处理一次反馈结果
            mTryCorrect = false;
            mFeedback.feedback(resultData);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_HANDLE_TEXT: {
                // 异步转成主线程处理
                // 获取语音结果
                if (mTryCorrect) {
                    // While correction is pending, new speech is dropped, not queued.
                    Log.Speech.d("has doing pinyin, words=" + mLastWords);
                } else {
                    String words = (String) msg.obj;
                    // 粗略的判断,一次语音反馈不会夹带多个命令(exception)
                    // 获取语音控制结果
                    String decorateWords = CustomRegexSpeech.decorateText(words);
                    // Correction is allowed only when CustomRegexSpeech did not rewrite the text,
                    // that is when decorateText returns null.
                    mTryCorrect = decorateWords == null;
                    if (decorateWords != null) {
                        Log.Speech.d("decorate words [%s] to [%s]", words, decorateWords);
                        words = decorateWords;
                    }
                    // 开始分析语音命令
                    doSpeechWords(words);
                }
            } return true;

            case MSG_TEXT_CORRECT: {
                // 拼音纠错结果反馈
                String lastTxt = (String) msg.obj;
                // If correction returns the same text it cannot help, so the result held from the
                // last pass is reported. Any other text is parsed again with the flag still set,
                // which can start another round.
                if (mLastWords != null && mLastWords.equals(lastTxt)
                        && mLastResultData != null) {
                    // 无法纠错,直接给最终处理一次反馈结果
                   mTryCorrect = false;
                   mFeedback.feedback(mLastResultData);
                } else {
                    // 继续走流程
                    // 开始分析语音命令
                    doSpeechWords(lastTxt);
                }
            } return true;

            default:
                break;
        }

        // Other message codes are not handled here, so false is returned.
        return false;
    }
}
