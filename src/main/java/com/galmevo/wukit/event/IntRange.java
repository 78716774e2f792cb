/*
 * Models a half-open integer interval [min, max) used to match event IDs. isInRange tests
 * membership, isSameRange and equals compare both bounds, and isIntersect tests overlap.
 */
package com.galmevo.wukit.event;

public class IntRange {
	private int mMin;
	private int mMax;
	
	public IntRange(int min, int max) {
		mMin = min;
		mMax = max;
	}
	
	/**
	 * 检查数值是否在范围内<p>
	 * 左闭右开, 63 ∈ [5, 64), -20 ∉ [-10, 3)
	 */
	public boolean isInRange(int value) {
		return value >= mMin && value < mMax;
	}

	/**
	 * 比较范围是否相同
	 * @param min 最小值
	 * @param max 最大值
	 * @return 范围内容相同返回{@code true} 否则{@code false}
	 */
	public boolean isSameRange(int min, int max) {
		return mMin == min && mMax == max;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		
		if (obj == this) {
			return true;
		}
		
		if (!(obj instanceof IntRange)) {
			return false;
		}
		
		IntRange that = (IntRange) obj;
		if (that.mMin == mMin && that.mMax == mMax) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 重叠检测<p>
	 * 左闭右开, 63 ∈ [5, 64), -20 ∉ [-10, 3)
	 */
	public boolean isIntersect(IntRange b) {
		int minA = mMin;
		int maxA = mMax;
		int minB = b.mMin;
		int maxB = b.mMax;
		
		// b的起点落在本范围内
		if (minB >= minA && minB < maxA) {
			return true;
		}

		// b的终点落在本范围内
		if (maxB > minA && maxB <= maxA) {
			return true;
		}

		// 本范围的起点落在b内
		if (minA >= minB && minA < maxB) {
			return true;
		}
		
		return false;
	}
}
