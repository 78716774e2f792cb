/*
 * Shows a device's settings list, with device-specific behaviour supplied by a
 * DefaultDevSettingImpl taken from the device, or a plain one when the device provides none.
 * initDatas wires that interface to mHandle and to mCmdHandler; command replies either go to the
 * interface or trigger a page refresh. refreshPageUi asks the interface for items, drops redundant
 * adjacent titles and shows the result. Key presses, activity results and kit events go to the
 * interface first. onStart and onStop attach and release the interface, and onCompatResume and
 * onCompatPause register and drop the event subscriptions.
 */
package com.galmevo.base.cmpg;

import android.content.Intent;
import android.view.KeyEvent;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.api.impl.DevSettingItemDecoration;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 通用的设备设置列表
 */
public class CmpgDeviceSettingFragment extends BaseListFragment implements KitEventHandler {
    protected BaseDev mBaseDev = null;
    private DefaultDevSettingImpl mDevSetInterface = null;
    /**
     * Receives command results. When doCmdAction returns false, the interface did not handle the
     * command, so the page is refreshed at once. doRefresh rebuilds the list through
     * refreshPageUi.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int cmdFlag, boolean suc, Object result) {
            if (mDevSetInterface != null && !mDevSetInterface.doCmdAction(cmdFlag, result)) {
                // 如果接口没有处理该命令，这里立即执行刷新
                mCmdHandler.doRefreshNow();
            }
        }

        @Override
        public void doRefresh() {
            refreshPageUi();
        }
    };

    @Override
    protected void initField() {

    }

    @Override
    protected boolean initDatas() {
        mBaseDev = getBaseDev();
        if (mBaseDev == null) {
            return false;
        }
        mDevSetInterface = mBaseDev.getDevSettingInterface();
        if (mDevSetInterface == null) {
            // 接口为空的情况下传递一个空的配置接口实现
            mDevSetInterface = new DefaultDevSettingImpl();
        }
        // These are set here, before the list is first built, so the interface already has the
        // handle and command handler when it provides items.
        mDevSetInterface.setHandle(mHandle);
        mCmdHandler.setRefreshDexDelayMs(3000);// 收到回复后默认3秒后再刷新
        mDevSetInterface.setCmdHandler(mCmdHandler);
        // 设置标题
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mBaseDev));
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDevSetInterface != null) {
            // The interface gets the page reference on each start, which pairs with releaseAll in
            // onStop.
            mDevSetInterface.setPageFragment(this);
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);

        // 子设备需要同时注册主设备通知
        if (mBaseDev instanceof Slave) {
            ShareData.sKitEventDispatcher.registerEvent(this, ((Slave) mBaseDev).getMasterHandle(), 0, 99);
        }

        // Besides 0 to 99, the device's own handle is also registered for 1400 to 1499, 1700 to
        // 1799 and 100 to 199; the master handle only gets 0 to 99.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1400, 1499);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 100, 199);

        checkDevOffline();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // mCmdHandler is released together with the event subscriptions, so both are
        // re-established only on the next resume.
        mCmdHandler.releaseAll();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDevSetInterface != null) {
            mDevSetInterface.releaseAll();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mDevSetInterface != null) {
            // When an interface exists, its answer is final and super.onKeyDown is skipped.
            // Because initDatas always installs one once the device is found, super only runs when
            // no device was found.
            return mDevSetInterface.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new DevSettingItemDecoration(getContext()));
    }

    @Override
    protected void refreshPageUi(boolean forceRefresh) {
        super.refreshPageUi(forceRefresh);

        if (forceRefresh) {
            // A forced refresh only asks the device for fresh state; the list itself is rebuilt by
            // refreshPageUi().
            mBaseDev.queryStateInfo();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        Log.Fragment.d("prepare to start fresh device setting ui page.");
        // If initData(this) returns false, the rebuild stops; an empty item list also leaves the
        // current list untouched.
        if (mDevSetInterface == null || !mDevSetInterface.initData(this)) {
            return;
        }

        List<BaseHolderData> targetList = mDevSetInterface.provideItemData(null);
        if (!SysUtils.Arrays.isEmpty(targetList)) {
            // 检查是否有重复的两个标题列表
            checkRepeatTitleItem(targetList);
            updateListDatas(targetList);
        }
    }

    /**
     * 检查重复的标题，针对接口设置了重复标题的情况进行处理
     */
    private void checkRepeatTitleItem(List<BaseHolderData> targetList) {
        // For two adjacent SimpleTextData items whose extraObj is Boolean true, the first is
        // removed and i steps back, so a run of titles keeps only its last one. For example, with
        // titles A, B and C before an item, i=0 drops A, then i=0 again drops B, leaving C and the
        // item. The bound size() - 1 is reread on each pass, so it follows the removals.
        for (int i = 0; i < targetList.size() - 1; i++) {
            BaseHolderData data = targetList.get(i);
            BaseHolderData nextData = targetList.get(i + 1);
            if (data instanceof SimpleTextData && nextData instanceof SimpleTextData) {
                boolean hasCurrentTitle = data.extraObj instanceof Boolean && ((Boolean) data.extraObj);
                boolean hasNextTitle = nextData.extraObj instanceof Boolean && ((Boolean) nextData.extraObj);
                if (hasCurrentTitle && hasNextTitle) {
                    targetList.remove(i);
                    --i;
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mDevSetInterface != null) {
            mDevSetInterface.onFragmentResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errId);

        // The interface sees every event first. Only if it returns false do events 12 and 1 to 4
        // request a command refresh.
        if (mDevSetInterface != null && mDevSetInterface.onKitEventReceived(eventId, handle, errId)) {
            Log.Fragment.i("the event has handled by interface : event = %d.", eventId);
            return;
        }
        switch (eventId) {
            case 12:
            case 1:
            case 2:
            case 3:
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }
}
