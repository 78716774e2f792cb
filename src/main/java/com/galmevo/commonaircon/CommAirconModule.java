/*
 * Plugs the common air-conditioner module into the host module framework. init runs the native
 * module setup and collects ClassCopyInfo descriptors for the module's data classes, which
 * getJniClass hands back. The static builders read the device state from
 * ICommonAirconCtrl.getCmacInfo() when they run and return settings-list rows for the child lock,
 * the temperature curve and smart temperature control, or null when the feature is absent. Their
 * click handlers check admin permission, send the change through the same controller, then update
 * the cached state on success or roll the row back on failure. The remaining helpers build spanned
 * text with tinted icons, and the native declarations expose matching and infrared-remote
 * operations.
 */
package com.galmevo.commonaircon;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.data.ClibCmac24HourRecord;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.commonaircon.data.ClibCmacIrtBrands;
import com.galmevo.commonaircon.data.ClibCmacIrtMatchItem;
import com.galmevo.commonaircon.data.ClibCmacIrtTryItem;
import com.galmevo.commonaircon.data.ClibCmacPair;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.commonaircon.data.ClibCmacSTC;
import com.galmevo.commonaircon.data.ClibCmacSTCPoint;
import com.galmevo.commonaircon.ui.CmacSmartTempFragment;
import com.galmevo.commonaircon.ui.CmacTempCurveFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.span.VerticalImageSpan;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup happens only in init; procCompatible, run and release do nothing here, so the module holds
 * no resources beyond the descriptor list.
 */
public class CommAirconModule implements ModuleInterface {
    private final static String NAME = "module_comm_aircon";

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        jniInitModule();

        // Each call appends to mClassCopyInfos rather than replacing it, giving ten descriptors,
        // one per imported data class, in this order.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmac24HourRecord.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacSCT.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacSTC.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacSTCPoint.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacPair.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacIrKey.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacIrtBrands.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacIrtMatchItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCmacIrtTryItem.class));
        return 0;
    }

    @Override
    public void procCompatible(String compatible) {
    }

    @Override
    public void run() {
    }

    @Override
    public void release() {
    }

    /**
     * Empty until init fills it; getJniClass returns this same list object, not a copy, so callers
     * see later additions.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();
    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    /**
     * Called once at the start of init, before any descriptor is collected; its return value is
     * not passed on, as init returns 0.
     */
    private native static int jniInitModule();





    /**
     * Returns null when the app config disables child lock, when the controller has no info yet,
     * or when the device lacks child-lock support. Otherwise it returns an expandable row with
     * three choices and marks the one that matches the device's current mode.
     */
    public static SimpleExpandData buildChildLockItem(final DefaultDevSettingImpl setting,
                                                      boolean expand,
                                                      IItemClickListener<BaseHolderData> listener,
                                                      final @NonNull ICommonAirconCtrl airconCtrl) {
        if (!ShareData.sAppConfigHelper.getChildLockSupport()) {
            return null;
        }
        // 获取到数据
        final ClibCmacInfo cmacInfo = airconCtrl.getCmacInfo();
        if (cmacInfo == null || !cmacInfo.isSupportChildLock()) {
            return null;
        }
        // Only the values 0, 1 and 2 mark a child as selected; any other value, such as 3, leaves
        // all three children unselected.
        byte curMode = cmacInfo.getChildLockMode();

        SimpleExpandData childLockItem = buildExpandItem(
                ThemeManager.getString(R.string.cmac_childlock_title), expand, listener,
                new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View view, SimpleExpChildData data) {
                        // Without admin permission the tap is dropped silently, and the selection
                        // shown stays unchanged.
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        byte mode;
                        // The tapped child is identified by its short title, which must match the
                        // strings used in buildChildItems; tapping the "all" child yields mode 1,
                        // and an unmatched title falls back to 0 (off).
                        if (ThemeManager.getString(R.string.cmac_childlock_desp_short_off).equals(data.title)) {
                            mode = 0;
                        } else if (ThemeManager.getString(R.string.cmac_childlock_desp_short_all).equals(data.title)) {
                            mode = 1;
                        } else if (ThemeManager.getString(R.string.cmac_childlock_desp_short_power).equals(data.title)) {
                            mode = 2;
                        } else {
                            mode = 0;
                        }
                        // The cached mode is changed and the row refreshed only when the device
                        // accepts the command (result 0), so a failed command leaves the old
                        // choice highlighted.
                        int result = airconCtrl.ctrlChildLock(mode);
                        if (result == 0) {
                            cmacInfo.setChildLockMode(mode);
                            setting.refreshThisDataUi();
                        }
                        Log.Tools.i("control child lock,result : " + result);
                    }
                }, buildChildItems(curMode));
        childLockItem.clickAutoCollapse = true;
        return childLockItem;
    }

    /**
     * Returns null unless the device info exists and its smart curve reports support; the checkbox
     * starts from the curve's current enable flag.
     */
    public static SimpleCheckData buildTempCurveItem(final BaseFragment fragment, final int devHandle,
                                                 final @NonNull ICommonAirconCtrl airconCtrl) {
        final ClibCmacInfo cmacInfo = airconCtrl.getCmacInfo();
        if(cmacInfo == null) {
            return null;
        }
        final ClibCmacSTC stc = cmacInfo.getSmartCurve();
        if (stc == null || !stc.isSupport()) {
            return null;
        }
        final SimpleCheckData checkData = new SimpleCheckData();
        checkData.title = ThemeManager.getString(R.string.cmac_temp_curve);
        checkData.checked = stc.isEnable();
        checkData.checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cmacInfo == null) {
                    return;
                }
                // The curve is fetched again at click time so the handler acts on the object the
                // info holds now, not the one seen when the row was built.
                ClibCmacSTC stc = cmacInfo.getSmartCurve();
                if (stc == null) {
                    return ;
                }
                // With no curve points set, toggling has nothing to apply: the checkbox is reset
                // to the real state and the curve editor opens instead.
                if(!stc.hasSTCPoint()){
                    checkData.checked = stc.isEnable();
                    checkData.notifyDataChanged();
                    CmacTempCurveFragment.showThisPage(fragment, devHandle);
                    return;
                }
                // isOn is the checkbox state after the tap; a view that is not a CheckBox counts
                // as off.
                boolean isOn = v instanceof CheckBox && ((CheckBox) v).isChecked();
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    // The checkbox has already flipped in the UI, so a denied toggle restores the
                    // opposite of isOn to show the unchanged state.
                    checkData.checked = !isOn;
                    checkData.notifyDataChanged();
                    return;
                }
                stc.setEnable(isOn);
                // The curve is sent with its id set to 1 each time it is toggled here.
                stc.setId((byte) 1);
                // On a non-zero result both the model flag and the checkbox are reverted; on
                // success the checkbox already shows the new state, so no refresh is sent.
                int result = airconCtrl.ctrlSmartCurve(stc);
                if (result != 0) {
                    stc.setEnable(!isOn);
                    checkData.checked = !isOn;
                    checkData.notifyDataChanged();
                }
                Log.Tools.i("control temp curve,result : " + result);
            }
        };
        // Tapping the row itself, rather than the checkbox, always opens the curve page.
        checkData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData data) {
                CmacTempCurveFragment.showThisPage(fragment, devHandle);
            }
        };
        return checkData;
    }

    /**
     * Returns a row only when the device info and its smart temperature control exist, the control
     * is supported and its data is valid; every other case yields null.
     */
    @Nullable
    public static SimpleCheckData buildSmartTempItem(final BaseFragment fragment,
                                                     final int devHandle,
                                                     final @NonNull ICommonAirconCtrl airconCtrl) {
        // 获取到数据
        final ClibCmacInfo cmacInfo = airconCtrl.getCmacInfo();
        if (cmacInfo == null) {
            return null;
        }
        // AC 智能控温
        final ClibCmacSCT smartTempCtrl = cmacInfo.getSmartTempCtrl();
        if(smartTempCtrl == null) {
            return null;
        }
        StringBuilder desp = new StringBuilder();
        if (smartTempCtrl.isSupport() && smartTempCtrl.isDataValid()) {
            // The right-hand text stays empty unless the feature is on and the controller reports
            // isTgbShowMode.
            if (smartTempCtrl.isEnable() && airconCtrl.isTgbShowMode()) {
                List<ICommonAirconCtrl.ACSmartMode> smartModes = airconCtrl.getModeDesc(false);
                String modeDesp = "";
                // Takes the description of the first mode whose value equals the control's mode;
                // with no match, modeDesp stays empty and only the temperatures show.
                for (ICommonAirconCtrl.ACSmartMode mode : smartModes) {
                    if (mode.modeValue == smartTempCtrl.getMode()) {
                        modeDesp = mode.modeDesc;
                        break;
                    }
                }
                int disMin = UiUtils.TempHum.getDisplayTemp(smartTempCtrl.getMin());
                int disMax = UiUtils.TempHum.getDisplayTemp(smartTempCtrl.getMax());

                // The range appears only for a Chinese UI and when both display temperatures are
                // positive. For example, min 24 and max 26 give "24~" plus the formatted max, then
                // a space and the mode; when both are equal, only the formatted min is shown.
                if (disMin > 0 && disMax > 0 && ShareData.sLanguageManager.currentSameLanguage(
                        LanguageManager.LanguageId.LANG_ZH)) {
                    if(disMax == disMin){
                        desp.append(UiUtils.TempHum.getCentTempDesc(smartTempCtrl.getMin()));
                    } else {
                        desp.append(disMin).append("~").append(UiUtils.TempHum.getCentTempDesc(smartTempCtrl.getMax()));
                    }
                    desp.append(" ").append(modeDesp);
                }
            }

            final SimpleCheckData smartTempItem = new SimpleCheckData();
            smartTempItem.title = ThemeManager.getString(R.string.cmac_smart_temp);
            smartTempItem.rightDesc = desp.toString();
            smartTempItem.checked = smartTempCtrl.isEnable();
            smartTempItem.checkListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClibCmacSCT smartTempCtrl = cmacInfo.getSmartTempCtrl();
                    if(smartTempCtrl == null) {
                        return ;
                    }
                    // A minimum of 0 is treated as not yet configured, so the tap resets the
                    // checkbox and opens the setup page instead of toggling.
                    if(smartTempCtrl.getMin() == 0) {
                        smartTempItem.checked = smartTempCtrl.isEnable();
                        smartTempItem.notifyDataChanged();
                        CmacSmartTempFragment.showThisPage(fragment, devHandle);
                        return ;
                    }
                    boolean isOn = v instanceof CheckBox && ((CheckBox) v).isChecked();
                    // Same rollback as the temperature curve: the checkbox has already flipped, so
                    // it is set back when permission is missing.
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        smartTempItem.checked = !isOn;
                        smartTempItem.notifyDataChanged();
                        return;
                    }
                    smartTempCtrl.setEnable(isOn);
                    // On failure the enable flag and the checkbox are restored to their state
                    // before the tap.
                    int result = airconCtrl.ctrlSmartTemp(smartTempCtrl);
                    if (result != 0) {
                        smartTempCtrl.setEnable(!isOn);
                        smartTempItem.checked = !isOn;
                        smartTempItem.notifyDataChanged();
                    }
                    Log.Tools.i("control temp ctrl,result : " + result);
                }
            };
            // Tapping the row body always opens the smart temperature page, whatever the checkbox
            // state.
            smartTempItem.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View view, BaseHolderData data) {
                    CmacSmartTempFragment.showThisPage(fragment, devHandle);
                }
            };
            return smartTempItem;
        } else {
            return null;
        }
    }


    /**
     * 构建一个子选项，用于生成子项
     * @param title 标题
     * @param desc 描述
     * @param selected 是否被选中
     * @return 返回子项
     */
    private static SimpleExpChildData buildExpChildItem(@NonNull String title,
                                                        String desc,
                                                        boolean selected) {
        SimpleExpChildData resData = new SimpleExpChildData();
        resData.title = title;
        resData.desc = desc;
        resData.selected = selected;
        return resData;
    }

    /**
     * 构建一个展开项
     * @param title 标题
     * @param isExpand 展开状态
     * @param mItemClickListener 父项目点击监听器
     * @param childClickListener 子项目点击监听器
     * @param childItems 子项目
     * @return 返回该可展开的子项
     */
    private static SimpleExpandData buildExpandItem(@NonNull String title,
                                                    boolean isExpand,
                                                    IItemClickListener<BaseHolderData> mItemClickListener,
                                                    IItemClickListener<SimpleExpChildData> childClickListener,
                                                    SimpleExpChildData... childItems) {
        // showChildItem is set to true for every row this helper builds; callers only set extra
        // flags, such as clickAutoCollapse, afterwards.
        SimpleExpandData resData = new SimpleExpandData();
        resData.title = title;
        resData.isExpand = isExpand;
        resData.showChildItem = true;

        resData.mItemClickListener = mItemClickListener;
        resData.childClickListener = childClickListener;

        // The varargs order becomes the display order of the children.
        resData.setChildItems(childItems);
        return resData;
    }

    /**
     * 构建一堆子选项数组
     * @param curMode 当前选中的子项
     * @return 返回子项数组
     */
    private static SimpleExpChildData[] buildChildItems(byte curMode) {
        // The order off, all, power matches the mode values 0, 1 and 2 that the child-lock click
        // handler derives from these titles.
        return new SimpleExpChildData[] {
                buildExpChildItem(ThemeManager.getString(R.string.cmac_childlock_desp_short_off),
                        ThemeManager.getString(R.string.cmac_childlock_desp_off), curMode == 0),
                buildExpChildItem(ThemeManager.getString(R.string.cmac_childlock_desp_short_all),
                        ThemeManager.getString(R.string.cmac_childlock_desp_all), curMode == 1),
                buildExpChildItem(ThemeManager.getString(R.string.cmac_childlock_desp_short_power),
                        ThemeManager.getString(R.string.cmac_childlock_desp_power),curMode == 2)
        };
    }


    /*
     * 字符格式为 "room " + text，其中 "room" 被替换为着色后的图标
     */
    public static SpannableStringBuilder generateCustomText(int drawableResId, String text) {
        // The tint comes from the theme's icon-tint attribute, falling back to the comm_black_20
        // color when the theme does not set it.
        int colorTintId = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_icon_tint,
                ThemeManager.getColor(R.color.comm_black_20));
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("room ").append(text);
        // mutate() gives this drawable its own state, so tinting it does not recolor other users
        // of the same resource.
        Drawable drawable = DrawableCompat.wrap(ThemeManager.getDrawable(drawableResId).mutate());
        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(colorTintId));
        // ImageSpan draws using the drawable's bounds, so a square of the 14 dimen is set
        // explicitly; without bounds the icon would have zero size.
        drawable.setBounds(0, 0, ThemeManager.getDimens(R.dimen.fmwk_dimen_14), ThemeManager.getDimens(R.dimen.fmwk_dimen_14));
        ImageSpan iconSpan = new ImageSpan(drawable);
        // The span covers offsets 0 to 4, exactly the four placeholder characters; changing the
        // placeholder text means changing this end index too.
        ssb.setSpan(iconSpan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    /**
     * Formats the temperature in the given scale unit and puts the room-temperature icon in front
     * of it.
     */
    public static SpannableStringBuilder generateRoomTemp(float temp, int scaleUnit) {
        return generateCustomText(R.drawable.bsvw_ic_disp_roomtemp, UiUtils.TempHum.getCentTempDesc(temp, scaleUnit));
    }

    /**
     * Produces "temp" plus the temperature text, then, only when hum is above 0, two spaces, "hum"
     * and the humidity text. Each keyword is passed to checkSetSpan with its icon span; a humidity
     * of 0 or less leaves out both the humidity text and its icon.
     */
    public static SpannableStringBuilder generateRoomTempHum(int temp, int hum) {
        int colorTintId = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_icon_tint, ThemeManager.getColor(R.color.comm_black_20));
        int mImgSize = ThemeManager.getDimens(R.dimen.fmwk_dimen_14);
        boolean hasHum = hum > 0;
        String tempKey ="temp";
        String humKey ="hum";
        StringBuilder humTempDesp = new StringBuilder();
        humTempDesp.append(tempKey).append(UiUtils.TempHum.getCentTempDesc(temp));
        VerticalImageSpan tempImageSpan = UiUtils.View.buildImageSpan(mImgSize, R.drawable.bsvw_comm_room_temp, colorTintId);
        VerticalImageSpan humImageSpan = null;
        // The humidity span is built only when it will be used; otherwise it stays null and is
        // never applied.
        if(hasHum) {
            humTempDesp.append("  ").append(humKey).append(UiUtils.TempHum.getHumDesc(hum));
            humImageSpan = UiUtils.View.buildImageSpan(mImgSize, R.drawable.bsvw_comm_humi, colorTintId);
        }
        SpannableString humTempSpanableString = new SpannableString(humTempDesp);
        UiUtils.View.checkSetSpan(humTempSpanableString, tempImageSpan, tempKey);
        if(hasHum) {
            UiUtils.View.checkSetSpan(humTempSpanableString, humImageSpan, humKey);
        }
        return new SpannableStringBuilder(humTempSpanableString);
    }



    //======================JNI api========================

    /**
     * 启动空调匹配，在匹配之前必须调用此接口
     * @return 错误码
     */
    public native static int jniCmacMatchStart(int handle);

    /**
     * 结束空调匹配，在匹配之后必须调用此接口
     * @return 错误码
     */
    public native static int jniCmacMatchStop(int handle);

    /**
     * 获取匹配状态
     * @return 状态码
     */
    public native static int jniGetCmacMatchStat(@NonNull ClibCmacPair cmacPairInfo, String names, int style);

    /**
     * 控件空调儿童锁状态
     * @return 错误码
     */
    public native static int jniCtrlChildLockStat(int handle,boolean on_off,byte mode);

    /**
     * 控制空调的温度曲线
     * @return 错误码
     */
    public native static int jniCtrlTempCurve(int handle,  boolean force, String sn, ClibCmacSTC stc);

    /**
     *  控制空调的智能控制
     */
    public native static int jniCtrlSmartTemp(int handle, boolean force, String sn,ClibCmacSCT sct);

    //============红外学习遥控器API==============================
    /**
     * 开启更换品牌匹配
     */
    public native static int jniCmacStartIrtMatch(byte handle,String jsonStr);



    /**
     * Like the other native calls, it returns an int result code from the native layer.
     */
    public native static int jniCmacIrtKeyTry(int handle, int mod);
    public native static int jniCmacIrtKeyStop(int handle);

    /**
     * Save and learn take the same argument shape: an int handle, an int i1 and a non-null string.
     */
    public native static int jniCmacIrtSave(int handle, int i1, @NonNull String blankString);

    public native static int jniCmacIrtLearn(int handle, int i1, @NonNull String blankString);

    /**
     * The handle is a byte here, as in jniCmacStartIrtMatch, while the other calls take an int, so
     * callers must narrow the handle for these two.
     */
    public native static int jniCmacQueryBrandList(byte handle);

    /**
     * Uses the same handle and i1 pair as save and learn, but takes no string.
     */
    public native static int jniCmacIrtKeyDelete(int handle, int i1);

    /**
     * 获取取支持的品牌列表
     */
    public native static int jniCmacGetBrandList(String jsonStr,
                                                 ClibCmacIrtBrands brandList);

    /**
     * 获取品牌预测步骤
     */
    public native static ClibCmacIrtMatchItem[] jniCmacGetMatchStep(String jsonStr);

}
