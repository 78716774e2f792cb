/*
 * Lets the user pick a ring for one terminal, identified by its sn, from either the default list
 * (type 1) or the system list, preview a ring by tapping it, and save the choice. initDatas loads
 * the ring already stored for that sn into mRingUri. refreshPageUi rebuilds mDataSource with the
 * matching row checked. onItemClick moves the check and plays a preview, and the OK button saves
 * whichever row is checked. The helper holds mHandler only between resume and pause, so its
 * messages can rebuild the list only while the page is visible.
 */
package com.galmevo.base.cmpg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixnezo.xutils.sqlite.Selector;
import com.galmevo.base.R;
import com.galmevo.base.entity.RingItem;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleSelectData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 终端提示音选择
 */
public class CmpgRingChoseFragment extends BaseListFragment implements IItemClickListener<BaseHolderData> {
    /**
     * Bundle keys written by showThisPage and read back in initField.
     */
    private static final String KEY_TYPE = "ring.chose.type";
    private static final String KEY_SN   = "ring.chose.sn";

    private long          mCurrentSn = 0;
    /**
     * A value of 1 selects the default list and any other value selects the system list; the same
     * value is the message code that mHandler reacts to.
     */
    private int           mCurrentType = 1;
    /**
     * Uri of the ring shown as checked: the stored one at first, the first list entry when none is
     * stored, and the tapped one afterwards.
     */
    private String        mRingUri = null;
    private IDBStore      mRingDbHelper = null;
    /**
     * The same list object is passed to updateListDatas and is scanned by checkSelectedItem and
     * onItemClick, so a row's checked state lives here.
     */
    private List<SimpleSelectData> mDataSource = new ArrayList<SimpleSelectData>();

    /**
     * Only a message whose what equals mCurrentType rebuilds the list; any other message returns
     * false, so it is left unconsumed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == mCurrentType) {
                refreshPageUi();
                return true;
            }
            return false;
        }
    });

    /**
     * 显示终端提示音选择页面
     * @param fragment Fragment对象
     * @param ringType 需要更新的提示音类型，1为默认提示音，其他为本地提示音
     * @param sn 需要更新的终端ID
     */
    public static void showThisPage(BaseFragment fragment, int ringType, long sn) {
        // For example, showThisPage(f, 1, 42) opens the page titled as the default ring list and
        // saves the choice for terminal 42.
        Bundle data= new Bundle();
        data.putLong(KEY_SN, sn);
        data.putInt(KEY_TYPE, ringType);
        SimpleActivity.startFragment(fragment.getContext(), CmpgRingChoseFragment.class, data);
    }

    @Override
    protected void initField() {
        // Bundle getters return 0 when a key is absent, so a missing type gives 0 and selects the
        // system list.
        mCurrentSn = mExtra.getLong(KEY_SN);
        mCurrentType = mExtra.getInt(KEY_TYPE);
        mRingDbHelper = StoreManager.getInstance().getDefaultDataBaseInterface();
        if (mCurrentType == 1) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_default_ring));
        } else {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_local_ring));
        }

        // The preview is stopped before saving; when no row is checked, nothing is saved and the
        // page stays open.
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommRingHelper.getInstance().releaseMediaPlay();
                RingItem item = checkSelectedItem();
                if (item != null) {
                    // The sn is written onto the RingItem that the list row also references,
                    // before the item is handed to saveRingItem.
                    item.sn = mCurrentSn;
                    CommRingHelper.getInstance().saveRingItem(mCurrentSn, item);
                    finish();
                }
            }
        });
    }

    /**
     * Returns the RingItem of the first fully checked row, or null when the list is empty or has
     * no checked row.
     */
    private RingItem checkSelectedItem() {
        for (SimpleSelectData data : mDataSource) {
            if (data.getChecked() == CheckState.ALL_CHECKED) {
                return (RingItem) data.extraObj;
            }
        }

        return null;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // From now on the helper's messages reach mHandler.
        CommRingHelper.getInstance().setHandler(mHandler);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Stops any preview and detaches the handler, so helper messages no longer refresh a
        // paused page.
        CommRingHelper.getInstance().releaseMediaPlay();
        CommRingHelper.getInstance().setHandler(null);
    }

    @Override
    protected boolean initDatas() {
        // Finds the stored RingItem whose c_sn column equals the sn; when there is none, mRingUri
        // stays null and refreshPageUi falls back to the first ring.
        RingItem ringItem = (RingItem) mRingDbHelper.findFirst(Selector.from(RingItem.class).expr("c_sn", "=", mCurrentSn));
        if(null != ringItem) {
            mRingUri = ringItem.uri;
        }
        return true;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<RingItem> ringList = new ArrayList<>();
        if(mCurrentType == 1){
            //默认提示音列表
            ringList.addAll(CommRingHelper.getInstance().getDefaultRings());
        } else{
            //系统提示音列表
            ringList.addAll(CommRingHelper.getInstance().getSystemRings());
        }
        // On an empty list, mDataSource is not cleared, so the earlier rows are passed to
        // updateListDatas again.
        if(!ringList.isEmpty()){
            //找不到提示音时使用第一个
            if(SysUtils.Text.isEmpty(mRingUri)){
                // For example, with no stored uri and the list [A, B], mRingUri becomes A's uri
                // and row A is checked.
                mRingUri = ringList.get(0).uri;
            }
            mDataSource.clear();
            for(RingItem ring : ringList){
                SimpleSelectData data = new SimpleSelectData();
                data.title = ring.name;
                data.desc = ring.lenDesc;
                data.extraObj = ring;
                // Rows are matched by uri; if the stored uri is not in the current list, no row is
                // checked and OK saves nothing.
                data.setChecked(ring.uri.equals(mRingUri) ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
                data.mItemClickListener = this;
                mDataSource.add(data);
            }
        }
        updateListDatas(mDataSource);
    }

    @Override
    protected void initView() {
        super.initView();

        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onItemClick(View view, BaseHolderData baseData) {
        SimpleSelectData data = (SimpleSelectData) baseData;
        // Each tap replaces the selection and plays that ring as a preview.
        mRingUri = ((RingItem)data.extraObj).uri;
        CommRingHelper.getInstance().playNormalRings(mRingUri, null);
        // The check is reassigned by comparing uris rather than rows, so every row carrying the
        // tapped uri ends up checked.
        for (SimpleSelectData selectData : mDataSource) {
            if (SysUtils.Text.equals(mRingUri, ((RingItem) selectData.extraObj).uri)) {
                selectData.setChecked(CheckState.ALL_CHECKED);
            } else {
                selectData.setChecked(CheckState.ALL_UNCHECKED);
            }
        }
        updateListDatas(mDataSource);
    }
}
