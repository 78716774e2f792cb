/*
 * Web page screen. showThisPage packs the title and URL into a bundle and starts this fragment in
 * a SimpleActivity. initField reads them back, initDatas refuses an empty URL, and initView sets
 * up the WebView and starts loading. A progress bar follows the load, the page's own title is used
 * when none was passed, back presses step through the WebView history first, and the WebView is
 * stopped and destroyed when the view is torn down.
 */
package com.galmevo.base.cmpg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galmevo.base.R;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.progress.ProgressAnimHelper;
import com.galmevo.wukit.tools.Log;

/**
 * 网页页面: 帮助(FAQ)、隐私政策等, 标题为空时使用网页标题
 */
public class CmpgWebViewFragment extends BaseFragment {
    private static final String KEY_URL = "web.k.url";

    private String mUrl;
    private String mTitle;
    private WebView mWebView;
    private ProgressAnimHelper mAnimHelper;

    /**
     * 打开网页
     * @param title 标题, 为空时显示网页标题
     * @param url 网页地址, 为空时不打开
     */
    public static void showThisPage(@NonNull Context context, String title, String url) {
        // An empty or null URL only logs an error and opens nothing, so callers need not check
        // first.
        if (TextUtils.isEmpty(url)) {
            Log.Fragment.e("web page url is empty.");
            return;
        }
        Bundle bundle = new Bundle();
        // KEY_TITLE is inherited. The title may be null, in which case the page's own title takes
        // over later.
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_URL, url);
        SimpleActivity.startFragment(context, CmpgWebViewFragment.class, bundle);
    }

    /**
     * 打开隐私政策页面
     */
    public static void showPolicyTermsPage(@NonNull Context context, String url) {
        showThisPage(context, ThemeManager.getString(R.string.bsvw_policy_terms_title), url);
    }

    @Override
    protected void initField() {
        // Reads the same keys that showThisPage wrote.
        mUrl = mExtra.getString(KEY_URL);
        mTitle = mExtra.getString(KEY_TITLE);
    }

    @Override
    protected boolean initDatas() {
        // Returns false when the URL is missing, which covers a start made without showThisPage.
        return !TextUtils.isEmpty(mUrl);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_webview);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        // The title may be null or empty here; onReceivedTitle fills it in once the page reports
        // its title.
        setTitle(mTitle);
        mWebView = findViewById(R.id.bsvw_wbv_webview);
        ProgressBar progressBar = findViewById(R.id.bsvw_pgb_webview);
        mAnimHelper = ProgressAnimHelper.attachProgressBar(progressBar);
        mAnimHelper.setProgress(0);
        mAnimHelper.setAutoVisible(true);

        WebSettings settings = mWebView.getSettings();
        // JavaScript and DOM storage are switched on for scripted pages; the matching lint warning
        // is suppressed on this method.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Passes the WebView's 0 to 100 progress straight to the bar.
                mAnimHelper.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title passed by the caller wins; the page title is used only when that one is
                // null or empty.
                if (TextUtils.isEmpty(mTitle)) {
                    setTitle(title);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page load, including links followed inside the WebView, resets the bar to
                // 0, and onPageFinished sets it to 100.
                mAnimHelper.setProgress(0);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mAnimHelper.setProgress(100);
            }
        });
        // Loading starts last, after both clients are set, so the first callbacks reach them.
        mWebView.loadUrl(mUrl);
    }

    @Override
    public boolean onBackPressed() {
        // 先在网页内后退
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // With no history left, the base class handles back.
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Stops loading before destroy, then clears the field so onBackPressed sees null.
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
