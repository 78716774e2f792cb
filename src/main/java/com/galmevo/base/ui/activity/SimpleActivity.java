/*
 * Starts fragments by launching a container activity whose Intent carries the fragment's class
 * name and extra data. Every start variant goes through buildIntent. buildIntent targets
 * sContentActivityCls, which is SimpleActivity unless setContentActivityClass has replaced it. It
 * adds FLAG_ACTIVITY_NEW_TASK when the extras ask for it or when the caller is not an Activity.
 * Other helpers launch from the top activity and finish an earlier host, route results through a
 * fragment's root fragment, or hand same-task starts to the fragment itself.
 */
package com.galmevo.base.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.exception.BaseUiIllParamException;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.BaseFragment;

/**
 * Fragment容器Activity
 *
 *
 */
public class SimpleActivity extends BaseActivity {
    /**
     * When true in the extras, buildIntent starts the container activity in a new task.
     */
    public static final String KEY_BUNDLE_NEW_STACK = "simple.key.new_stack";
    /**
     * Shared by all built intents; setContentActivityClass accepts only classes assignable to
     * BaseActivity.
     */
    private static Class<?> sContentActivityCls = SimpleActivity.class;

    /**
     * 启动Fragment，并传入句柄
     */
    public static void startFragment(@NonNull Context context, @NonNull Class<? extends BaseFragment> fragmentClass, int handle) {
        Bundle extras = new Bundle();
        // The handle is carried as an int in the same extras that are passed on to the fragment.
        extras.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context, fragmentClass, extras);
    }

    /**
     * 启动Fragment
     *
     * @param context
     * @param fragmentClsName
     */
    public static void startFragment(@NonNull Context context, String fragmentClsName) {
        SimpleActivity.startFragment(context, fragmentClsName, null);
    }

    public static void startFragment(@NonNull Context context, @NonNull Class<? extends BaseFragment> fragmentClass) {
        SimpleActivity.startFragment(context, fragmentClass, null);
    }

    /**
     * 启动Fragment
     *
     * @param context
     * @param fragmentCls
     * @param extData
     */
    public static void startFragment(@NonNull Context context, String fragmentCls, Bundle extData) {
        context.startActivity(buildIntent(context, fragmentCls, extData));
    }

    /**
     * 页面在栈顶
     * 打开 fragment,如果已经有了就直接打开，如果没有就新生成后打开
     * 同时上一个被打开的 fragment 所在的 Activity 会被关闭
     * 实现删除旧的 fragment，打开新的 fragment 的效果
     */
    public static void startFragmentSingleTop(@NonNull Context context, String fragmentCls, Bundle extData){
        // The lookup runs before the new activity is started, and the activity it returns is
        // finished only after the new one has been launched.
        BaseActivity activityChecked = ActivityManager.getInstance().findBySingleFragment(fragmentCls);// 检查
        //获取栈顶Activity
        BaseActivity activity = ActivityManager.getInstance().getTopActivity();
        // The top activity is preferred as the starting context, so no new-task flag is added; the
        // given context is the fallback and gets the flag if it is not an Activity.
        if (activity != null) {
            activity.startActivity(buildIntent(activity, fragmentCls, extData));
        } else {
            context.startActivity(buildIntent(context, fragmentCls, extData));
        }
        //删除已经找到的Activity
        if (activityChecked != null){
            activityChecked.finish();
        }
    }

    public static void startFragmentSingleTop(@NonNull Context context, @NonNull Class<? extends BaseFragment> fragmentCls, Bundle extData){
        SimpleActivity.startFragmentSingleTop(context, fragmentCls.getName(), extData);
    }

    public static void startFragment(@NonNull Context context, @NonNull Class<? extends BaseFragment> fragmentClass, Bundle extData) {
        context.startActivity(buildIntent(context, fragmentClass.getName(), extData));
    }

    /**
     * 在相同任务(Task)中启动一个Fragment
     *
     * @param root    启动Fragment的起始Fragment
     * @param cls   Fragment名
     * @param extData 传递的数据
     */
    public static void startFragmentInSameTask(@NonNull BaseFragment root, Class<? extends BaseFragment> cls, Bundle extData) {
        SimpleActivity.startFragmentInSameTask(root, cls.getName(), extData);
    }

    /**
     * 在相同任务(Task)中启动一个Fragment
     *
     * @param root    启动Fragment的起始Fragment
     * @param cls   Fragment名
     * @param extData 传递的数据
     */
    public static void startFragmentInSameTask(@NonNull BaseFragment root, String cls, Bundle extData) {
        // Delegates entirely to the fragment, which decides how the same-task start is done.
        root.startSameTaskFragment(cls, extData);
    }

    /**
     * 为Fragment启动-可以获得返回结果
     *
     *
     *
     * @param root
     * @param cls
     * @param extData
     */
    public static void startFragmentForResult(@NonNull BaseFragment root, @NonNull Class<? extends BaseFragment> cls, Bundle extData, int requestCode) {
        SimpleActivity.startFragmentForResult(root, cls.getName(), extData, requestCode);
    }

    /**
     * 为Fragment启动-可以获得返回结果
     *
     *
     *
     * @param root
     * @param cls
     * @param extData
     */
    public static void startFragmentForResult(@NonNull BaseFragment root, String cls, Bundle extData, int requestCode) {
        FragmentActivity context = root.getActivity();
        // A fragment that is not attached to an activity starts nothing, and no error is reported.
        if (context != null) {
            Intent i = SimpleActivity.buildIntent(context, cls, extData);
            // The request is started through the root fragment, so the result is delivered to the
            // root fragment rather than to the caller.
            root.getRootFragment().startActivityForResult(i, requestCode);
        }
    }

    /**
     * 使用根Fragment启动另一个Activity
     *
     * @param root
     * @param intent
     * @param options
     * @param requestCode
     */
    public static void startActivityForResult(@NonNull BaseFragment root, Intent intent, Bundle options, int requestCode) {
        root.getRootFragment().startActivityForResult(intent, requestCode, options);
    }

    /**
     * 创建一个Activity启动Intent
     *
     * @param context
     * @param cls     Fragment类名
     * @param extData 传递的数据
     * @return
     */
    public static Intent buildIntent(@NonNull Context context, String cls, Bundle extData) {
        // A null extras value gets a fresh Bundle; a Bundle passed in is changed in place by the
        // key added below.
        if (extData == null) {
            extData = new Bundle();
        }

        Intent i = new Intent(context, sContentActivityCls);
        // 如果指定需要启动到新任务栈中，或者启动环境不是Activity
        // 则需要起始Fragment定义为新任务栈中的根Fragment，即使用FLAG_ACTIVITY_NEW_TASK
        if (extData.getBoolean(KEY_BUNDLE_NEW_STACK, false)
                || !(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The fragment class name is stored in the same extras, so it reaches the container
        // activity together with the caller's data.
        extData.putString("ba.k.fn", cls);
        i.putExtras(extData);

        return i;
    }

    /**
     * 必须设置，否则Framework层无法处理用于容于Fragment的Activity
     *
     * @param contentActivityCls
     */
    public static void setContentActivityClass(Class<?> contentActivityCls) {
        // Null, or a class not derived from BaseActivity, leaves the current class unchanged and
        // throws BaseUiIllParamException.
        if(contentActivityCls != null){
            if(BaseActivity.class.isAssignableFrom(contentActivityCls)){
                sContentActivityCls = contentActivityCls;
                return;
            }
        }
        throw new BaseUiIllParamException("error content activity cls: " + contentActivityCls);
    }
}
