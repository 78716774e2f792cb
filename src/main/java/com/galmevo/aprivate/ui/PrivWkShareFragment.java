/*
 * Shows a web page for one rank type of a device and lets the user share it. showThisPage packs
 * the device handle and rank type into a Bundle and starts this fragment in a SimpleActivity;
 * initField reads the type back, and initDatas requires a device. On a rebuilt refresh,
 * setUrlParmas fills the query template with a seconds timestamp, a formatted serial number, a
 * signature and a language number. It also requests the share title, text and picture, and picks
 * the page file for the rank type. setWebData then configures the WebView and loads that URL, and
 * the share action passes the fetched fields and the URL to a share dialog class found by
 * reflection.
 */
package com.galmevo.aprivate.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galmevo.aprivate.R;
import com.galmevo.aprivate.utils.CloudUrl;
import com.galmevo.aprivate.utils.UrlPwdMD5;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.progress.ProgressAnimHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 私有化 空气魔法的 分享页面
 */
public class PrivWkShareFragment extends BaseFragment {

    /* 排名类型*/
    /**
     * 累计用电
     */
    public static final int RANK_TYPE_USAGE = 1;
    /**
     * 速冷
     */
    public static final int RANK_TYPE_COOL = 2;
    /**
     * 速热
     */
    public static final int RANK_TYPE_HEAT = 3;
    /**
     * 总时长
     */
    public static final int RANK_TYPE_TIME = 4;
    /**
     * 体感温度
     */
    public static final int RANK_TYPE_TEMP = 5;

    /**
     * Bundle key under which showThisPage stores the rank type and from which initField reads it.
     */
    private static final String KEY_TYPE = "wk.rank.type";

    /**
     * Appended to the app files directory to form the WebView cache folder, which
     * shouldOverrideUrlLoading also prunes.
     */
    private static final String CACHE_PATH = "/webcache";
    private static final int WEB_ERROR = 0X001;
    private static final int IJUNKONWN = 0XFF;

    /**
     * Language numbers sent as the lang query parameter; getLanguageId maps language codes onto
     * them.
     */
    private static final int Chinese = 1;
    private static final int Chinese_traditional = 2;
    private static final int English = 3;
    private static final int Russian = 4;
    private static final int Spanish = 5;
    private static final int Japanese = 6;
    private static final int Korean = 7;
    private static final int German = 8;
    private static final int French = 9;
    private static final int Italian = 10;
    private static final int Dutch = 11;
    private static final int Portuguese = 12;
    private static final int Arabic = 13;
    private static final int Hebrew = 14;
    private static final int Turkish = 15;
    private static final int Norwegian = 16;
    private static final int Finnish = 17;
    private static final int Swedish = 18;
    private static final int Danish = 19;
    private static final int Czech = 20;
    private static final int Polish = 21;

    private String SHARE_URL = CloudUrl.of("https://www.cloud.example/share/");
    private String SHARE_URL_USAGE = "weekElectricity.html";
    private String SHARE_URL_COOL = "fastCooling.html";
    private String SHARE_URL_HEAT = "fastHeating.html";
    private String SHARE_URL_TIME = "powerOnTime.html";
    private String SHARE_URL_TEMP = "usedTemperature.html";
    /**
     * Query template in which setUrlParmas swaps @%SN, @%T, @%K and @%L for the serial number, the
     * seconds timestamp, the signature and the language number.
     */
    private String SHARE_URL_PARMAS = "?sn=@%SN&time=@%T&key=@%K&lang=@%L";

    public static final String GET_SHARE_DATA_URL = "https://www.cloud.example:4331/cgi-bin/wu_report_srv/get_share_element";

    private String url;
    private String sn;
    private String time;
    private String key;
    private int rankType;
    private BaseDev dev;

    private WebView webView;
    /**
     * Set by onReceivedError, then read and cleared in onPageFinished, so one failed load shows
     * one alert.
     */
    private boolean is_error_page;
    /**
     * These three content fields stay null until the share data request succeeds, and they are
     * handed as they are to the share dialog.
     */
    private String content_pic_url;
    private String content;
    private String content_title;

    private ProgressAnimHelper mAnimHelper;
    private ProgressBar mProgressBar = null;
    /*============================================Start of initialization======================================= */

    public static void showThisPage(@NonNull Context context, int handle, int type) {
        // The handle goes under the base fragment key "bf.k.handle", so the started fragment
        // receives the device handle alongside the rank type.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putInt(KEY_TYPE, type);
        SimpleActivity.startFragment(context, PrivWkShareFragment.class, bundle);
    }

    @Override
    protected void initField() {
        rankType = mExtra.getInt(KEY_TYPE);
    }
    @Override
    protected boolean initDatas() {
        // A null from getBaseDev keeps any device found earlier; setup fails only when no device
        // was ever found.
        BaseDev dev = getBaseDev();
        if (dev != null) {
            this.dev = dev;
        }
        if (this.dev == null) {
            return false;
        }
        return true;
    }
    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_webview);
    }
    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.bsvw_wbv_webview);

        mProgressBar = (ProgressBar) findViewById(R.id.bsvw_pgb_webview);
        // Progress starts at 0, and the WebView clients in setWebData drive it from then on.
        mAnimHelper = ProgressAnimHelper.attachProgressBar(mProgressBar);
        mAnimHelper.setProgress(0);
        mAnimHelper.setAutoVisible(true);
    }

    /**
     * 增加标题右侧分享按钮
     */
    private void addTitleBtn() {
        // Earlier right-side buttons are cleared first, so repeated calls leave a single share
        // button.
        getBarHelper().clearRightAdded();
        getBarHelper().addRightButton(R.drawable.bsvw_title_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handle share buttons event
                setShare();
            }
        });
    }
    /*============================================End of initialization======================================= */

    @Override
    protected void refreshPageUi(boolean rebuilt) {
        super.refreshPageUi(rebuilt);
        // Only a rebuilt page recomputes the URL and reloads. setUrlParmas must run first, because
        // setWebData loads the url it builds.
        if(rebuilt) {
            setUrlParmas();
            setWebData();       // set the webview data
        }
    }

    private void setUrlParmas() {
        // One seconds timestamp serves both as the time parameter and as the signature input, so
        // the two values sent to the server match.
        long authTime = System.currentTimeMillis() / 1000;
        String currTime = String.valueOf(authTime);
        time = currTime;
        SHARE_URL_PARMAS = SHARE_URL_PARMAS.replaceAll("@%T",currTime);

        // Without a device, sn and key stay null and the @%SN and @%K placeholders remain in the
        // query.
        if(dev != null){
            sn = SysUtils.Format.formatSn(dev.getSn());
            String digest = String.valueOf(authTime);
            String passwd = digest;
            String signature = UrlPwdMD5.encrypt_passwd(sn, passwd);
            key = signature;
            SHARE_URL_PARMAS = SHARE_URL_PARMAS.replaceAll("@%SN",sn);
            SHARE_URL_PARMAS = SHARE_URL_PARMAS.replaceAll("@%K",key);
        }
        // For example, a current language string of "en" becomes lang=3, and any unmapped string
        // becomes 1.
        String lang = ShareData.sLanguageManager.getLangString(ShareData.sLanguageManager.getCurLanguage());
        SHARE_URL_PARMAS = SHARE_URL_PARMAS.replaceAll("@%L", String.valueOf(getLanguageId(lang)));
        // This runs after sn, time and key are set because the request sends them. Its result
        // arrives through a callback, so the content fields may still be null while the page
        // loads.
        GetShareDataFromWeb();
        // For example, RANK_TYPE_COOL gives SHARE_URL + "fastCooling.html" + the filled query.
        switch (rankType) {
            case RANK_TYPE_USAGE:
                url = SHARE_URL + SHARE_URL_USAGE + SHARE_URL_PARMAS;
                break;
            case RANK_TYPE_COOL:
                url = SHARE_URL + SHARE_URL_COOL + SHARE_URL_PARMAS;
                break;
            case RANK_TYPE_HEAT:
                url = SHARE_URL + SHARE_URL_HEAT + SHARE_URL_PARMAS;
                break;
            case RANK_TYPE_TIME:
                url = SHARE_URL + SHARE_URL_TIME + SHARE_URL_PARMAS;
                break;
            case RANK_TYPE_TEMP:
                url = SHARE_URL + SHARE_URL_TEMP + SHARE_URL_PARMAS;
                break;
        }
    }

    private void GetShareDataFromWeb() {
        Map<String,String> m = new HashMap<>();
        m.put("sn",sn);
        m.put("time",time);
        m.put("key",key);
        // Sends sn, time and key as request parameters to the share data address.
        CommHttpsHelper.getInstance().get(CloudUrl.of(GET_SHARE_DATA_URL), m, new CallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String response) {
                // Only keys present in the response overwrite the fields; invalid JSON is logged
                // and leaves them as they were.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.has("title")) {
                        content_title = jsonObject.getString("title");
                    }
                    if(jsonObject.has("content")) {
                        content = jsonObject.getString("content");
                    }
                    if(jsonObject.has("picture")) {
                        content_pic_url = jsonObject.getString("picture");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void setShare() {
        showShare();
    }

    /**
     * show share dialog
     */
    private void showShare() {
        // No start or end effect runnables are passed.
        showShare(getActivity(), content, content_title, content_pic_url, url, null, null);
    }


    /**
     * 一键分享
     * @param activity 上下文
     * @param content 内容
     * @param title 标题
     * @param pic_url 图片连接
     * @param url 网页连接
     * @param shareEffectStart
     * @param shareEffectEnd
     */

    public static void showShare(Activity activity, String content, String title, String pic_url, String url, Runnable shareEffectStart, Runnable shareEffectEnd) {
        // The share class is loaded by name, so if it is absent or its method signature differs,
        // the exception is caught and logged and no dialog appears.
        final String SHARE_CLASS = "cn.sharesdk.onekeyshare.OnekeyShare";
        String label = activity.getString(R.string.app_name);

        try{
            Class<?> clazz = Class.forName(SHARE_CLASS);
            Method method = null;
            method = clazz.getMethod("showShareDialog", Activity.class, String.class, String.class, String.class, String.class, String.class, String.class, Runnable.class, Runnable.class);
            // The method is invoked as static, hence the null target; the app name goes in as the
            // label, together with a fixed site string.
            method.invoke(null, activity, content, title, pic_url, url, label, "www.vendor.example", shareEffectStart, shareEffectEnd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebData() {
        WebSettings webSettings = webView.getSettings();

        // The application cache lives under the files directory plus CACHE_PATH, and LOAD_DEFAULT
        // uses cached content while it is still valid.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getContext().getFilesDir().getAbsolutePath()+CACHE_PATH);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Feeds load progress (0 to 100) to the progress bar helper.
                mAnimHelper.setProgress(newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 清除缓存
                clearCacheFolder(new File(getContext().getFilesDir().getAbsolutePath() + CACHE_PATH), 1);

                // Loading in the same WebView and returning true keeps every followed link on this
                // page. Before each one, cache entries older than one day are deleted.
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Stops and blanks the failing page and only flags the error; the alert waits for
                // onPageFinished.
                view.stopLoading();
                view.clearView();
                is_error_page = true;
            }



            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mAnimHelper.setProgress(0);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // A finished load sets the bar to 100 whether the page loaded or failed.
                mAnimHelper.setProgress(100);

                if(is_error_page){
                    showAlert(getString(R.string.priv_rank_getting_data_failed));
                    is_error_page = false;
                }
            }
        });
        webView.loadUrl(url);
    }


    /**
     * Walks dir recursively and deletes every entry last modified before now minus numDays days;
     * for example, numDays 1 puts the cutoff 86,400,000 ms back. A subdirectory is emptied before
     * its own age check, so an old one is deleted only once its old contents are gone. Returns the
     * count of deleted entries, or 0 for a null or non-directory argument.
     */
    private int clearCacheFolder(final File dir, final long numDays) {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()) {
            try {
                File[] children = dir.listFiles();
                if (children == null) {
                    return deletedFiles;
                }
                for (File child:children) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    // The 24L makes the product a long, so large day counts cannot overflow an
                    // int.
                    if (child.lastModified() < System.currentTimeMillis() - numDays * 24L * 60 * 60 * 1000) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * 将语言代码转换为分享页面使用的语言编号，未知语言按中文处理
     */
    public static int getLanguageId(String language) {
        int currentLanguage;

        // language must not be null, since equals is called on it. Matching is exact and
        // case-sensitive, so "zh_TW" gives 2 but "zh-TW" falls to the default of 1.
        if(language.equals("zh")) {
            currentLanguage = Chinese;
        } else if(language.equals("en")) {
            currentLanguage = English;
        } else if(language.equals("zh_TW")) {
            currentLanguage = Chinese_traditional;
        } else if(language.equals("ru")) {
            currentLanguage = Russian;
        } else if(language.equals("es")) {
            currentLanguage = Spanish;
        } else if(language.equals("ja")) {
            currentLanguage = Japanese;
        } else if(language.equals("ko")) {
            currentLanguage = Korean;
        } else if(language.equals("de")) {
            currentLanguage = German;
        } else if(language.equals("fr")) {
            currentLanguage = French;
        } else if(language.equals("it")) {
            currentLanguage = Italian;
        } else if(language.equals("nl")) {
            currentLanguage = Dutch;
        } else if(language.equals("pt")) {
            currentLanguage = Portuguese;
        } else if(language.equals("ar")) {
            currentLanguage = Arabic;
        } else if(language.equals("he")) {
            currentLanguage = Hebrew;
        } else if(language.equals("tr")) {
            currentLanguage = Turkish;
        } else if(language.equals("no")) {
            currentLanguage = Norwegian;
        } else if(language.equals("fi")) {
            currentLanguage = Finnish;
        } else if(language.equals("sv")) {
            currentLanguage = Swedish;
        } else if(language.equals("da")) {
            currentLanguage = Danish;
        } else if(language.equals("cs")) {
            currentLanguage = Czech;
        } else if(language.equals("pl")) {
            currentLanguage = Polish;
        }else {
            currentLanguage = Chinese;
        }

        return currentLanguage;
    }


}
