/*
 * Pairs a province name with the names of its cities, listed in the order the native side encodes
 * them, and treats an item as valid only when both the name and the city list are non-empty.
 */
package com.galmevo.wukit.data;

import android.text.TextUtils;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibProvinceItem implements Cloneable {
    public String mProvinceName;
    public String[] mCitys;

    //消息编码顺序，务必和底层保持一致。
    public static String[] memberSequence() {
        return new String[] {"mProvinceName", "mCitys"};
    }

    /**
     * 获取省名
     * @return 名字
     */
    public String getProvinceName() {
        return mProvinceName;
    }

    /**
     * 获取省所辖的市名列表
     * @return 市名列表
     */
    public String[] getCitys() {
        return mCitys;
    }

    /**
     * 判断有效性
     * @return true为有效，false则无效
     */
    public boolean checkValid() {
        // 省名与市列表都不能为空
        if (TextUtils.isEmpty(mProvinceName)) {
            return false;
        }

        // Reached only once the name has passed, so an item with a name but no cities is still
        // invalid.
        return !SysUtils.Arrays.isEmpty(mCitys);
    }

    /**
     * super.clone copies the mCitys reference, so the copy and the original share one array and a
     * change to an element shows in both.
     */
    @Override
    public ClibProvinceItem clone() throws CloneNotSupportedException {
        // 浅克隆
        return (ClibProvinceItem) super.clone();
    }
}
