/*
 * Shows a static failure page for QR scanning, with a fixed title and its own layout and no
 * arguments or data to load.
 */
package com.galmevo.base.cmpg;

import com.galmevo.base.R;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 扫描二维码失败界面
 */
public class CmpgScanQrFailedFragment extends BaseFragment {
    /**
     * 界面显示
     * @param fragment  显示此界面的Fragment实例对象
     */
    public static void showThisPage(BaseFragment fragment) {
        // Passes a null Bundle because the page reads no arguments.
        SimpleActivity.startFragment(fragment.getContext(), CmpgScanQrFailedFragment.class, null);
    }

    @Override
    protected void initField() {

    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_scan_qr_code_fail);
    }

    @Override
    protected void initView() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.zxing_scan_qr));
    }
}
