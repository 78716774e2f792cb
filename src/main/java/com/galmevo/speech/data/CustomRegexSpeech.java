/*
 * Maps a whole spoken sentence to a control sentence by testing it against a fixed, ordered list
 * of full-sentence regular expressions built once in a static block. decorateText walks the list
 * in insertion order and returns the first decoration of the first pattern that matches, or null
 * for empty input or when nothing matches.
 */
package com.galmevo.speech.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义正则表达式语音识别.
 * 将特定语气的整句(如"我冷了"、"我回家了"、"要睡觉")转换成对应的控制语句.
 */
public final class CustomRegexSpeech {

    private final static List<FxRegexItem> sFxItems = new ArrayList<>();
	static
    {
        //自定义的语气词
        sFxItems.add(new FxRegexItem("^我(太)?(冷|感觉有点冷)了?$", "空调温度调高", "窗帘关闭"));
        sFxItems.add(new FxRegexItem("^我(太)?(热|感觉有点热)了?$", "空调温度调低", "窗帘打开"));
        // The negative pattern must stay above the positive one on the next line: 我不想吹空调 also
        // matches the positive pattern, because .* can absorb 我不 and 想吹空调 follows, so swapping
        // them would turn the air conditioner on.
        sFxItems.add(new FxRegexItem("^.*(不想|不能|不要|不可以|不)吹空调[\\s\\S]*$", "关闭空调"));
        sFxItems.add(new FxRegexItem("^.*(想|能|要|可以)吹空调[\\s\\S]*$", "打开空调"));
        sFxItems.add(new FxRegexItem("^(灯亮|亮灯)$", "开灯"));
        sFxItems.add(new FxRegexItem("^(灯灭|灯熄|熄灯|灭灯)$", "关灯"));
        sFxItems.add(new FxRegexItem("^(太黑|太暗|有点黑|有点暗|亮度不够)了?$", "灯亮度调亮", "开一点窗帘"));
        sFxItems.add(new FxRegexItem("^太亮(了)?(一点|点)?$", "灯亮度调暗", "关一点窗帘"));
        sFxItems.add(new FxRegexItem("^(我想透透气|透透气)$", "打开窗帘"));
        sFxItems.add(new FxRegexItem("^我?(感觉)?(好闷|太闷)(啊|了)?$", "打开窗帘", "空调除湿模式"));

        //情景模式语气词
        sFxItems.add(new FxRegexItem("^我(回来|回家)了?$", "切换到回家模式"));
        sFxItems.add(new FxRegexItem("^我?(要)?(走|出门|出去|离开|离家)了?$", "切换到离家模式"));
        sFxItems.add(new FxRegexItem("^我?(要)?(准备休息|睡觉|休息|睡觉)了?$", "切换到睡眠模式",  "切换到休息模式"));

        //我不想看电视,看电视
        sFxItems.add(new FxRegexItem("^我?(不想|不要|不)看电视(了)?$", "关闭电视"));
        sFxItems.add(new FxRegexItem("^我?(想|很想|要)看电视(了)?$", "打开电视"));

        sFxItems.add(new FxRegexItem("^光线(调亮|调高|太暗)了?(一点|点)?$", "灯亮度调亮", "开一点窗帘"));
        sFxItems.add(new FxRegexItem("^光线(调暗|调低|太亮)了?(一点|点)?$", "灯亮度调暗", "关一点窗帘"));
	}
	
	public static String decorateText(String text){
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		
		for (FxRegexItem item : sFxItems) {
			if(item.decorate(text)) {
			    // Only the first decoration is returned, e.g. 我冷了 gives 空调温度调高 and never 窗帘关闭.
			    return item.getDecorations()[0];
			}
		}
		
		return null;
	}
	
	/**
	 * 使用正则表达式对整个句子进行匹配,匹配成功则变换为对应的控制语句.
	 */
	private static class FxRegexItem {
		/**
		 * 正则表达式
		 */
		private String mRx;
		
		/**
		 * 对字符进行变换后用于匹配语音池
		 */
		private String[] mDecorations;
		
		FxRegexItem(String regex, String... decorations) {
			mRx = regex;
			mDecorations = decorations;
		}
		
		boolean decorate(String text) {
		    // String.matches tests the whole text, not a substring, and compiles the pattern on
		    // each call.
		    return text != null && text.matches(mRx);
		}
		
		String[] getDecorations() {
		    return mDecorations;
		}
	}
}
