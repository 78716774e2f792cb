/*
 * Turns parsed manifest configuration items into UI data objects for a list, choosing each
 * object's class from the item's UI type, and builds the placeholder data shown when no devices
 * are linked. buildTpData reads each item's numeric UI type through getUiType and looks up the
 * registered class in a table keyed by enum ordinal. It then instantiates that class reflectively
 * with the fragment and attaches the item and adapter to it. Items that cannot be mapped or built
 * are dropped, so one bad item does not stop the rest of the list. The static table is filled once
 * when the class loads and is only read after that.
 */
package com.galmevo.lnkg.ui.module.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV1;
import com.galmevo.lnkg.parse.LnkgTemplateDev;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpBaseUiTypeData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeCheckBoxData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeDhxData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeRgblData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeSceneData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeSeekBarData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeSelectData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeTempData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeTimerData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeTimerDelayData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeTimerPeriodData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpUiTypeTimerPeriodNoreptData;
import com.galmevo.view.recyview.BaseExpandableAdapter;
import com.galmevo.wukit.tools.system.SysUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class CmtyTpListDataHelper {
    /**
     * Keyed by UiType ordinal rather than by the raw value from the config item; a UiType with no
     * entry here produces no list row.
     */
    private static final SparseArray<Class<? extends CmtyTpBaseUiTypeData>> sUiTypeCls = new SparseArray<>();
    static {
        put(LnkgManifestCfgItemV1.UiType.TEMP, CmtyTpUiTypeTempData.class);
        put(LnkgManifestCfgItemV1.UiType.SEEKBAR, CmtyTpUiTypeSeekBarData.class);
        put(LnkgManifestCfgItemV1.UiType.CHECKBOX, CmtyTpUiTypeCheckBoxData.class);
        put(LnkgManifestCfgItemV1.UiType.WHEEL, CmtyTpUiTypeSelectData.class);
        put(LnkgManifestCfgItemV1.UiType.TIMER, CmtyTpUiTypeTimerData.class);
        put(LnkgManifestCfgItemV1.UiType.DURATION, CmtyTpUiTypeTimerDelayData.class);
        put(LnkgManifestCfgItemV1.UiType.TIMER_PERIOD, CmtyTpUiTypeTimerPeriodData.class);
        put(LnkgManifestCfgItemV1.UiType.TIMER_PERIOD_NOREAPT, CmtyTpUiTypeTimerPeriodNoreptData.class);
        put(LnkgManifestCfgItemV1.UiType.IMAGE, CmtyTpUiTypeSceneData.class);
        put(LnkgManifestCfgItemV1.UiType.RGB_L, CmtyTpUiTypeRgblData.class);
        put(LnkgManifestCfgItemV1.UiType.DHX, CmtyTpUiTypeDhxData.class);
    }

    /**
     * Stores by ordinal, so every lookup must also use ordinal(), as buildTpData does.
     */
    private static void put(LnkgManifestCfgItemV1.UiType type, Class<? extends CmtyTpBaseUiTypeData> clz) {
        sUiTypeCls.put(type.ordinal(), clz);
    }

    /**
     * Returns an empty list, never null, when the input is null or empty; items for which the
     * per-item builder returns null are left out, so the result can be shorter than tpDatas.
     */
    @NonNull
    public static List<CmtyTpBaseUiTypeData> buildTpData(BaseFragment fragment, List<LnkgCfgItemBase> tpDatas, BaseExpandableAdapter adapter) {
        List<CmtyTpBaseUiTypeData> result = new ArrayList<>();
        if(tpDatas == null || tpDatas.size() == 0) {
            return result;
        }
        for (LnkgCfgItemBase item : tpDatas) {
            CmtyTpBaseUiTypeData cmtyTpBaseUiTypeData = buildTpData(fragment, (LnkgManifestCfgItemV1) item, adapter);
            if (cmtyTpBaseUiTypeData != null) {
                result.add(cmtyTpBaseUiTypeData);
            }
        }
        return result;
    }

    /**
     * Returns null when any argument is null, when the UI type index is out of range, or when no
     * class is registered for that type.
     */
    @Nullable
    private static CmtyTpBaseUiTypeData buildTpData(BaseFragment fragment, LnkgManifestCfgItemV1 itemData, BaseExpandableAdapter adapter) {
        if (fragment == null || itemData == null || adapter == null) {
            return null;
        }
        CmtyTpBaseUiTypeData result = null;
        LnkgManifestCfgItemV1.UiType uiType = getUiType(itemData);
        if(uiType == null) {
            return null;
        }
        Class<? extends CmtyTpBaseUiTypeData> cls = sUiTypeCls.get(uiType.ordinal());
        if (cls == null) {
            return null;
        }
        try {
            // getConstructor finds only public constructors, so each registered class needs a
            // public constructor taking exactly a BaseFragment; otherwise the exception is caught
            // below and result stays null.
            Constructor<? extends CmtyTpBaseUiTypeData> constructor = cls.getConstructor(BaseFragment.class);
            constructor.setAccessible(true);
            result = constructor.newInstance(fragment);
            result.setLnkgData(itemData);
            result.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static CmtyTpEmptyData buildEmptyData(@NonNull List<LnkgTemplateDev> devList, @NonNull List<String> imgUrls) {
        CmtyTpEmptyData data = new CmtyTpEmptyData();
        // A subList over the full range is a view backed by imgUrls, so later changes to imgUrls
        // show through mImagePath.
        data.mImagePath = imgUrls.subList(0, imgUrls.size());
        data.mTitle = getEmptyDataString(devList, ThemeManager.getString(R.string.lnkg_modl_no_lk_dev));
        return data;
    }

    /**
     * Joins the non-empty show names with the themed separator and substitutes the joined text
     * into template via String.format, so template needs a format specifier to receive it; for
     * example, names "Lamp" and "Fan" give "Lamp", then the separator, then "Fan".
     */
    public static String getEmptyDataString(@NonNull List<LnkgTemplateDev> devList, String template) {
        StringBuilder builder = new StringBuilder();
        String spaceString = ThemeManager.getString(R.string.lnkg_modl_no_lk_space);
        for (int i = 0; i < devList.size(); i++) {
            LnkgTemplateDev dev = devList.get(i);
            // Null devices, and names that SysUtils.Text.isEmpty treats as empty, add nothing to
            // the output.
            String itemStr = dev != null ? dev.getShowName() : null;
            if (!SysUtils.Text.isEmpty(itemStr)) {
                builder.append(itemStr);
                // No separator is added after the entry at the last index of devList.
                if (i < devList.size() - 1) {
                    builder.append(spaceString);
                }
            }
        }
        return String.format(template, builder.toString());
    }

    private static LnkgManifestCfgItemV1.UiType getUiType(@NonNull LnkgManifestCfgItemV1 cfgItem) {
        int index = cfgItem.getUiType();
        LnkgManifestCfgItemV1.UiType[] uiArray = LnkgManifestCfgItemV1.UiType.values();
        // A raw value of 0 and any value at or above the enum's length map to null, so the first
        // constant is never selected; a value of 3 selects values()[3].
        return (index > 0 && index < uiArray.length) ? uiArray[index] : null;
    }
}
