/*
 * Lists the light's scene modes, each row with a title, an icon color and a bottom color bar.
 * refreshPageUi rebuilds the rows from three parallel arrays and marks as selected the row that
 * matches the device's current mode id. Tapping a row sends that mode to the device and, on
 * success, moves the selection locally. Device event 4 re-checks the device and rebuilds the list.
 */
package com.galmevo.ledelight.ui;

import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLight;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.comm.light.ui.data.SceneData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class LedeLightSceneFragment extends BaseListFragment implements KitEventHandler,
        IItemClickListener<BaseHolderData> {
    private LedeLightDev mLedeLightDev = null;
    /** 背景颜色条 */
    private int[][] mBarColors = {{0xFFFF0000, 0xffFFFF00, 0xff00FF00, 0xff00FFFF, 0xff0000FF, 0xFFFF00FF},
            {0xff000000, 0xffff00ff}, {0xff000000, 0xff84c1ff},
            {0xff331400, 0xff331400}, {0xfffe0000, 0xfffe0000},
            {0xff90ff9f, 0xff90ff9f}, {0xff0000fe, 0xff0000fe},
            {0xffb0cfc9, 0xffb0cfc9}, {0xffff7f00, 0xffff7f00}   };

    /** 字体图标颜色 */
    private int[] mImgColors = {0xffff0000, 0xffFF00FF, 0xff84C1FF,
            0xff331400, 0xfffe0000, 0xff90FF9F,
            0xff0000FE, 0xffB0CFC9, 0xffFF7F00 };

    private String[] mItemTitles = null;
    private int mModeIndex = 0;

    private List<SceneData> mDataSource = new ArrayList<>();

    @Override
    protected void initField() {
        // The titles come from resources and may differ in count from the color arrays;
        // refreshPageUi uses the shortest length.
        mItemTitles = ThemeManager.getStringArray(R.array.wlgt_light_scene);
        // 关闭沉浸式
        setImmerseTitle(false);
        setImmerseTab(false);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册设备事件
        ShareData.sKitEventDispatcher.
                registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 反注册设备事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundColor(0xff000000);
        setItemAnimator(null);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(baseDev instanceof LedeLightDev)) {
            return false;
        }
        mLedeLightDev = (LedeLightDev) baseDev;
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mLedeLightDev));
        }
        return true;
    }

    @Override
    protected void refreshPageUi(boolean resetList) {
        // A full reset first repeats the device lookup, and skips the refresh if the handle no
        // longer maps to a LedeLightDev.
        if (resetList && !initDatas()) {
            return ;
        }
        super.refreshPageUi(resetList);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        ClibLedeLight light = mLedeLightDev.getLedeLight();
        if (light != null) {
            LedeLightStat stat = light.getStat();
            if (stat != null) {
                // If the state is missing, mModeIndex keeps its previous value.
                mModeIndex = stat.getModeId();
            }
        }

        mDataSource.clear();

        // Row count is the shortest array, e.g. 9 colors with 10 titles gives 9 rows.
        int minLen = Math.min(mBarColors.length, mItemTitles.length);
        minLen = Math.min(minLen, mImgColors.length);
        for (int i = 0; i < minLen; i++) {
            SceneData item = new SceneData();
            item.title = mItemTitles[i];
            item.imgColorFilter = mImgColors[i];
            item.bottomColors = mBarColors[i];
            // Mode ids are 1-based: row 0 is mode 1, so a mode id of 0 selects no row.
            item.isSelect = (i + 1) == mModeIndex;
            // The row's mode id is kept in extraObj for onItemClick.
            item.extraObj = i + 1;
            item.mItemClickListener = this;
            mDataSource.add(item);
        }
        updateListDatas(mDataSource);
    }

    /**
     * 修改选中索引值
     * @param index 选中索引
     */
    private void modifySelectIndex(int index) {
        // Takes a 0-based row index and notifies only rows whose selection actually changes.
        for (int i = 0; i < mDataSource.size(); i++) {
            SceneData sData = mDataSource.get(i);
            if (i == index) {
                if (!sData.isSelect) {
                    sData.isSelect = true;
                    sData.notifyDataChanged();
                }
            } else {
                if (sData.isSelect) {
                    sData.isSelect = false;
                    sData.notifyDataChanged();
                }
            }
        }
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, eventType, handle, err);
        switch (eventType) {
            case 4:
                refreshPageUi(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        // 情景模式被点击
        if (data.extraObj instanceof Integer && mLedeLightDev.isOnline()) {
            int clickIndex = (Integer) data.extraObj;
            ClibLedeLight light = mLedeLightDev.getLedeLight();
            if (light != null) {
                LedeLightStat stat = light.getStat();
                if (stat != null) {
                    stat.setOnoff(true);
                    stat.setModeId(clickIndex);
                    int re = mLedeLightDev.ctrlMode(stat);
                    // The selection and the sound change only when the control call returns 0; any
                    // other result is only logged.
                    if (re == 0) {
                        modifySelectIndex(clickIndex - 1);
                        // 成功,提示音
                        CommSoundHelper.getInstance().playSound(1);
                    }
                    Log.Tools.i("control lede mode,result : " + re);
                }
            }
        } else {
            showAlert(ThemeManager.getString(R.string.bsvw_comm_device_offline));
        }
    }
}
