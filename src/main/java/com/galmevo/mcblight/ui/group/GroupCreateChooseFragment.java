/*
 * Starts group creation by choosing a gateway. showThisPage counts gateway devices: with two or
 * more it opens this list page, with exactly one it goes straight to gotoGroupCreateFragment, and
 * with none it only logs. The page shows a header text row followed by one row per gateway in
 * mMcbGwDevs, which initDatas fills. Tapping a row runs the same gotoGroupCreateFragment check,
 * which opens GroupCreateListFragment for a new group (id 0) only if the gateway has a light
 * slave, and otherwise shows an alert.
 */
package com.galmevo.mcblight.ui.group;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class GroupCreateChooseFragment extends BaseListFragment
        implements IItemClickListener<BaseHolderData> {
    private List<McbGwDev> mMcbGwDevs;

    public static void showThisPage(@NonNull BaseFragment fragment) {
        List<BaseDev> allDevs = UiShareData.sApiFactory.getDevs();
        // A null device list ends here with a log, and no page opens.
        if (allDevs == null) {
            Log.Fragment.e("GroupCreateChooseFragment show this page "
                    + "fail, no dev!");
            return;
        }

        int mcbGwDevCnts = 0;
        McbGwDev oneGwDev = null;
        for (BaseDev dev : allDevs) {
            if (dev instanceof McbGwDev) {
                mcbGwDevCnts++;
                oneGwDev = (McbGwDev) dev;
            }
        }

        // Worked cases: 3 gateways open the choice page; exactly 1 leaves oneGwDev holding it and
        // skips the page; 0 leaves oneGwDev null and falls to the log.
        if (mcbGwDevCnts > 1) {
            SimpleActivity.startFragment(fragment.getContext(),
                    GroupCreateChooseFragment.class);
        } else if (oneGwDev != null) {
            gotoGroupCreateFragment(fragment, oneGwDev);
        } else {
            Log.Fragment.e("GroupCreateChooseFragment show this page " +
                    "fail, no gw dev!");
        }
    }

    @Override
    protected void initField() {
        setTitle(R.string.mlgt_group_choose_gate);
    }

    @Override
    protected boolean initDatas() {
        List<BaseDev> allDevs = UiShareData.sApiFactory.getDevs();

        mMcbGwDevs = new ArrayList<>();
        for (BaseDev dev : allDevs) {
            if (dev instanceof McbGwDev) {
                mMcbGwDevs.add((McbGwDev) dev);
            }
        }
        // The result reports whether at least one gateway was found.
        return mMcbGwDevs.size() > 0;
    }

    @Override
    protected void initView() {
        super.initView();

        // 列表item增加分隔装饰
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Every refresh rebuilds the whole row list from mMcbGwDevs.
        updateListDatas(getHolderData());
    }

    private List<BaseHolderData> getHolderData() {
        List<BaseHolderData> datas = new ArrayList<>();

        // The header row comes first, so gateway rows start at index 1.
        SimpleTextData simpleTextData = new SimpleTextData();
        simpleTextData.title = getStringSafely(R.string.mlgt_group_create_remind);
        datas.add(simpleTextData);
        for (McbGwDev dev : mMcbGwDevs) {
            SimpleNextData data = new SimpleNextData();
            data.title = UiUtils.Dev.getDevShowName(dev);
            // Only gateway rows get this fragment as click listener and the gateway as mOriData,
            // which onItemClick casts back.
            data.mOriData = dev;
            data.mItemClickListener = this;

            // An offline gateway shows offline text and no arrow, but its click listener stays
            // set.
            if (!dev.isOnline()) {
                data.rightDesc = getStringSafely(R.string.bsvw_comm_offline);
                data.showArrow = false;
            }
            datas.add(data);
        }
        return datas;
    }

    @Override
    public void onItemClick(View v, BaseHolderData data) {
        // Relies on mOriData being the gateway set in getHolderData.
        McbGwDev dev = (McbGwDev) data.mOriData;
        gotoGroupCreateFragment(this, dev);
    }

    private static void gotoGroupCreateFragment(BaseFragment fragment, McbGwDev dev) {
        boolean hasMcbLight = false;
        // The scan stops at the first light slave; one is enough.
        for (MacbeeSlave slave : dev.getAllMacbeeSlaves()) {
            if ((slave instanceof McbLightSlave)) {
                hasMcbLight = true;
                break;
            }
        }

        if (hasMcbLight) {
            // Group id 0 opens the list page in create mode rather than edit mode.
            GroupCreateListFragment.showThisPage(fragment, dev.getHandle(), (byte) 0);
        } else {
            AlertToast.showAlert(fragment, ThemeManager.getString(R.string.mlgt_group_no_light));
        }
    }
}
