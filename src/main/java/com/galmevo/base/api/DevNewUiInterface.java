package com.galmevo.base.api;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.BaseFragment;

/**
 * 新设计的ui相关逻辑接口，实现该接口的设备可以使用设备首页与观察首页新样式
 */
public interface DevNewUiInterface {

	/**
	 * 到详情页面
	 * @param baseFgm 从哪个fgm跳转过来
	 * @param isOnline 是否是在线情况
     * @return 是否成功跳转
     */
	boolean showControlPage(BaseFragment baseFgm, boolean isOnline);

	/**
	 * 获取模式图标资源, 模式有开/关时, 数组元素个数为2;只有一个模式时, 数组元素个数为1; 不存在时, 返回空数组.
	 * @return 资源内容
	 */
	@Nullable
	int[] getModeIconRids();

	/**
	 * May return null, unlike getShortDesc, which must never return null.
	 */
	@Nullable
	CharSequence getExtraDesc();

	/**
	 * Must return a drawable resource id.
	 */
	@DrawableRes
	int getSmallIconRid();

	@NonNull
	CharSequence getShortDesc();
}
