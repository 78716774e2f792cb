/*
 * Represents one configuration item read from a manifest by fastjson. Each named setter binds one
 * JSON key, and the getters are excluded from serialization; the list getters hand out fresh
 * copies. A static checker screens a JSON object, rejecting unknown keys and any ui_type outside
 * the enum's real values. For image_array, the item asks the shared memory cache for a local path
 * per URL and registers itself as the callback, so later download results overwrite the matching
 * slot. The URL list and path list stay index-aligned, and every write or read of the path list
 * holds that list's lock.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.CacheCallback;
import com.galmevo.lnkg.LnkgFileManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LnkgManifestCfgItemV1 extends LnkgCfgItemBase implements CacheCallback {

    /**
     * Ordinals are the integer ui_type values found in the JSON, and the checker accepts 1 through
     * 19 here. Reordering values, or inserting one mid-list, changes what stored numbers mean.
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
        MAX,    /* maximum, please add the new type above */
    }

    /** 该配置项自定义类型 */
    public static final String KEY_UI_TYPE = "ui_type";
    /** 该配置项显示标题 */
    public static final String KEY_TITLE = "title";
    /** 选项描述 */
    public static final String KEY_RANGE_DESC = "range_desc";
    /** 设置值范围 */
    public static final String KEY_RANGE_VALUE = "range_value";
    /** 设置值范围 */
    public static final String KEY_RANGE = "range";
    /** 步进 */
    public static final String KEY_STEP = "step";
    /** 显示单位 */
    public static final String KEY_UNIT = "unit";
    /** 单项选择或多项选择*/
    public static final String KEY_SELECT_TYPE = "select_type";

    public static final String KEY_SET_PARAMS = "set_params";
    /** 开始描述 */
    public static final String KEY_START_DESC = "start_desc";
    /** 结束描述 */
    public static final String KEY_END_DESC = "end_desc";
    /** 图片网址列表 */
    public static final String KEY_IMAGE_ARRAY = "image_array";

    /**
     * Step reported when none was given or when it is 0.
     */
    private static final int DEF_STEP = 1;

    /**
     * Kept as the raw ui_type integer rather than a UiType, so compare it with ordinal().
     */
    private int mUiType;
    private String mTitle;

    /**
     * Each list stays null until its setter runs; the setter stores a copy of the parsed list.
     */
    private ArrayList<String> mRangeDesc;
    private ArrayList<Integer> mRangeValue;
    private ArrayList<Integer> mRange;
    /**
     * 0 means unset; getStep turns it into DEF_STEP.
     */
    private int mStep;
    private String mUnit;
    private String mStartDesc;
    private String mEndDesc;

    // 不参与序列化
    @JSONField(serialize = false)
    protected ArrayList<String> mImageUrls;
    @JSONField(serialize = false)
    protected ArrayList<String> mImagePaths;

    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            // Every key a V1 item understands; hasUnknownKey compares the JSON against this set.
            Collections.addAll(mKeys,
                    new String[]{KEY_TITLE, KEY_UI_TYPE, KEY_SELECT_TYPE, KEY_SET_PARAMS,
                            KEY_RANGE_DESC, KEY_RANGE_VALUE, KEY_RANGE, KEY_STEP, KEY_UNIT,
                            KEY_START_DESC, KEY_END_DESC, KEY_IMAGE_ARRAY});
        }

        @Override
        protected Result check(JSONObject json, Set<String> nodes) {
            if (hasUnknownKey(json, nodes)) {
                return Result.FAILED;
            }

            // getIntValue reads a missing ui_type as 0, equal to NONE, so it fails like an
            // explicit 0. Example: 20 (MAX) fails, 9 (IMAGE) passes.
            int uiType = json.getIntValue(KEY_UI_TYPE);
            if (uiType >= UiType.MAX.ordinal()
                    || uiType <= UiType.NONE.ordinal()) {
                return Result.FAILED;
            }
            return Result.PERFECT;
        }
    }

    /**
     * One instance shared by every checkJson call.
     */
    private static JsonChecker sJsonChecker = new JsonChecker();

    static JsonCompatibleChecker.Result checkJson(JSONObject json) {
        return sJsonChecker.check(json, null);
    }

    @JSONField(name = KEY_UI_TYPE)
    public void setUiType(int type) {
        mUiType = type;
    }

    @JSONField(serialize = false)
    public int getUiType() {
        return mUiType;
    }

    @JSONField(name = KEY_TITLE)
    public void setTitle(String title) {
        mTitle = title;
    }

    @JSONField(serialize = false)
    public String getTitle() {
        return mTitle;
    }

    @JSONField(name = KEY_RANGE_DESC)
    public void setRangeDesc(ArrayList<String> rangeDesc) {
        mRangeDesc = new ArrayList<>();
        // Copies the argument; a null list makes addAll throw NullPointerException. The other list
        // setters behave the same.
        mRangeDesc.addAll(rangeDesc);
    }

    @JSONField(serialize = false)
    public List<String> getRangeDesc() {
        // Builds a new list on each call, so a caller can modify it without changing the item.
        List<String> rangeDesc = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mRangeDesc)) {
            rangeDesc.addAll(mRangeDesc);
        }
        return rangeDesc;
    }

    @JSONField(name = KEY_RANGE_VALUE)
    public void setRangeValue(ArrayList<Integer> rangeValue) {
        mRangeValue = new ArrayList<>();
        mRangeValue.addAll(rangeValue);
    }

    @JSONField(serialize = false)
    public List<Integer> getRangeValue() {
        List<Integer> rangeValue = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mRangeValue)) {
            rangeValue.addAll(mRangeValue);
        }
        return rangeValue;
    }

    @JSONField(name = KEY_RANGE)
    public void setRange(ArrayList<Integer> range) {
        mRange = new ArrayList<>();
        mRange.addAll(range);
        // Gives a ranged item step 1 when no step has been bound yet; a step key bound afterwards
        // still overrides it.
        if (mStep == 0) {
            mStep = DEF_STEP;
        }
    }

    @JSONField(serialize = false)
    public List<Integer> getRange() {
        List<Integer> range = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mRange)) {
            range.addAll(mRange);
        }
        return range;
    }

    @JSONField(name = KEY_STEP)
    public void setStep(int step) {
        mStep = step;
    }

    @JSONField(serialize = false)
    public int getStep() {
        // Example: step absent or 0 gives 1, step 5 gives 5.
        return mStep == 0 ? DEF_STEP : mStep;
    }

    @JSONField(name = KEY_UNIT)
    public void setUnit(String unit) {
        mUnit = unit;
    }

    @JSONField(serialize = false)
    public String getUnit() {
        return mUnit;
    }

    @JSONField(name = KEY_START_DESC)
    public void setStartDesc(String startDesc) {
        mStartDesc = startDesc;
    }

    @JSONField(serialize = false)
    public String getStartDesc() {
        return mStartDesc;
    }

    @JSONField(name = KEY_END_DESC)
    public void setEndDesc(String endDesc) {
        mEndDesc = endDesc;
    }

    @JSONField(serialize = false)
    public String getEndDesc() {
        return mEndDesc;
    }

    @JSONField(serialize = false)
    @Override
    public void onSucess(String netPath, String loacalPath, LnkgFileManager.FileType fileType) {
        if (mImageUrls != null) {
            // indexOf matches only the first equal URL, so with a repeated URL only the first slot
            // is filled; paths for URLs not in the list are dropped.
            int pos = mImageUrls.indexOf(netPath);
            if (pos >= 0) {
                // Same lock as setImageUrls and getImageLocalPath, so a slot write cannot
                // interleave with filling or with a snapshot.
                synchronized (mImagePaths) {
                    mImagePaths.set(pos, loacalPath);
                }
            }
        }
    }

    @Override
    public void onFail(String netPath, LnkgFileManager.FileType fileType) {
        if (mImageUrls != null) {
            int pos = mImageUrls.indexOf(netPath);
            if (pos >= 0) {
                synchronized (mImagePaths) {
                    // A failed download leaves null at that index, which getImageLocalPath then
                    // reports.
                    mImagePaths.set(pos, null);
                }
            }
        }
    }

    @JSONField(name = KEY_IMAGE_ARRAY)
    public void setImageUrls(ArrayList<String> imageUrls) {
        mImageUrls = new ArrayList<>();
        mImageUrls.addAll(imageUrls);

        // Sets capacity only; slots are appended below in URL order, so index i of the paths
        // matches URL i.
        mImagePaths = new ArrayList<>(mImageUrls.size());
        // The lock is held through the fill, so a callback from another thread waits until every
        // slot exists before its set(pos).
        synchronized (mImagePaths) {
            for (String url : mImageUrls) {
                // Passes this as the callback; the returned path is stored now, and onSucess or
                // onFail may replace it later.
                String localPath = LnkgShareData.sLnkgMemCache.getImage(url, this);
                mImagePaths.add(localPath);
            }
            return;
        }
    }

    @JSONField(serialize = false)
    public List<String> getImageLocalPath() {
        ArrayList<String> result = new ArrayList<>();
        // mImagePaths is created only by setImageUrls; before that the result is empty. The result
        // is a snapshot taken under the lock.
        ArrayList<String> paths = mImagePaths;
        if (paths == null) {
            return result;
        }
        synchronized (paths) {
            result.addAll(paths);
        }
        return result;
    }
}
