/*
 * Lists devices from the shared probe results that can join a direct gateway, and offers a button
 * that starts another automatic configuration. hasProbList and refreshPageUi both filter the probe
 * results through isProbAddDirectDev. When the base list reports a finished refresh, the page
 * closes the config-type page and rebuilds its rows, one ProbListData per matching device, each
 * holding a ProbeDev wrapper and this fragment.
 */
package com.galmevo.base.cmpg.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.data.ProbListData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ProbeDevInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 局域网搜索结果的设备列表
 */
public class CmpgProbListFragment extends BaseListFragment {

    /**
     * 显示列表搜索页面
     */
    public static void showThisPage(@NonNull Context context) {
        SimpleActivity.startFragment(context, CmpgProbListFragment.class);
    }

    /**
     * 是否有可加入直连网关的探测设备？
     */
    public static boolean hasProbList() {
        // Returns true at the first matching device; an empty probe list gives false.
        List<ProbeDevInfo> list = ShareData.sDataManager.getProbeInfo();
        for (ProbeDevInfo info : list) {
            if (isProbAddDirectDev(info)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是可加入直连网关的探测设备？
     */
    private static boolean isProbAddDirectDev(ProbeDevInfo info) {
        if (info == null) {
            return false;
        }

        // 是直连设备
        ClibDevDigest digest = info.getDigest();
        // A device matches only if it has a digest, its home id is 0, and the data manager accepts
        // its subtype, exttype and extratype combination.
        return digest != null
                && info.getHomeId() == 0
                && ShareData.sDataManager.isProbAddDirectType(digest.getSubtype(),
                digest.getExttype(), digest.getExtratype());
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_prob_list);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.bsvw_comm_new_dev);
        setItemDecoration(new SimpleItemDecoration(getContext()));
        setOnClickListener(findViewById(R.id.btn_new_scan_dev_continue));
    }

    @Override
    protected void refreshPageUi(boolean finishFlag) {
        super.refreshPageUi(finishFlag);
        // Rows are rebuilt only when the base class passes finishFlag as true; otherwise the
        // current rows stay as they are.
        if (finishFlag) {
            // 关闭用户选择类型页面
            ActivityManager.getInstance().finishSingleFragmentActivity(CmpgConfigTypeFragment.class);

            List<ProbeDevInfo> probeInfo = ShareData.sDataManager.getProbeInfo();

            List list = new ArrayList<>();
            for (ProbeDevInfo info : probeInfo) {
                if (isProbAddDirectDev(info)) {
                    // 可加入直连网关的设备
                    ProbListData listData = new ProbListData();
                    listData.probeDev = new ProbeDev(info);
                    listData.mBaseFragment = this;
                    list.add(listData);
                }
            }

            // If no device matches, an empty list is passed and the page shows no rows.
            updateListDatas(list);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_new_scan_dev_continue) {
            // 配置另一个设备，进入自动配置页面
            CmpgSmartConfigFragment.showThisPageDirect(this);
        }
    }
}
