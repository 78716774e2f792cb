/*
 * Builds the settings list for one light group from a McbLightGroupCtrlHelper passed as a
 * serializable argument. initDatas has the helper create its data, wraps the helper's group device
 * in a McbLightGroupSettingImpl bound to the group's master handle, and attaches the shared
 * CommCmdHandler. Command actions then go to that implementation, and refresh requests rebuild the
 * page. refreshPageUi pulls item data from the implementation, drops back-to-back title rows and
 * passes the list to the adapter. onCompatPause releases both the implementation and the handler.
 */
package com.galmevo.mcblight.ui.group;

import android.view.KeyEvent;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.api.impl.DevSettingItemDecoration;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.mcblight.dev.McbLightGroup;
import com.galmevo.mcblight.impl.McbLightGroupSettingImpl;
import com.galmevo.mcblight.impl.helper.McbLightGroupCtrlHelper;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class McbLightGroupSettingFragment extends BaseListFragment {

    private McbLightGroupCtrlHelper mCtrlHelper;
    private DefaultDevSettingImpl mDevSetInterface = null;
    /**
     * Actions are forwarded to the setting implementation; when doCmdAction returns false, an
     * immediate refresh is requested instead.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int action, boolean isFirst, Object extra) {
            if (mDevSetInterface != null) {
                if (!mDevSetInterface.doCmdAction(action, extra)) {
                    mCmdHandler.doRefreshNow();
                }
            }
        }

        @Override
        public void doRefresh() {
            refreshPageUi();
        }
    };

    @Override
    protected void initField() {
        // A missing helper leaves this null, so initDatas returns false.
        mCtrlHelper = (McbLightGroupCtrlHelper) mExtra.getSerializable("key.light.ctrl.helper");
    }

    @Override
    protected boolean initDatas() {
        if (mCtrlHelper == null) {
            return false;
        }

        // Called before the group device and name are read from the helper.
        mCtrlHelper.createData();
        // 设备接口
        McbLightGroup lightDev = mCtrlHelper.getGroupDev();
        mDevSetInterface = new McbLightGroupSettingImpl(lightDev);
        mDevSetInterface.setHandle(lightDev.getMasterHandle());
        mDevSetInterface.setCmdHandler(mCmdHandler);

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(mCtrlHelper.getName());
        }
        return true;
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        if (mDevSetInterface != null) {
            mDevSetInterface.releaseAll();
        }
        mCmdHandler.releaseAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mDevSetInterface != null) {
            // Once the implementation exists it alone decides about key events; super only handles
            // them if initDatas never built it.
            return mDevSetInterface.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initView() {
        super.initView();
        DevSettingItemDecoration decoration = new DevSettingItemDecoration(getContext());
        setItemDecoration(decoration);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<BaseHolderData> datas = mDevSetInterface.provideItemData(null);
        // A null or empty list returns early and leaves the shown items as they were.
        if (SysUtils.Arrays.isEmpty(datas)) {
            return;
        }
        // 检查并移除重复的标题数据
        checkRepeatTitleItem(datas);
        updateListDatas(datas);
    }

    /**
     * 检查并移除重复的标题数据
     *
     * @param datas 原始数据
     */
    private void checkRepeatTitleItem(List<BaseHolderData> datas) {
        // A title is a SimpleTextData whose extraObj is Boolean true. When two titles are
        // adjacent, the first is removed and i steps back so the same index is compared with its
        // new neighbour. For example, titles A, B, C followed by item X leave C, X: only the last
        // title of a run survives.
        for (int i = 0; i < datas.size() - 1; ++i) {
            BaseHolderData holderData = datas.get(i);
            BaseHolderData nextData = datas.get(i + 1);
            if (!(holderData instanceof SimpleTextData)
                    || !(nextData instanceof SimpleTextData)) {
                continue;
            }

            SimpleTextData holderSimple = (SimpleTextData) holderData;
            boolean hIsTitle = holderSimple.extraObj instanceof Boolean && (boolean) holderSimple.extraObj;
            SimpleTextData nextSimple = (SimpleTextData) nextData;
            boolean nIsTitle = nextSimple.extraObj instanceof Boolean && (boolean) nextSimple.extraObj;

            if (hIsTitle && nIsTitle) {
                datas.remove(i);
                --i;
            }
        }
    }
}
