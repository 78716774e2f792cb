/*
 * Shows a device's detail information as an expandable list and keeps it current while the page is
 * visible. initDatas looks up the device from mHandle and takes its DetailInfoInterface, which
 * fills the groups each time refreshList runs. While the page is resumed, a repeating post calls
 * queryStateInfo, and kit events either rebuild the list or recheck the offline state.
 * mPaintedEggVisible is shared by the click listener and filterGroupList: until it turns true,
 * groups and items flagged mInvisible are stripped before each update. Resume starts the polling
 * and the event registration, and pause removes both.
 */
package com.galmevo.base.cmpg;

import android.content.Context;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoChildData;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.event.KitEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的设备详情界面
 */
public class CmpgDeviceInfoFragment extends BaseListFragment implements KitEventHandler {
    /** 用于彩蛋显示的计数器,默认从0开始 */
    private int mLocalCounter;
    /** 默认定义为隐藏 */
    private boolean mPaintedEggVisible = false;
    /** 彩蛋按钮的最小操作次数 */
    private static final int DEVICE_DEBUG_INFO_DISPLAY_MIN_COUNTER = 3;
    /** 彩蛋按钮的最大操作次数 */
    private static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 7;
    /** 界面刷新间隔 */
    private static final int REFRESH_INTERVAL_TIME = 5 * 1000;

    private BaseDev mDev;
    /**
     * Supplies the grouped rows; when it is null, initDatas fails and refreshList builds nothing.
     */
    private DetailInfoInterface mDeviceInfoImpl;
    /**
     * Attached to the first item of the first group on every rebuild, because the list data is
     * created anew each time.
     */
    private IItemClickListener<BaseHolderData> mPaintedEggClick;

    /**
     * 进入基类提供的设备信息界面
     * 需要重写BaseDev.getDetailInfoInterface
     */
    public static void showThisPage(Context context, int handle) {
        SimpleActivity.startFragment(context, CmpgDeviceInfoFragment.class, handle);
    }

    @Override
    protected void initField() {
        // Counts taps on that first item. Taps 4 to 6 show how many remain (3, 2, 1), and the 7th
        // reveals the hidden groups. Taps 1 to 3, and any tap after the 7th, do nothing visible.
        // For example, the 5th tap shows 7 - 5 = 2.
        mPaintedEggClick = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData data) {
                mLocalCounter++;
                if (mLocalCounter == DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER) {
                    mPaintedEggVisible = true;
                    // The rebuild is needed here because filterGroupList only reads the flag while
                    // a list is being built.
                    refreshList(mDev.getStateInfo());
                } else if (mLocalCounter > DEVICE_DEBUG_INFO_DISPLAY_MIN_COUNTER
                        && mLocalCounter < DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER) {
                    showLastClickToast(DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER - mLocalCounter);
                }
            }
        };
    }

    @Override
    protected boolean initDatas() {
        // If no device is found for mHandle, mDeviceInfoImpl stays null and false is returned.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null) {
            mDev = dev;
            mDeviceInfoImpl = mDev.getDetailInfoInterface();
        }
        return mDeviceInfoImpl != null;
    }

    @Override
    protected void initView() {
        super.initView();
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
        setItemDecoration(new SimpleItemDecoration(getContext()));
        setTitle(UiUtils.Dev.getDevShowName(mDev));
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Polling restarts on every resume, and checkDevOffline runs at once rather than waiting
        // for an event.
        doLoopQueryInfo();
        checkDevOffline();

        // Events 0 to 99 are taken for this device and, for a Slave, also for its master handle,
        // so events on the master reach this page too.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        if (mDev instanceof Slave) {
            ShareData.sKitEventDispatcher.registerEvent(this, ((Slave) mDev).getMasterHandle(), 0, 99);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Stops the polling loop so no queries run while the page is hidden; resume posts it
        // again.
        removeAllPost();

        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    private void doLoopQueryInfo() {
        // Clears earlier posts first so that repeated resumes never leave two loops running.
        removeAllPost();
        // Posts with 0 and REFRESH_INTERVAL_TIME (5000 ms); the runnable only sends the query and
        // never touches the list.
        postLoop(new Runnable() {
            @Override
            public void run() {
                if (mDev != null) {
                    mDev.queryStateInfo();
                }
            }
        }, 0, REFRESH_INTERVAL_TIME);
    }

    @Override
    protected void refreshPageUi(boolean forceRefresh) {
        super.refreshPageUi(forceRefresh);
        // Only a forced refresh rebuilds the list, from the device's cached state info.
        if (forceRefresh) {
            refreshList(mDev.getStateInfo());
        }
    }

    @SuppressWarnings("unchecked")
    private void refreshList(DevStateInfo stateInfo) {
        // A fresh list is built each time. With no state info or no interface it stays empty, so
        // the page shows an empty list rather than stale rows.
        List<DetailInfoGroupData> dataList = new ArrayList<>();
        if (stateInfo != null && mDeviceInfoImpl != null) {
            mDeviceInfoImpl.packDetailInfoToListData(stateInfo, dataList);

            // Both size checks guard against an implementation that produced no groups, or an
            // empty first group.
            if (dataList.size() > 0 && dataList.get(0).getChildList().size() > 0) {
                BaseHolderData freshBt = dataList.get(0).getChildList().get(0);
                // 第一个条目的点击作为彩蛋的入口
                freshBt.mItemClickListener = mPaintedEggClick;
            }
        }
        // Filtering runs on the freshly packed list before it is handed to the adapter.
        filterGroupList(dataList);
        updateListDatas(dataList);
    }

    /**
     * 过滤分组数据
     *
     * @param dataList 数据
     */
    @SuppressWarnings("unchecked")
    private void filterGroupList(List<DetailInfoGroupData> dataList) {
        // 彩蛋隐藏时，针对需要隐藏的分组进行移除
        if (!mPaintedEggVisible) {
            for (int i = 0; i < dataList.size(); i++) {
                DetailInfoGroupData data = dataList.get(i);
                if (data.mInvisible) {
                    // Stepping i back after a removal stops the next group, which shifts into slot
                    // i, from being skipped; the same applies to j below.
                    dataList.remove(i);
                    --i;
                } else {
                    List<BaseHolderData> childList = data.getChildList();
                    // 进行item的筛选
                    for (int j = 0; j < childList.size(); j++) {
                        DetailInfoChildData childData = (DetailInfoChildData) childList.get(j);
                        if (childData.mInvisible) {
                            childList.remove(j);
                            --j;
                        }
                    }
                    // 如果item全部隐藏，则整组都移除
                    if (childList.size() == 0) {
                        // A group whose children were all hidden is dropped as well, so no empty
                        // group remains.
                        dataList.remove(i);
                        --i;
                    } else {
                        data.setChildList(childList);
                    }
                }
            }
        }
    }

    private void showLastClickToast(int time) {
        String template = getStringSafely(R.string.bsvw_dev_info_click_prompt);
        // The prompt is a string resource whose XX placeholder is replaced by the remaining tap
        // count.
        showAlert(template.replace("XX", String.valueOf(time)));
    }

    @Override
    protected void onInitDataFailed() {
        // Shows a message naming the override the device class must provide, then leaves the rest
        // to the base class.
        showAlert("需重写BaseDev.getDetailInfoInterface()");
        super.onInitDataFailed();
    }

    @Override
    public void onKitEventReceived(int eventID, int handle, int errId) {
        // Event 12 rebuilds the list from the device's current state info, events 1 to 4 only
        // recheck the offline state, and all other events are ignored.
        switch (eventID) {
            case 12:
                refreshList(mDev.getStateInfo());
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                checkDevOffline();
                break;
            default:
                break;
        }
    }
}
