/*
 * Keeps a per-device icon choice for each key in shared preferences, with an in-memory list as a
 * cache in front of them. Each choice is stored by name rather than by resource id; two parallel
 * arrays map an id to its name and back. A read checks the cache first, then preferences, and
 * otherwise uses an icon chosen by the key's position. A write updates the cache, and it also
 * saves to preferences when the icon is one of the 24 known ones.
 */
package com.galmevo.scpn.impl;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.scpn.R;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;

import java.util.ArrayList;
import java.util.List;

public class ScpnCpLocKeyIconHelper extends AbsConfigHelper {
    /**
     * Preference file name passed to the base helper.
     */
    private static final String FILE_NAME = "keys_icon_cache";
    /**
     * Device serial number, used in every preference key.
     */
    private long mSn;
    /**
     * Holds at most one entry per key id that has been read or set. An entry with icon 0 records
     * that no choice was stored.
     */
    private List<KeyIcon> mCacheKeyIcon;
    @DrawableRes
    private int[] mIconResIds;
    /**
     * Parallel to mIconResIds: entry i is the stored name for icon i, so both arrays must keep the
     * same order.
     */
    private String[] mIconNameKey;

    public ScpnCpLocKeyIconHelper(long sn) {
        super(FILE_NAME);
        mSn = sn;
        mCacheKeyIcon = new ArrayList<>();
        mIconResIds = new int[]{
                R.drawable.scpn_cp_ic_key_icon1,
                R.drawable.scpn_cp_ic_key_icon2,
                R.drawable.scpn_cp_ic_key_icon3,
                R.drawable.scpn_cp_ic_key_icon4,
                R.drawable.scpn_cp_ic_key_icon5,
                R.drawable.scpn_cp_ic_key_icon6,
                R.drawable.scpn_cp_ic_key_icon7,
                R.drawable.scpn_cp_ic_key_icon8,
                R.drawable.scpn_cp_ic_key_icon9,
                R.drawable.scpn_cp_ic_key_icon10,
                R.drawable.scpn_cp_ic_key_icon11,
                R.drawable.scpn_cp_ic_key_icon12,
                R.drawable.scpn_cp_ic_key_icon13,
                R.drawable.scpn_cp_ic_key_icon14,
                R.drawable.scpn_cp_ic_key_icon15,
                R.drawable.scpn_cp_ic_key_icon16,
                R.drawable.scpn_cp_ic_key_icon17,
                R.drawable.scpn_cp_ic_key_icon18,
                R.drawable.scpn_cp_ic_key_icon19,
                R.drawable.scpn_cp_ic_key_icon20,
                R.drawable.scpn_cp_ic_key_icon21,
                R.drawable.scpn_cp_ic_key_icon22,
                R.drawable.scpn_cp_ic_key_icon23,
                R.drawable.scpn_cp_ic_key_icon24,
        };

        mIconNameKey = new String[]{
                "ic_chengpu_key_icon1",
                "ic_chengpu_key_icon2",
                "ic_chengpu_key_icon3",
                "ic_chengpu_key_icon4",
                "ic_chengpu_key_icon5",
                "ic_chengpu_key_icon6",
                "ic_chengpu_key_icon7",
                "ic_chengpu_key_icon8",
                "ic_chengpu_key_icon9",
                "ic_chengpu_key_icon10",
                "ic_chengpu_key_icon11",
                "ic_chengpu_key_icon12",
                "ic_chengpu_key_icon13",
                "ic_chengpu_key_icon14",
                "ic_chengpu_key_icon15",
                "ic_chengpu_key_icon16",
                "ic_chengpu_key_icon17",
                "ic_chengpu_key_icon18",
                "ic_chengpu_key_icon19",
                "ic_chengpu_key_icon20",
                "ic_chengpu_key_icon21",
                "ic_chengpu_key_icon22",
                "ic_chengpu_key_icon23",
                "ic_chengpu_key_icon24",
        };
    }

    @Nullable
    public int[] getKeyIconResIds() {
        return mIconResIds;
    }

    @DrawableRes
    public int getKeyIconResId(int keyId) {
        // A stored choice wins; 0 means there is none. The default is then the icon at the key's
        // 1-based position: key 3 gets icon3, and key 0 or key 25 gets icon1.
        int iconResId = getCacheKeyIconResId(keyId);
        if (iconResId != 0) {
            return iconResId;
        }
        return mIconResIds != null && keyId > 0 && keyId <= mIconResIds.length ?
                mIconResIds[keyId - 1] : R.drawable.scpn_cp_ic_key_icon1;
    }

    public void setKeyIconRsId(int keyId, @DrawableRes int iconResId) {
        // The cache is updated first, even if the id is not one of the known icons. Only a known
        // id is written to preferences, using the name at the same index.
        setCacheKeyIconResId(keyId, iconResId);

        if (mIconResIds == null || mIconNameKey == null) {
            return;
        }

        for (int i = 0; i < mIconResIds.length; ++i) {
            // Stops at the shorter array, so a name is never read past its end.
            if (i >= mIconNameKey.length) {
                break;
            }

            if (iconResId == mIconResIds[i]) {
                mSharedPrfHelper.save(getSharedPrfKey(keyId), mIconNameKey[i]);
                break;
            }
        }
    }

    @DrawableRes
    private int getCacheKeyIconResId(int keyId) {
        // A cached entry answers without reading preferences, even a cached 0.
        if (mCacheKeyIcon != null) {
            for (KeyIcon keyIcon : mCacheKeyIcon) {
                if (keyId == keyIcon.mKeyId) {
                    return keyIcon.mIconResId;
                }
            }
        }

        @DrawableRes int iconResId = 0;
        // A missing or unrecognized stored name leaves the result at 0.
        String iconName = mSharedPrfHelper.take(getSharedPrfKey(keyId), "");
        if (!TextUtils.isEmpty(iconName) && mIconResIds != null && mIconNameKey != null) {
            // 寻找资源id
            for (int i = 0; i < mIconResIds.length; ++i) {
                if (i >= mIconNameKey.length) {
                    break;
                }

                if (iconName.equals(mIconNameKey[i])) {
                    iconResId = mIconResIds[i];
                    break;
                }
            }
        }

        // The result is cached even when it is 0. Later reads for this key then skip preferences
        // until setKeyIconRsId changes the entry.
        mCacheKeyIcon.add(new KeyIcon(keyId, iconResId));
        return iconResId;
    }

    private void setCacheKeyIconResId(int keyId, @DrawableRes int iconResId) {
        // This method and the lookup add an entry only when the key id has none, which keeps the
        // list at one entry per key.
        if (mCacheKeyIcon != null) {
            for (KeyIcon keyIcon : mCacheKeyIcon) {
                if (keyId == keyIcon.mKeyId) {
                    keyIcon.mIconResId = iconResId;
                    return;
                }
            }

            mCacheKeyIcon.add(new KeyIcon(keyId, iconResId));
        }
    }

    private String getSharedPrfKey(int keyId) {
        // For example, serial 1001 and key 2 give key_icon_1001_2, so different devices keep
        // separate choices in the same file.
        return "key_icon_"+mSn+"_"+keyId;
    }

    /**
     * Cache entry pairing a key id with its icon id. The icon field is mutable so a new choice
     * updates the entry in place.
     */
    private class KeyIcon {
        private int mKeyId;
        @DrawableRes private int mIconResId;

        private KeyIcon(int keyId, @DrawableRes int iconResId) {
            mKeyId = keyId;
            mIconResId = iconResId;
        }
    }
}
