/*
 * Keeps the app's display language: ids registered with addLanguage map to fixed Locales, one id
 * is current, and updateLanguage pushes its Locale into the Resources configuration of the given
 * context, the application context and ShareData.sAppContext. switchLanguage wraps that with
 * checks and then calls every registered LangAssociator with the new id. attachBaseContext reads
 * the current Locale, so on API 24+ updateLanguage must first have set a registered id; until then
 * the current id is LANG_MAX. All state sits in one lazily created instance.
 */
package com.galmevo.wukit.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.galmevo.wukit.ShareData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 功能: 应用语言管理类
 * 使用:
 * 1. 程序初始化时注册支持的语言("addLanguage")
 * 2. 程序初始化时检测系统语言设置("getSystemLanguage"), 若不支持则使用默认语言("setDefLanguage")
 * 3. 通过"updateLanguage"初始化当前语言, Activity的"attachBaseContext"方法中调用"attachBaseContext"
 * 4. 重启等特殊情况, 将上一次的语言编号保存("getCurLanguage"/"getLangString")到文件中, 读取该编号后通过"updateLanguage"进行复原.
 * 5. 切换语言时使用"switchLanguage"
 */
public class LanguageManager {
    // 语言
    public enum LanguageId {
        /**
         * Each constant's ordinal indexes mLocales, so this order must match that array; LANG_MAX
         * has no Locale there.
         */
        LANG_EN,                      /* 英语, 必须为最小, 对应0 */
        LANG_ZH,                      /* 中文 */
        LANG_FR,                      /* 法语 */
        LANG_MAX                      /* 无效值 */
    }
    // 单例
    private static volatile LanguageManager sInstance = null;
    /**
     * Holds registered languages only; every "is this supported" check reads this map's keys.
     */
    private Map<LanguageId, Locale> mLanguages = new HashMap<>();
    /**
     * Fallback returned by getSystemLanguage; setDefLanguage accepts only ids already in
     * mLanguages, so addLanguage must come first.
     */
    private LanguageId mDefLangId = LanguageId.LANG_EN;
    private LanguageId mCurLangId = LanguageId.LANG_MAX;      // 当前语言

    // 按LanguageId的顺序排列
    private Locale[] mLocales = {Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE, Locale.FRANCE};

    // 关联者, 需要通过该接口实现各类特殊的语言实时切换
    public interface LangAssociator {
        void switchLanguage(LanguageId langId, boolean notify);
    }
    /**
     * Called in registration order by forceAssociators; an associator added twice is called twice,
     * and unRegisterAssociator removes one entry per call.
     */
    private List<LangAssociator> mLangAssociators = new ArrayList<>();

    /**
     * 功能: 将应用语言id转换为C库所使用id, 解决其定义不一致的问题
     *
     * @param id 应用语言id
     * @return c库接口使用id
     */
    public static byte mapClibLanguage(LanguageId id) {
        // Only LANG_EN maps to 2; every other id, LANG_MAX included, maps to 1.
        switch (id) {
            case LANG_EN:
                return (byte) 2;
            default:
                return (byte) 1;
        }
    }

    /**
     * Double-checked locking: sInstance is volatile, so a thread that sees it non-null also sees
     * the finished constructor.
     */
    public static LanguageManager getInstance() {
        if (sInstance == null) {
            synchronized (LanguageManager.class) {
                if (sInstance == null) {
                    sInstance = new LanguageManager();
                }
            }
        }
        return sInstance;
    }

    private LanguageManager() {

    }

    /**
     * 功能: 注册语言关联者, 语言切换不使用activity.recreate时, 只能通过关联者实现运行时语言切换
     *
     * @param associator 关联者
     */
    public void registerAssociator(LangAssociator associator) {
        mLangAssociators.add(associator);
    }

    /**
     * 功能: 删除语言关联者
     *
     * @param associator 关联者
     */
    public void unRegisterAssociator(LangAssociator associator) {
        mLangAssociators.remove(associator);
    }

    /**
     * The id must not be LANG_MAX, whose ordinal 3 lies past the three entries of mLocales. Adding
     * an id again rewrites the same Locale.
     */
    public void addLanguage(@NonNull LanguageId languageId) {
        mLanguages.put(languageId, mLocales[languageId.ordinal()]);
    }

    public void setDefLanguage(@NonNull LanguageId languageId) {
        if (mLanguages.get(languageId) != null) {
            mDefLangId = languageId;
        }
    }

    /**
     * 功能: 获取app支持的语言
     *
     * @return 语言列表
     */
    public ArrayList<LanguageId> getSupportLanguages() {
        // A new list on each call; its order follows the HashMap, not the enum.
        return new ArrayList<>(mLanguages.keySet());
    }

    /**
     * 获取系统语言, 具体步骤为:<br />
     * 1. 从系统获取当前语言<br />
     *  1.1 当前语言被app支持, 返回当前语言<br />
     *  1.2 当前语言不支持, 返回默认语言<br />
     *
     * @return 语言ID
     */
    @NonNull
    public LanguageId getSystemLanguage() {
        // 系统获取当前值
        Locale locale = Locale.getDefault();
        // Only the language code is compared, so a system locale such as zh_TW matches LANG_ZH,
        // whose Locale has code "zh". The three Locales have distinct codes, so map order cannot
        // change the result.
        for (Map.Entry<LanguageId, Locale> entry : mLanguages.entrySet()) {
            if (entry.getValue().getLanguage().equals(locale.getLanguage())) {
                return entry.getKey();
            }
        }
        return mDefLangId;
    }

    @NonNull
    public LanguageId getCurLanguage() {
        return mCurLangId;
    }

    public Locale getCurLocale() {
        // Needs a current id other than LANG_MAX, whose ordinal 3 is past the end of mLocales.
        return mLocales[mCurLangId.ordinal()];
    }

    // 判断是否当前语言
    public boolean currentSameLanguage(LanguageId languageId) {
        return mCurLangId == languageId;
    }

    // attachBaseContext时调用更新系统资源
    public Context attachBaseContext(Context context) {
        // Below API 24 the context comes back unchanged; there the locale comes only from
        // updateConfiguration in updateLanguage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context);
        } else {
            return context;
        }
    }

    @TargetApi(24)
    private Context updateResources(Context context) {
        // 版本大于等于24, 使用新的设置方式
        Resources resources = context.getResources();
        Locale locale = getCurLocale();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        configuration.setLocales(localeList);
        // Also replaces the process-wide default locale list.
        LocaleList.setDefault(localeList);

        // The returned context carries the modified configuration; the caller hands it on as the
        // Activity's base context.
        return context.createConfigurationContext(configuration);
    }

    public LanguageId getDefLangId() {
        return mDefLangId;
    }

    // 获取指定语言id字符串
    public String getLangString(LanguageId languageId) {
        if (languageId == LanguageId.LANG_MAX) {
            // LANG_MAX yields "none" instead of indexing mLocales; other ids give their language
            // code, e.g. LANG_FR gives "fr".
            return "none";
        } else {
            return mLocales[languageId.ordinal()].getLanguage();
        }
    }

    /**
     * 功能: 切换语言, 并通知所有注册的关联者
     *
     * @param context 系统context
     * @param langId  切换的id
     * @return 切换前的id
     */
    public LanguageId switchLanguage(Context context, LanguageId langId) {
        return switchLanguage(context, langId, true);
    }

    /**
     * 功能: 切换语言, 并通知所有注册的关联者
     *
     * @param context 系统context
     * @param langId  切换的id
     * @param notify  是否通知其他来源
     * @return 切换前的id
     */
    public LanguageId switchLanguage(Context context, LanguageId langId, boolean notify) {
        // An unregistered id changes nothing and returns the current id, which the caller cannot
        // tell apart from the same-language case below.
        if (!mLanguages.containsKey(langId)) {
            return mCurLangId;
        }

        // 语言相同不需要进行切换
        if (mCurLangId == langId) {
            return mCurLangId;
        }

        // Any exception is swallowed. updateLanguage may already have changed mCurLangId, so the
        // id held before the switch is returned.
        LanguageId prevLang = mCurLangId;
        // updateLanguage returns the id held before the change; langId is already known to be
        // registered, so its lookup succeeds.
        try {
            // 系统切换语言
            LanguageId srcLang = updateLanguage(context, langId);
            // 通知所有关联者进行语言切换
            forceAssociators(notify);

            // 创建一个webView并立即销毁
            WebView webView = new WebView(context);
            // Runs only after resources and associators have been updated; an exception here still
            // reaches the catch with mCurLangId already changed.
            webView.destroy();

            return srcLang;
        } catch (Exception e) {
            e.printStackTrace();
            return prevLang;
        }
    }

    // 更新当前语言
    public void updateLanguage(Context context) {
        // Reapplies the current id; throws while it is still LANG_MAX or unregistered, because no
        // Locale is found.
        updateLanguage(context, getCurLanguage());
    }

    public LanguageId updateLanguage(Context context, LanguageId newLangId) {
        Locale locale = mLanguages.get(newLangId);
        if (locale == null) {
            throw new RuntimeException("set lang fail, not support, lang id = " + newLangId);
        }

        // 获取语言前先记录原有id
        LanguageId srcLang = getCurLanguage();
        // Set before the configuration work below, so a failure there leaves the new id recorded.
        mCurLangId = newLangId;

        // 应用切换语言
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Any user font scale is overridden to 1.0 together with the locale.
        config.fontScale = 1.0f; // 切换为标准字号
        // API 24+ sets a one-entry locale list; API 17 to 23 also sets layout direction from the
        // locale; older versions write the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            config.setLocales(new LocaleList(locale));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            config.setLayoutDirection(locale);
        } else {
            config.locale = locale;
        }
        // The same config object goes to three Resources instances so the activity, the
        // application and the shared context all resolve strings in the new language.
        resources.updateConfiguration(config, dm);
        context.getApplicationContext().getResources().updateConfiguration(config, dm);
        // 切换共享数据中保存的context
        if (ShareData.sAppContext != null) {
            ShareData.sAppContext.getResources().updateConfiguration(config, dm);
        }


        return srcLang;
    }

    // 遍历所有注册的关联对象进行语言切换
    private void forceAssociators(boolean notify) {
        LanguageId langId = getCurLanguage();
        // The list is iterated directly, so an associator must not register or unregister from
        // inside its callback.
        for (LangAssociator associator : mLangAssociators) {
            associator.switchLanguage(langId, notify);
        }
    }
}
