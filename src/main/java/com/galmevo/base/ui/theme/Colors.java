/*
 * Holds fixed ARGB color ints and a helper that replaces a color's alpha byte.
 */
package com.galmevo.base.ui.theme;

/**
 * 定义一些详细颜色
 */
public class Colors {
	/* 简单颜色配置 */
	public static final int TRANSPARENT = 0x0;
	/**
	 * All values are ARGB with alpha in the top byte; 0xff there means fully opaque.
	 */
	public static final int WHITE = 0xffffffff;
	public static final int BLACK = 0xff000000;
	public static final int RED   = 0xffff0000;
	public static final int GREED = 0xff00ff00;
	public static final int BLUE  = 0xff0000ff;

	/* 白色透明度颜色 */
	public static final int WHITE95 = 0xFFFFFFFF - 0x0C000000;
	/**
	 * The subtraction only changes the top byte, because the low 24 bits of 0xFFFFFFFF are all
	 * ones and the subtrahend has none there; for example, 0xFFFFFFFF - 0x33000000 = 0xCCFFFFFF,
	 * alpha 204 of 255, which is 80%.
	 */
	public static final int WHITE80 = 0xFFFFFFFF - 0x33000000;
	public static final int WHITE60 = 0xFFFFFFFF - 0x66000000;
	public static final int WHITE50 = 0xFFFFFFFF - 0x80000000;
	public static final int WHITE40 = 0xFFFFFFFF - 0x99000000;
	public static final int WHITE30 = 0xFFFFFFFF - 0xB2000000;
	public static final int WHITE20 = 0xFFFFFFFF - 0xCC000000;
	public static final int WHITE15 = 0xFFFFFFFF - 0xD9000000;
	public static final int WHITE10 = 0xFFFFFFFF - 0xE6000000;
	public static final int WHITE5  = 0xFFFFFFFF - 0xF2000000;

	/* 黑色透明度颜色 */
	public static final int BLACK95 = 0xF3000000;
	/**
	 * Only the alpha byte is set and RGB stays 0; for example, 0xE6 is 230, about 90% of 255.
	 */
	public static final int BLACK90 = 0xE6000000;
	public static final int BLACK85 = 0xD9000000;
	public static final int BLACK80 = 0xCC000000;
	public static final int BLACK70 = 0xB2000000;
	public static final int BLACK60 = 0x99000000;
	public static final int BLACK50 = 0x80000000;
	public static final int BLACK40 = 0x66000000;
	public static final int BLACK30 = 0x4D000000;
	public static final int BLACK20 = 0x33000000;
	public static final int BLACK15 = 0x26000000;
	public static final int BLACK10 = 0x1A000000;
	public static final int BLACK5  = 0x0D000000;
	public static final int BLACK3  = 0x08000000;
	
	/** 颜色透明度转换（透明度是0.0-1.0的浮点数） */
	public static int alphaColor(float alpha, int color) {
		// Scales the fraction to 0–255; for example, 0.5 gives round(127.5) = 128, which is 0x80.
		int alpha8 = Math.round(alpha * 255.0f);
		// Moves the value into the alpha byte, so 128 becomes 0x80000000.
		alpha8 = alpha8 << 24;
		// Drops the input's own alpha so only the new one remains; for example, 0.5 with RED gives
		// 0x80FF0000.
		color = color & 0x00FFFFFF;
		return alpha8 | color;
	}
}
