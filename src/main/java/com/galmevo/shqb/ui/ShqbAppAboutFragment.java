/*
 * Shows the about page: the app name, a composed version string, an optional policy-terms link and
 * a speech declaration that appears only for Chinese with speech support. It also carries two
 * hidden gestures that share mClickCount. Ten logo taps flush the native DNS cache. In debuggable
 * builds only, a right-bar button wipes the application's user data after ten quick taps.
 */
package com.galmevo.shqb.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.sos.R;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.PhoneInfo;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 关于软件界面
 */
public class ShqbAppAboutFragment extends BaseFragment {
    /**
     * Tap threshold for the debug wipe button; clickLogo uses the same figure as a literal 10.
     */
    private static final int COUNT_CLICK_MAX = 10;// 点击十次清除缓存
    private static final int TIME_CLICK_INTERVAL_MS = 5000;// 时间间隔不能大于五秒

    private TextView mTxtAppName = null;
    private TextView mTxtPolicyTerms = null;// 政策条款
    private TextView mTxtTel;
    private TextView mTxtQQ;
    private TextView mTxtVersionV2;
    private ImageView mImgVLogo;
    private TextView mTxtSpeechDeclare;
    /**
     * A single counter used by both the logo taps and the debug button, so taps on one count
     * toward the other.
     */
    private int mClickCount = 0;
    /**
     * Fetched in initField; when empty, initView hides the policy link.
     */
    private String mPolicyTermsUrl = null;

    /**
     * Starts the page in SimpleActivity with the boolean "bf.k.st" set to true, and records an
     * analytics click for the about page.
     */
    public static void showThisPage(Context context) {
        Bundle data = new Bundle();
        data.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, ShqbAppAboutFragment.class, data);
        UserAnalysisAgent.Click.about(context);
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_about_about_us));
        }
        addHintClearAppCache();
        mPolicyTermsUrl = UiShareData.sPrivProvider.getPolicyTermsUrl();
    }

    @Override
    protected void setContent() {
        setContentView(com.galmevo.oem.shqb.R.layout.shqb_layout_about);
    }

    @Override
    protected void initView() {
        mTxtAppName = (TextView) findViewById(com.galmevo.oem.shqb.R.id.beld_txt_about_app_name);
        mTxtPolicyTerms = (TextView) findViewById(com.galmevo.oem.shqb.R.id.beld_txt_about_policy_terms);
        mTxtTel = (TextView) findViewById(com.galmevo.oem.shqb.R.id.beld_txt_about_tel);
        mTxtQQ = (TextView) findViewById(com.galmevo.oem.shqb.R.id.beld_txt_about_qq);
        mTxtVersionV2 = (TextView) findViewById(com.galmevo.oem.shqb.R.id.beld_txt_about_local_version_v2);
        mImgVLogo = (ImageView) findViewById(com.galmevo.oem.shqb.R.id.beld_imgv_logo);
        mTxtSpeechDeclare = (TextView) findViewById(com.galmevo.oem.shqb.R.id.beld_txt_about_speech_declare);
        // INVISIBLE rather than GONE keeps the link's space in the layout.
        if (null != mTxtPolicyTerms && SysUtils.Text.isEmpty(mPolicyTermsUrl)) {
            mTxtPolicyTerms.setVisibility(View.INVISIBLE);
        }
        setOnClickListener(mTxtPolicyTerms, mImgVLogo);
    }

    /**
     * 调试版本下添加清空应用数据的按钮
     */
    private void addHintClearAppCache() {
        // Adds nothing when the page is finishing or the APK is not debuggable. Otherwise the
        // bar's existing right buttons are cleared first, so only this one remains.
        if (isFinishing()) {
            return ;
        }
        
        if (!BsLogicUtils.Apk.isApkDebuggable()) {
            return;
        }

        mCtrlBarHelper.clearRightAdded();
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_about_empty_title,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap that passes clickInTime with the 5000 ms window adds one; any
                        // slower tap resets the count to 0. The tenth counted tap resets the
                        // counter, shows a toast and clears the data after a 2000 ms delay.
                        if (BsLogicUtils.IntervalTime.clickInTime(TIME_CLICK_INTERVAL_MS)) {
                            ++mClickCount;
                            if (mClickCount >= COUNT_CLICK_MAX) {
                                mClickCount = 0;
                                AlertToast.showAlertCenter(getContext(), "即将清空所有数据，并退出APP。");
                                postDelay(new Runnable() {
                                    @Override
                                    public void run() {
                                        clearAppCache();
                                    }
                                }, 2000);
                            }
                        } else {
                            mClickCount = 0;
                        }
                    }
                });
    }

    /**
     * 清除系统缓存数据
     */
    private void clearAppCache() {
        // ActivityManager.clearApplicationUserData exists only from API 19, so on older systems
        // this method does nothing.
        if (PhoneInfo.AndroidSDK >= 19) {
            ActivityManager manager =
                    (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                manager.clearApplicationUserData();
            }
        }
    }

    /**
     * Joins "V", the version name, "." and the git revision, then puts the SDK SVN code in
     * parentheses when it is positive, or the SDK git short version when it is not. For example,
     * name 3.2, revision a1b2 and SVN code 815 give "V3.2.a1b2(815)".
     */
    private String createAppVersion() {
        StringBuilder versionInfoBuilder = new StringBuilder();

        versionInfoBuilder.append("V").append(
                BsLogicUtils.Apk.getAppVersionName());
        
        versionInfoBuilder.append(".").append(BsLogicUtils.Apk.getGitRevision());

        int svnVersion = BsLogicUtils.Apk.getSdkSvnVersionCode();
        if (svnVersion > 0) {
            versionInfoBuilder.append("(").append(svnVersion).append(")");
        } else {
            versionInfoBuilder.append("(").append(BsLogicUtils.Apk.getSdkGitShortVersion()).append(")");
        }
        
        return versionInfoBuilder.toString();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mTxtAppName.setText(getStringSafely(R.string.app_name));
        mTxtVersionV2.setText(createAppVersion());
        showSpeechDeclare();
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    /**
     * 显示语音声明
     */
    private void showSpeechDeclare() {
        // The declaration is shown only when speech is supported and the current language is
        // Chinese; in every other case the view is removed from the layout with GONE.
        if (ShareData.sAppConfigHelper.isSupportSpeech()
                && ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            mTxtSpeechDeclare.setVisibility(View.VISIBLE);
            mTxtSpeechDeclare.setText(
                    ThemeManager.getString(R.string.bsvw_about_speech_xunfei_tech_declare));
        } else {
            mTxtSpeechDeclare.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the debug button there is no time window here, so ten logo taps spread over any
     * length of time trigger the flush. The native result goes through KitRs.clibRsMap, and only 0
     * counts as success.
     */
    private void clickLogo() {
        mClickCount++;
        if (mClickCount >= 10) {
            mClickCount = 0;
            int ret = KitRs.clibRsMap(Clib.jniCleanCacheDNS());
            if (ret == 0) {
                showAlert(ThemeManager.getString(R.string.bsvw_about_dns_clean_success));
            } else {
                showAlert(ThemeManager.getString(R.string.bsvw_about_dns_clean_failed));
            }
        }
    }

    /**
     * The base handler runs first; the click is then dispatched by view identity to the logo
     * gesture or to the policy-terms web page.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mImgVLogo) {
            clickLogo();
        } else if (v == mTxtPolicyTerms) {
            CmpgWebViewFragment.showPolicyTermsPage(getContext(), mPolicyTermsUrl);
        }
    }
}
