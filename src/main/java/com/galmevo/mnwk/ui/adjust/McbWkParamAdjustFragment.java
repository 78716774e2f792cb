/*
 * A list page that shows a McbWukongSlave device's temperature offset and lets the user change it.
 * refreshPageUi builds one row with the current offset and one description row. Tapping the offset
 * row opens a wheel dialog with offsets from -5 to 5. Confirming checks for ADMIN permission and
 * then sends the chosen offset with tempAdjust. Between onResume and onPause the page is
 * registered for kit event 4, and each such event rebuilds the list.
 */
package com.galmevo.mnwk.ui.adjust;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 参数调节
 */
public class McbWkParamAdjustFragment extends BaseListFragment implements KitEventHandler {
    public static void showThisPage(Context context, int handle) {
        SimpleActivity.startFragment(context, McbWkParamAdjustFragment.class, handle);
    }

    private McbWukongSlave mSlave;
    private ClibMcbWkAdjust mWkAdjust;

    /**
     * Returns true only when the device is a McbWukongSlave with non-null adjust data.
     * refreshPageUi and the dialog use mWkAdjust without a null check.
     */
    @Override
    protected boolean initDatas() {
        BaseDev d = getBaseDev();
        if (!(d instanceof McbWukongSlave)) {
            return false;
        }

        mSlave = (McbWukongSlave) d;
        ClibMcbWkAdjust wkAdjust = mSlave.getWkAdjust();
        if (wkAdjust != null) {
            mWkAdjust = wkAdjust;
        }
        return wkAdjust != null;
    }

    @Override
    protected void initView() {
        super.initView();
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmac_params_adjust));
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    protected void initField() { }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a paused page gets no event 4 refreshes.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void onPause() {
        super.onPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The whole list is rebuilt on every call, so the shown offset always comes from the
        // latest mWkAdjust value.
        List<BaseHolderData> datas = new ArrayList<>();

        SimpleNextData data = new SimpleNextData();
        data.title = ThemeManager.getString(R.string.cmac_tempe_adjust);
        data.rightDesc = UiUtils.TempHum.getCentTempDesc(mWkAdjust.getTempAdjust());
        data.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData item) {
                showSelectTempDialog();
            }
        };
        datas.add(data);

        SimpleTextData tipText = new SimpleTextData();
        tipText.title = ThemeManager.getString(R.string.cmac_tempe_adjust_des);
        tipText.mTextGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        tipText.mBgColorRid = R.color.comm_black_5;
        datas.add(tipText);

        updateListDatas(datas);
    }

    private void showSelectTempDialog() {
        // Column key 2 must match the getSelectedIndex(2) call in the OK handler.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(UiUtils.TempHum.getCentTempList(-5, 5));
        item.label(UiUtils.TempHum.getTempUnit());
        // The wheel starts at the device's current offset.
        item.currentValue(String.valueOf(mWkAdjust.getTempAdjust()));
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.cmac_tempe_adjust),  null);
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without ADMIN permission, the OK press sends nothing.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                // The offset is the selected index minus 5, so index 0 must hold -5 with steps of
                // 1. For example, index 7 sends 2.
                byte temp = (byte) (dialogFragment.getSelectedIndex(2) - 5);
                // The result is only logged. The list shows the new value only after the next
                // event 4.
                int result = mSlave.tempAdjust(temp);
                Log.Tools.i("control param adjust env temp value,result : " + result);
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int status) {
        switch (event) {
            // Event 4 rebuilds the list. All other events are ignored.
            case 4:
                refreshPageUi();
            default:
                break;
        }
    }
}
