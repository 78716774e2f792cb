/*
 * Base class for hooks that a BaseFragment calls at its init-field, init-view, destroy-view and
 * custom-status points, with every hook except careForFragment a no-op by default.
 */
package com.galmevo.base.ui;

/**
 * {@link BaseFragment}生命周期分离器
 */
public abstract class BaseFragmentLifeCycle {

    /**注册目标Fragment*/
    protected abstract String careForFragment();
    /**
     * 初始化数据成员时调用
     */
    protected void onInitField(BaseFragment fragment) {
    }

    /**
     * 初始化界面UI时调用
     */
    protected void onInitView(BaseFragment fragment) {
    }

    /**
     * 销毁界面视图的时候调用
     */
    protected void onDestroyView(BaseFragment fragment) {
    }

    public void onLifeCustomStatues(BaseFragment fragment, Object arg) {
    }

}
