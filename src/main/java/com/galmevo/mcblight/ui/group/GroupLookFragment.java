/*
 * Shows the lights of one gateway group as a three-column grid and switches a light's power when
 * its cell is tapped. showThisPage puts the handle and group id into the fragment arguments, and
 * initField reads the id back. initDatas then looks up that group on the gateway device and keeps
 * its device list. refreshPageUi turns each authorized McbLightSlave in that list into a
 * LightGroupHolderData, and taps return to onItemClick through the listener stored in each item.
 * The inner Decoration draws the grid's divider lines over the cells.
 */
package com.galmevo.mcblight.ui.group;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.dev.McbGroupDev;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.ui.data.LightGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 群组控制
 */
public class GroupLookFragment extends BaseListFragment implements IItemClickListener<BaseHolderData> {
    private static final String KEY_GW_GROUP_ID = "gw.group.id";

    private byte mGroupId;
    /**
     * Stays null when the gateway has no group with mGroupId, because initDatas only assigns it
     * from a found group.
     */
    private List<?> mLightList; // 灯从设备

    public static void showThisPage(Context context, int handle, byte groupId) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putByte(KEY_GW_GROUP_ID, groupId);
        SimpleActivity.startFragment(context, GroupLookFragment.class, args);
    }

    @Override
    protected void initField() {
        mGroupId = mExtra.getByte(KEY_GW_GROUP_ID);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (!(baseDev instanceof McbGwDev)) {
            return false;
        }
        McbGroupDev groupDev = ((McbGwDev) baseDev).getGroup(mGroupId);
        if (groupDev != null) {
            mLightList = groupDev.getDevList();
            setTitle(groupDev.getNickName());
        }
        // False when the device is not a gateway, the group is missing, or its list is empty (size
        // 0).
        return mLightList != null && mLightList.size() > 0;
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new Decoration());
        setLayoutManager(new GridLayoutManager(getContext(), 3));
    }

    @Override
    protected void refreshPageUi(boolean force) {
        super.refreshPageUi(force);
        // The item list is rebuilt only on a forced refresh; other refreshes keep the current
        // cells.
        if (!force) {
            return;
        }

        List<BaseHolderData> datas = new ArrayList<>();
        for (Object light : mLightList) {
            if (!(light instanceof McbLightSlave)) {
                continue;
            }
            McbLightSlave mcbLightSlave = (McbLightSlave) light;
            if (!mcbLightSlave.isAuthorized()) {
                continue;
            }
            LightGroupHolderData data = new LightGroupHolderData();
            data.mIcRes = mcbLightSlave.getIconRid();
            data.mTitle = mcbLightSlave.getNickName();
            // An offline light shows as unselected even if its power flag is on.
            data.mSelected = mcbLightSlave.isOnline() && mcbLightSlave.getPower();
            data.mItemClickListener = this;
            data.mOriData = mcbLightSlave;
            datas.add(data);
        }
        updateListDatas(datas);
    }


    @Override
    public void onItemClick(View view, BaseHolderData data) {
        // These casts hold because refreshPageUi sets this listener only on LightGroupHolderData
        // items wrapping a McbLightSlave.
        LightGroupHolderData groupData = (LightGroupHolderData) data;
        McbLightSlave light = (McbLightSlave) data.mOriData;
        if (light.isOnline()) {
            boolean newPower = !light.getPower();
            // The local state and this one cell are updated at once; the other cells are not
            // redrawn.
            light.setPower(newPower);
            groupData.mSelected = newPower;
            data.notifyDataChanged();
        } else {
            showAlert(getStringSafely(R.string.bsvw_comm_device_offline));
        }
    }

    /**
     * 装饰器, 绘制分割 线
     */
    private class Decoration extends RecyclerView.ItemDecoration {
        Paint mPaint;
        int lineWidth;

        Decoration() {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Every divider is one dp thick, for both the horizontal and the vertical lines.
            lineWidth = SysUtils.Dimen.dp2px(1.0F);
            mPaint.setColor(BaseFragment.getColor(R.color.comm_black_20));
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            int itemCount = parent.getChildCount();
            if (itemCount == 0) {
                return;
            }
            // The bottom edge of the last visible child marks the last row; cells ending there get
            // no lower line.
            int bottom = parent.getChildAt(itemCount - 1).getBottom();
            for (int i = 0; i < itemCount; ++i) {
                View view = parent.getChildAt(i);
                // The position is made 1-based so that pos % 3 == 0 picks the third column, e.g.
                // adapter position 2 gives pos 3 and no right-hand line.
                int pos = parent.getChildAdapterPosition(view) + 1;
                // The vertical line is inset by a quarter of the cell height at the top and
                // bottom, e.g. a 120 px cell gets hSpace 30 and a line over its middle 60 px.
                int hSpace = view.getHeight() / 4;

                // 绘制下边分割线
                if (view.getBottom() != bottom) {
                    c.drawRect(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom() + lineWidth, mPaint);
                }
                // 绘制右边分割线, 第三列不需要绘制
                if (pos % 3 != 0) {
                    c.drawRect(view.getRight(), view.getTop() + hSpace, view.getRight() + lineWidth, view.getBottom() - hSpace, mPaint);
                }
            }
        }
    }
}
