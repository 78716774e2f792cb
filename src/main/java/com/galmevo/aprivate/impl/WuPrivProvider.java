/*
 * Supplies the app side of the PrivProvider contract: URLs built from theme resources and shared
 * config, settings-list items with click handlers, dialogs, page navigation and classification of
 * scanned QR text. Most URL methods read colors and strings through ThemeManager and config
 * through ShareData. Several of them write request parameters into the caller's map and return a
 * bare address passed through CloudUrl.of. Item builders return SimpleNextData or SimpleCheckData
 * whose listeners open fragments or save toggles in sUserConfigHelper.
 */
package com.galmevo.aprivate.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.aprivate.PrivShareData;
import com.galmevo.aprivate.R;
import com.galmevo.aprivate.utils.CloudUrl;
import com.galmevo.aprivate.ui.PrivAppDetectFragment;
import com.galmevo.aprivate.ui.PrivEmailBindFragment;
import com.galmevo.aprivate.ui.PrivEmailEditFragment;
import com.galmevo.aprivate.ui.PrivRetrievePwdFragment;
import com.galmevo.aprivate.ui.PrivWkRankFragment;
import com.galmevo.aprivate.ui.feedback.PrivFeedBackMainFragment;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.PrivProvider;
import com.galmevo.base.helper.upload.CommUploadHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.PolicyConfirmDialogFragment;
import com.galmevo.view.dialog.fragment.PraiseDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.protocol.channel.CustomMediator;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;
import com.meituan.android.walle.WalleChannelReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class WuPrivProvider implements PrivProvider {
    private static final String DEFAULT_LITE_KNOW_URL = "https://www.appportal.example/app_dev_introduction/";
    private static final String UPLOAD_CRASH_URL = "http://203.0.113.10/post.php";
    private static final String DEFAULT_SERVER_DOMAIN = "server.appservice.example";
    private static final String GET_ADV_URL = "https://api.appportal.example:4331/cgi-bin/i8_adinfo";
    private static final String UPLOAD_ICON_URL = "https://api.appportal.example:4331/InternalApi/WujiaApp/DataStore?";
    private static final String UPLOAD_SHARED_PWD = "YOUR_UPLOAD_SHARED_SECRET";
    private static final String KEY_USER_INFO = "cmty.genera.userinfo";
    private static final String PACKAGE_NAME_NAS = "com.galaxwind.nas";

    /**
     * Matches a JSON object whose keys appear exactly in the order type, random, data; reordered
     * keys or added whitespace between them do not match.
     */
    protected static final String REGEX_AUTH_LNKG_DEV =
            "^\\{\"type\":\"[\\s\\S]*\",\"random\":\"[\\s\\S]*\",\"data\":\"[\\s\\S]*\"\\}$";
    /**
     * This pattern and the two below match a bare key/value list with no surrounding braces; here
     * the version field must be a single digit, while the share-community pattern accepts one or
     * more digits.
     */
    private static final String REGEX_ADD_NORMAL_DEV = "^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$";
    private static final String REGEX_JOIN_COMMUNITY = "^\"v\":\"[\\d]\",\"1R\":\"[\\s\\S]*\",\"qa6\":\"[\\s\\S]*\",\"6yEsLH\":\"[\\s\\S]*\"$";
    private static final String REGEX_SHARE_COMMUNITY = "^\"v\":\"[\\d]+\",\"1R\":\"[\\s\\S]*\",\"na6\":\"[\\s\\S]*\",\"6yEsLH\":\"[\\s\\S]*\"$";
    /**
     * Used with String.matches, so the whole content must be exactly twelve digits: 123456789012
     * matches, but a thirteen-digit string or one with spaces does not.
     */
    private static final String REGEX_ADD_DEV_BY_SERVER = "\\d{12}";

    /**
     * Holds the fixed endpoint, parameter names and language codes that getCommunityTypeUrl puts
     * into the request.
     */
    private static class CommunityTypeRequest {
        private static final String URL = "https://server.appservice.example/cgi-bin/homequery";
        private static final String KEY_MODE = "mode";
        private static final String MODE_HOME_TYPE = "hometype";
        private static final String KEY_LANGUAGE = "lang";
        private static final int LANGUAGE_CN = 1;
        private static final int LANGUAGE_EN = 2;
    }

    @Nullable
    @Override
    public String getDevFaqUrl(@NonNull BaseDev dev) {
        // The base FAQ address must already carry a query string, because every parameter below is
        // joined with &; the values are inserted as they are, without URL encoding.
        StringBuilder url = new StringBuilder();
        url.append(ThemeManager.getString(R.string.priv_faq_url));
        // 追加应用名称
        String appName = ThemeManager.getString(R.string.app_name);
        // 追加应用版本号
        String appVer = BsLogicUtils.Apk.getAppVersionName();
        // 获取设备subtype
        String subType = Integer.toHexString(dev.getSubType());
        // 获取设备extType
        String extType = Integer.toHexString(dev.getExtType());
        // 获取主题色
        int themeColor = ThemeManager.getColor(R.color.comm_main);
        // Subtype and ext type go out as lowercase hex, so a subtype of 26 becomes 1a. Integer
        // division makes the alpha part 1 only for a fully opaque color (255) and 0 for anything
        // less.
        String rgba = String.format("rgba(%s,%s,%s,%s)",
                Integer.toString(Color.red(themeColor)),
                Integer.toString(Color.green(themeColor)),
                Integer.toString(Color.blue(themeColor)),
                Integer.toString(Color.alpha(themeColor) / 255));
        url.append("&platform=android&appname=")
                .append(appName)
                .append("&appver=")
                .append(appVer)
                .append("&subtype=")
                .append(subType)
                .append("&exttype=")
                .append(extType)
                .append("&themecolor=")
                .append(rgba);
        return url.toString();
    }

    @Nullable
    @Override
    public String getAppFaqUrl(boolean isV1) {
        // V1 returns the fixed resource address unchanged; the other branch appends the device
        // types and the theme color to the v3 address.
        if (isV1) {
            return ThemeManager.getString(R.string.priv_more_menu_faq_v1);
        } else {
            String baseUrl = ThemeManager.getString(R.string.priv_more_menu_faq_url_v3);
            StringBuilder url = new StringBuilder(baseUrl);
            // 追加设备类型
            String devType = PrivShareData.PrivLogic.getAllDevTypes();
            // 获取主题色
            int themeColor = ThemeManager.getColor(R.color.comm_main);
            // Only the parenthesised part is built here, and the rgba prefix is written literally
            // in the query below, so an opaque red theme gives rgba(255,0,0,1).
            String rgba = String.format("(%s,%s,%s,%s)",
                    Integer.toString(Color.red(themeColor)),
                    Integer.toString(Color.green(themeColor)),
                    Integer.toString(Color.blue(themeColor)),
                    Integer.toString(Color.alpha(themeColor) / 255));
            url.append("&device=")
                    .append(devType)
                    .append("&themecolor=rgba")
                    .append(rgba)
                    .append("&themecolor=rgba")
                    .append(rgba);
            return url.toString();
        }
    }

    @Nullable
    @Override
    public String getDailyFaqUrl(int dayIdx) {
        StringBuilder sbThemeColor = new StringBuilder();
        // 获取主题色
        int themeColor = ThemeManager.getColor(R.color.comm_main);
        // Builds a six-character hex color with each channel zero-padded, so red 255, green 128
        // and blue 0 give ff8000; alpha is left out.
        sbThemeColor.append(String.format("%02x", Color.red(themeColor))).
                append(String.format("%02x", Color.green(themeColor))).
                append(String.format("%02x", Color.blue(themeColor)));
        String baseUrl = ThemeManager.getString(R.string.priv_faq_url_daily_tips);
        String[] dayIdxs = ThemeManager.getStringArray(R.array.priv_daily_tips_to_web_idx);
        // An index outside the resource array, negative ones included, substitutes an empty image
        // index instead of throwing.
        String imgIdx = dayIdx >= 0 && dayIdx < dayIdxs.length
                ? dayIdxs[dayIdx] : "";
        // The daily-tips format string takes the image index as its first argument and the hex
        // color as its second.
        String rezultUrl = String.format(baseUrl, imgIdx, sbThemeColor.toString());
        return rezultUrl ;
    }

    @Nullable
    @Override
    public SimpleNextData getServerDoNameHideItem(@NonNull final Context context) {
        // The click handler keeps the context passed in here and opens the server domain setting
        // with it.
        return PrivShareData.PrivLogic.buildNextItem(ThemeManager.getString(R.string.priv_setting_la_dns), new IItemClickListener<SimpleNextData>() {
            @Override
            public void onItemClick(View view, SimpleNextData data) {
                PrivShareData.PrivLogic.showLaServerDonameSetting(context);
            }
        });
    }

    @Nullable
    @Override
    public SimpleCheckData getNotifyDailyItem() {
        // The check state starts from the saved daily-notification flag. Each click saves whether
        // the clicked view is a checked CheckBox, so a click from any other view type saves false.
        return PrivShareData.PrivLogic.buildCheckItem(ThemeManager.getString(R.string.bsvw_notify_everyday),
                ShareData.sUserConfigHelper.getNotifyDailyEnable(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isOn = view instanceof CheckBox && ((CheckBox) view).isChecked();
                        ShareData.sUserConfigHelper.setNotifyDailyEnable(isOn);
                    }
                });
    }

    // 意见反馈
    @Nullable
    @Override
    public SimpleNextData getFeedBackItem(@NonNull final Context context) {
        return PrivShareData.PrivLogic.buildNextItem(ThemeManager.getString(R.string.bsvw_setting_feedback),
                new IItemClickListener<SimpleNextData>() {
                    @Override
                    public void onItemClick(View view, SimpleNextData data) {
                        // Opens the feedback page with its title, a type byte of 1 and the
                        // contact-way hint; showPraiseDialog opens it with the same arguments.
                        PrivFeedBackMainFragment.showThisPage(context, ThemeManager.getString(R.string.priv_feedback_title),
                                (byte) 1, ThemeManager.getString(R.string.priv_feedback_contact_way));
                    }
                }
        );
    }

    // 应用市场
    @Nullable
    @Override
    public SimpleNextData getPraiseItem(@NonNull final Context context) {
        return PrivShareData.PrivLogic.buildNextItem(ThemeManager.getString(R.string.bsvw_setting_praise)
            , new IItemClickListener<SimpleNextData>() {
                    @Override
                    public void onItemClick(View view, SimpleNextData data) {
                        // The channel that WalleChannelReader reads for this context is passed to
                        // gotoMarket together with the context.
                        String mark = WalleChannelReader.getChannel(context);
                        PrivShareData.Market.gotoMarket(context, mark);
                    }
                });
    }

    // 网络检测
    @Nullable
    @Override
    public List<BaseHolderData> getDetectNetworkItems(@NonNull final Context context, @Nullable final View.OnClickListener listener) {
        // Holds at most two items: the debug toggle always, and the network detection entry only
        // when debugging was already on when the list was built. Toggling alone does not add or
        // remove the second item.
        List<BaseHolderData> result = new ArrayList<>(2);
        final boolean isDebugOn = ShareData.sUserConfigHelper.getDetectEnable();
        BaseHolderData debugItem = PrivShareData.PrivLogic.buildCheckItem(ThemeManager.getString(R.string.bsvw_setting_detect),
                isDebugOn, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isOn = view instanceof CheckBox && ((CheckBox) view).isChecked();
                        // The native call's result is checked, and any nonzero return counts as
                        // failure, so false is saved even if the box was checked.
                        if (Clib.jniSetDevDebug(isOn) != 0) {
                            // 底层设置失败时保持关闭
                            isOn = false;
                        }
                        ShareData.sUserConfigHelper.setDetectEnable(isOn);
                        // The optional listener runs after the setting is saved, so it sees the
                        // stored value.
                        if (listener != null) {
                            listener.onClick(view);
                        }
                    }
                });
        result.add(debugItem);
        if (isDebugOn) {
            // 打开调试配置时, 开启网络检测
            BaseHolderData detectItem = PrivShareData.PrivLogic.buildNextItem(ThemeManager.getString(R.string.bsvw_setting_network_detect),
                    new IItemClickListener<SimpleNextData>() {
                        @Override
                        public void onItemClick(View view, SimpleNextData data) {
                            // Records the diagnose click before it opens the detection page.
                            UserAnalysisAgent.Click.diagnose(context);
                            PrivAppDetectFragment.showThisPage(context);
                        }
                    });
            result.add(detectItem);
        }

        return result;
    }

    @Override
    public void showWuYunJumpDialog(@NonNull final BaseFragment fragment, final long devSN) {
        // 弹框说明
        final MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.priv_jump_content), 0);
        dialog.setNegativeMsg(R.string.common_cancel);
        dialog.setPositiveMsg(R.string.priv_jump_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomMediator instance = CustomMediator.getMediator();
                String username = null;
                String password = null;
                // 获取当前用户密码
                Parcel parcel = instance.getGeneratedData(KEY_USER_INFO, null);
                if (parcel != null) {
                    username = parcel.readString();
                    password = parcel.readString();
                    parcel.recycle();
                }
                // 跳转
                Intent intent = v.getContext().getPackageManager()
                        .getLaunchIntentForPackage(PACKAGE_NAME_NAS);
                // A null launch intent means the package manager found no launchable entry for
                // that package, so an alert is shown instead.
                if (intent != null) {
                    intent.putExtra("username", username);
                    intent.putExtra("password", password);
                    intent.putExtra("servicesn", devSN);
                    v.getContext().startActivity(intent);
                } else {
                    AlertToast.showAlert(ThemeManager.getString(R.string.priv_jump_no_install_app));
                }
                // Runs in both branches, so the dialog closes after a launch and after the alert.
                dialog.dismiss();
            }
        });
        dialog.show(fragment);
    }
    @Override
    public void showPraiseDialog(@NonNull final BaseFragment fragment) {
        final PraiseDialogFragment dialogFragment = DialogFactory.buildPraiseDialog();
        dialogFragment.setOnItemClickListener(new PraiseDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Index 1 only closes the dialog, 2 opens feedback, and 3 marks rating as ignored
                // and opens the market; any other index does nothing and leaves the dialog open.
                switch (index) {
                    case 1:
                        dialogFragment.dismiss();
                        break;
                    case 2: {
                        dialogFragment.dismiss();
                        PrivFeedBackMainFragment.showThisPage(fragment.getContext(),
                                ThemeManager.getString(R.string.priv_feedback_title),
                                (byte) 1,
                                ThemeManager.getString(R.string.priv_feedback_contact_way));

                    } break;
                    case 3: {
                        dialogFragment.dismiss();
                        // 忽略评分
                        UiUtils.Praise.appIgnoreShow();
                        String mark = WalleChannelReader.getChannel(fragment.getContext());
                        PrivShareData.Market.gotoMarket(fragment, mark);
                    } break;
                }
            }
        });
        dialogFragment.show(fragment);
    }

    @Override
    public Class<? extends BaseFragment> getRankListClass() {
        return PrivWkRankFragment.class;
    }

    @Override
    public void gotoRetrievePwdPage(@NonNull BaseFragment fragment, @Nullable Bundle bundle, int reqCode) {
        PrivRetrievePwdFragment.showThisPage(fragment, bundle, reqCode);
    }

    @Override
    public void gotoEmailManagePage(@NonNull BaseFragment fragment, @NonNull Bundle bundle) {
        // Bundle.getBoolean returns false for a missing key, so a bundle without the unbound flag
        // opens the edit page; the change-email flag is read only on the bind path.
        boolean isUnbound = bundle.getBoolean("k.is_unbound_email");
        if (isUnbound) {
            // 未绑定
            boolean isChangeEmail = bundle.getBoolean("k.is_change_email");
            PrivEmailBindFragment.showThisPage(fragment.getContext(), isChangeEmail);
        } else {
            // 已绑定
            PrivEmailEditFragment.showThisPage(fragment.getContext());
        }
    }

    @Override
    public void gotoModifyPhonePage(@NonNull BaseFragment fragment, @NonNull Bundle bundle) {
    }

    @Override
    public void cleanLocalEmail() {
        // Clears the email cached by sDataManager, the same store that getBoundEmail reads.
        PrivShareData.sDataManager.cleanUserEmail();
    }

    @Nullable
    @Override
    public String getUserPhoneNum() {
        return null;
    }

    @Nullable
    @Override
    public String getBoundEmail() {
        return PrivShareData.sDataManager.getEmail();
    }

    @NonNull
    @Override
    public ScanQrType getParseScanQrType(String content) {
        // The patterns are checked in a fixed order and the first whole-string match wins. Content
        // that matches none of them, or that SysUtils.Text.isEmpty reports empty, yields
        // INVALID_UNKNOW.
        if (SysUtils.Text.isEmpty(content)) {
            return ScanQrType.INVALID_UNKNOW;
        }
        if (content.matches(REGEX_ADD_NORMAL_DEV)) {
            // 添加普通设备
            return ScanQrType.ADD_NORMAL_DEV;
        }
        if (content.matches(REGEX_JOIN_COMMUNITY)) {
            // 加入社区
            return ScanQrType.JOIN_COMMUNITY;
        }
        if (content.matches(REGEX_SHARE_COMMUNITY)) {
            // 分享社区
            return ScanQrType.SHARE_COMMUNITY;
        }
        if (content.matches(REGEX_ADD_DEV_BY_SERVER)) {
            // 添加4G网关设备
            return ScanQrType.ADD_4G_GW_DEV;
        }
        // The JSON-shaped pattern is tried last; its leading brace keeps it from overlapping the
        // brace-less patterns above.
        if (content.matches(REGEX_AUTH_LNKG_DEV)) {
            // 授权联动设备
            return ScanQrType.AUTU_LNKG_DEV;
        }

        return ScanQrType.INVALID_UNKNOW;
    }

    @Override
    public String getCloudRoomUrl(int projId, String devPid) {
        return null;
    }

    @Override
    public String getLiteKnowRootUrl() {
        return DEFAULT_LITE_KNOW_URL;
    }

    @Override
    public PolicyConfirmDialogFragment getPolicyDialog() {
        return null;
    }

    @Override
    public String getUploadCrashUrl() {
        // The crash upload address goes through CloudUrl.of, as do the ad, file upload and
        // community type addresses below.
        return CloudUrl.of(UPLOAD_CRASH_URL);
    }

    @Override
    public String getDefaultSeverAddress() {
        return DEFAULT_SERVER_DOMAIN;
    }

    /**
     * Fills the caller's map in place, replacing any earlier apptype, appver, width or platform
     * entries. The returned address carries no parameters, so the caller has to send the map
     * itself.
     */
    @Override
    public String getReqAdUrl(@NonNull Map<String, String> params) {
        // 应用类型
        params.put("apptype", ShareData.sAppConfigHelper.getAppType());
        // 应用版本号
        params.put("appver", BsLogicUtils.Apk.getAppVersionName());
        //APP界面宽度：px
        params.put("width", String.valueOf(SysUtils.Screen.getScreenWidth()));
        // 操作系统
        params.put("platform", "android");
        String id = ShareData.sAppConfigHelper.getAdvertisementId();
        // An empty or missing advertisement id is left out rather than sent as an empty value.
        if (!TextUtils.isEmpty(id)) {
            params.put("adid", id);
        }
        return CloudUrl.of(GET_ADV_URL);
    }

    @Override
    public String getPolicyTermsUrl() {
        // 获取当前语言
        String language = ShareData.sLanguageManager.getLangString(ShareData.sLanguageManager.getCurLanguage());
        // The policy terms format string receives the language first, then the new terms address,
        // then the old one.
        String oldUrl = ThemeManager.getString(R.string.priv_policy_terms_old);
        String newUrl = ThemeManager.getString(R.string.priv_policy_terms_new);
        // 拼接出来的完整网址并携带语言参数
        return ThemeManager.getString(R.string.priv_policy_terms_url,
                language, newUrl, oldUrl);
    }

    @Override
    public String getUploadFileUrl(@NonNull CommUploadHelper.UrlBuilder builder) {
        // The query is built in a fixed order: nonce, timestamp, sign, dircount, the numbered
        // dirs, name and action. Every part except action ends with &.
        StringBuilder urlBuilder = new StringBuilder(CloudUrl.of(UPLOAD_ICON_URL));
        // 时间戳
        long timeStamp = System.currentTimeMillis();
        // 生成随机数
        int random = new Random(timeStamp).nextInt(900000) + 100000;
        // 生成sign签名
        String signed = random + "" + timeStamp + UPLOAD_SHARED_PWD;
        // The sign is the MD5 of the nonce, the millisecond timestamp and the shared secret,
        // joined as text in that order. The nonce lies in 100000 to 999999, because
        // nextInt(900000) gives 0 to 899999 before the offset is added.
        signed = SysUtils.Crypt.encodeByMd5(signed);
        urlBuilder.append("nonce=").append(random).append("&").
                append("timestamp=").append(timeStamp).append("&").
                append("sign=").append(signed).append("&");

        String[] dirs = builder.getFilePaths();
        urlBuilder.append("dircount=").append(dirs.length).append("&");
        // Parameters are numbered from 1, so two paths a and b give dircount=2&dir1=a&dir2=b&.
        for (int i = 1; i <= dirs.length; ++i) {
            urlBuilder.append("dir" + i).append("=").
                    append(dirs[i - 1]).append("&");
        }

        String fileName = builder.getFileName();
        File file = builder.getUploadFile();
        String fileName2 = fileName;
        // The upload file's own name is used only when no name was given and a file exists;
        // otherwise the given name, possibly empty, is sent.
        if (TextUtils.isEmpty(fileName) && file != null) {
            fileName2 = file.getName();
        }
        urlBuilder.append("name=").append(fileName2).
                append("&").append("action=").append(builder.getAction());
        return urlBuilder.toString();
    }

    @Override
    public String getCommunityTypeUrl(@NonNull Map<String, String> params) {
        // Overwrites mode and lang in the caller's map; the returned address carries no
        // parameters.
        params.put(CommunityTypeRequest.KEY_MODE, CommunityTypeRequest.MODE_HOME_TYPE);
        // Chinese maps to code 1 and English to code 2; any other language falls back to the
        // Chinese code.
        if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            params.put(CommunityTypeRequest.KEY_LANGUAGE, String.valueOf(CommunityTypeRequest.LANGUAGE_CN));
        } else if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_EN)) {
            params.put(CommunityTypeRequest.KEY_LANGUAGE, String.valueOf(CommunityTypeRequest.LANGUAGE_EN));
        } else {
            params.put(CommunityTypeRequest.KEY_LANGUAGE, String.valueOf(CommunityTypeRequest.LANGUAGE_CN));
        }
        return CloudUrl.of(CommunityTypeRequest.URL);
    }
}
