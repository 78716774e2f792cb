/*
 * A placeholder page for a control box whose mode is not recognised: it shows the device name as
 * title and a search icon tinted to 40% white, and it accepts the page only when the handle
 * resolves to a McbCtrlBoxSlave.
 */
package com.galmevo.mcbctrlbox.ui;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;

public class McbCtrlBoxModeUnknownFragment extends BaseFragment {
    // 查询提示消息
    private ImageView mImgVSearch;

    @Override
    protected void initField() {
    }

    @Override
    protected boolean initDatas() {
        // 同步设备句柄，设置正确的标题
        BaseDev baseDev = getBaseDev();
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
        return baseDev instanceof McbCtrlBoxSlave;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cbox_layout_type_unknow);
    }

    @Override
    protected void initView() {
        mImgVSearch = findViewById(R.id.cbox_imgv_search);
        mImgVSearch.setColorFilter(getColor(R.color.comm_white_40), PorterDuff.Mode.SRC_IN);
    }
}
