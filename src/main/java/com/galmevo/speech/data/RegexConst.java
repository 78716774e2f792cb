/*
 * Holds shared regex recognizers that turn a short phrase into a parameter item, plus an array
 * collecting them. The anonymous subclasses override buildSpeechItem to map matched text to a
 * fixed trend parameter type.
 */
package com.galmevo.speech.data;

import android.support.annotation.NonNull;

import com.galmevo.speech.data.regex.RegexPercent;
import com.galmevo.speech.data.regex.RegexTemp;
import com.galmevo.speech.data.regex.RegexTrend;
import com.galmevo.wukit.protocol.speech.data.StringMatchResult;
import com.galmevo.wukit.protocol.speech.data.regex.RegexItem;
import com.galmevo.wukit.protocol.speech.data.word.ParamItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ParamType;

import java.util.List;

/**
 * 正则表达式应用.
 */
public final class RegexConst {

	/** 温度识别 */
	public static RegexItem TEMP = new RegexTemp();
	/** 百分比识别 */
	public static RegexItem PERCENT = new RegexPercent();
	/** 趋势值(调高、调低等)识别 */
	public static RegexItem TREND = new RegexTrend();

	/** 延时开灯识别 */
	public static RegexItem DELAY_LIGHT = new RegexItem("^(亮起来|暗下来|暗下去)$") {
		@Override
		protected SpeechItem buildSpeechItem(@NonNull String text, @NonNull List<StringMatchResult> mrList) {
			// The choice rests on the character 亮: 亮起来 yields PARAM_TREND_TRUE, while 暗下来 and 暗下去
			// yield PARAM_TREND_FALSE.
			return ParamItem.buildItem(text, text.contains("亮") ? ParamType.PARAM_TREND_TRUE : ParamType.PARAM_TREND_FALSE);
		}
	};
	/** 调高、调亮等增大意图的正则识别 */
	public static RegexItem TREND_UP = new RegexItem("^(调高|调大|调亮|升高|增大|加大|加|大|亮|不够|太冷).*$") {
		@Override
		protected SpeechItem buildSpeechItem(@NonNull String text, @NonNull List<StringMatchResult> mrList) {
			return ParamItem.buildItem(text, ParamType.PARAM_TREND_UP);
		}
	};
	/** 调低、调暗等减小意图的正则识别 */
	public static RegexItem TREND_DOWN = new RegexItem("^(调低|调小|调暗|降低|减小|减|小|暗|黑|太热).*$") {
		@Override
		protected SpeechItem buildSpeechItem(@NonNull String text, @NonNull List<StringMatchResult> mrList) {
			return ParamItem.buildItem(text, ParamType.PARAM_TREND_DOWN);
		}
	};

	/** 正则识别项数组 */
	public static RegexItem[] RegexItems = {
			DELAY_LIGHT,
			TREND_UP,
			TREND_DOWN,
			TEMP,
			PERCENT,
			TREND
	};

}
