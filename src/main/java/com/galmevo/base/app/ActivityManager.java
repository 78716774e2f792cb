/*
 * Keeps a process-wide, ordered record of BaseActivity instances and a count of started pages, so
 * callers can find activities or fragments, finish or recreate them, and tell foreground from
 * background. Activities enter through add and leave through remove. Each is wrapped in an
 * ActivityPage holding a SoftReference, and insertion order is stack order: index 0 is the bottom,
 * the last entry the top. traver and getAllActivity return only the activities still referenced.
 * The page counter is moved by onPageStart/onPageStop and ignoreThisJump/recover and read by
 * isOnBackground, while appExit tears everything down and kills the process.
 */
package com.galmevo.base.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SinglePixelActivity;
import com.galmevo.wukit.ClibInitHelper;
import com.galmevo.wukit.ModuleManager;
import com.galmevo.wukit.ServiceManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.daemon.DaemonHelper;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.https.CommHttpsHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity 生命周期监控
 *
 */
public final class ActivityManager {
	/**
	 * Created eagerly at class load; the private constructor keeps it the only instance.
	 */
	private static ActivityManager sInstance = new ActivityManager();// 单实例
	/**
	 * Entries may outlive their activity: a cleared reference stays in the list until remove or
	 * finishAllActivity drops it.
	 */
	private List<ActivityPage> mListActivity;
	/**
	 * Raised by onPageStart and ignoreThisJump, lowered by onPageStop and recover; zero or below
	 * counts as background.
	 */
	private int mActivPageCount = 0; // 统计APP处于active状态的页面数
	/**
	 * Guards ignoreThisJump so it adds at most one extra count until recover takes it back.
	 */
	private boolean isIgnored	= false;

	/**
	 * 获取单实例
	 * @return 返回单实例
	 */
	public static ActivityManager getInstance() {
		return sInstance;
	}

	private ActivityManager() {
		mListActivity = new LinkedList<>();
	}

	/**
	 * 添加activity到栈
	 * @param activity	到添加的activity
	 */
	public void add(@NonNull BaseActivity activity) {
		ActivityPage page = new ActivityPage(activity);
		// ActivityPage.equals compares the referenced activity by identity, so adding the same
		// activity twice keeps a single entry.
		if (mListActivity.contains(page)) return;
		mListActivity.add(page);
	}

	/**
	 * 出栈Activity
	 * @param	activity  activity
	 */
	public void remove(@NonNull BaseActivity activity) {
		// A fresh wrapper can remove the stored one because equals matches on the activity, not on
		// the wrapper object.
		ActivityPage page = new ActivityPage(activity);
		mListActivity.remove(page);
	}

	/**
	 * Activity遍历列表
	 * @return 返回所有的Activity
	 */
	@NonNull
	private List<BaseActivity> traver() {
		List<BaseActivity> list = new ArrayList<>();
		Iterator<ActivityPage> iterator = mListActivity.listIterator();
		while (iterator.hasNext()) {
			BaseActivity activity = iterator.next().get();
			// Cleared references are skipped in the returned copy but stay in mListActivity.
			if (null != activity) {
				list.add(activity);
			}
		}
		return list;
	}

	/**
	 * 栈中是否含有指定Activity
	 * @param clazz	指定Activity的Class
	 * @return 含有返回true，没有返回false
	 * @see {@link ActivityManager#findActivityByClass(Class)}
	 */
	public boolean containActivity(Class<? extends BaseActivity> clazz) {
		return findActivityByClass(clazz) != null;
	}

	/**
	 * 获取第一个活动的Activity
	 * Activity在栈中存在多个实例时，返回栈底下的Activity实例
	 * @param clazz	指定Activity的Class
	 * @return		返回Activity或空
	 */
	public BaseActivity findActivityByClass(Class<? extends BaseActivity> clazz) {
		// A null class yields null, so containActivity(null) is false.
		if (clazz == null) return null;

		Iterator<BaseActivity> iterator = traver().listIterator();
		while (iterator.hasNext()) {
			BaseActivity activity = iterator.next();
			// Exact class match only, so a subclass of clazz does not count; the scan runs from
			// the bottom, so the lowest instance wins.
			if (activity.getClass() == clazz) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * 获栈顶Activity
	 * @return	返回栈顶Activity
	 */
	@Nullable
	public BaseActivity getTopActivity() {
		BaseActivity topActivity = null;
		// The last entry is used even if its reference was cleared; then null comes back rather
		// than the next live activity down.
		if (mListActivity.size() > 0) {
			ActivityPage page = mListActivity.get(mListActivity.size() - 1);
			topActivity = page.get();
		}
		return topActivity;
	}

	/**
	 * 获栈底Activity
	 * @return	返回栈底Activity
	 */
	@Nullable
	public BaseActivity getBottomActivity() {
		BaseActivity bottomActivity = null;
		if (mListActivity.size() > 0) {
			ActivityPage page = mListActivity.get(0);
			bottomActivity = page.get();
		}
		return bottomActivity;
	}

	/**
	 * 获栈底的Fragment
	 * @return	返回栈底的Fragment
	 */
	@Nullable
	public BaseFragment getBottomFragment() {
		if (mListActivity.size() > 0) {
			ActivityPage page = mListActivity.get(0);
			final BaseActivity activity = page.get();
			// Null when the bottom entry's activity has been collected, otherwise that activity's
			// root fragment.
			return activity != null ? activity.getRootFragment() : null;
		}
		return null;
	}

	/**
	 * 获栈顶的Fragment
	 * @return	返回栈顶的Fragment
	 */
	@Nullable
	public BaseFragment getTopFragment() {
		if (mListActivity.size() > 0) {
			ActivityPage page = mListActivity.get(mListActivity.size() - 1);
			BaseActivity activity = page.get();
			return activity != null ? activity.getRootFragment() : null;
		}
		return null;
	}

	/**
	 * 查找单fragment activity, 必须是{@link com.galmevo.base.ui.BaseActivity}的实现类
	 * @param clzName Fragment类名
	 * @return {@link BaseActivity}
	 */
	public BaseActivity findBySingleFragment(@NonNull String clzName) {
		List<BaseActivity> list = traver();
		for (BaseActivity activity : list) {
			// Scanned from bottom to top, so the lowest activity that isThisActivity accepts is
			// returned.
			if (activity.isThisActivity(clzName)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * 查找单fragment activity, 必须是{@link com.galmevo.base.ui.BaseActivity}的实现类
	 * @param clzz Fragment的 Class
	 * @return {@link BaseActivity}
	 */
	public BaseActivity findBySingleFragment(@NonNull Class<? extends BaseFragment> clzz) {
		return findBySingleFragment(clzz.getName());
	}

	/**
	 * 查找Fragment, 必须是{@link com.galmevo.base.ui.BaseActivity}的实现类
	 * @param clzName fragment类名称
	 * @return {@link BaseFragment}
	 */
	public BaseFragment findFragment(@NonNull String clzName) {
		List<BaseActivity> list = traver();
		for (BaseActivity activity : list) {
			// Each activity is asked in stack order and the first non-null fragment wins.
			BaseFragment fragment = activity.findFragment(clzName);
			if (fragment != null) {
				return fragment;
			}
		}
		return null;
	}

	/**
	 * 查找Fragment
	 * @param clzz Fragment的 Class
	 * @return {@link BaseFragment}
	 */
	public BaseFragment findFragment(@NonNull Class<? extends BaseFragment> clzz) {
		return findFragment(clzz.getName());
	}

	/**
	 * 关闭单fragment activity
	 * @param clzName fragment名称
	 */
	public void finishSingleFragmentActivity(String clzName){
		BaseActivity baseActivity = findBySingleFragment(clzName);
		// An activity already finishing is left alone, so repeated calls do not call finish on it
		// again.
		if(baseActivity != null && !baseActivity.isFinishing()){
			baseActivity.finish();
		}
	};

	/**
	 * 关闭单fragment activity
	 * @param clazz Fragment的 Class
	 */
	public void finishSingleFragmentActivity(Class<? extends BaseFragment> clazz){
		finishSingleFragmentActivity(clazz.getName());
	};

	/**
	 * 跳转到自身
	 * @param ctx		原界面数据的上下文环境
	 * @return          true跳转成功，false跳转失败
	 */
	public boolean startTopSelfPage(Context ctx) {
		BaseActivity topActivity = getTopActivity();
		if (null == topActivity) {
			return false;
		}
		// The new intent targets the top activity's class and carries its original extras.
		Intent intent = new Intent(ctx, topActivity.getClass());
		Bundle extras = topActivity.getIntent().getExtras();
		if (null != extras) {
			intent.putExtras(extras);
		}
		// FLAG_ACTIVITY_SINGLE_TOP lets a matching instance already at the top receive the intent
		// instead of a new one being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ctx.startActivity(intent);
		return true;
	}

	/**
	 * 应用在前台返回true，应用在后台返回false
	 * @return	在前台返回true；在后台返回false
	 */
	public boolean isAppOnForeground() {
		List<BaseActivity> list = traver();
		for (BaseActivity activity : list) {
			// Foreground here means at least one tracked activity reports isVisible;
			// mActivPageCount plays no part.
			if (activity.isVisible()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取进程Activity集合
	 * @return	Activity集合
	 */
	public List<BaseActivity> getAllActivity() {
		List<BaseActivity> list = new ArrayList<>();
		Iterator<ActivityPage> iterator = mListActivity.iterator();
		while (iterator.hasNext()) {
			BaseActivity activity = iterator.next().get();
			if (activity != null) {
				list.add(activity);
			}
		}
		return list;
	}

	/**
	 * 清空所有的Activity堆栈
	 */
	public void finishAllActivity() {
		// finish is requested on every live activity, then the whole list is cleared, so later
		// remove calls from those activities find nothing.
		Iterator<ActivityPage> iterator = mListActivity.iterator();
		while (iterator.hasNext()) {
			BaseActivity activity = iterator.next().get();
			if (activity != null) {
				activity.finish();
			}
		}
		// 移除全部Activity记录
		mListActivity.clear();
	}

	/**
	 * 重启所有 Activity
	 */
	public void recreateAllActivity() {
		// Unlike finishAllActivity, the records are kept; only live activities are recreated.
		Iterator<ActivityPage> iterator = mListActivity.iterator();
		while (iterator.hasNext()) {
			BaseActivity activity = iterator.next().get();
			if (activity != null) {
				activity.recreate();
			}
		}
	}

	/**
	 * Shutdown runs in order: web requests are cancelled, the daemon is stopped in non-debuggable
	 * builds, modules and services are released, activities and the single-pixel activity are
	 * finished, the native library and alive job are stopped, threads are released and analytics
	 * is told, then the process is killed.
	 */
	public void appExit() {
		// 取消全部web请求
		CommHttpsHelper.getInstance().cancelAllRequest();
		// 取消守护进程
		if (ShareData.sAppContext != null && !BsLogicUtils.Apk.isApkDebuggable()) {
			DaemonHelper.stopDaemon(ShareData.sAppContext);
		}

		// 释放模块
		ModuleManager.getInstance().releaseAllModules();
		ServiceManager.getsInstance().stopAllService();
		// 关闭所有界面
		if (!mListActivity.isEmpty()) {
			finishAllActivity();
		}
        // 关闭1像素Activity
		if (SinglePixelActivity.mSinglePixelAlive != null) {
			SinglePixelActivity.mSinglePixelAlive.finishActivity();
		}
		// SDK退出
		ClibInitHelper.getHelper().stopClib(ShareData.sAppContext);
		ClibInitHelper.getHelper().stopAliveJobService(ShareData.sAppContext);

		ThreadManager.getInstance().release();

		UserAnalysisAgent.onKillProcess(ShareData.sAppContext);

        // 结束整个进程
		android.os.Process.killProcess(android.os.Process.myPid());
		// System.exit follows killProcess as a second way to end the process.
		System.exit(0);
	}

	/**
	 * debug里专用的，dump下activity Info
	 * @return Activity Info
	 */
	public String dumpInfo() {
		StringBuilder builder = new StringBuilder();
		// The count includes entries whose activity has been collected; those print as "instance
		// is null".
		builder.append("Activity num ").append(mListActivity.size()).append("\n");
		for (ActivityPage page : mListActivity) {
			builder.append(page.toString()).append("\n");
		}
		return builder.toString();
	}

	public void ignoreThisJump() {
		// Example: two ignoreThisJump calls then one recover move the count +1 and back to where
		// it started, because the flag guards both sides.
		if (!isIgnored) {
			mActivPageCount++;
		}
		isIgnored = true;
	}

	public void recover() {
		if (isIgnored) {
			mActivPageCount--;
		}
		isIgnored = false;
	}

	public void onPageStart() {
		mActivPageCount++;
	}

	public void onPageStop() {
		// No lower bound: an unmatched onPageStop drives the count negative, which isOnBackground
		// still reads as background.
		mActivPageCount--;
	}

	public boolean isOnBackground() {
		return mActivPageCount <= 0;
	}

	/**
	 * 跳到桌面
	 */
	public static void backToLauncherHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// FLAG_ACTIVITY_NEW_TASK is needed because the home intent is started from the application
		// context, not from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		ShareData.sAppContext.startActivity(intent);
	}

	/**
	 * Activity堆栈实例
	 *
	 */
	private static class ActivityPage {
		/**
		 * The record does not keep the activity strongly reachable; get returns null once the
		 * reference is cleared.
		 */
		SoftReference<BaseActivity> mWeekActivity;

		ActivityPage(@NonNull BaseActivity activity) {
			mWeekActivity = new SoftReference<BaseActivity>(activity);
		}

		BaseActivity get() {
			return mWeekActivity.get();
		}
		
		@Override
		public boolean equals(Object o) {
			if (o instanceof ActivityPage) {
				BaseActivity activity = ((ActivityPage) o).get();
				// Two pages match when they point to the same instance; two cleared pages also
				// match, since both give null.
				return (mWeekActivity.get() == activity);
			}
			// Any other type falls back to Object identity.
			return super.equals(o);
		}
		
		@Override
		public String toString() {
			BaseActivity activity = mWeekActivity.get();
			if (null != activity) {
				return activity.getClass().getName();
			}
			return "instance is null";
		}
	}
}
