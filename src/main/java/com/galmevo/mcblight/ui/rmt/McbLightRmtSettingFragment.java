/*
 * Shows the device settings list for one remote module, built by a McbLightRmtSettingImpl.
 * showThisPage hands the device over through the static sRmtDev, and initDatas reads it back, so
 * the page only opens when a device was given. It is cleared again in onDestroy. Commands go
 * through mCmdHandler to the settings impl, and refreshPageUi rebuilds the list from the impl's
 * item data after merging adjacent title rows.
 */
package com.galmevo.mcblight.ui.rmt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.api.impl.DevSettingItemDecoration;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcblight.dev.McbLightRmtDev;
import com.galmevo.mcblight.impl.McbLightRmtSettingImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 遥控模块设备设置界面
 *
 */
public class McbLightRmtSettingFragment extends BaseListFragment {
    /** 遥控Dev对象，只在拉起界面时使用，界面销毁时丢弃 */
    private static McbLightRmtDev sRmtDev;
    /** 遥控模块设备设置的接口 */
    private DefaultDevSettingImpl mDevSetInterface = null;
    /** 命令控制 */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        // If the settings impl does not handle a command, the page refreshes at once instead of
        // waiting.
        @Override
        public void doAction(int cmdId, boolean isFirst, Object userArg) {
            if (mDevSetInterface != null &&
                    !mDevSetInterface.doCmdAction(cmdId, userArg)) {
                /* 命令未被处理时立即刷新 */
                mCmdHandler.doRefreshNow();
            }
        }

        @Override
        public void doRefresh() {
            refreshPageUi();
        }
    };

    /**
     * 拉起遥控模块设备设置界面
     * @param context 拉起界面的上下文
     * @param rmtDev 用于拉起界面的设备
     */
    public static void showThisPage(@NonNull Context context, McbLightRmtDev rmtDev) {
        // Stored statically because the fragment is created by SimpleActivity and has no other way
        // to receive the device object.
        sRmtDev = rmtDev;
        if (sRmtDev != null) {
            SimpleActivity.startFragment(context, McbLightRmtSettingFragment.class);
        }
    }

    @Override
    protected boolean initDatas() {
        // Returning false here means there is no device to show, for example when the static
        // reference was already cleared by onDestroy.
        if (sRmtDev == null) {
            return false;
        }
        // 创建设备设置接口
        mDevSetInterface = new McbLightRmtSettingImpl(sRmtDev);
        // The impl gets its handle and command handler here, before any refresh can ask it for
        // items.
        mDevSetInterface.setHandle(sRmtDev.getHandle());
        mDevSetInterface.setCmdHandler(mCmdHandler);
        // 标题
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(sRmtDev));
        }
        return true;
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 释放必要的资源
        if (mDevSetInterface != null) {
            // Both the impl and the handler drop their resources on pause, which cancels pending
            // command work while the page is hidden.
            mDevSetInterface.releaseAll();
        }
        mCmdHandler.releaseAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mDevSetInterface != null) {
            // While an impl exists it alone decides key handling, and the default behaviour is
            // only used when there is no impl.
            return mDevSetInterface.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        super.initView();

        // 设置条目装饰器
        setItemDecoration(new DevSettingItemDecoration(getContext()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared device so a later page opened without showThisPage finds none.
        sRmtDev = null;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 获取界面数据
        List<BaseHolderData> items = mDevSetInterface.provideItemData(null);
        if (!SysUtils.Arrays.isEmpty(items)) {
            // 更新
            checkRepeatTitleItem(items);
            updateListDatas(items);
        }
    }

    // 如果连续出现两个标题项，需要把上一个标题项去掉
    private void checkRepeatTitleItem(List<BaseHolderData> items) {
        // A title row is a SimpleTextData whose extraObj is Boolean true. After a removal, i is
        // stepped back so the same slot is checked again against its new neighbour. Example:
        // titles A, B, C in a row: A is removed, then B, so only C, the last title of the run,
        // stays.
        for (int i = 0; i < items.size() - 1; i++) {
            BaseHolderData oldItem = items.get(i);
            BaseHolderData newItem = items.get(i + 1);
            if (oldItem instanceof SimpleTextData && newItem instanceof SimpleTextData) {
                boolean oldIsTitle = (oldItem.extraObj instanceof Boolean) &&
                        ((Boolean) oldItem.extraObj);
                boolean newIsTitle = (newItem.extraObj instanceof Boolean) &&
                        ((Boolean) newItem.extraObj);
                if (oldIsTitle && newIsTitle) {
                    items.remove(i--);
                }
            }
        }
    }
}
