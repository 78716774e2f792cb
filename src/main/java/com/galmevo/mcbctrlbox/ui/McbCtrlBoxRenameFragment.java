/*
 * Lets an admin rename the road lines of a control-box slave device, one editable row per name the
 * device reports. showThisPage opens it in a SimpleActivity with the device handle; initDatas
 * finds the device; refreshPageUi turns its road names into rows; the complete button writes back
 * only the rows whose text changed and closes the page.
 */
package com.galmevo.mcbctrlbox.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleKeyRenameData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  重命名页面
 */
public class McbCtrlBoxRenameFragment extends BaseListFragment {

    private McbCtrlBoxSlave mcbCtrlBoxSlave;

    /**
     * 重命名列表数据
     */
    private List<SimpleKeyRenameData> mHolderDataList = new ArrayList<>();


    public static void showThisPage(Context context, int handle) {
        // 打开自身
        Bundle bundle = new Bundle();
        // The handle is what initDatas later uses to look up the device through the API factory.
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.soft.input", 18);

        SimpleActivity.startFragment(context, McbCtrlBoxRenameFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        // 获取设备对象实例
        McbCtrlBoxSlave mcbCtrlBoxSlave = (McbCtrlBoxSlave) UiShareData.sApiFactory.getDev(mHandle);
        // A failed lookup keeps any device already held, so the page stays usable if only a later
        // lookup fails.
        if (mcbCtrlBoxSlave != null)
            this.mcbCtrlBoxSlave = mcbCtrlBoxSlave;
        return this.mcbCtrlBoxSlave != null;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getStringSafely(R.string.bsvw_comm_rename));

        // 添加分割线
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_divide_line,
                ThemeManager.getColor(R.color.comm_grayer)));
        setItemDecoration(itemDecoration);
        // 添加完成按键
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_complete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickComplete();
            }
        });
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The list is cleared before the null check, so with no device the list is left empty and
        // updateListDatas is not called.
        mHolderDataList.clear();

        if (mcbCtrlBoxSlave == null) {
            return;
        }
        List<String> roadNames = mcbCtrlBoxSlave.getRoadNames();
        // Each row's id is its zero-based index and its label is one-based, so the first name gets
        // id 0 and shows "1"; input is limited to 24 characters.
        for (byte i = 0; i < roadNames.size(); ++i) {
            SimpleKeyRenameData data = new SimpleKeyRenameData(i,
                    String.valueOf(i + 1), roadNames.get(i));
            data.mHintText = getStringSafely(R.string.cbox_line_name_hint);
            data.mMaxInputLength = 24;
            mHolderDataList.add(data);
        }
        updateListDatas(mHolderDataList);
    }

    /**
     * 完成按键点击处理
     */
    private void onClickComplete() {
        // Without admin permission the button does nothing and the page stays open.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            // 权限检测
            return;
        }
        if (mcbCtrlBoxSlave == null) {
            return;
        }
        // 如果数据没有发生变化，则不需要保存
        for (SimpleKeyRenameData data : mHolderDataList) {
            // Only rows whose edited text differs from the original are sent, using the row id as
            // the line index for setName; unchanged rows cause no device calls.
            if (SysUtils.Text.compareTo(data.mInputText, data.mOutputText) != 0) {
                mcbCtrlBoxSlave.setName(data.mId, data.mOutputText);
            }
        }
        finish();
    }

    @Override
    protected void initField() {

    }
}
