/*
 * Shows a failure page after a device configuration attempt, picking its title, description and
 * buttons from an integer style in the launch bundle. showThisPage stores the style under "type"
 * and opens this fragment in a SimpleActivity. initField reads that style, whether the stored SSID
 * has an unknown encoding, and the page strings. initViewAction then depends on those fields to
 * fill in the text and the buttons. Each button either closes the page or opens another
 * configuration page and then finishes this one, and a wait dialog covers the page while Wi-Fi is
 * down.
 */
package com.galmevo.base.cmpg.config;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.galmevo.base.R;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.BsvwThemeProvider;
import com.galmevo.wukit.smartconfig.SmartConfigDataBundle;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmpgSmartConfigFailedFragment extends CmpgApBaseFragment{
    /**
     * Styles accepted by showThisPage and switched on in initViewAction; any other value hits the
     * default branch, leaving empty title and description and no buttons set up here.
     */
    public final static int STYLE_NORMAL = 0;
    public final static int STYLE_NORMAL_EXIT = 1;
    public final static int STYLE_NORMAL_EXIT_AP_OPEN = 2;
    public final static int STYLE_NORMAL_EXIT_AP_CLOSE = 3;
    public final static int STYLE_TRY_EVERYTHING = 4;
    public final static int STYLE_LOGIN_FAILED = 5;

    /**
     * Longest time in milliseconds that the wait dialog in initView stays up.
     */
    private final static int SF_DELAY_OPEN_WIFI = 10000;
    private int mStyle;
    private String mTitle;
    private String mDesc;
    /**
     * When true, a "configure anyway" button is added, which moves the AP button into the next
     * slot.
     */
    private boolean isUnknownEncoding;

    private String mTitleSearchNothing;
    private String mTitleOpenApFailed;
    private String mTitleCloseApFailed;
    private String mTitleLoginFailed;
    private String mDescApPermission;
    private String mDescFailed;

    /**
     * Empty defaults make the default style and STYLE_LOGIN_FAILED show blank text rather than
     * null.
     */
    public CmpgSmartConfigFailedFragment() {
        mTitle = "";
        mDesc = "";
    }

    public static void showThisPage(@NonNull Context context, int style) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", style);
        SimpleActivity.startFragment(context, CmpgSmartConfigFailedFragment.class, bundle);
    }

    @Override
    protected void initField() {
        super.initField();
        mStyle = mExtra.getInt("type");
        // Read once here, so the button layout reflects the SSID state at the time the page was
        // set up.
        isUnknownEncoding = SmartConfigDataBundle.getInstance().isUnknownEncodingSsid();

        mTitleSearchNothing = getStringSafely(R.string.bsvw_smart_config_no_search_dev);
        mTitleOpenApFailed = getStringSafely(R.string.bsvw_config_open_ap_failed);
        mTitleCloseApFailed = getStringSafely(R.string.bsvw_config_close_ap_failed);
        mTitleLoginFailed = getStringSafely(R.string.bsvw_comm_login_failed);
        mDescApPermission = getStringSafely(R.string.bsvw_config_ap_permission);
        mDescFailed = getStringSafely(R.string.bsvw_smart_config_remind_content);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_cmpg_ap_config_failed);
    }

    @Override
    protected void initView() {
        super.initView();
        initViewAction();
        // wifi未连接时显示等待框，最多等待10秒
        if (SysUtils.Net.getNetState() != NetUtil.NetState.WIFI) {
            showWaitDialog("", SF_DELAY_OPEN_WIFI);
        }

        // Applied after the buttons are set up; only the background depends on the theme provider.
        mRootView.setBackgroundDrawable(BsvwThemeProvider.getProvider().getGradientMainDrawable());
    }

    private void initViewAction() {
        switch (mStyle) {
            case STYLE_NORMAL: {
                mTitle = mTitleSearchNothing;
                mDesc = "";
                initNormalStyle();
                break;
            }
            case STYLE_NORMAL_EXIT: {
                mTitle = mTitleSearchNothing;
                mDesc = "";
                initNormalExitStyle();
                break;
            }
            case STYLE_NORMAL_EXIT_AP_OPEN: {
                mTitle = mTitleOpenApFailed;
                mDesc = mDescApPermission;
                initNormalExitStyle();
                break;
            }
            case STYLE_NORMAL_EXIT_AP_CLOSE: {
                mTitle = mTitleCloseApFailed;
                mDesc = mDescApPermission;
                initNormalExitStyle();
                break;
            }
            case STYLE_TRY_EVERYTHING: {
                mTitle = mTitleSearchNothing;
                mDesc = mDescFailed;
                initExitStyle();
                break;
            }
            // mDesc is not assigned here, so the description stays the empty string from the
            // constructor.
            case STYLE_LOGIN_FAILED:{
                mTitle = mTitleLoginFailed;
                initNormalExitStyle();
                break;
            }
            default:
                break;
        }
        // Runs for every style, including unknown ones, so the failure image and the texts are
        // always set.
        mIvImg.setImageResource(R.drawable.bsvw_sc_ap_cg_falied);
        mIvImg.setVisibility(View.VISIBLE);
        mTvTitle.setText(mTitle);
        mTvDesc.setText(mDesc);
    }

    private void initOtherWayBtn(Button view) {
        view.setVisibility(View.VISIBLE);
        // Retry buttons use the theme colour, while the exit button gets a dimmed colour.
        view.setTextColor(mMainColor);
        view.setText(getStringSafely(R.string.bsvw_config_anyway));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入未知加密配置界面
                CmpgConfigTryCharsetFragment.showThisPage(view.getContext());
                // The next page is started before this one finishes, so the failure page is not
                // left behind it.
                postFinish();
            }
        });
    }

    private void initExtiBtn(Button view) {
        view.setVisibility(View.VISIBLE);
        // ARGB black with alpha 0x99 (about 60% opacity), a weaker tone than the mMainColor retry
        // buttons.
        view.setTextColor(0x99000000);
        view.setText(getStringSafely(R.string.bsvw_comm_exit));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initApBtn(Button view) {
        view.setVisibility(View.VISIBLE);
        view.setTextColor(mMainColor);
        view.setText(getStringSafely(R.string.bsvw_config_try_ap));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入ap配置界面
                CmpgSmartConfigApFragment.showThisPage(view.getContext());
                postFinish();
            }
        });
    }

    /**
     * Slot layout without an exit button: with unknown encoding, Sc1 is "anyway" and Sc2 is AP;
     * otherwise only Sc1 (AP) is set.
     */
    private void initNormalStyle() {
        if (isUnknownEncoding) {
            initOtherWayBtn(mBtnSc1);
            initApBtn(mBtnSc2);
        } else {
            initApBtn(mBtnSc1);
        }
    }

    /**
     * Exit always takes Sc1. With unknown encoding, Sc2 is "anyway" and Sc3 is AP; otherwise Sc2
     * is AP and Sc3 is left untouched.
     */
    private void initNormalExitStyle() {
        if (isUnknownEncoding) {
            initExtiBtn(mBtnSc1);
            initOtherWayBtn(mBtnSc2);
            initApBtn(mBtnSc3);
        } else {
            initExtiBtn(mBtnSc1);
            initApBtn(mBtnSc2);
        }
    }

    /**
     * Used only by STYLE_TRY_EVERYTHING: no retry path is offered, just exit.
     */
    private void initExitStyle() {
        initExtiBtn(mBtnSc1);
    }


    /**
     * Only a change to Wi-Fi dismisses the dialog; any other state leaves it as it is.
     */
    @Override
    public void refreshNetWorkStat() {
        // wifi连接后关闭等待框
        if (SysUtils.Net.getNetState() == NetUtil.NetState.WIFI) {
            dismissWaitDialog();
        }
    }

    /**
     * Nothing to load; always reports success.
     */
    @Override
    protected boolean initDatas() {
        return true;
    }
}
