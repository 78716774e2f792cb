/*
 * Plain value holder for a lamp's colour and white-light settings: RGB channels, cold/warm value,
 * cold brightness and an action code. Colour helpers pack and unpack the channels through
 * android.graphics.Color, and the mode tests read only mAction. All fields are ints, so the
 * inherited shallow clone already yields an independent copy.
 */
package com.galmevo.ledelight.data;

import android.graphics.Color;

/** 灯带，灯具，智能灯L5状态 */
public class LedeL5Stat implements Cloneable {
	/** 动作：彩色模式 */
	public static final int			ACTION_COLOR = 0;
	/** 动作：白色模式 */
	public static final int			ACTION_WHITE = 1;
    /** 动作：wc模式之一 */
	public static final int			ACTION_WARN = 2;
	/** 冷暖选择：锁定冷（白色） */
    public static final int         LIGHT_COLD_WHITE = 0x64;
	/** 冷暖选择：锁定暖 */
    public static final int         LIGHT_COLD_WARM = 0x00;
	/** 冷暖选择：中性 */
    public static final int         LIGHT_COLD_NEUTER = 0x32;
	/** 冷暖选择：冷暖模式 */
    public static final int         LIGHT_COLD_MODE_LIGHT = 0x64;

	/** 最小的亮度偏移 */
	public static final int			MIN_LIGHT_OFFSET = 0x1;

	/** RGB模式读取状态 */
	public static final int			READ_MODE_RGB = -7274593;

	/**
	 * Entries match the declared field names as written, in the order listed.
	 */
	public static String[] memberSequence() {
        String[] values = {
                "mColorR",
                "mColorG",
                "mColorB",
                "mCold",
                "mColdL",
                "mAction",
        };
        return values;
    }

	public int						mColorR = 0;
	public int						mColorG = 0;
	public int						mColorB = 0;
	public int						mCold = 0;
	public int						mColdL = 0;
	public int						mAction = 0;

	/**
	 * Alpha is forced to 0xFF and the channels are passed as stored, so R 255, G 0, B 0 gives
	 * opaque red.
	 */
	public int getColor() {
		return Color.argb(0xFF, mColorR, mColorG, mColorB);
	}

	/**
	 * The input's alpha is dropped and only the three channels are kept.
	 */
	public void setColor(int color) {
		setColorR(Color.red(color));
		setColorG(Color.green(color));
		setColorB(Color.blue(color));
	}

	/**
	 * ACTION_WHITE and ACTION_WARN both count as wc mode, so isWcMode and isRgbMode are never both
	 * true. An action outside 0..2 makes both false.
	 */
	public boolean isWcMode() {
		return mAction == ACTION_WARN || mAction == ACTION_WHITE;
	}

	public boolean isRgbMode() {
		return mAction == ACTION_COLOR;
	}

	public int getColorR() {
		return mColorR;
	}

	public void setColorR(int colorR) {
		mColorR = colorR;
	}

	public int getColorG() {
		return mColorG;
	}

	public void setColorG(int colorG) {
		mColorG = colorG;
	}

	public int getColorB() {
		return mColorB;
	}

	public void setColorB(int colorB) {
		mColorB = colorB;
	}

	public int getColdL() {
		return mColdL;
	}

	public void setColdL(int coldL) {
		mColdL = coldL;
	}

	public int getCold() {
		return mCold;
	}

	public void setCold(int cold) {
		mCold = cold;
	}

	public int getAction() {
		return mAction;
	}

	public void setAction(int action) {
		mAction = action;
	}

	@Override
	public LedeL5Stat clone() throws CloneNotSupportedException {
		return (LedeL5Stat) super.clone();
	}
}
