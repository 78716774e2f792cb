/*
 * Represents one lock user from native data with their key entries, and derives from them a
 * display name, a per-type freeze flag and a per-type key total. Names come from a dictionary
 * keyed by getDictId, falling back to a formatted default. clone copies the key array and each
 * key, so the copy shares no key objects.
 */
package com.galmevo.hlslock.data;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.hlslock.R;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 *  <p/>
 *  智能门锁-用户<br/>
 *  该类封装原生C结构体struct clib_hlslock_user_data
 */
public class ClibHlsLockUser implements Cloneable{
    // 重要！顺序要求与定义一致，
    // 原生C数据结构：struct clib_hlslock_user_data
    /*
     * 用户项是否有效
     */
    public boolean mValid;
    /*
     * 用户ID
     */
    public short mId;
    /*
     * 是否为管理员
     */
    public boolean mIsAdmin;
    /*
     * 用户拥有的键列表
     */
    public ClibHlsLockKey[] mKeys;

    public static String[] memberSequence(){
        return new String[]{"mValid", "mId", "mIsAdmin", "mKeys"};
    }

    public boolean isValid() {
        return mValid;
    }

    public short getId() {
        return mId;
    }

    public boolean isAdmin(){
        return mIsAdmin;
    }

    public ClibHlsLockKey[] getKeys() {
        return mKeys;
    }

    /**
     * 获取用户名称，格式为001，002，003...
     *
     * @param catalogId 字典目录ID
     * @return 用户名称
     */
    public String getIdName(long catalogId){
        // The dictionary key is the user ID offset by 2300, e.g. user 7 is looked up under 2307.
        String name = ShareData.sExtDataManager.getDictValue(catalogId, getDictId(mId)); // 取字典值
        if (SysUtils.Text.isEmpty(name)) {
            // 取不到用户名称, 使用默认名称, 格式类似:"用户 001"
            name = ThemeManager.getString(R.string.hlsl_user_id_format,
                    SysUtils.Format.formatFloat("000", mId));
        }
        return name;
    }

    /**
     * 判断指定类型的键是否被冻结
     *
     * @param keyType 键类型
     * @return true：被冻结；false：没冻结；
     */
    public boolean isLockKeyFreeze(byte keyType){
        if (!SysUtils.Arrays.isEmpty(mKeys)){
            for (ClibHlsLockKey key : mKeys){
                // Returns the flag of the first key of that type; a later entry of the same type
                // is not checked. A type with no key, or a null or empty array, reports false.
                if (key.getKeyType() == keyType){
                    return key.isFreezed();
                }
            }
        }
        return false;
    }

    /**
     * 获取指定类型键数量
     * @param keyType 键类型
     * @return 指定类型键数量
     */
    public int getLockKeyCnt(byte keyType) {
        int cnt = 0;
        if (!SysUtils.Arrays.isEmpty(mKeys)) {
            for (ClibHlsLockKey key : mKeys) {
                if (key.getKeyType() == keyType) {
                    // Entries of one type are summed, e.g. two password entries holding 2 and 3
                    // keys give 5.
                    cnt += key.getKeyNum();
                }
            }
        }
        return cnt;
    }

    /**
     * 根据门锁ID获取字典ID（在ID上加2300）
     *
     * @param hlslockId 门锁ID
     * @return 返回字典ID
     */
    public static int getDictId(int hlslockId){
        return 2300 + hlslockId;
    }

    @Override
    protected ClibHlsLockUser clone() throws CloneNotSupportedException {
        final ClibHlsLockUser hlsLockUser = (ClibHlsLockUser) super.clone();
        if (mKeys != null) {
            hlsLockUser.mKeys = mKeys.clone();
            for (int i = 0; i < mKeys.length; ++i) {
                hlsLockUser.mKeys[i] = mKeys[i].clone();
            }
        }
        return hlsLockUser;
    }
}
