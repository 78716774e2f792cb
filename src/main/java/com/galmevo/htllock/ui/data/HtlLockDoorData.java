/*
 * Row data and view holder for one door-open record. The data fields are filled elsewhere. The
 * holder finds its four views once and on each bind shows the formatted time, the name with null
 * as empty, an unlock-method icon chosen from createId, and a user icon whose visibility depends
 * on whether HtlLockIconManager managed to show one.
 */
package com.galmevo.htllock.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.htllock.helper.HtlLockIconManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 开门记录: 时间, 开锁人(用户或开锁方式+编号), 开锁方式图标
 */
public class HtlLockDoorData extends BaseHolderData {
    public int timestamp;
    /** 开锁方式及编号 */
    public short createId;
    public short picId;
    public String name;
    public ClibMcbHisRecdItem orgItem;
    /** 开锁人, 找不到时为 null */
    public ClibUserManage orgUserManage;
    public long mDevSn;

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_door_item;
    }

    public static final class HtlLockDoorHolder extends BaseHolder<HtlLockDoorData> {
        private TextView mTxtTime;
        private TextView mTxtName;
        private ImageView mImgVUser;
        private ImageView mImgVType;

        public HtlLockDoorHolder(View itemView) {
            super(itemView);
            mTxtTime = findViewById(R.id.txt_item_time);
            mTxtName = findViewById(R.id.txt_item_name);
            mImgVUser = findViewById(R.id.imgv_item_user);
            mImgVType = findViewById(R.id.imgv_item_type);
        }

        @Override
        public void onBindView(HtlLockDoorData data, int position) {
            super.onBindView(data, position);
            // Time text comes from HtlLockHelper.parseHisTimestamp, the same formatter the alarm
            // rows use.
            mTxtTime.setText(HtlLockHelper.parseHisTimestamp(data.timestamp));
            mTxtName.setText(SysUtils.Text.stringNotNull(data.name));
            // The unlock-method icon is looked up from createId by HtlLockHelper.getLockIcon.
            mImgVType.setImageResource(HtlLockHelper.getLockIcon(data.createId));
            // showUserIcon gets the device serial and the user, which may be null, and reports
            // whether it set a picture.
            boolean hasIcon = HtlLockIconManager.showUserIcon(data.mDevSn, data.orgUserManage, mImgVUser);
            // When it did not, the view is hidden instead of showing an empty slot or a picture
            // left over from a reused row.
            mImgVUser.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        }
    }
}
