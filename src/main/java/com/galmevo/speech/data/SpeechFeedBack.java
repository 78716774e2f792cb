/*
 * Builds spoken Chinese feedback sentences for device-control outcomes. Each shared constant holds
 * a set of templates, and nextWords hands them out in turn, filling the name, action and parameter
 * tokens so that repeated replies for the same outcome vary in wording. A separate static path
 * maps integer result codes to fixed messages, two of which also take the name and action tokens.
 * The rotation position is stored on each instance, so every caller of one constant advances the
 * same counter.
 */
package com.galmevo.speech.data;

import android.support.annotation.NonNull;

public class SpeechFeedBack {
    /**
     * Tokens are swapped in with String.replace, which replaces every occurrence in a template,
     * not only the first.
     */
    private static final String SF_NAME_IDX = "[XX]";
    private static final String SF_ACTION_IDX = "[YY]";
    private static final String SF_PARAM_IDX = "[ZZ]";

    public static SpeechFeedBack CTRL_OPEN_OK = new SpeechFeedBack(
            "好的，已为你[YY][XX]。",
            "好的，[XX]已成功[YY]。",
            "[XX]已[YY]。",
            "好的，已执行成功。",
            "收到，主人，已控制成功。"
    );

    public static SpeechFeedBack CTRL_OPEN_FAILED = new SpeechFeedBack(
            "抱歉，无法帮你[YY][XX]。",
            "抱歉，[XX][YY]失败。",
            "抱歉，[XX]控制失败。"
    );

    public static SpeechFeedBack CTRL_EXE_OK = new SpeechFeedBack(
            "好的，已[YY]‘[XX]’。",
            "‘[XX]’执行成功。",
            "好的，已执行成功。",
            "收到，主人，已控制成功。"
    ) {
        // A name containing "回家" always gets one fixed greeting, and because super is not called,
        // the rotation index does not advance for that reply.
        @Override
        public String nextWords(String name, String action, String param) {
            if (name != null && name.contains("回家")) {
                return "欢迎你回家，已切换到回家模式";
            }
            return super.nextWords(name, action, param);
        }
    };

    public static SpeechFeedBack CTRL_EXE_FAILED = new SpeechFeedBack(
            "抱歉，执行‘[XX]’失败。",
            "抱歉，‘[XX]’执行失败。",
            "抱歉，未能[YY][XX]",
            "抱歉，[YY][XX]失败"
    );

    public static SpeechFeedBack CTRL_NORMAL_OK = new SpeechFeedBack(
            "好的，已为你设置好[XX]。",
            "好的，[XX]已设置成功。"
    );
    public static SpeechFeedBack CTRL_NORMAL_FAILED = new SpeechFeedBack(
            "抱歉，[XX]设置失败了。",
            "[XX]设置失败。"
    );

    public static SpeechFeedBack CTRL_TEMP_VALUE = new SpeechFeedBack(
            "[XX]温度已设置为[ZZ]度",
            "已将[XX]温度设置为[ZZ]度",
            "已为你将[XX]温度设置为[ZZ]度"
    );

    public static SpeechFeedBack CTRL_TEMP_TREND = new SpeechFeedBack(
            "[XX]已[ZZ]温度",
            "已将[XX]温度[ZZ]",
            "已[ZZ][XX]温度",
            "已为你[ZZ][XX]温度",
            "已为你将[XX]温度[ZZ]"
    );

    public static SpeechFeedBack CTRL_AIRCON_MODE = new SpeechFeedBack(
            "[XX]已设置为[ZZ]模式",
            "已将[XX]设置为[ZZ]模式",
            "已为你将[XX]设置为[ZZ]模式"
    );

    public static SpeechFeedBack CTRL_LIGHT_COLOR = new SpeechFeedBack(
            "[XX]已设置为[ZZ]",
            "已将[XX]设置为[ZZ]",
            "已将[XX]颜色设置为[ZZ]",
            "已为你将[XX]颜色设置为[ZZ]"
    );

    public static SpeechFeedBack CTRL_LIGHT_VALUE = new SpeechFeedBack(
            "[XX]亮度已设置为[ZZ]%",
            "已将[XX]亮度设置为[ZZ]%",
            "已为你将[XX]亮度设置为[ZZ]%"
    );

    public static SpeechFeedBack CTRL_LIGHT_TREND = new SpeechFeedBack(
            "已为你[ZZ]灯光",
            "已将[XX]亮度[ZZ]",
            "已[ZZ][XX]亮度"
    );

    public static SpeechFeedBack CTRL_LIGHT_TEMP = new SpeechFeedBack(
            "[XX]已设置为[ZZ]",
            "已将[XX]设置为[ZZ]",
            "已为你将[XX]设置为[ZZ]"
    );

    public static SpeechFeedBack CTRL_LIGHT_DELAY_ON = new SpeechFeedBack(
            "已亮起[XX]",
            "[XX]已亮起"
    );

    public static SpeechFeedBack CTRL_LIGHT_DELAY_OFF = new SpeechFeedBack(
            "已逐渐调暗[XX]",
            "[XX]已暗下来"
    );

    /**
     * With a single template, the rotation always returns this same sentence.
     */
    public static SpeechFeedBack CTRL_CURTAIN_ONOFF = new SpeechFeedBack(
            "已为你将[XX][YY]了[ZZ]"
    );

    public static SpeechFeedBack CTRL_CURTAIN_PERCENT = new SpeechFeedBack(
            "[XX]已开到[ZZ]%",
            "已将[XX]开到[ZZ]%",
            "已为你将[XX]开到[ZZ]%"
    );

    public static SpeechFeedBack CTRL_VOICE = new SpeechFeedBack(
            "[XX]音量已[ZZ]",
            "已将[XX]音量[ZZ]",
            "已为你[ZZ][XX]音量"
    );

    public static SpeechFeedBack CTRL_SILENCE_ON = new SpeechFeedBack(
            "已将[XX]设置为静音"
    );
    public static SpeechFeedBack CTRL_SILENCE_OFF = new SpeechFeedBack(
            "已取消静音",
            "已恢复[XX]声音"
    );
    public static SpeechFeedBack CTRL_CHANEL = new SpeechFeedBack(
            "已换台",
            "已换到[ZZ]台",
            "已换到[ZZ]频道"
    );

    public static SpeechFeedBack CTRL_NO_SCENE = new SpeechFeedBack(
            "抱歉，没有找到相关的情景模式"
    );

    private String[] mFeedbackWords;
    /**
     * Index of the template to hand out next; it can reach mFeedbackWords.length after the last
     * template and is wrapped back to zero on the following call.
     */
    private int mCountIdx = 0;

    /**
     * At least one template is needed: with none, nextWords reads index 0 of an empty array and
     * throws ArrayIndexOutOfBoundsException.
     */
    public SpeechFeedBack(@NonNull String... feedbacks) {
        mFeedbackWords = feedbacks;
    }

    /**
     * Passes null for action and parameter, so any [YY] or [ZZ] token in the chosen template is
     * removed rather than filled.
     */
    public String nextWords(String name) {
        return nextWords(name, null, null);
    }

    public String nextWords(String name, String action, String param) {
        // The wrap happens before the read, not after the increment. With three templates, calls
        // return indexes 0, 1 and 2, the counter reaches 3, and the fourth call resets it and
        // returns 0.
        if (mCountIdx >= mFeedbackWords.length) {
            mCountIdx = 0;
        }
        // String.replace throws on a null replacement, so null arguments become empty strings and
        // their tokens simply disappear.
        if (name == null) name = "";
        if (action == null) action = "";
        if (param == null) param = "";

        // Tokens are replaced in the order name, action, parameter, so a name that itself contains
        // "[YY]" or "[ZZ]" would be filled again by the later replacements.
        return mFeedbackWords[mCountIdx++]
                .replace(SF_NAME_IDX, name)
                .replace(SF_ACTION_IDX, action)
                .replace(SF_PARAM_IDX, param);
    }

    private static final String SP_NO_DEV = "当前家庭暂无设备。";
    private static final String SP_NO_SCENE = "抱歉，没有找到相关的情景模式";
    private static final String SP_ERROR = "抱歉，我会更加努力的学习！";
    private static final String SP_NO_WORDS = "抱歉，我没有听清楚，请大声一点好吗？";
    private static final String SP_CONNECT_ERR = "连接超时。";
    private static final String SP_NO_PERMISSION = "启动录音失败，请检查是否开启录音权限，或是否有其他应用正在使用麦克风。";
    private static final String SP_NET_ERR = "没有检查到网络。";
    /**
     * Only this message and the next contain tokens; the other messages pass through
     * getFormatRcCodeStr unchanged.
     */
    private static final String SP_NO_MATCH = SF_NAME_IDX + "未匹配遥控器编码，请先匹配。";
    private static final String SP_NOT_SUPPORT = SF_NAME_IDX + "不支持" + SF_ACTION_IDX + "控制。";
    private static final String SP_NOT_AUTH = "设备未授权，不支持控制，请联系供应厂商！";
    private static final String SP_DEV_OFFLINE = "控制失败，设备不在线。";
    private static final String SP_DEV_ALL_OFFLINE = "控制失败，所有设备都不在线。";

    /**
     * Looks up the message for the code, then fills the name and action tokens, with null treated
     * as empty. For example, -9989 with "空调" and "调温" gives "空调不支持调温控制。". No parameter is taken,
     * and none of the messages contain [ZZ].
     */
    public static String getFormatRcCodeStr(int rcErrCode, String name, String action) {
        return getRcCodeString(rcErrCode)
                .replace(SF_NAME_IDX, name == null ? "" : name)
                .replace(SF_ACTION_IDX, action == null ? "" : action);
    }

    /**
     * Codes -9997 and -10000, and any code not listed, all fall back to the same generic apology.
     */
    private static String getRcCodeString(int error) {
        switch (error) {
            case -9999:
                return SP_NO_DEV;
            case -9998:
                return SP_NO_SCENE;
            case -9997:
            case -10000:
                return SP_ERROR;
            case -9993:
                return SP_NO_WORDS;
            case -9996:
                return SP_CONNECT_ERR;
            case -9991:
                return SP_NO_PERMISSION;
            case -9994:
                return SP_NET_ERR;
            case -9990:
                return SP_NO_MATCH;
            case -9989:
                return SP_NOT_SUPPORT;
            case -9988:
                return SP_NOT_AUTH;
            case -9995:
                return SP_DEV_OFFLINE;
            case -9992:
                return SP_DEV_ALL_OFFLINE;
            default:
                return SP_ERROR;
        }
    }

}
