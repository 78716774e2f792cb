package com.galmevo.base.api;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.List;

/**
 * 设备设置页面代理接口, 设置页面把数据和操作交给设备的实现
 */
public interface DevSettingInterface {

    /** 设置设备句柄 */
    void setHandle(int handle);

    /**
     * 执行设置项的命令
     * @return true 已处理
     */
    boolean doCmdAction(int id, Object value);

    /** 设置刷新页面用的命令处理器 */
    boolean setCmdHandler(CommCmdHandler cmdHandler);

    /** 设置所在页面 */
    void setPageFragment(@NonNull BaseFragment fragment);

    /**
     * 页面收到的事件
     * @return true 已处理
     */
    boolean onKitEventReceived(int event, int handle, int errId);

    /**
     * 页面初始化数据
     * @return false 设备不存在
     */
    boolean initData(@NonNull BaseFragment fragment);

    /** 提供设置页面的条目 */
    List<BaseHolderData> provideItemData(Void none);

    /** 页面返回结果 */
    void onFragmentResult(int requestCode, int resultCode, Intent data);

    /** 页面退出时释放 */
    boolean releaseAll();

    /**
     * 按键事件
     * @return true 已处理
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
