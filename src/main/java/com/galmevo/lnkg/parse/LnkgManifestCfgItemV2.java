/*
 * Extends the V1 item with device matching and more display data. An item may list allowed
 * subtypes, exttypes and extra types. isMyDev checks one device digest against those lists,
 * hasQualifiedDev looks for any match in a sub-device list, and checkSelectType applies the
 * single-select rule. Image names and the lite icon are not fetched through the cache; their paths
 * are built on each call from the icon directory of the V2 manifest held in the shared memory
 * cache, so the cache callbacks do nothing. Its own UiType enum and checker accept more ui_type
 * values and keys than V1. Runtime flags for chosen and prime state, and a mutually exclusive
 * item, sit beside the parsed data.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgFileManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LnkgManifestCfgItemV2 extends LnkgManifestCfgItemV1 implements LnkgDevFilter {

    /**
     * Inside this class this enum hides V1's UiType, so the checker below bounds ui_type by this
     * MAX (34) and accepts 1 through 33. The first twenty ordinals match V1's, so values 1 to 19
     * mean the same in both.
     */
    public enum UiType {
        NONE,
        TEMP,       /** 温度 */
        SEEKBAR,    /** 拖动条 */
        CHECKBOX,   /** 选择框 */
        WHEEL,      /** 轮子 */
        TIMER,      /** 定时 */
        TIMER_PERIOD,  /*循环定时*/
        DURATION,   /** 时长 */
        TEMPECURVE, /** 温控曲线 */
        IMAGE,      /** 图片列表 */
        RGB_L,      /** RGB灯 */
        TIMER_PERIOD_NOREAPT,  /*循环定时 无重复*/
        LIGHT_GROUP,            /*灯组*/
        DHX,            /** 可视可听*/
        WUKONG_LEARNING_KEY,     /*悟空学习按键*/
        STB_KEY,
        TV_KEY,
        EHWUKONG_LEANING_KEY,
        WC_L,
        SEEKBAR_TWO_ENDS,
        //红外转发器红外学习状态
        IRREPEATER_LEARNING_KEY,
        //云壁虎渐变开关
        MACBEE_GRADUAL_ONOFF,
        //颜色渐变多色部分
        SECTIONS,
        //视频云台角度
        VIDEO_ANGLE,
        WC_WIFI,
        WC_L5,
        //音响专用UIT
        PAD_MUSIC,
        DBOX,
        LUMIN_SENSOR,
        MUL_6IN1_IRT_KEY,
        BLD_IRT_KEY,
        SCENE_PANEL,
        //联合触发UIT
        LHX_TRIGGER,
        //多控制器
        MUL_CTRL_BOX,
        MAX,    /* maximum, please add the new type above */
    }

    /** 选择项类型 */
    private final static int SELECT_TYPE_SINGLE = 1;
    private final static int SELECT_TYPE_MULTI = 2;

    /** 设备子类型 */
    public static final String KEY_SUB_TYPE = "subtype";
    /** 设备扩展类型 */
    public static final String KEY_EXT_TYPE = "exttype";
    /** 额外条件, 如不设置, 则无额外条件判定 */
    public static final String KEY_EXTRA_TYPE = "extra_type";
    /** 图标 */
    public static final String KEY_ICON = "icon";
    /** 微型图标*/
    public static final String KEY_LITE_ICON = "lite_icon";
    /** 联合配置 */
    public static final String KEY_UNION_CONFIG = "union_config";
    /** 描述列表 */
    public static final String KEY_VALUE_DESC = "value_desc";
    /** 值映射 */
    public static final String KEY_VALUE_MAP = "value_map";
    /** UIT_SECTIONS 多色分段UIT中，分段的名称 */
    public static final String KEY_SECT_DESC = "sect_desc";
    /** UIT_SECTIONS 多色分段UIT中，分段的节点值 */
    public static final String KEY_SECT_NODE = "sect_node";
    /** 水平方向的区间数值*/
    public static final String KEY_HORIZONTAL_RANGE = "horizon_range";
    /** 垂直方向的区间数值 */
    public static final String KEY_VERTICAL_RANGE = "vertical_range";
    /** 支持的可选项位 */
    public static final String KEY_SUPPORT_BIT = "support_bit";

    private LnkgManifestCfgItemV2 mExcludeItemRef;  /* 与当前配置项互斥的配置项引用 */
    /**
     * getIcon returns this raw value unchanged, while the lite icon name is joined to the manifest
     * icon directory in getLiteIconPath.
     */
    private String mIconPath;                       /* 图标 */
    private String mLiteIconPath;
    /**
     * In isMyDev a null list places no constraint on that field, but a non-null list, even an
     * empty one, must contain the device's value.
     */
    private ArrayList<Integer> mSubTypes;           /* 子类型 */
    private ArrayList<Integer> mExtTypes;           /* 扩展类型 */
    private ArrayList<Integer> mExtraTypes;         /* 额外条件 */

    /**
     * Stays false unless select_type 1 is bound.
     */
    private boolean mSingle;            /* 是否单选 */
    private String mUnionCfgItemName;   /* 联合配置 */

    /**
     * Like the other lists here, null until its setter stores a copy.
     */
    private ArrayList<String> mValueDesc;   /* 描述数组 */
    private ArrayList<Integer> mValueMap;
    private ArrayList<String> mSectDesc;
    private ArrayList<Integer> mSectNodes;
    private ArrayList<Integer> mHorizontalRange;
    private ArrayList<Integer> mVerticalRange;
    private int mSupportBit;

    /**
     * Separate from V1's checker because it carries the wider V2 key list and V2's UiType bound.
     */
    private static CfgItemJsonChecker sJsonChecker = new CfgItemJsonChecker();

    /** 是否被选中 */
    private boolean mIsChoosen;
    /** 是否为基础设置内容 */
    private boolean mIsprime;

    @JSONField(serialize = false)
    public LnkgManifestCfgItemV2 getExcludeItem() {
        return mExcludeItemRef;
    }

    @JSONField(serialize = false)
    public void setExcludeItem(LnkgManifestCfgItemV2 excludeItem) {
        mExcludeItemRef = excludeItem;
    }

    @JSONField(serialize = false)
    public boolean isChoosen() {
        return mIsChoosen;
    }

    @JSONField(serialize = false)
    public void setChoosen(boolean isChoosen) {
        this.mIsChoosen = isChoosen;
    }

    @JSONField(serialize = false)
    public boolean isPrimeCfg() {
        return mIsprime;
    }

    @JSONField(serialize = false)
    /* package */ void setPrime(boolean isPrime) {
        mIsprime = isPrime;
    }

    @JSONField(serialize = false)
    /* package */ boolean hasQualifiedDev(List<DevInfoInterface> subDevs) {
        // Returns on the first sub-device whose digest passes isMyDev; an empty list gives false
        // and a null list throws.
        for (DevInfoInterface subDev : subDevs) {
            if (isMyDev(subDev.getDigest())) {
                return true;
            }
        }

        return false;
    }

    /* package */
    @JSONField(serialize = false)
    boolean checkSelectType(List<DevInfoInterface> subDevs) {
        // A single-select item needs exactly one device, so two devices give false. A multi-select
        // item accepts any count, zero included.
        if (isSingle()
                && subDevs.size() != 1) {
            return false;
        }

        return true;
    }

    /**
     * A null digest never matches; otherwise all three filters must pass. Example: subtypes [3,5],
     * exttypes and extra types unset: subtype 5 matches any exttype, subtype 4 fails.
     */
    @Override
    @JSONField(serialize = false)
    public boolean isMyDev(ClibDevDigest digest) {
        if (digest == null) {
            return false;
        }

        if (mSubTypes != null && !mSubTypes.contains(digest.getSubtype())) {
            return false;
        }
        if (mExtTypes != null && !mExtTypes.contains(digest.getExttype())) {
            return false;
        }

        if (mExtraTypes != null && !mExtraTypes.contains(digest.getExtratype())) {
            return false;
        }

        return true;
    }

    @JSONField(name = KEY_SELECT_TYPE)
    public void setSingle(int selectType) {
        // When select_type is absent this setter never runs, so mSingle keeps its default false.
        mSingle = (selectType == SELECT_TYPE_SINGLE);
    }

    @JSONField(serialize = false)
    public boolean isSingle() {
        return mSingle;
    }

    @JSONField(name = KEY_ICON)
    public void setIcon(String icon) {
        this.mIconPath = icon;
    }

    @JSONField(name = KEY_LITE_ICON)
    public void setLiteIconPath(String litIconPath) {
        this.mLiteIconPath = litIconPath;
    }

    @JSONField(serialize = false)
    public String getLiteIconPath() {
        // Returns null when no V2 manifest is cached or it has no icon directory. Example:
        // directory "icons" and name "a.png" give "icons/a.png" where the separator is '/'.
        LnkgManifestV2 mainfest = LnkgShareData.sLnkgMemCache.getManifestV2();
        String iconPath = mainfest != null ? mainfest.getIconPath() : null;
        return iconPath != null ? iconPath + File.separator + mLiteIconPath : null;
    }

    @Override
    @JSONField(name = KEY_IMAGE_ARRAY)
    public void setImageUrls(ArrayList<String> imageUrls) {
        // Unlike V1, stores names only: no cache lookup, no callback registration, and mImagePaths
        // stays null. getImageLocalPath resolves the names.
        mImageUrls = new ArrayList<>();
        mImageUrls.addAll(imageUrls);
    }

    @Override
    @JSONField(serialize = false)
    public List<String> getImageLocalPath() {
        List<String> localPaths = new ArrayList<>();
        // Recomputed on each call from the manifest currently cached, so it follows a change of
        // icon directory.
        LnkgManifestV2 mainfest = LnkgShareData.sLnkgMemCache.getManifestV2();
        String iconPath = mainfest != null ? mainfest.getIconPath() : null;
        // Returns empty when the icon directory is missing or no image names are stored. Example:
        // directory "d" and names ["a.png","b.png"] give ["d/a.png","d/b.png"] with '/' as
        // separator.
        if (iconPath == null || SysUtils.Arrays.isEmpty(mImageUrls)) {
            return localPaths;
        }

        for (String limg : mImageUrls) {
            String path = iconPath + File.separator + limg;
            localPaths.add(path);
        }
        return localPaths;
    }

    @JSONField(serialize = false)
    public String getIcon() {
        return mIconPath;
    }

    @JSONField(name = KEY_SUB_TYPE)
    public void setSubTypes(ArrayList<Integer> types) {
        mSubTypes = new ArrayList<>();
        // Stores a copy; a later change to the caller's list does not alter the filter.
        mSubTypes.addAll(types);
    }

    @JSONField(serialize = false)
    public List<Integer> getSubTypes() {
        // Returns a copy, so editing it does not change what isMyDev checks.
        List<Integer> types = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mSubTypes)) {
            types.addAll(mSubTypes);
        }
        return types;
    }

    @JSONField(name = KEY_EXT_TYPE)
    public void setExtTypes(ArrayList<Integer> extTypes) {
        mExtTypes = new ArrayList<>();
        mExtTypes.addAll(extTypes);
    }

    @JSONField(serialize = false)
    public List<Integer> getExtTypes() {
        List<Integer> types = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mExtTypes)) {
            types.addAll(mExtTypes);
        }
        return types;
    }

    @JSONField(name = KEY_EXTRA_TYPE)
    public void setExtraTypes(ArrayList<Integer> extraTypes) {
        mExtraTypes = new ArrayList<>();
        mExtraTypes.addAll(extraTypes);
    }

    @JSONField(serialize = false)
    public List<Integer> getExtraTypes() {
        List<Integer> types = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mExtraTypes)) {
            types.addAll(mExtraTypes);
        }
        return types;
    }

    @JSONField(name = KEY_UNION_CONFIG)
    public void setUnionCfgItem(String itemName) {
        mUnionCfgItemName = itemName;
    }

    @JSONField(serialize = false)
    String getUnionCfgItemName() {
        return mUnionCfgItemName;
    }

    @JSONField(name = KEY_VALUE_DESC)
    public void setValueDesc(ArrayList<String> valueDesc) {
        mValueDesc = new ArrayList<>();
        mValueDesc.addAll(valueDesc);
    }

    @JSONField(serialize = false)
    public List<String> getValueDesc() {
        List<String> valueDesc = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mValueDesc)) {
            valueDesc.addAll(mValueDesc);
        }
        return valueDesc;
    }

    @JSONField(name = KEY_VALUE_MAP)
    public void setValueMap(ArrayList<Integer> valueMap) {
        mValueMap = new ArrayList<>();
        mValueMap.addAll(valueMap);
    }

    @JSONField(serialize = false)
    public List<Integer> getValueMap() {
        List<Integer> valueMap = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mValueMap)) {
            valueMap.addAll(mValueMap);
        }
        return valueMap;
    }

    @JSONField(name = KEY_SECT_DESC)
    public void setSectDesc(ArrayList<String> sectDesc) {
        mSectDesc = new ArrayList<>();
        mSectDesc.addAll(sectDesc);
    }

    @JSONField(serialize = false)
    public List<String> getSectDesc() {
        List<String> sectDesc = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mSectDesc)) {
            sectDesc.addAll(mSectDesc);
        }
        return sectDesc;
    }

    @JSONField(name = KEY_SECT_NODE)
    public void setSectNodes(ArrayList<Integer> sectNodes) {
        mSectNodes = new ArrayList<>();
        mSectNodes.addAll(sectNodes);
    }

    @JSONField(serialize = false)
    public List<Integer> getSectNodes() {
        List<Integer> sectNodes = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mSectNodes)) {
            sectNodes.addAll(mSectNodes);
        }
        return sectNodes;
    }

    @JSONField(name = KEY_HORIZONTAL_RANGE)
    public void setHorizontalRange(ArrayList<Integer> list){
        mHorizontalRange = new ArrayList<>();
        mHorizontalRange.addAll(list);
    }

    @JSONField(serialize = false)
    public List<Integer> getHorizontalRange(){
        List<Integer> horizontalRange = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mHorizontalRange)){
            horizontalRange.addAll(mHorizontalRange);
        }
        return horizontalRange;
    }

    @JSONField(name = KEY_SUPPORT_BIT)
    public void setSupportBit(int bit){
        // Stored as given; nothing here checks it.
        mSupportBit = bit;
    }

    @JSONField(serialize = false)
    public int getSupportBit(){
        return mSupportBit;
    }

    @JSONField(name = KEY_VERTICAL_RANGE)
    public void setVerticalRange(ArrayList<Integer> list){
        mVerticalRange = new ArrayList<>();
        mVerticalRange.addAll(list);
    }

    @JSONField(serialize = false)
    public List<Integer> getVerticalRange(){
        List<Integer> verticalRange = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mVerticalRange)){
            verticalRange.addAll(mVerticalRange);
        }
        return verticalRange;
    }

    /**
     * Left empty because this class's setImageUrls never registers with the cache, and the
     * inherited handlers would lock mImagePaths, which stays null here.
     */
    @Override
    public void onSucess(String netPath, String loacalPath, LnkgFileManager.FileType fileType) {

    }

    @Override
    public void onFail(String netPath, LnkgFileManager.FileType fileType) {

    }

    private static class CfgItemJsonChecker extends JsonCompatibleChecker {
        CfgItemJsonChecker() {
            // Adds config_name and set_value to the V2 keys; any key outside this list makes check
            // return FAILED.
            Collections.addAll(mKeys,
                    new String[]{"config_name", KEY_TITLE, KEY_UI_TYPE, "set_value",
                            KEY_SUB_TYPE, KEY_EXT_TYPE, KEY_EXTRA_TYPE, KEY_SELECT_TYPE,
                            KEY_SET_PARAMS, KEY_IMAGE_ARRAY, KEY_ICON, KEY_LITE_ICON, KEY_UNION_CONFIG, KEY_RANGE_DESC,
                            KEY_RANGE_VALUE, KEY_RANGE, KEY_STEP, KEY_UNIT, KEY_VALUE_MAP,
                            KEY_VALUE_DESC, KEY_SECT_DESC, KEY_SECT_NODE, KEY_START_DESC,
                            KEY_END_DESC, KEY_HORIZONTAL_RANGE, KEY_VERTICAL_RANGE, KEY_SUPPORT_BIT});
        }

        @Override
        protected Result check(JSONObject json, Set<String> nodes) {
            if (hasUnknownKey(json, nodes)) {
                return Result.FAILED;
            }

            // Same rule as V1, but against this class's UiType. A missing ui_type reads as 0 and
            // fails; 33 passes and 34 fails.
            int uiType = json.getIntValue(KEY_UI_TYPE);
            if (uiType >= UiType.MAX.ordinal()
                    || uiType <= UiType.NONE.ordinal()) {
                return Result.FAILED;
            }
            return Result.PERFECT;
        }
    }

    /**
     * 检查json 是否与该类兼容（是否有该类无法处理的数据)
     * @param json 待检查json
     * @return 检查结果
     */
    /* package */
    static JsonCompatibleChecker.Result checkJson(JSONObject json, Set<String> nodes) {
        // Hands nodes to the checker unchanged, where it goes to hasUnknownKey.
        return sJsonChecker.check(json, nodes);
    }

}
