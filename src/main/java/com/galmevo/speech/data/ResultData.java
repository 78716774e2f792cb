/*
 * Turns the outcome of one speech command into a feedback sentence and a result code, and merges
 * several outcomes into one. An instance carries parsed SpeechData, a bare result code or a fixed
 * sentence, depending on the constructor used. getResultWords builds its sentence once and caches
 * it, choosing in turn the fixed sentence, a mapped error message, wording specific to a single
 * action, or a generic success or failure line. packtResultList picks a representative result and
 * attaches the deduplicated devices reported by all inputs.
 */
package com.galmevo.speech.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.data.word.ActionItem;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.ParamItem;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回的语音识别数据结果.
 */
public class ResultData {

    /**
     * Null for the code and sentence constructors; most other methods branch on it.
     */
    private SpeechData mSpeechData;
    /** 结果码 */
    private int mRcCode;
    /** 默认的反馈语句 */
    private String mDefWords;
    /** 实际执行语音控制的设备列表 */
    private List<DevInterface> mCtrlDevList;
    /** 此对象数据最终解析后的反馈语句 */
    private String mResultWords;

    /** 自定义错误码 */
    private static final int RC_FOAMAT_ERROR = -9989;
    private static final int RC_CANT_SUPPLY = -9990; //此刻无法提供控制
    private static final int RC_SHOUK_NOT_IN_CTRL = -9995;
    private static final int RC_SYS_ERROR = -9999;

    /**
     * 新建结果数据对象,使用SpeechData定义相关属性数据
     *
     * @param speechData 语音数据解析结果
     */
    public ResultData(@NonNull SpeechData speechData) {
        // mRcCode is fixed at RC_SYS_ERROR here, so the no-action branch of buildResultWords
        // always reports a system error for speech-based results.
        mSpeechData = speechData;
        // 默认使用自定义错误码
        mRcCode = RC_SYS_ERROR;
    }

    /**
     * 新建结果数据对象,自定义错误码
     *
     * @param rcCode 结果码
     */
    public ResultData(int rcCode) {
        this.mRcCode = rcCode;
    }

    /**
     * 新建结果数据对象,自定义屏幕显示字符.
     * defWords不为空时作为反馈字符串
     *
     * @param defWords 默认的替换反馈字符串
     */
    public ResultData(String defWords) {
        // mRcCode stays 0 and mSpeechData stays null, so getRcCode reports 0 for such a result.
        mDefWords = defWords;
    }

    /**
     * 获取执行结果中的执行器数据
     */
    @Nullable
    public ExecutorItem getExecutorItem() {
        return mSpeechData != null ?
                mSpeechData.getExecutor() : null;
    }

    /**
     * 获取此结果中真正执行了语音控制的设备列表
     */
    @NonNull
    public List<DevInterface> getExecutedDev() {
        // A fresh empty list is returned when no devices were attached, so adding to it does not
        // change this object.
        return mCtrlDevList != null ? mCtrlDevList : new ArrayList<DevInterface>();
    }

    /**
     * Called only through getResultWords, which caches the sentence; later changes to the fields
     * do not alter a sentence that is already built.
     */
    private String buildResultWords() {
        // 如果通过构造函数传入了替换字符串数据,就使用它,否则根据语音数据和结果码生成
        if (mDefWords != null && !mDefWords.isEmpty()) {
            return mDefWords;
        }

        if (mSpeechData == null) {
            return SpeechFeedBack.getFormatRcCodeStr(mRcCode, null, null);
        } else {
            // Value of hasControlOkResult; it selects OK versus FAILED templates throughout.
            boolean list_equal = mSpeechData.hasControlOkResult();
            //默认的为自定义的SpeechCode
            int rcCode = resultCodeToRcCode(mSpeechData.getResultCode());
            String keyWord = mSpeechData.getExecutor().getExecutorName();

            ActionItem firstAction = mSpeechData.getFirstAction();
            ParamItem firstParamItem = mSpeechData.getFirstParamItem();

            // Example: result code -28 maps to RC_CANT_SUPPLY, so the message for that code is
            // formatted with the executor name and the action description before any
            // action-specific wording is considered.
            if (rcCode != -1) {
                //如果有结果码,优先输出结果码的抄送数据
                return SpeechFeedBack.getFormatRcCodeStr(rcCode, keyWord, getNotSupportActionDescription(firstAction, firstParamItem));
            } else if (!mSpeechData.hasResultAction()) {
                return SpeechFeedBack.getFormatRcCodeStr(mRcCode, null, null);
            } else if (mSpeechData.hasOnlyOneResultAction() && firstAction != null) {
                //如果语音的语义结果中含有且只有一个动作,那么将根据语义识别的动作和参数返回特定语音数据
                String result = getSingleActionResultWords(firstAction.getActionType(), list_equal);
                // A null result means no specific sentence applied, for example after a failed
                // temperature change; control then falls through to the generic OK or FAILED line.
                if (result != null) {
                    return result;
                }
            }

            SpeechFeedBack feedBack = list_equal ? SpeechFeedBack.CTRL_NORMAL_OK : SpeechFeedBack.CTRL_NORMAL_FAILED;
            return feedBack.nextWords(keyWord);
        }
    }

    /**
     * Returns the action keyword when there is no parameter. With a parameter, it returns a
     * keyword only when the action type supports that parameter type, using the parameter keyword
     * for ACTION_AIRCON_MODE. Otherwise it returns null.
     */
    private String getNotSupportActionDescription(ActionItem actionItem, ParamItem paramItem) {
        String action = null;
        if (paramItem == null) {
            action = actionItem != null ? actionItem.getKeyWord() : action;
        } else {
            if (actionItem != null && actionItem.getActionType().isSupportParam(paramItem.getParamType())) {
                if (actionItem.getActionType() == ActionType.ACTION_AIRCON_MODE) {
                    action = paramItem.getKeyWord();
                } else {
                    action = actionItem.getKeyWord();
                }
            }
        }

        return action;
    }

    // 将语音数据的结果码转换为自定义错误码,无对应时返回-1
    private static int resultCodeToRcCode(int resultCode) {
        // Codes other than the four listed return -1, which buildResultWords treats as having no
        // error message to show.
        switch (resultCode) {
            case -28:
                return RC_CANT_SUPPLY;
            case -14:
                return RC_SHOUK_NOT_IN_CTRL;
            case -5:
                return RC_SYS_ERROR;
            case -2:
                return RC_FOAMAT_ERROR;
            default:
                return -1;
        }
    }

    /**
     * 获取结果码,如果可以知道结果码的情况下.
     *
     * @return 无语音数据时返回自定义结果码,否则返回由语音数据结果码转换的结果码
     */
    public int getRcCode() {
        if (mSpeechData == null){
            return mRcCode;
        }else {
            int rc = mSpeechData.getResultCode();
            // This mapping is coarser than resultCodeToRcCode: 0 stays 0, -5 becomes RC_SYS_ERROR,
            // and any other code, such as -28, becomes -10000. So for speech-based results, 0 is
            // the only non-negative value, which packtResultList relies on.
            return rc == 0 ? 0 : (rc == -5 ? RC_SYS_ERROR : -10000);
        }
    }

    /**
     * 获取该数据最终要显示到屏幕的字符串
     */
    public String getResultWords() {
        if (mResultWords == null) {
            mResultWords = buildResultWords();
        }
        return mResultWords;
    }

    /**
     * Only called when mSpeechData is set and holds exactly one result action. Each case picks a
     * feedback template and an optional fill-in word; a null template, or no matching action item,
     * makes the method return null.
     */
    private String getSingleActionResultWords(ActionType actionType, boolean list_equal) {
        ExecutorItem item = mSpeechData.getExecutor();
        //服务器传回来的名称
        String deviceName = item.getExecutorName();
        /**传回来的执行项的关键字 */
        String keyWord = null;

        //如果成功了则,提示类似:天风房的灯已经调亮(调暗)
        SpeechFeedBack feedBack = null;
        String nextWord = null;
        //判断是否是以调高等方式关键字的
        boolean trendTransfor = mSpeechData.hasTrendTransfor();

        switch (actionType) {
            case ACTION_POWER:
                // 开关动作下, 可能包含调亮、调暗等控制意图数据; 目前仅用于窗帘和灯光控制
                if (mSpeechData.hasTrendPower()) {
                    // 窗帘、灯光都要优先判断是否使用"开灯了"、"开窗帘一点"等语气进行回复
                    if (item.getExeType() == ExecutorType.EXE_MCB_CURTAIN || item.getExeType() == ExecutorType.EXE_WIFI_CURTAIN) {
                        // 窗帘的开关趋势提示方式为 开窗帘一点
                        feedBack = list_equal ? SpeechFeedBack.CTRL_CURTAIN_ONOFF : SpeechFeedBack.CTRL_OPEN_FAILED;
                        nextWord = "一点";
                    } else {
                        // 灯光和其他一般使用简易语气回复
                        feedBack = mSpeechData.getTrendPower() ? SpeechFeedBack.CTRL_LIGHT_DELAY_ON : SpeechFeedBack.CTRL_LIGHT_DELAY_OFF;
                    }
                } else if (mSpeechData.hasPencentValue()
                        && (item.getExeType() == ExecutorType.EXE_MCB_CURTAIN || item.getExeType() == ExecutorType.EXE_WIFI_CURTAIN)) {
                    // 如果不通过开关趋势来回复控制结果(窗帘), 就判断是否有百分比数据
                    feedBack = list_equal ? SpeechFeedBack.CTRL_CURTAIN_PERCENT : SpeechFeedBack.CTRL_OPEN_FAILED;
                    nextWord = String.valueOf(mSpeechData.getPercentValue());
                }

                // 无趋势和百分比数据时使用简易的语气进行回复
                if (feedBack == null) {
                    feedBack = list_equal ? SpeechFeedBack.CTRL_OPEN_OK : SpeechFeedBack.CTRL_OPEN_FAILED;
                }
                break;
            case ACTION_SECURITY:
                feedBack = list_equal ? SpeechFeedBack.CTRL_OPEN_OK : SpeechFeedBack.CTRL_OPEN_FAILED;
                break;
            case ACTION_EXECUTE:
                feedBack = list_equal ? SpeechFeedBack.CTRL_EXE_OK : SpeechFeedBack.CTRL_EXE_FAILED;
                break;
            case ACTION_AIRCON_TEMP:
                // For trend phrasing the fill word is the up or down string; on failure feedBack
                // stays null and the generic failure line is used.
                if (trendTransfor) {
                    //如果是温度调高调低的, 随便拼一句自适应的
                    if (list_equal) {
                        feedBack = SpeechFeedBack.CTRL_TEMP_TREND;
                    }
                    nextWord = mSpeechData.getTrendTrandforUp() ? mSpeechData.getTrendUpString()
                            : mSpeechData.getTrendDownString();
                } else {
                    //如果是调高20,21类型, 就根据温度值进行拼句, 一般都是23度,22度这样的,这样可以拼凑
                    if (list_equal) {
                        feedBack = SpeechFeedBack.CTRL_TEMP_VALUE;
                    }
                    // The cast truncates, so a temperature of 23.5 is reported as 23.
                    nextWord = String.valueOf((int) mSpeechData.getTemp());
                }
                break;
            case ACTION_AIRCON_MODE:
                if (list_equal) {
                    feedBack = SpeechFeedBack.CTRL_AIRCON_MODE;
                }
                nextWord = mSpeechData.getTempModeString();
                break;
            case ACTION_LAMP_COLOR:
                if (list_equal) {
                    feedBack = SpeechFeedBack.CTRL_LIGHT_COLOR;
                }
                nextWord = mSpeechData.getLightColorString();
                break;
            case ACTION_LAMP_LIGHT:
                if (trendTransfor) {
                    //如果是亮度调亮的, 随便拼一句自适应的, 为"xx灯光调亮了"
                    if (list_equal) {
                        feedBack = SpeechFeedBack.CTRL_LIGHT_TREND;
                    }
                    nextWord = mSpeechData.getTrendTrandforUp() ? mSpeechData.getTrendUpString()
                            : mSpeechData.getTrendDownString();
                } else {
                    //如果是亮度调10, 15, 20,50这样的，则要拼出表示程度的语句
                    if (list_equal) {
                        feedBack = SpeechFeedBack.CTRL_LIGHT_VALUE;
                    }
                    // Percent takes priority, e.g. 50 percent gives 50; otherwise the plain
                    // integer value is used.
                    if (mSpeechData.hasPencentValue()) {
                        nextWord = String.valueOf(mSpeechData.getPercentValue());
                    } else {//没有百分比数据时使用整数值
                        nextWord = String.valueOf(mSpeechData.getInt());
                    }
                }
                break;
            case ACTION_LAMP_COLOR_TEMP:
                if (list_equal) {
                    feedBack = SpeechFeedBack.CTRL_LIGHT_TEMP;
                }
                nextWord = mSpeechData.getLightModeString();
                break;
            case ACTION_CHANNEL_CHANGE:
                if (list_equal) {
                    feedBack = SpeechFeedBack.CTRL_CHANEL;
                }
                // Channel and volume changes are worded only by trend direction; a failed change
                // leaves feedBack null.
                nextWord = mSpeechData.getTrendTrandforUp() ? mSpeechData.getTrendUpString() : mSpeechData.getTrendDownString();
                break;
            case ACTION_VOICE:
                if (list_equal) {
                    feedBack = SpeechFeedBack.CTRL_VOICE;
                }
                nextWord = mSpeechData.getTrendTrandforUp() ? mSpeechData.getTrendUpString() : mSpeechData.getTrendDownString();
                break;
            case ACTION_VOICE_SILENCE:
                // Silence feedback ignores list_equal and depends only on the power flag, so it is
                // worded the same whether or not control succeeded.
                feedBack = mSpeechData.getPower() ?
                        SpeechFeedBack.CTRL_SILENCE_ON : SpeechFeedBack.CTRL_SILENCE_OFF;
                break;
            default:
                break;
        }

        // The keyword comes from the action item of this type; without one, the method returns
        // null even when a template was chosen.
        ActionItem actionItem = mSpeechData.findActionItem(actionType);
        if (feedBack != null && actionItem != null) {
            keyWord = actionItem.getKeyWord();
            return feedBack.nextWords(deviceName, keyWord, nextWord);
        } else {
            return null;
        }
    }

    /**
     * Builds a one-line debug summary of the executor, actions and parameters, or of the bare
     * result code.
     */
    public String toTestString() {
        StringBuilder sb = new StringBuilder();
        if (mSpeechData != null) {
            //执行器
            sb.append("exe:");
            sb.append(mSpeechData.getExecutor().mKeyStr);
            sb.append(" act:");
            sb.append(mSpeechData.getActionItems().toString());
            sb.append(" par:");
            sb.append(mSpeechData.getParamItems().toString());
        } else {
            sb.append("no speech data, rc=");
            sb.append(mRcCode);
        }
        return sb.toString();
    }

    /**
     * Merges per-device results into one, and an empty list yields a new RC_SYS_ERROR result.
     * Otherwise the first item is kept unless its code is negative and a later item that has a
     * device list has a non-negative code. For example, codes [-10000, 0] pick the second item.
     */
    public static ResultData packtResultList(@NonNull List<ResultData> list) {
        if (list.size() == 0) {
            return new ResultData(ResultData.RC_SYS_ERROR);
        }

        //默认的返回执行结果
        ResultData result = list.get(0);
        List<DevInterface> allDevList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ResultData temp = list.get(i);
            SpeechData speechData = temp.mSpeechData;
            //speechData可能为null
            List<DevInterface> tempDevList = null;
            // Results built from a code or a sentence have no speech data and contribute no
            // devices.
            if (null != speechData) {
                tempDevList = speechData.getResultDevList();
            }

            if (null != tempDevList) {
                // Compares the mapped code of the current pick with the mapped code of the
                // candidate. The first item with a device list and result code 0 replaces a
                // negative pick.
                if (result.getRcCode() < 0 && temp.getRcCode() >= 0) {
                    result = temp;
                }
                List<DevInterface> newDevList = new ArrayList<>(tempDevList.size());
                //防止重复添加,去重
                for (DevInterface devInterface : tempDevList) {
                    // Duplicates are checked by serial number against devices from earlier items
                    // only, so repeats within one item's list are all kept.
                    boolean containAlready = false;
                    for (DevInterface devInterface1 : allDevList) {
                        if (devInterface1.getSn() == devInterface.getSn()) {
                            containAlready = true;
                            break;
                        }
                    }
                    if (!containAlready) {
                        newDevList.add(devInterface);
                    }
                }
                allDevList.addAll(newDevList);
            }
        }

        // The chosen element from the input list is modified in place and returned, not copied.
        result.mCtrlDevList = allDevList;
        return result;
    }
}
