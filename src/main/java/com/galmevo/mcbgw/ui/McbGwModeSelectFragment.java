/*
 * Lets the user choose one of two operating modes for a gateway device and send the choice to it.
 * The page type (AP or AC) arrives in the launch bundle. initDatas reads the device's current mode
 * for that type. initView labels the two panels for that type. Tapping a panel stores 2 (left) or
 * 1 (right) in mCurMode and redraws the highlight, and OK sends mCurMode through ctrlApMode or
 * ctrlAcMode. mCurMode is the state shared by the read, the taps and the send.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.McbGwS3Dev;
import com.galmevo.mcbgw.theme.McbGwThemeProvider;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.tools.Log;

public class McbGwModeSelectFragment extends BaseFragment {
    /**
     * Bundle key that carries the page type from showThisPage to initField.
     */
    private static final String KEY_TYPE_MODE = "mode.select.key";
    /**
     * Values for the type argument; they pick the device getter and setter and the left panel's
     * label.
     */
    public static final byte TYPE_AP_MODE = 1;
    public static final byte TYPE_AC_MODE = 2;

    /**
     * Mode read from or chosen for the device: 0 means none was obtained, 2 marks the left panel
     * and 1 the right.
     */
    private byte mCurMode = 0;
    private byte mCurType = TYPE_AP_MODE;
    private McbGwS3Dev mMcbGwS3Dev = null;

    private RelativeLayout mRelModelLeft = null;
    private ImageView mImgVLeft = null;
    private TextView mTxtLeft = null;

    private RelativeLayout mRelModelRight = null;
    private ImageView mImgVRight = null;
    private TextView mTxtRight = null;

    private Button mBtnOk = null;

    public static void showThisPage(@NonNull BaseFragment baseFragment, int handle,
                                    byte type) {
        // The handle is later resolved to the device in initDatas, and the type is stored under
        // KEY_TYPE_MODE.
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putInt("bf.k.handle", handle);
        args.putByte(KEY_TYPE_MODE, type);
        SimpleActivity.startFragment(baseFragment.getContext(), McbGwModeSelectFragment.class.getName(), args);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_mode_select_model));
        // If the key is missing, the page behaves as an AP page.
        mCurType = mExtra.getByte(KEY_TYPE_MODE, TYPE_AP_MODE);
    }

    @Override
    protected boolean initDatas() {
        // 获取网关对象
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns false when the handle does not resolve to a McbGwS3Dev, leaving mMcbGwS3Dev
        // null.
        if (dev == null || !(dev instanceof McbGwS3Dev)) {
            return false;
        }
        mMcbGwS3Dev = (McbGwS3Dev) dev;

        // The mode is read only when the device reports support for the requested type, and this
        // uses the mCurType set in initField. For example, an AC page on a device without AC
        // support keeps mCurMode at 0, so initDatas returns false.
        if (mCurType == TYPE_AC_MODE && mMcbGwS3Dev.isSupportAcMode()) {
            mCurMode = mMcbGwS3Dev.getAcMode();
        } else if (mCurType == TYPE_AP_MODE && mMcbGwS3Dev.isSupportApMode()) {
            mCurMode = mMcbGwS3Dev.getApMode();
        }
        return mCurMode != 0;// 获取到模式，返回true
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Supplies the background colour used to mark the selected panel.
        McbGwThemeProvider themeProvider = McbGwThemeProvider.getProvider();
        // Mode 2 (transparent or bypass) highlights the left panel and mode 1 (routing) the right
        // one. Any other value leaves both backgrounds as they were.
        if (mCurType == TYPE_AP_MODE && mCurMode == 2
                || mCurType == TYPE_AC_MODE && mCurMode == 2) {
            // 当前是左边模式,左边选中
            mRelModelRight.setBackgroundColor(ThemeManager.getColor(R.color.comm_white));
            mRelModelLeft.setBackgroundColor(themeProvider.getSeltModeBgColor());
        } else if (mCurType == TYPE_AP_MODE && mCurMode == 1
                || mCurType == TYPE_AC_MODE && mCurMode == 1) {
            // 当前是右边模式，右边选中
            mRelModelLeft.setBackgroundColor(ThemeManager.getColor(R.color.comm_white));
            mRelModelRight.setBackgroundColor(themeProvider.getSeltModeBgColor());
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_mode_select);
    }

    @Override
    protected void initView() {
        // These lookups must come before initLocalResource, which writes into the left and right
        // image and text views.
        mRelModelLeft = (RelativeLayout) findViewById(R.id.rel_model_left);
        mImgVLeft = (ImageView) findViewById(R.id.imgv_model_left);
        mTxtLeft = (TextView) findViewById(R.id.txt_model_left);

        mRelModelRight = (RelativeLayout) findViewById(R.id.rel_model_right);
        mImgVRight = (ImageView) findViewById(R.id.imgv_model_right);
        mTxtRight = (TextView) findViewById(R.id.txt_model_right);

        mBtnOk = (Button) findViewById(R.id.btn_model_ok);

        initLocalResource();
        // Tags the OK button with the ADMIN level under the intercept-permission id.
        mBtnOk.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        setOnClickListener(mRelModelLeft, mRelModelRight, mBtnOk);
    }

    /**
     * 初始化本地资源(图标、图片等等)
     */
    private void initLocalResource() {
        // Only the left panel differs between the types: transparent for AP and bypass for AC,
        // while the right is routing for both. Any other type leaves the layout's own content.
        if (mCurType == TYPE_AP_MODE) {
            mImgVLeft.setImageResource(R.drawable.mbgw_model_trans);
            mTxtLeft.setText(ThemeManager.getString(R.string.mbgw_mode_trans));

            mImgVRight.setImageResource(R.drawable.mbgw_model_router);
            mTxtRight.setText(ThemeManager.getString(R.string.mbgw_mode_routing));
        } else if (mCurType == TYPE_AC_MODE) {
            mImgVLeft.setImageResource(R.drawable.mbgw_model_bypass);
            mTxtLeft.setText(ThemeManager.getString(R.string.mbgw_mode_bypass));

            mImgVRight.setImageResource(R.drawable.mbgw_model_router);
            mTxtRight.setText(ThemeManager.getString(R.string.mbgw_mode_routing));
        }

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        // Left always selects 2 and right selects 1 for either type. Nothing is sent to the device
        // until OK is pressed.
        if (id == R.id.rel_model_left) {
            if (mCurType == TYPE_AP_MODE) {
                mCurMode = 2;
            } else if (mCurType == TYPE_AC_MODE) {
                mCurMode = 2;
            }
            refreshPageUi();
        } else if (id == R.id.rel_model_right) {
            if (mCurType == TYPE_AP_MODE) {
                mCurMode = 1;
            } else if (mCurType == TYPE_AC_MODE) {
                mCurMode = 1;
            }
            refreshPageUi();
        } else if (id == R.id.btn_model_ok) {
            // ret stays -5 only when the type is neither AP nor AC. The result is only logged and
            // is not shown to the user.
            int ret = -5;
            if (mCurType == TYPE_AP_MODE) {
                ret = mMcbGwS3Dev.ctrlApMode(mCurMode);
            } else if (mCurType == TYPE_AC_MODE) {
                ret = mMcbGwS3Dev.ctrlAcMode(mCurMode);
            }
            Log.Tools.i("control switch mode, ret = " + ret);
        }
    }

}
