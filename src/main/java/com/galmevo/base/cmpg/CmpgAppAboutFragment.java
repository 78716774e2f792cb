package com.galmevo.base.cmpg;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.text.JustifyTextView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.PhoneInfo;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * “关于我们”页面
 */
public final class CmpgAppAboutFragment extends BaseFragment {

    private TextView mTxtAppName = null;
    private TextView mTxtCopyRight = null;
    private ImageView mImgVQRCode;
    private TextView mTxtQQ;
    private TextView mTxtTel;

    private TextView mTxtEmail;
    private TextView mTxtVersion;
    private TextView mTxtVersionV2;
    private ImageView mImgVLogo;
    /** 讯飞语音声明 */
    private TextView mTxtSpeechDeclare;
    /** 消息推送说明 */
    private JustifyTextView mTxtInduction;

    /** 自定义的协议与条款 */
    private TextView mTxtPolicyTerms = null;

    /**
     * Default to true and are overwritten from the extras in initField.
     */
    private boolean mShowMsgInduction = true;
    private boolean mShowQRCode = true;
    private boolean mShowCopyright = true;

    /**
     * Shared by the debug button and the logo, so taps on one add to the count of the other.
     */
    private int mClickCount = 0;

    /** 点击次数 */
    private static final int COUNT_CLICK_MAX = 10;
    /** 连续点击时间间隔 */
    private static final int TIME_CLICK_INTERVAL_MS = 5000;

    private final static String KEY_SHOW_MSG_INDUCTION = "af.k.SHOW_MSG_INDUCTION";
    private final static String KEY_SHOW_QR_CODE = "af.k.SHOW_QR_CODE";
    private final static String KEY_SHOW_COPY_RIGHT = "af.k.SHOW_COPY_RIGHT";

    private String mPolicyTermsUrl = null;

    /**
     * 显示"关于我们"Fragment界面
     *
     * @param context 调用的APP的上下文对象
     * @param showMsgInduction 是否显示消息推送说明
     * @param showQRCode 是否显示二维码
     * @param showCopyright 是否显示版权信息
     */
    public static void showThisPage(Context context,
            boolean showMsgInduction, boolean showQRCode, boolean showCopyright) {
        // The three flags are stored under the keys that initField reads back.
        Bundle extras = new Bundle();
        extras.putBoolean("bf.k.st", true);
        extras.putBoolean(KEY_SHOW_COPY_RIGHT, showCopyright);
        extras.putBoolean(KEY_SHOW_QR_CODE, showQRCode);
        extras.putBoolean(KEY_SHOW_MSG_INDUCTION, showMsgInduction);
        SimpleActivity.startFragment(context, CmpgAppAboutFragment.class, extras);

        // Records an analytics click each time the page is requested.
        UserAnalysisAgent.Click.about(context);
    }

    @Override
    protected void initField() {
        // Missing keys default to true, so opening the page without these extras shows every
        // section.
        mShowMsgInduction = mExtra.getBoolean(KEY_SHOW_MSG_INDUCTION, true);
        mShowQRCode = mExtra.getBoolean(KEY_SHOW_QR_CODE, true);
        mShowCopyright = mExtra.getBoolean(KEY_SHOW_COPY_RIGHT, true);

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_about_about_us));
        }

        addHintClearAppCache();

        // 获取协议与条款的url
        mPolicyTermsUrl = UiShareData.sPrivProvider.getPolicyTermsUrl();
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_cmpg_about);
    }

    @Override
    protected void initView() {
        mTxtAppName = (TextView) findViewById(R.id.bsvw_txt_about_app_name);
        mTxtCopyRight = (TextView) findViewById(R.id.bsvw_txt_about_copyright);
        mTxtPolicyTerms = (TextView) findViewById(R.id.bsvw_txt_about_policy_terms);
        mImgVQRCode = (ImageView) findViewById(R.id.bsvw_imgv_qr_code);
        mTxtTel = (TextView) findViewById(R.id.bsvw_txt_about_tel);
        mTxtQQ = (TextView) findViewById(R.id.bsvw_txt_about_qq);
        mTxtEmail = (TextView) findViewById(R.id.bsvw_txt_about_email);
        mTxtVersion = (TextView) findViewById(R.id.bsvw_txt_about_local_version);
        mTxtVersionV2 = (TextView) findViewById(R.id.bsvw_txt_about_local_version_v2);
        mImgVLogo = (ImageView) findViewById(R.id.bsvw_imgv_logo);
        mTxtSpeechDeclare = (TextView) findViewById(R.id.bsvw_txt_about_speech_declare);
        mTxtInduction = (JustifyTextView) findViewById(R.id.bsvw_txt_about_induction);


        // INVISIBLE rather than GONE keeps the space the link would take in the layout.
        if (mTxtPolicyTerms != null &&
                SysUtils.Text.isEmpty(mPolicyTermsUrl)) {
            mTxtPolicyTerms.setVisibility(View.INVISIBLE);
        }

        setOnClickListener(mTxtPolicyTerms, mImgVLogo);
    }

    /**
     * 添加清除应用缓存的提示按钮
     * <p>
     * 只有在debug状态下才会显示此按钮
     */
    private void addHintClearAppCache() {
        if(isFinishing()) {
            return;
        }

        if (!BsLogicUtils.Apk.isApkDebuggable()) {
            // 非Debug状态下不显示此按钮
            return ;
        }

        // Existing right-side buttons are removed first, so the hidden button is not added twice.
        mCtrlBarHelper.clearRightAdded();
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_about_empty_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within the interval raises the count, and a slower tap resets it to 0. The
                // tenth consecutive quick tap resets the count, shows a warning, and clears the
                // data two seconds later.
                if (BsLogicUtils.IntervalTime.clickInTime(TIME_CLICK_INTERVAL_MS)) {
                    mClickCount++;
                    if (mClickCount >= COUNT_CLICK_MAX) {
                        mClickCount = 0;
                        AlertToast.showAlertCenter(getContext(), "即将清空所有数据，并退出APP。");
                        postDelay(new Runnable() {
                            @Override
                            public void run() {
                                clearAppCache();
                            }
                        }, 2000L);
                    }
                } else {
                    mClickCount = 0;
                }
            }
        });
    }

    private void clearAppCache() {
        // clearApplicationUserData exists only from KitKat on; on older devices nothing happens.
        // The system also kills the app after clearing, which matches the warning that the app
        // will exit.
        if (PhoneInfo.AndroidSDK >= Build.VERSION_CODES.KITKAT) {
            Context context = getContext();
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                am.clearApplicationUserData();
            }
        }
    }

    /**
     * 创建当前App的版本名称与git版本
     *
     * @return  版本名称、git版本与sdk版本
     */
    private String createAppVersion() {
        // Builds "V" + version name + "." + git revision + "(…)". The brackets hold the SDK svn
        // code when it is positive, otherwise the SDK's short git version; for example, 2.1, abc
        // and 120 give "V2.1.abc(120)".
        StringBuilder sb = new StringBuilder();
        sb.append("V").append(BsLogicUtils.Apk.getAppVersionName()).append(".").append(BsLogicUtils.Apk.getGitRevision());
        // sdk svnversion
        int svn = BsLogicUtils.Apk.getSdkSvnVersionCode();
        if (svn > 0) {
            sb.append("(").append(svn).append(")");
        }
        else {
            sb.append("(").append(BsLogicUtils.Apk.getSdkGitShortVersion()).append(")");
        }

        return sb.toString();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mTxtAppName.setText(getStringSafely(R.string.app_name));

        // Each helper sets visibility in both directions, so calling refresh again is consistent
        // with the current flags.
        showSpeechDeclare();
        showMsgInduction();
        showQRCodeAndVersion();
        showCopyright();
    }

    /**
     * 显示版权信息
     */
    private void showCopyright() {
        if (mShowCopyright) {
            mTxtCopyRight.setVisibility(View.VISIBLE);
            String copyright = UiUtils.About.getCopyright(ShareData.sAppContext);
            mTxtCopyRight.setText(copyright);
        }
        else {
            mTxtCopyRight.setVisibility(View.GONE);
        }
    }

    /**
     * 显示二维码与版本
     */
    private void showQRCodeAndVersion() {
        if (mShowQRCode) {
            // The QR code encodes the download URL, which is formatted with this package's name,
            // together with the logo bitmap. If encoding returns null, the QR view keeps its
            // previous visibility.
            Bitmap bitmap = BitmapFactory.decodeResource(ThemeManager.getResources(),
                    R.drawable.bsvw_cmpg_about_logo);
            // 从res中获取二维码的下载路径
            String downloadUrl = SysUtils.Text.format(
                    ThemeManager.getString(R.string.bsvw_about_download_url),
                    BsLogicUtils.Apk.getAppPackageName());
            Bitmap qrCode = SysUtils.QRCode.encode(downloadUrl, bitmap);
            if (qrCode != null) {
                mImgVQRCode.setImageBitmap(qrCode);
                mImgVQRCode.setVisibility(View.VISIBLE);
            }
            // With the QR code shown, the version goes in mTxtVersion. Otherwise it moves to
            // mTxtVersionV2, and the QR code and contact rows are hidden.
            mTxtVersion.setVisibility(View.VISIBLE);
            mTxtVersion.setText(createAppVersion());
            mTxtVersionV2.setVisibility(View.GONE);

            // The QQ and phone rows appear only when their string resources are non-empty.
            mTxtQQ.setVisibility(
                    SysUtils.Text.isEmpty(ThemeManager.getString(R.string.bsvw_about_connect_qq)) ? View.GONE : View.VISIBLE);
            mTxtTel.setVisibility(
                    SysUtils.Text.isEmpty(ThemeManager.getString(R.string.bsvw_about_connect_tel)) ? View.GONE : View.VISIBLE);
        } else {
            mTxtVersion.setVisibility(View.GONE);
            mTxtVersionV2.setVisibility(View.VISIBLE);
            mTxtVersionV2.setText(createAppVersion());
            mImgVQRCode.setVisibility(View.GONE);
            mTxtQQ.setVisibility(View.GONE);
            mTxtTel.setVisibility(View.GONE);
            mTxtEmail.setVisibility(View.GONE);
        }
    }

    /**
     * 显示消息推送说明
     */
    private void showMsgInduction() {
        if (mShowMsgInduction) {
            mTxtInduction.setVisibility(View.VISIBLE);
        }
        else {
            mTxtInduction.setVisibility(View.GONE);
        }
    }

    /**
     * 显示讯飞语音声明
     * 此声明只在支持语音且当前语言为中文时才显示
     */
    private void showSpeechDeclare() {
        // Shown only when speech is supported and the current language is Chinese; otherwise the
        // view is hidden.
        if (ShareData.sAppConfigHelper.isSupportSpeech()
                && ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            mTxtSpeechDeclare.setVisibility(View.VISIBLE);
            mTxtSpeechDeclare.setText(
                    ThemeManager.getString(R.string.bsvw_about_speech_xunfei_tech_declare));
        }
        else {
            mTxtSpeechDeclare.setVisibility(View.GONE);
        }
    }

    private void clickLogo() {
        // Unlike the debug button, there is no time window, so any ten counted taps trigger the
        // clean. The native result code is mapped through KitRs.clibRsMap, and 0 is reported as
        // success.
        mClickCount++;
        if (mClickCount >= COUNT_CLICK_MAX) {
            mClickCount = 0;
            int rs = Clib.jniCleanCacheDNS();
            if(KitRs.clibRsMap(rs) == 0) {
                showAlert(ThemeManager.getString(R.string.bsvw_about_dns_clean_success));
            }
            else {
                showAlert(ThemeManager.getString(R.string.bsvw_about_dns_clean_failed));
            }
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // The base handler runs first, then the logo counter or the policy page is chosen by view
        // identity.
        super.baseViewOnClickListerCallBack(v);

        if (v == mImgVLogo) {
            clickLogo();
        } else if (v == mTxtPolicyTerms) {
            // Opens the policy page with the URL that initField fetched.
            CmpgWebViewFragment.showPolicyTermsPage(getContext(), mPolicyTermsUrl);
        }
    }


}
