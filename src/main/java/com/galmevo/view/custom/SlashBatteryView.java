/*
 * Shows a battery image whose drawable level comes from a percentage or a state, and tints it by
 * comparing that level with two thresholds. Every constructor loads theme colors and the battery
 * drawable. Percentages and the state methods all end in setImageLevel, which ignores levels
 * outside 0–150 and otherwise sets the level and applies a low, few or normal color filter.
 * setMacbeeV2Power maps status codes 102–105 to the state methods and 0–100 to plain levels.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 按电量着色的电量显示图标
 * 
 */
public class SlashBatteryView extends AppCompatImageView {

	
	public static final int BATTERY_MIN = 0;
	public static final int BATTERY_MAX = 100;
	/** 电量偏少的默认阈值 */
	public static final int DEF_BATTERY_FEW = 20;
	/** 电量不足的默认值阈值 */
	private static final int DEF_BATTERY_LOW = 15;
	
	/**
	 * These codes lie above BATTERY_MAX, so they never collide with percentages in
	 * setMacbeeV2Power; BATTERY_UNKNOW matches no case there and makes it return false.
	 */
	public static final int BATTERY_FULL = 102;
	public static final int BATTERY_UNKNOW = 101;
	public static final int BATTERY_LOW = 103;
	public static final int BATTERY_CHARGING = 104;
	public static final int BATTERY_CHARGED = 105;
	/** 电池电量低的下阈值 */
	public static final int BATTERY_LOW_THS = 15;

	// 电池图标级别划分
	private static final int LEVEL_BATTERY_MAX = 150;
	/**
	 * Drawable levels for the charging and charged states; both exceed the default few threshold
	 * and so get the normal color.
	 */
	private static final int LEVEL_DEF_CHARGING = 120;
	private static final int LEVEL_DEF_CHARGED = 140;
	/**
	 * Level 5 is below the default low threshold, so setBatteryLow shows the low color.
	 */
	private static final int LEVEL_DEF_LOW = 5;
	
	private int colorNormalBattery = 0xFF00FF00;
	private int colorLowBattery = 0xFFFF0000;
	private int colorFewBattery = 0xFFFFFF00;
	
	// 正在充电中
	private boolean mIsCharge = false;
	private int mBatteryFewValue = DEF_BATTERY_FEW;
	private int mBatteryLowValue = DEF_BATTERY_LOW;
	private boolean mColorfulLevelEnable = false;
	
	public SlashBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initBatteryColor();
	}

	public SlashBatteryView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlashBatteryView(Context context) {
		super(context);
		initBatteryColor();
	}
	
	private void initBatteryColor() {
		// In every constructor, these theme colors replace the field defaults.
		this.colorLowBattery = ThemeManager.getColor(R.color.bsvw_battery_low);
		this.colorNormalBattery = ThemeManager.getColor(R.color.bsvw_battery_normal);
		this.colorFewBattery = ThemeManager.getColor(R.color.bsvw_battery_few);
		this.setBatteryLevelRid(R.drawable.bsvw_level_battery_status);
	}

	/** 
	 * 定义电池电量充电标识 
	 */
	private void setChargeState(boolean isCharge) {
		mIsCharge = isCharge;
	}

	/** 
	 * 设置电池电量 图片资源ID 
	 */
	public void setBatteryLevelRid(@DrawableRes int level) {
		this.setImageResource(level);
	}
	
	/** 
	 * 设置正常电量时是否保留图片原色 
	 */ 
	public void setColorfulLevelEnable(boolean enable) {
		mColorfulLevelEnable = enable;
	}

	/** 
	 * 设置电池电量偏少阈值 ，默认为20 
	 */ 
	public void setBatteryFewValue(int value) {
		// A value is accepted only above the current low threshold. setBatteryLowValue has no such
		// check, so to lower both thresholds, set the low value first: few 10 is rejected while
		// low is 15, but accepted after low is set to 5.
		if (value > mBatteryLowValue) {
			mBatteryFewValue = value;
		}
	}
	
	/** 
	 * 设置电池电量正常电量颜色值 
	 */
	public void setNormalColor(int color) {
		colorNormalBattery = color;
	}

	/** 
	 * 设置电池电量过低阈值 ，默认为15（不含） 
	 */
	public void setBatteryLowValue(int value) {
		// Levels strictly below this value get colorLowBattery.
		mBatteryLowValue = value;
	}
	
	/**
	 * 返回电池是否充电
	 */
	public boolean isBatteryCharge(){
		return mIsCharge;
	}
	
	/** 
	 * 定义电池电量为充满状态 
	 */
	public void setBatteryFull() {
		setChargeState(false);
		// Level 100 is above the default few threshold, so it gets the normal tint.
		setImageLevel(BATTERY_MAX);
	}
	
	/** 
	 * 定义电池电量正在充电 
	 */
	public void setBatteryCharging() {
		setChargeState(true);
		setImageLevel(LEVEL_DEF_CHARGING);
	}
	
	/** 
	 * 定义电池电量充电完成
	 */
	public void setBatteryCharged() {
		setChargeState(true);
		setImageLevel(LEVEL_DEF_CHARGED);
	}
	
	/** 
	 * 定义电池电量为低量状态 
	 */
	public void setBatteryLow() {
		setChargeState(false);
		setImageLevel(LEVEL_DEF_LOW);
	}
	
	/** 
	 * 定义电池电量级别
	 * @param level 0~100
	 */
	private void setPower(int level) {
		setImageLevel(level);
	}
	public boolean setMacbeeV2Power(int v2Level){
		boolean ret = true;
		switch(v2Level){
		case BATTERY_FULL:
			setBatteryFull();
			break;
		case BATTERY_LOW:
			setBatteryLow();
			break;
		case BATTERY_CHARGING:
			setBatteryCharging();
			break;
		case BATTERY_CHARGED:
			setBatteryCharged();
			break;
		default:
			// Any other code outside 0–100, such as 101, changes nothing and returns false.
			if(v2Level < BATTERY_MIN || v2Level > BATTERY_MAX) {
				ret = false;
			}
			else {
				setPower(v2Level);
			}
			break;
		}
		
		return ret;
	}

	@Override
	public void setImageLevel(int level) {
		// Levels outside 0–150 are dropped before either the drawable or the tint changes.
		if (level < BATTERY_MIN || level > LEVEL_BATTERY_MAX) {
			return;
		}

		super.setImageLevel(level);
		
		boolean isChanged = false;
		// With the defaults 15 and 20, levels 0–14 get the low color, 15–20 the few color, and
		// higher levels the normal color, or no filter when colorful levels are enabled. SRC_IN
		// keeps the image's alpha shape and fills it with the single color.
		if (level < mBatteryLowValue) {
			setColorFilter(colorLowBattery, PorterDuff.Mode.SRC_IN);
		} else if (level <= mBatteryFewValue) {
			setColorFilter(colorFewBattery, PorterDuff.Mode.SRC_IN);
		} else {
			isChanged = true;
		}
		
		if (isChanged) {
			if (mColorfulLevelEnable) {
				clearColorFilter();
			} else {
				setColorFilter(colorNormalBattery, PorterDuff.Mode.SRC_IN);
			}
		}
		
	}
}
