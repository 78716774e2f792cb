/*
 * Shows the gateway's linkage rules as a list, one row per valid rule, with the number of lights
 * and switch keys each rule drives. initDatas resolves the device from mHandle and caches its
 * union control data and rule limit. refreshPageUi rebuilds the rows from that cache, and kit
 * events re-run initDatas and then refreshPageUi. Tapping a row opens the rule's device list, and
 * the single swipe entry opens a rename-or-delete dialog. Tapping the empty view adds a rule
 * unless the limit is reached. Event registration happens on resume and is removed on pause.
 */
package com.galmevo.mcbgw.ui;

import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibUnionCtrlDev;
import com.galmevo.mcbgw.data.ClibUnionCtrlInfo;
import com.galmevo.mcbgw.data.ClibUnionCtrlRule;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.data.McbGwUnionHolderData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑联规则列表界面,不可设置,这里可以修改名字
 */
public class McbGwUnionListFragment extends BaseListFragment implements KitEventHandler {

    // 最大规则数
    private int mUnionMax = MAX_RULE_COUNT;
    /**
     * Public and non-final; mUnionMax starts from it and initDatas replaces it with the gateway's
     * mMaxRuleCount when union data exists.
     */
    public static int MAX_RULE_COUNT = 12;
    // 关联共用信息
    private ClibUnionCtrlInfo  mUnionInfo;
    // 规则数量
    private int                mUnionCount;

    /**
     * Set only by initDatas; refreshPageUi reads slaves from it whenever a rule has devices, so
     * initDatas must have succeeded first.
     */
    private McbGwDev           mMcbGwDev;
    /**网关数据*/
    private McbGwInfo mcbGwInfo;

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_union_list);
    }

    @Override
    protected void initField() {}

    @Override
    protected void initView() {
        super.initView();
        setEmptyListText(getStringSafely(R.string.mbgw_union_empty));
        setEmptyListTextColor(getColor(R.color.comm_white_60));
    }



    @Override
    protected boolean initDatas() {
        // If the handle does not map to a McbGwDev, this returns false and leaves every cached
        // field untouched.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(baseDev instanceof McbGwDev)) {
            return false;
        }
        mMcbGwDev = (McbGwDev) baseDev;

        mcbGwInfo = mMcbGwDev.getMcbGwInfo();
        // Without union data, mUnionInfo and mUnionMax keep their earlier values (initially null
        // and MAX_RULE_COUNT), so the list stays as it was.
        if (mcbGwInfo != null && mcbGwInfo.mUnionCtrl != null) {
            this.mUnionInfo = mcbGwInfo.mUnionCtrl;
            this.mUnionMax = mUnionInfo.mMaxRuleCount;
        }

        if (mShowTitle) {
            // 设置设备名称
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mMcbGwDev));
        }

        return true;
    }


    @Override
    public void refreshPageUi() {
        // 构建控件需要使用的数据列表
        List<BaseHolderData> uiDataList = new ArrayList<>();
        // Reset before counting so that onEmptyViewClick compares against the valid rules of this
        // pass only.
        mUnionCount = 0;
        // A null or empty rule array gives an empty list passed to updateListDatas.
        if (mUnionInfo != null && mUnionInfo.mRules != null && mUnionInfo.mRules.length > 0) {
            for (ClibUnionCtrlRule unionCtrlRule : mUnionInfo.mRules) {
                //遍历数据,只加入合法数据
                if (unionCtrlRule.mValid) {
                    // Only rules whose mValid flag is set are counted and shown; the others are
                    // skipped entirely.
                    mUnionCount++;
                    McbGwUnionHolderData data = new McbGwUnionHolderData();
                    data.mTitle = unionCtrlRule.mName;
                    data.mOriData = unionCtrlRule;
                    data.mItemClickListener = iItemClickListener;
                    //设置开关和灯数量

                    if (unionCtrlRule.mDevs != null && unionCtrlRule.mDevs.length > 0) {

                        // A rule device counts only when its mDevSn matches a slave currently
                        // known to the gateway; a serial number that matches two slaves is counted
                        // twice.
                        int macCount = 0;
                        int lightcount = 0;

                        for (ClibUnionCtrlDev ctrlDev : unionCtrlRule.mDevs) {
                            //遍历所有从设备
                            for (int i = 0; i < mMcbGwDev.getAllMacbeeSlaves().size(); i++) {
                                MacbeeSlave slave = (MacbeeSlave) mMcbGwDev.getAllMacbeeSlaves().get(i);
                                if (slave != null && ctrlDev != null && ctrlDev.mDevSn == slave.getSn()) {
                                    //判断是否为灯设备
                                    if ((ctrlDev.mKey & 0x01) != 0) {
                                        ++lightcount;
                                    } else { //统计开关按键数
                                        // Counts the set bits of the mask: for mKey 0x0C, key is
                                        // 0x06 (110b), and the loop adds 0 and then 1 and then 1,
                                        // ending with macCount 2.
                                        int key = ctrlDev.mKey >> 1;
                                        while (key != 0) {
                                            if ((key & 0x01) != 0){
                                                ++macCount;
                                            }
                                            key = key >> 1;
                                        }
                                    }
                                }
                            }
                        }
                        // Rules with no devices skip this, so their rows keep the holder data's
                        // default counts.
                        data.mLightNum = lightcount;
                        data.mSwithNum = macCount;
                    }

                    // 生成横滑菜单并加入到数据中, 不能删除
                    data.mSwipeMenuList = SwipeItemHelper.getInstance().createSwipeMenuByBitSet(buildEditSet(),
                            swipeMenuItemClickListener);
                    uiDataList.add(data);
                }
            }
        }

        updateListDatas(uiDataList);
    }

    /**
     * Sets only bit 17, which is the menuId the swipe listener handles, so each row gets one edit
     * entry and no direct delete.
     */
    private EnhBitSet buildEditSet() {
        EnhBitSet result = new EnhBitSet();
        // 只需要修改按钮
        result.set(17);
        return result;
    }

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        // mUnionCount comes from the last refreshPageUi. At or above the limit it shows a toast;
        // below it, the edit page opens with only the handle, as a new rule.
        if (mUnionCount >= mUnionMax) {
            AlertToast.showAlert(getString(R.string.mbgw_union_limit_count));
        } else {
            // 可以添加
            SimpleActivity.startFragment(getContext(), McbGwUnionEditFragment.class, mHandle);
        }
    }


    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // Asks the gateway for slave upgrade state on every resume; the mapped result is only
        // logged.
        int retCode = KitRs.clibRsMap(McbGwDev.jniQuerySlaveUpgrade(mHandle));
        Log.Tools.i("control query slave upgrade state,ret = %d.", retCode);
        // Registered on each resume and removed in onCompatPause, so events arrive only while the
        // page is resumed.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1730);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 1403);

    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int eventId) {
        UiUtils.Dev.logKitEvent(this, eventType, handle, eventId);
        // Re-reads the device and union data before each event; if the handle is no longer a
        // gateway, the event is ignored.
        if (!initDatas()) {
            return;
        }

        // Events for handles this gateway does not care about are dropped.
        if (!mMcbGwDev.isCareHandle(handle)) {
            return;
        }

        switch(eventType) {
            // Shows the generic failure alert and leaves the list unchanged.
            case 1403:
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                break;
            // These event types re-read the gateway data and rebuild the whole list.
            case 1730:
            case 1:
            case 2:
            case 3:
            case 4:
                initDatas();
            // 需要刷新界面
                refreshPageUi();
                break;

        }
    }

    // 横滑菜单点击处理
    private OnSwipeMenuItemClickListener swipeMenuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, int position, int menuId, String desc) {
            // 关闭横滑菜单
            holder.close(true);
            // 取得Holder的绑定数据
            BaseHolderData holderData = holder.getBindData();
            // 做类型判断, 只处理本界面相关的Holder
            if (holderData instanceof McbGwUnionHolderData) {
                // 17 is the bit set in buildEditSet; any other menu id does nothing.
                switch (menuId) {
                    case 17:
                        // 修改名字或者删除
                        String[] stripList = { getString(R.string.bsvw_modify_name),
                                getString(R.string.bsvw_comm_delete), };

                        // 删除选项使用提示色, 其他使用默认色
                        int[] stripColor = { getResources().getColor(R.color.bsvw_strip_text),
                                getResources().getColor(R.color.comm_alarm_color), };

                        // The dialog title is the rule name, and the options are later matched by
                        // their displayed text.
                        StripDialogFragment stripDialogFragment = DialogFactory.
                                buildStripDialog(((McbGwUnionHolderData) holderData).mTitle,
                                        stripList, stripColor);
                        // 取消按钮颜色
                        stripDialogFragment.setColorCancel(ThemeManager.getColor(R.color.comm_gray));

                        stripDialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
                            @Override
                            public void onItemClick(String desc) {
                                // Matching is by string, so the rename and delete labels must stay
                                // different. Rename reopens the edit page with this rule's mId.
                                if (desc.equals(getString(R.string.bsvw_modify_name))) {
                                    McbGwUnionEditFragment.showThisPage(getContext(), mHandle,
                                            ((ClibUnionCtrlRule) holderData.mOriData).mId);
                                } else if (desc.equals(getString(R.string.bsvw_comm_delete))) {
                                    // 删除
                                    int retCode = mMcbGwDev.ctrlDeleteRule(((ClibUnionCtrlRule) holderData.mOriData).mId);
                                    if (retCode != 0) {
                                        AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
                                    }
                                }
                            }
                        });
                        stripDialogFragment.show(McbGwUnionListFragment.this);
                        break;

                     default:
                        break;
                }
            }
        }
    };

    /**
     * A row tap opens the device list of that rule's mId; rows whose mOriData is not a
     * ClibUnionCtrlRule are ignored.
     */
    private IItemClickListener iItemClickListener = new IItemClickListener() {

        @Override
        public void onItemClick(View view, BaseHolderData holderData) {
            if (holderData.mOriData instanceof ClibUnionCtrlRule)
                McbGwUnionDevListFragment.showThisPage(getContext(), mHandle,
                        ((ClibUnionCtrlRule) holderData.mOriData).mId);
        }
    };

}
