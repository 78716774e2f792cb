/*
 * Builds the list of adjustable parameters for a Wukong device and sends each change to the device
 * through native calls. initDatas resolves the device from the handle and reads its adjustment
 * info. refreshPageUi then rebuilds every row from those two objects. Each row's listener checks
 * for ADMIN permission before it writes and logs the mapped result code. While the page is resumed
 * it listens for kit events on its handle, and events 1 to 4 call onRefreshDataAndUiEvent. The
 * rows are never edited in place after a write; they only change when the list is rebuilt.
 */
package com.galmevo.wukong.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.holder.CmacParamAdjustData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongAdjust;
import com.galmevo.wukong.dev.WukongDev;

import java.util.ArrayList;
import java.util.List;

/**
 * refreshPageUi dereferences mWukongAdjust and mWukongDev without null checks, so it must only run
 * after initDatas has returned true.
 */
public class WukongParamAdjustFragment extends BaseListFragment implements KitEventHandler {

    /**
     * Capabilities read in initDatas; they decide which optional rows appear and the range offered
     * by the temperature picker.
     */
    private ClibWukongAdjust mWukongAdjust = null;
    /**
     * Resolved from mHandle; supplies the current power, wind direction and room temperature shown
     * in the rows.
     */
    private WukongDev mWukongDev = null;

    /**
     * Opens this fragment in a SimpleActivity; the bundle carries the device handle under
     * bf.k.handle and a true flag under bf.k.st.
     */
    public static void showThisPage(BaseFragment parent, int handle) {
        Bundle arg = new Bundle();
        arg.putBoolean("bf.k.st", true);
        arg.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(parent.getContext(), WukongParamAdjustFragment.class.getName(), arg);
    }

    @Override
    protected void initField() {
        if(mShowTitle){
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmac_params_adjust));
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only while resumed, for the event range 0 to 99 on this handle;
        // onPause removes it, so a paused page does not refresh.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onPause() {
        super.onPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The list is rebuilt from scratch on every refresh; each setting is a control row
        // followed by a description row on a light grey background.
        List<BaseHolderData> datas = new ArrayList<>();
        // The on/off row exists only when the adjustment info reports isOnoffSameCode; its checked
        // state mirrors the current power state.
        if(mWukongAdjust.isOnoffSameCode()){
            CmacParamAdjustData checkData = new CmacParamAdjustData();
            checkData.title = ThemeManager.getString(R.string.cmac_code_adjust);
            checkData.checkDesc = ThemeManager.getString(R.string.wukg_ac_on);
            checkData.unCheckDesc = ThemeManager.getString(R.string.wukg_ac_off);
            checkData.check = mWukongDev.getPower();
            checkData.checkListener = new CmacParamAdjustData.OnCheckListener() {
                @Override
                public void onCheck(boolean isCheck) {
                    //check write permission
                    if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                        return;
                    }
                    // clibRsMap turns the native return value into a kit result code, which is
                    // only logged and never shown to the user.
                    int ret = KitRs.clibRsMap(mWukongDev.wukongOnoffAdjust(isCheck));
                    Log.Tools.i("control param adjust mOnoff state,result : " + ret);
                }
            };
            datas.add(checkData);

            SimpleTextData tipData = new SimpleTextData();
            tipData.title = ThemeManager.getString(R.string.cmac_code_adjust_des);
            tipData.mTextGravity = Gravity.START | Gravity.CENTER_VERTICAL;
            tipData.mBgColorRid = R.color.comm_black_5;
            datas.add(tipData);
        }

        // The wind mode row exists only when isWindModeSameCode is true.
        if (mWukongAdjust.isWindModeSameCode()) {
            CmacParamAdjustData checkData = new CmacParamAdjustData();
            checkData.title = ThemeManager.getString(R.string.cmac_wind_mode_adjust);
            checkData.checkDesc = ThemeManager.getString(R.string.wukg_wind_on);
            checkData.unCheckDesc = ThemeManager.getString(R.string.wukg_wind_off);
            // Checked exactly when the device's current wind direction value is 0.
            checkData.check = mWukongDev.getWindDirect() == 0;
            checkData.checkListener = new CmacParamAdjustData.OnCheckListener() {
                @Override
                public void onCheck(boolean isCheck) {
                    // 检测写权限
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        return;
                    }

                    // Sends 1 when the row is checked and 0 when it is unchecked, for this page's
                    // handle.
                    int ret = isCheck ?
                            KitRs.clibRsMap(WukongDev.jniAdjustFanState(mHandle, (byte) 1)) :
                            KitRs.clibRsMap(WukongDev.jniAdjustFanState(mHandle, (byte) 0));
                    Log.Tools.i("control param adjust fan state,result : " + ret);
                }
            };
            datas.add(checkData);

            SimpleTextData tipData = new SimpleTextData();
            tipData.title = ThemeManager.getString(R.string.cmac_wind_mode_adjust_des);
            tipData.mTextGravity = Gravity.START | Gravity.CENTER_VERTICAL;
            tipData.mBgColorRid = R.color.comm_black_5;
            datas.add(tipData);
        }

        // The wind-opposite row is added unconditionally, unlike the optional rows above and below
        // it.
        SimpleCheckData checkData = new SimpleCheckData();
        checkData.title = ThemeManager.getString(R.string.cmac_wind_adjust);
        checkData.checked = mWukongAdjust.isWindOpposite();
        checkData.checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检测写权限
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                    // Rebuilds the list from isWindOpposite, so the checkbox shows the stored
                    // setting again instead of the user's click.
                    refreshPageUi();
                    return;
                }

                // Reads the new state from the clicked view; a click from any view that is not a
                // CheckBox sends false.
                boolean checked = (v instanceof CheckBox && ((CheckBox) v).isChecked());
                int ret = KitRs.clibRsMap(WukongDev.jniAdjustFanSpeedOpposite(mHandle, checked));
                Log.Tools.i("control param adjust fan speed,result : " + ret);
            }
        };
        datas.add(checkData);

        SimpleTextData tipData = new SimpleTextData();
        tipData.title = ThemeManager.getString(R.string.cmac_wind_adjust_des);
        tipData.mTextGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        tipData.mBgColorRid = R.color.comm_black_5;
        datas.add(tipData);

        // The room temperature row exists only when isSupportRoomTempAdjust is true; tapping it
        // opens the wheel picker.
        if(mWukongAdjust.isSupportRoomTempAdjust()){
            SimpleNextData nextData = new SimpleNextData();
            nextData.title = ThemeManager.getString(R.string.cmac_tempe_adjust);
            // The right-hand text is the current room temperature, formatted by the shared
            // temperature helper.
            nextData.rightDesc = UiUtils.TempHum.getCentTempDesc(mWukongDev.getRoomTemp());
            nextData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View view, BaseHolderData data) {
                    showSelectTempDialog();
                }
            };
            datas.add(nextData);

            SimpleTextData nextTip = new SimpleTextData();
            nextTip.title = ThemeManager.getString(R.string.cmac_tempe_adjust_des);
            nextTip.mTextGravity = Gravity.START | Gravity.CENTER_VERTICAL;
            nextTip.mBgColorRid = R.color.comm_black_5;
            datas.add(nextTip);
        }

        updateListDatas(datas);
    }

    private void showSelectTempDialog() {
        // The wheel item is built with id 2, and the OK handler reads its selection back with the
        // same id.
        WheelDialogFragment.Item option = WheelDialogFragment.buildItem(2);
        option.setDataSource(
                UiUtils.TempHum.getCentTempList(mWukongAdjust.getRoomTempAdjustMin(), mWukongAdjust.getRoomTempAdjustMax()));
        option.label(UiUtils.TempHum.getTempUnit());
        // Preselects the current room temperature, cast to int before it is converted for display.
        option.currentValue("" + UiUtils.TempHum.getCentTempValue((int) mWukongDev.getRoomTemp()));
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.cmac_tempe_adjust) , null);
        dialogFragment.addItems(option);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检测写权限
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                    return;
                }

                // This is the position of the chosen entry in the list, not a temperature.
                int selectTemp = dialogFragment.getSelectedIndex(2);
                // The position is offset by 5 and multiplied by 10: position 7 gives (7 - 5) * 10
                // = 20, and position 0 gives -50.
                short tempValue = (short) ((selectTemp - 5) * 10);

                int ret = KitRs.clibRsMap(WukongDev.jniAdjustTempValue(mHandle, tempValue));
                Log.Tools.i("control param adjust env temp value,result : " + ret);
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    @Override
    protected boolean initDatas() {
        // Initialization fails when the handle has no device or the device is not a WukongDev.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof WukongDev)) {
            return false;
        }
        mWukongDev = (WukongDev) baseDev;
        mWukongAdjust = mWukongDev.getAdjustInfo();
        // It also fails when the device has no adjustment info, so refreshPageUi never sees a null
        // mWukongAdjust.
        return mWukongAdjust != null;
    }

    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        // Events 1 through 4 reload the data and the list; every other event in the registered
        // range is ignored.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
                onRefreshDataAndUiEvent();
                break;
            default:
                break;
        }
    }

}
