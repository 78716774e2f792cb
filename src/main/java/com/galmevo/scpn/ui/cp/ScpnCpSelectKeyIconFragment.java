/*
 * Lists the icons the slave offers for one key in a four-column grid and marks the one the key
 * uses now. On a tap it stores the chosen icon for that key on the slave and closes with
 * RESULT_OK. The key id arrives in the extras under KEY_KEYID, and the device through the handle.
 */
package com.galmevo.scpn.ui.cp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.scpn.ui.cp.data.ScpnCpSelectKeyIconData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleGridSpan;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ScpnCpSelectKeyIconFragment extends BaseListFragment {
    public static final String KEY_KEYID = "scrm.key.id";
    private static final int DF_GRID_NUM = 4;

    private byte mKeyId;
    private ScpnCpSlave mSlave;
    /**
     * Cleared and rebuilt in full on each refreshPageUi.
     */
    private List<ScpnCpSelectKeyIconData> mHolderDataList = new ArrayList<>();
    private IItemClickListener mIconClickListener = null;

    public static void showThisPage(Context context, int handle, byte keyId) {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", handle);
        extra.putByte(KEY_KEYID, keyId);
        SimpleActivity.startFragment(context, ScpnCpSelectKeyIconFragment.class, extra);
    }

    @Override
    protected void initField() {
        // When the extra is absent, the key id falls back to 0.
        mKeyId = mExtra.getByte(KEY_KEYID, (byte) 0);
    }

    @Override
    protected boolean initDatas() {
        // When the lookup returns null, a slave found earlier is kept, so the method returns true
        // if one was ever found.
        ScpnCpSlave slave = (ScpnCpSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (slave != null) {
            mSlave = slave;
            return true;
        }

        return mSlave != null;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getStringSafely(R.string.scpn_cp_select_key_icon));
        setAdapter(SimpleAdapterHelper.recyclerAdapter());

        // 设置 layout manager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), DF_GRID_NUM);
        SimpleGridSpan spanSizeLookup = new SimpleGridSpan(mRecyclerAdapter, DF_GRID_NUM);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        setLayoutManager(gridLayoutManager);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mHolderDataList.clear();

        if (null == mSlave) {
            return;
        }

        // The key's present icon id, compared against each offered icon below.
        int curResId = mSlave.getKeyIconResId(mKeyId);
        int[] iconResIds = mSlave.getKeyIconResIds();
        if (iconResIds != null) {
            for (byte i = 1; i <= iconResIds.length; i++) {
                // An item is marked current when its resource id equals the key's present one, so
                // equal ids in the array would all be marked.
                ScpnCpSelectKeyIconData holderData = new ScpnCpSelectKeyIconData(mKeyId, iconResIds[i - 1], iconResIds[i - 1] == curResId);
                holderData.mItemClickListener = buildIconClickListener();
                mHolderDataList.add(holderData);
            }

            updateListDatas(mHolderDataList);
        }
    }

    private void onClickIcon(ScpnCpSelectKeyIconData iconData) {
        if (null == mSlave) {
            return;
        }

        // The icon is written to the slave before closing. RESULT_OK carries no data, so the
        // caller learns only that a choice was made.
        mSlave.setKeyIconResId(mKeyId, iconData.mIconResId);
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    private IItemClickListener buildIconClickListener() {
        // One listener is created on first use and shared by every item; it takes the clicked icon
        // from the item data passed to it.
        if (null == mIconClickListener) {
            mIconClickListener = new IItemClickListener<ScpnCpSelectKeyIconData>() {
                @Override
                public void onItemClick(View v, ScpnCpSelectKeyIconData data) {
                    onClickIcon(data);
                }
            };
        }

        return mIconClickListener;
    }
}
