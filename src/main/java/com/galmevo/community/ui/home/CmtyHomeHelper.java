/*
 * Holds community home page helpers in one lazily created singleton, shared by all callers through
 * getHelper(). It maps a scene list position onto a fixed, cyclic set of 24 background drawables.
 * It also keeps an in-memory record, per device id, of whether that device's alarm has been
 * clicked. clickDevAlarm marks a device and isClickDevAlarm reads the mark back; both are
 * package-private.
 */
package com.galmevo.community.ui.home;

import android.support.v4.util.LongSparseArray;

import com.galmevo.community.R;

/**
 * <br>FileName: com.galmevo.community.ui.home.CmtyHomeHelper
 * <br>Description: 社区主页辅助类。
 */
public class CmtyHomeHelper {

    /**
     * 场景背景数组。
     */
    private static final int[] sceneBgDrawables = new int[]{
            R.drawable.cmty_home_scene_bg01,
            R.drawable.cmty_home_scene_bg02,
            R.drawable.cmty_home_scene_bg03,
            R.drawable.cmty_home_scene_bg04,
            R.drawable.cmty_home_scene_bg05,
            R.drawable.cmty_home_scene_bg06,
            R.drawable.cmty_home_scene_bg07,
            R.drawable.cmty_home_scene_bg08,
            R.drawable.cmty_home_scene_bg09,
            R.drawable.cmty_home_scene_bg10,
            R.drawable.cmty_home_scene_bg11,
            R.drawable.cmty_home_scene_bg12,
            R.drawable.cmty_home_scene_bg13,
            R.drawable.cmty_home_scene_bg14,
            R.drawable.cmty_home_scene_bg15,
            R.drawable.cmty_home_scene_bg16,
            R.drawable.cmty_home_scene_bg17,
            R.drawable.cmty_home_scene_bg18,
            R.drawable.cmty_home_scene_bg19,
            R.drawable.cmty_home_scene_bg20,
            R.drawable.cmty_home_scene_bg21,
            R.drawable.cmty_home_scene_bg22,
            R.drawable.cmty_home_scene_bg23,
            R.drawable.cmty_home_scene_bg24,
    };

    /**
     * 单例对象
     */
    private static volatile CmtyHomeHelper sHelper = null;

    /**
     * Device id to clicked flag; the shown code only ever stores true and never removes entries,
     * so a mark lasts as long as the singleton.
     */
    private LongSparseArray<Boolean> mDevAlarmClickMaps = new LongSparseArray<>();
    /**
     * 私有构造函数，使用{@link #getHelper()}函数获取单例对象
     */
    private CmtyHomeHelper() {
    }

    /**
     * 获取帮助类实例(单例)
     *
     * @return 帮助类实例
     */
    public static CmtyHomeHelper getHelper() {
        // Double-checked locking: the unlocked check skips the lock once the instance exists, the
        // second check stops two threads from both creating one, and volatile on sHelper makes the
        // constructed instance visible to other threads.
        if (sHelper == null) {
            synchronized (CmtyHomeHelper.class) {
                if (sHelper == null) {
                    sHelper = new CmtyHomeHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * 获取场景背景Drawable。
     *
     * @param position 场景列表的位置。
     * @return 背景id。
     */
    public int sceneBgDrawables(int position) {
        // The modulo makes backgrounds repeat every 24 positions, e.g. position 25 gives 25 % 24 =
        // 1, the second drawable; position must be non-negative, as a negative remainder would be
        // an invalid array index.
        return sceneBgDrawables[position % sceneBgDrawables.length];
    }

    /**
     * 标记某个设备的报警信息已经被点击。
     *
     * @param devId 设备id。
     */
    void clickDevAlarm(long devId) {
        // Marking the same device again just overwrites the existing true entry.
        mDevAlarmClickMaps.put(devId, true);
    }

    /**
     * 设备的报警信息是否被点击标记。
     *
     * @param devId 设备id。
     * @return 是否已点击。
     */
    boolean isClickDevAlarm(long devId) {
        // Devices that were never marked return the supplied default false.
        return mDevAlarmClickMaps.get(devId, false);
    }
}
