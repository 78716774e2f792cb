/*
 * Groups lock users into one list row that holds up to SIZE_EACH_ITEM cells. Callers add users
 * through addItem, and the holder fills one cell per user in list order with the avatar, the name
 * and, for users without a relation, an ID-type icon. Cells past the last user are hidden and
 * their click listeners cleared. Each cell's click listener reads the row's current data when
 * clicked and passes the tapped user to that data's OnItemClickListener.
 */
package com.galmevo.htllock.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.htllock.helper.HtlLockIconManager;
import com.galmevo.view.custom.CustomCircleImageView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @see HtlLockUserManageHolder
 */
public class HtlLockUserManageData extends BaseHolderData {
    /**
     * The number of cells in one row. addItem does not cap the list, but the holder shows only
     * this many users.
     */
    public static final int SIZE_EACH_ITEM = 6;
    /**
     * Device serial passed to HtlLockIconManager when each user's avatar is loaded.
     */
    public long             mDevSn;
    public OnItemClickListener mItemClickListener;
    /**
     * Created on the first addItem call; null and empty both count as empty.
     */
    private List<ClibUserManage> mItems;

    public interface OnItemClickListener {
        void onItemClick(ClibUserManage childInfo);
    }

    /**
     * Always creates the list, even when called with no arguments. A null array is ignored, and
     * null elements inside a non-null array are added as they are.
     */
    public void addItem(ClibUserManage... childInfo) {
        if (mItems == null) {
            mItems = new ArrayList<>(SIZE_EACH_ITEM);
        }
        if (childInfo != null && childInfo.length > 0) {
            mItems.addAll(Arrays.asList(childInfo));
        }
    }

    public boolean isEmpty() {
        return mItems == null || mItems.isEmpty();
    }

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_user_item;
    }

    public static final class HtlLockUserManageHolder extends BaseHolder<HtlLockUserManageData> {
        /**
         * These arrays are indexed in parallel with mContainerRid, so cell i uses mLlContainer[i],
         * mCivIcons[i], mTxtNames[i] and mImgVIcons[i].
         */
        private LinearLayout[] mLlContainer = new LinearLayout[SIZE_EACH_ITEM];
        private CustomCircleImageView[] mCivIcons = new CustomCircleImageView[SIZE_EACH_ITEM];
        private TextView[] mTxtNames = new TextView[SIZE_EACH_ITEM];
        private ImageView[] mImgVIcons = new ImageView[SIZE_EACH_ITEM];
        private int[] mContainerRid = {
                R.id.ll_item_00,
                R.id.ll_item_01,
                R.id.ll_item_10,
                R.id.ll_item_11,
                R.id.ll_item_20,
                R.id.ll_item_21
        };
        /**
         * A cursor shared by the fill loop and the hide loop in onBindView; it is reset to 0 at
         * the start of each bind.
         */
        private int mIndex = 0;

        public HtlLockUserManageHolder(View itemView) {
            super(itemView);

            for (int i = 0; i < mContainerRid.length; i++) {
                mLlContainer[i] = (LinearLayout) findViewById(mContainerRid[i]);
                // Child views are looked up inside each cell's container because every cell uses
                // the same child ids.
                mCivIcons[i] = (CustomCircleImageView) findViewById(mLlContainer[i], R.id.civ_item_icon);
                mTxtNames[i] = (TextView) findViewById(mLlContainer[i], R.id.txt_item_name);
                mImgVIcons[i] = (ImageView) findViewById(mLlContainer[i], R.id.imgv_item_id_type);
            }
        }

        @Override
        public void setStyle(byte style) {
            // Runs after super.setStyle, so the transparent background replaces whatever
            // background the base style set.
            super.setStyle(style);
            // 设置主题背景
            itemView.setBackgroundColor(ThemeManager.getColor(R.color.comm_transparent));
        }

        @Override
        public void onBindView(final HtlLockUserManageData data, int position) {
            super.onBindView(data, position);
            mIndex = 0;

            if (data.mItems != null && !data.mItems.isEmpty()) {
                // Stops at the cell count or the end of the list, whichever comes first. With 4
                // users, cells 0–3 are filled and the hide loop then handles cells 4 and 5.
                for (; mIndex < SIZE_EACH_ITEM && mIndex < data.mItems.size(); mIndex++) {
                    final ClibUserManage userManage = data.mItems.get(mIndex);
                    mLlContainer[mIndex].setVisibility(View.VISIBLE);
                    HtlLockIconManager.showUserIcon(data.mDevSn, userManage, mCivIcons[mIndex]);
                    mTxtNames[mIndex].setText(userManage.getShowName());

                    int idTypeRid;
                    // 只有未关联的用户对象显示ID类型图标
                    if (userManage.isUnRelationUserObj()) {
                        idTypeRid = HtlLockHelper.getIdTypeIcon(userManage.getIdType());
                    } else {
                        idTypeRid = 0;
                    }
                    if (idTypeRid != 0) {
                        mImgVIcons[mIndex].setVisibility(View.VISIBLE);
                        mImgVIcons[mIndex].setImageResource(idTypeRid);
                    } else {
                        mImgVIcons[mIndex].setVisibility(View.GONE);
                    }

                    // 无论是否关联，都设置点击事件
                    if (data.mItemClickListener != null) {
                        // When the data has no listener, a recycled cell keeps its old listener;
                        // that listener then finds no listener on the current data and does
                        // nothing.
                        mLlContainer[mIndex].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 点击时取当前绑定的数据
                                HtlLockUserManageData innerData = getBindData();
                                if (innerData != null && innerData.mItemClickListener != null) {
                                    innerData.mItemClickListener.onItemClick(userManage);
                                }
                            }
                        });
                    }
                }
            }
            // 不满 SIZE_EACH_ITEM 个的内容全部隐藏
            for (; mIndex < SIZE_EACH_ITEM; mIndex++) {
                mLlContainer[mIndex].setVisibility(View.INVISIBLE);
                mLlContainer[mIndex].setOnClickListener(null) ;
            }
        }

    }
}
