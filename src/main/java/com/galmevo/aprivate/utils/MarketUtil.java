package com.galmevo.aprivate.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.base.R;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.GridCenterDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用汇工具类
 *
 */
public final class MarketUtil {
    /** 360 */
    private static final String PACKAGE_360_MARKET = "com.qihoo.appstore";
    /** 小米 */
    private static final String PACKAGE_MI_MARKET = "com.xiaomi.market";
    /** 应用宝 */
    private static final String PACKAGE_TENCENT_MARKET = "com.tencent.android.qqdownloader";
    /** 豌豆荚 */
    private static final String PACKAGE_WANDOUJIA_MARKET = "com.wandoujia.phoenix2";
    /** 百度 */
    private static final String PACKAGE_BAIDU_MARKET = "com.baidu.appsearch";
    /** 华为 */
    private static final String PACKAGE_HUAWEI_MARKET = "com.huawei.appmarket";
    /** 魅族 */
    private static final String PACKAGE_MEIZU_MARKET = "com.meizu.mstore";
    /** 默认对话框对应列数 */
    private static final int DIALOG_DEF_SPAN = 3;

    public static MarketUtil newInstance() {
        return new MarketUtil();
    }

    /**
     * Field initializers run before the constructor body wherever they sit in the class, so
     * mMarketPackageMaps already exists when these puts run.
     */
    private MarketUtil() {
        // 初始化各个GoogleId对应的包名
        mMarketPackageMaps.put("360", PACKAGE_360_MARKET);
        mMarketPackageMaps.put("xiaomi", PACKAGE_MI_MARKET);
        mMarketPackageMaps.put("yingyongbao", PACKAGE_TENCENT_MARKET);
        mMarketPackageMaps.put("wandoujia", PACKAGE_WANDOUJIA_MARKET);
        mMarketPackageMaps.put("baidu", PACKAGE_BAIDU_MARKET);
        mMarketPackageMaps.put("huawei", PACKAGE_HUAWEI_MARKET);
        mMarketPackageMaps.put("meizu", PACKAGE_MEIZU_MARKET);
    }

    /**
     * Maps a short store key such as "xiaomi" to that store's package name; checkSingleMarket
     * looks googleID up here.
     */
    private Map<String, String> mMarketPackageMaps = new HashMap<String, String>();


    /**
     * 跳转到应用市场, 目标 google id 为null, 则会调起选择对话框, 否则按照 google id 进行. 目标应用为当前应用.
     *
     * @param fragment      参照碎片
     * @param googleID       目标应用汇, google id, null则会调起选择对话框
     * @return
     */
    public boolean gotoMarket(@NonNull BaseFragment fragment, String googleID) {
        return gotoMarket(fragment, googleID, BsLogicUtils.Apk.getAppPackageName());
    }

    /**
     * 跳转到应用市场, 目标 google id 为null, 则会调起选择对话框, 否则按照 google id 进行. 目标应用为当前应用.
     *
     * @param context   参照Acitvity
     * @param googleID  目标应用汇, google id, null则会调起选择对话框
     * @return 是否成功调起应用汇
     */
    public boolean gotoMarket(@NonNull Context context, String googleID) {
        return gotoMarket(context, googleID, BsLogicUtils.Apk.getAppPackageName());
    }

    /**
     * 跳转到应用市场, 目标 google id 为null, 则会调起选择对话框, 否则按照 google id 进行. 目标应用包名由displayPserialum指定
     *
     * @param context   参照Acitvity
     * @param googleID  目标应用汇, google id, null则会调起选择对话框
     * @param appPackageName 目标应用包名
     * @return 是否成功调起应用汇
     */
    public boolean gotoMarket(@NonNull Context context, String googleID,
                              @NonNull String appPackageName) {
        // null means the store page was already started, an empty list means no store is
        // installed, and a non-empty list means several stores are installed and none was chosen.
        List<MarketInfo> infos = checkSingleMarket(context, googleID, appPackageName);
        if (infos == null) {
            return true;
        }
        if (infos.isEmpty()) {
            return false;
        }
        // The intent carries no class name, so with several handlers the system resolves which
        // store opens.
        Intent intent = getMarketIntent(appPackageName);
        startMarketPage(context, intent);
        return true;
    }


    /**
     * 跳转到应用市场, 目标 google id 为null, 则会调起选择对话框, 否则按照 google id 进行. 目标应用包名由displayPserialum指定
     *
     * @param fragment   参照碎片
     * @param googleID  目标应用汇, google id, null则会调起选择对话框
     * @param appPackageName 目标应用包名
     * @return 是否成功调起应用汇
     */
    public boolean gotoMarket(@NonNull BaseFragment fragment, String googleID,
                              @NonNull String appPackageName) {
        List<MarketInfo> infos = checkSingleMarket(fragment.getContext(), googleID, appPackageName);
        // isEmpty covers both null and an empty list. For null, infos == null is true because the
        // page was already started; for an empty list it is false because no store is installed.
        if (SysUtils.Arrays.isEmpty(infos)) {
            return infos == null;
        }
        showChoseMarketDialog(fragment, appPackageName, infos);
        return true;
    }

    /**
     * 显示选择应用汇对话框
     *
     * @param infos 应用汇列表
     */
    private void showChoseMarketDialog(final @NonNull BaseFragment fragment,
                                       final @NonNull String appPackageName,
                                       final @NonNull List<MarketInfo> infos) {
        List<Drawable> icons = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (MarketInfo info : infos) {
            icons.add(info.mIcon);
            names.add(info.mName);
        }

        final GridCenterDialogFragment dialogFragment
                = DialogFactory.buildGridCenterFragment(DIALOG_DEF_SPAN, null);
        dialogFragment.setTitle(ThemeManager.getString(R.string.bsvw_open_market_way));
        dialogFragment.setDrawables(icons);
        dialogFragment.setTexts(names);
        dialogFragment.setOnItemClickListener(new GridCenterDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String text, int index) {
                // The index is checked against infos because the dialog's rows were built from
                // this same list in this order.
                if (index >= 0 && index < infos.size()) {
                    MarketInfo info = infos.get(index);
                    Intent intent = getMarketIntent(appPackageName);
                    // Pins the intent to the chosen store's activity so the system does not ask
                    // again.
                    intent.setClassName(info.mPackageName, info.mClazz);
                    startMarketPage(fragment.getContext(), intent);
                }
                // Dismisses in every case, including an index out of range.
                dialogFragment.dismiss();
            }
        });
        dialogFragment.show(fragment);
    }

    /**
     * 检查是否可以唯一确定应用汇
     *
     * @param context
     * @param googleID
     * @return 若能唯一确定则跳转到应用汇并返回null, 不能确定则返回应用汇列表信息
     */
    @Nullable
    private List<MarketInfo> checkSingleMarket(@NonNull Context context, String googleID, @NonNull String appPackageName) {
        // The same intent is both queried and launched, so the activities found are exactly those
        // able to open it.
        Intent intent = getMarketIntent(appPackageName);
        List<MarketInfo> infos = getInstalledMarkets(context, intent);
        // 手机上没装应用汇, 提示错误
        if (SysUtils.Arrays.isEmpty(infos)) {
            String error = ThemeManager.getString(R.string.bsvw_open_market_fail);
            AlertToast.showAlert(context, error);
            // getInstalledMarkets never returns null, so this returns an empty list, which callers
            // read as "no store installed".
            return infos;
        }

        // 只有1个应用汇, 直接跳转
        if (infos.size() == 1) {
            // With one handler there is nothing to choose, so the intent is started without a
            // class name.
            startMarketPage(context, intent);
            return null;
        }

        // google id 非法, 返回 infos
        if (!TextUtils.isEmpty(googleID)) {
            // 在应用汇列表中找到了 google id 对应的应用汇, 直接跳转
            String packageName = mMarketPackageMaps.get(googleID);
            MarketInfo info = null;
            for (MarketInfo item : infos) {
                if (item.mPackageName.equals(packageName)) {
                    info = item;
                    break;
                }
            }
            if (info != null) {
                intent.setClassName(info.mPackageName, info.mClazz);
                startMarketPage(context, intent);
                return null;
            }
        }

        return infos;
    }


    /**
     * 获取跳转到应用汇中对应应用页面的 intent
     *
     * @param appPackageName
     * @return
     */
    private Intent getMarketIntent(@NonNull String appPackageName) {
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * 跳转到应用汇页面
     *
     * @param intent
     */
    private void startMarketPage(@NonNull Context context, @NonNull Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // 跳转应用汇失败
            String error = ThemeManager.getString(R.string.bsvw_open_market_fail);
            AlertToast.showAlert(context, error);
        }
    }

    /**
     * 获取手机上安装的应用汇信息
     *
     * @param context
     * @param intent
     * @return
     */
    private List<MarketInfo> getInstalledMarkets(@NonNull Context context, @NonNull Intent intent) {
        // 应用汇列表消息
        List<MarketInfo> infos = new ArrayList<>();

        // 获取能够处理 Intent 中 uri 的应用列表
        PackageManager pm = context.getPackageManager();
        // Flags 0 means no extra match filtering; each result is one activity able to handle the
        // intent.
        List<ResolveInfo> resinfos = pm.queryIntentActivities(intent, 0);
        if (SysUtils.Arrays.isEmpty(resinfos)) {
            return infos;
        }
        // 提取应用信息
        for (ResolveInfo ri : resinfos) {
            // Entries without a package or activity name are skipped, because both are needed by
            // setClassName and by the googleID match.
            if (ri.activityInfo == null || ri.activityInfo.applicationInfo == null ||
                    TextUtils.isEmpty(ri.activityInfo.packageName) ||
                    TextUtils.isEmpty(ri.activityInfo.name)) {
                continue;
            }

            ApplicationInfo ai = ri.activityInfo.applicationInfo;
            MarketInfo info = new MarketInfo();
            // The icon and label come from the store's application info; the label is turned into
            // the name shown in the dialog.
            info.icon(ai.loadIcon(pm
                    )).name(ai.loadLabel(pm).toString()).packageName(ri.activityInfo.packageName)
                    .clazz(ri.activityInfo.name);
            infos.add(info);
        }

        return infos;
    }

    /**
     * 应用信息
     *
     */
    private static final class MarketInfo {
        /**
         * Filled through the chained setters in getInstalledMarkets, which puts in only entries
         * whose package and class names are not empty.
         */
        private Drawable mIcon;
        private @NonNull String mName;
        private @NonNull String mPackageName;
        private @NonNull String mClazz;

        public MarketInfo() {
        }

        public MarketInfo icon(Drawable icon) {
            mIcon = icon;
            return this;
        }

        public MarketInfo name(String name) {
            mName = name;
            return this;
        }

        public MarketInfo packageName(String packageName) {
            mPackageName = packageName;
            return this;
        }

        public MarketInfo clazz(String clazz) {
            mClazz = clazz;
            return this;
        }
    }
}
