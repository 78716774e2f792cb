/*
 * Builds and binds one list row where the user picks which devices a linkage rule's trigger or
 * execution slot applies to, plus gateway groups for execution slots, followed by that slot's
 * configuration-item rows. packageTrigData or packageExecData must run first: they set the
 * request-code base, load the devices and groups, build the config-item data and return this
 * object followed by those items. The holder shows up to three inline device views, or one summary
 * view that opens a separate selection page when there are more devices or any groups. That page's
 * result comes back through onActivityResult, which replaces the lists and passes the selected
 * serial numbers to config items that track them, while choices are written into the template
 * device through putStatToModuleDev.
 */
package com.galmevo.lnkg.ui.module.data;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.GroupMaster;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgRuleGroup;
import com.galmevo.lnkg.parse.LnkgTemplateDev;
import com.galmevo.lnkg.parse.LnkgTemplateRuleExecDev;
import com.galmevo.lnkg.parse.LnkgTemplateRuleTrigDev;
import com.galmevo.lnkg.ui.module.data.impl.TpCareSnListInterface;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpBaseUiTypeData;
import com.galmevo.lnkg.ui.module.select.CmtyModDevSelectFragment;
import com.galmevo.view.recyview.BaseExpandableAdapter;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bitmap.BitmapUtil;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动场景输入输出HolderData以及View
 *
 */
public class CmtyTpSelectDevData extends BaseHolderData {

    /**
     * Keeps config-item request codes apart from the device-selection code: with the trigger base
     * 1000 and idx 2, selection uses 1002 and config items get the offset 1102.
     */
    private static final int SF_REQUEST_CODE_PAGE_OFFSET = 100;
    private static final int SF_REQUEST_CODE_TRIG = 1000;
    /**
     * Trigger and execution slots use separate bases so a row of each kind with the same idx still
     * gets distinct request codes.
     */
    private static final int SF_REQUEST_CODE_EXEC = 2000;
    /**
     * Overwritten by packageTrigData or packageExecData, so getRequestCode reflects whichever of
     * them ran last.
     */
    private int mBaseRequestCode  = SF_REQUEST_CODE_TRIG;
    /**
     * More than this many devices, or any group at all, collapses the row into a single summary
     * view that opens the selection page.
     */
    private static final int MAX_DEV_NUM = 3;
    /**
     * The select-all bar is shown only when there are more than this many devices and the list is
     * not single choice.
     */
    private static final int MIN_DEV_NUM = 1;

    /**
     * Used to open the selection page together with getRequestCode(), and handed to each config
     * item built in packageData.
     */
    private BaseFragment mFragment;
    private LnkgCmntyInterface mCmntyImpl;

    /** 能够选择的设备列表 */
    public ArrayList<CmtyTpDevSelect> mDevList;
    /**
     * One entry per gateway that has groups; filled only for execution devices whose id supports
     * groups.
     */
    private ArrayList<CmtyTpGroupSelect> mGroupList;

    /** 是否为单选列表 */
    public boolean mSingleType;
    /** 配置项列表 */
    private List<CmtyTpBaseUiTypeData> mListCfgItem;

    /**
     * Added to the base so several rows on one page each get their own request codes.
     */
    private int mIdx;
    /**
     * Copied into each entry in setDevList, so it has to be set before packaging to take effect on
     * those entries.
     */
    public String mImgPath;

    /**
     * Assigned only when setDevList finds devices; resetTpDevSelect binds returned entries to it.
     */
    private LnkgTemplateDev mModuleDev;

    public CmtyTpSelectDevData(@NonNull BaseFragment fragment, int idx) {
        mFragment = fragment;
        mIdx = idx;
        mCmntyImpl = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
    }

    /**
     * Returns true when the result was consumed here. Cancelled results and request code 0 are
     * ignored; the device-selection code is handled first, then each config item is asked in list
     * order.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || requestCode == 0) {
            return false;
        }

        // 选择设备的返回
        if (requestCode == getRequestCode()) {
            CmtyTpDevSelectList devList = (CmtyTpDevSelectList) data.getSerializableExtra(
                    "com.tp.dev.select.list");
            // A missing list leaves the current lists untouched, but the row is still redrawn and
            // the serial list pushed again.
            if (devList != null) {
                mDevList = devList.getList();
                // Each returned entry is bound to the template device before its state is written,
                // so the template reflects the page's choices for plain devices and for each
                // group's entries.
                resetTpDevSelect(mDevList);
                mGroupList = devList.getGroupList();
                if (mGroupList != null) {
                    for (CmtyTpGroupSelect groupSelect : mGroupList) {
                        resetTpDevSelect(groupSelect.getGroupList());
                    }
                }
            }

            notifyDataChanged();
            // 更新配置项内的设备sn列表，该配置项内的信息依赖于设备的真实数据。
            updateSelectedSnList();

            return true;
        }

        if (mListCfgItem == null) {
            return false;
        }

        // The first config item that claims the code handles it; later items are not asked.
        for (CmtyTpBaseUiTypeData data1 : mListCfgItem) {
            if (data1.isThisRequest(requestCode)) {
                data1.onResult(data);
                return true;
            }
        }

        return false;
    }

    /**
     * A null list is skipped. setModuleDev must come before putStatToModuleDev so the state goes
     * into the current template device.
     */
    private void resetTpDevSelect(ArrayList<CmtyTpDevSelect> list) {
        if (null == list) {
            return;
        }
        for (CmtyTpDevSelect devSelect : list) {
            devSelect.setModuleDev(mModuleDev);
            devSelect.putStatToModuleDev();
        }
    }

    private int getRequestCode() {
        // For an execution row with idx 1 this gives 2000 + 1 = 2001.
        return mBaseRequestCode + mIdx;
    }

    private int getRequestCodeOffset() {
        // For an execution row with idx 1 this gives 2000 + 1 + 100 = 2101.
        return mBaseRequestCode + mIdx + SF_REQUEST_CODE_PAGE_OFFSET;
    }

    /** 更新配置项内所有的设备选择列表 */
    public void updateSelectedSnList() {
        if (mListCfgItem == null) {
            return;
        }

        List<Long> devSnList = new ArrayList<>();
        // 找出所有被选中的设备，回传给配置项。
        if (mDevList != null) {
            for (CmtyTpDevSelect devSelect : mDevList) {
                if (devSelect.isSelected() && !devSelect.isGroup()) {
                    devSnList.add(devSelect.getDevSn());
                }
            }
        }

        // 通知关心设备sn列表的配置项
        for (CmtyTpBaseUiTypeData data : mListCfgItem) {
            if (data instanceof TpCareSnListInterface) {
                ((TpCareSnListInterface)data).updateDevSnList(devSnList);
            }
        }
    }

    /** 检查设备列表中是否有被选择的设备 */
    public boolean hasSelectedDev() {
        // Plain devices are checked first, then each group's entries; a group with a null list is
        // skipped. True as soon as one selected entry is found.
        if (mDevList != null) {
            for (CmtyTpDevSelect devSelect : mDevList) {
                if (devSelect.isSelected()) {
                    return true;
                }
            }
        }

        if (mGroupList == null) {
            return false;
        }

        for (CmtyTpGroupSelect group : mGroupList) {
            ArrayList<CmtyTpDevSelect> groupDevList = group.getGroupList();
            if (groupDevList == null) {
                continue;
            }
            for (CmtyTpDevSelect devSelect : groupDevList) {
                if (devSelect.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    @NonNull
    public List<BaseHolderData> packageTrigData(@NonNull LnkgTemplateRuleTrigDev trigDev,
                                                @NonNull BaseExpandableAdapter adapter) {
        // Must be set before packageData, because the config items' request-code offsets are
        // computed from it there.
        mBaseRequestCode = SF_REQUEST_CODE_TRIG;
        return packageData(trigDev, trigDev.getIfResult(), adapter);
    }

    @NonNull
    public List<BaseHolderData> packageExecData(@NonNull LnkgTemplateRuleExecDev execDev,
                                                @NonNull BaseExpandableAdapter adapter) {
        mBaseRequestCode = SF_REQUEST_CODE_EXEC;
        return packageData(execDev, execDev.getThenResult(), adapter);
    }

    @NonNull
    private List<BaseHolderData> packageData(@NonNull LnkgTemplateDev device,
                                             ArrayList<LnkgCfgItemBase> listCfgItem,
                                             @NonNull BaseExpandableAdapter adapter) {
        // getDevNum() reads mDevList, which setDevList replaces only when the interface returns
        // devices; with no devices the caller gets an empty list, so neither this row nor its
        // config items are shown.
        setDevList(device);
        if (getDevNum() == 0) {
            return new ArrayList<>();
        }

        List<BaseHolderData> outData = new ArrayList<>();
        List<CmtyTpBaseUiTypeData> devTpDataList = CmtyTpListDataHelper.buildTpData(
                mFragment, listCfgItem, adapter);
        // This row comes first and the config items follow in the order buildTpData returned them.
        outData.add(this);
        outData.addAll(devTpDataList);
        for (CmtyTpBaseUiTypeData tpTypeData : devTpDataList) {
            tpTypeData.setRequestCodeOffset(getRequestCodeOffset());
        }

        // Stored before updateSelectedSnList so the new items receive the current selection right
        // away.
        mListCfgItem = devTpDataList;
        updateSelectedSnList();
        return outData;
    }

    // 设置设备列表
    private void setDevList(@NonNull LnkgTemplateDev device) {
        String devID = device.getDevId();
        // The trigger flag is passed through to getLnkgDevs, so trigger and execution slots may be
        // offered different device sets.
        boolean forTrig = device instanceof LnkgTemplateRuleTrigDev;
        List<BaseDev> devList = mCmntyImpl.getLnkgDevs(devID, false, forTrig);

        // 判断设备是否为空
        if (devList == null || devList.size() == 0) {
            return;
        }

        mModuleDev = device;
        mDevList = new ArrayList<>(devList.size());
        for (BaseDev dev : devList) {
            // 各个模块设备的sn
            long devSn = dev.getSn();
            // A device behind a gateway is keyed by gateway sn plus its own sn; a device without
            // one is keyed by its own sn with 0 as the second key in containSn.
            Master master = UiShareData.sApiFactory.tryGetMaster(dev);
            CmtyTpDevSelect devSelect;
            if (master != null) {
                // 网关sn
                long gwSn = master.getSn();
                devSelect = new CmtyTpDevSelect(gwSn, devSn);
                // Preselects entries that the template already contains, so reopening an existing
                // rule shows its saved choices.
                devSelect.setSelect(device.containSn(gwSn, devSn));
            } else {
                devSelect = new CmtyTpDevSelect(devSn);
                devSelect.setSelect(device.containSn(devSn, 0L));
            }
            devSelect.setImgPath(mImgPath);
            devSelect.setModuleDev(device);
            mDevList.add(devSelect);
        }

        // 设置编组
        setGroupList(device);
    }

    /**
     * Leaves mGroupList unchanged for trigger devices, for device ids without group support and
     * when no group masters are returned.
     */
    private void setGroupList(@NonNull LnkgTemplateDev device) {
        String devID = device.getDevId();
        LnkgTemplateRuleExecDev execDev = null;
        if (device instanceof LnkgTemplateRuleExecDev) {
            execDev = (LnkgTemplateRuleExecDev) device;
        }
        // 编组只有执行设备支持
        if (execDev == null) {
            return;
        }

        // 判断设备类型是否支持组
        if (!LnkgTemplateDev.isSupportGroupDeviceId(devID)) {
            return;
        }

        List<LnkgRuleGroup> ruleGroups = execDev.getRuleGroup();

        // 查找组
        List<GroupMaster> masterList = UiShareData.sApiFactory.getGroupMasters();
        if (masterList == null) {
            return;
        }
        // Replaced with a fresh list; gateways with no groups are skipped and add nothing.
        mGroupList = new ArrayList<>();
        for (GroupMaster groupMaster : masterList) {
            // 查看组是否有编组
            List<Group> groups = groupMaster.getAllGroups();
            if (groups == null || groups.size() == 0) {
                continue;
            }

            // Casts every group master to BaseDev for its display name and icon; a master that is
            // not a BaseDev would throw ClassCastException here.
            BaseDev dev = (BaseDev) groupMaster;

            // 网关sn
            long gwSn = groupMaster.getSn();

            // 寻找本网关的第一个编组联动配置
            ArrayList<CmtyTpDevSelect> groupSelectList = new ArrayList<>();
            LnkgRuleGroup devRuleGroup = null;
            // Only the first rule group whose gateway sn matches is used; later matches for the
            // same gateway are ignored.
            if (ruleGroups != null) {
                for (LnkgRuleGroup ruleGroup : ruleGroups) {
                    if (ruleGroup.getMcbGwSn().longValue() == gwSn) {
                        devRuleGroup = ruleGroup;
                        break;
                    }
                }
            }

            for (Group group : groups) {
                CmtyTpDevSelect devSelect = new CmtyTpDevSelect(gwSn, group.getGroupId(), group.getGroupName());
                // A group starts selected only when the matching rule group lists its id; with no
                // matching rule group every group starts unselected.
                devSelect.setSelect(devRuleGroup != null && devRuleGroup.containGroupId(group.getGroupId()));
                devSelect.setModuleDev(device);
                groupSelectList.add(devSelect);
            }

            if (groupSelectList.size() == 0) {
                continue;
            }

            CmtyTpGroupSelect groupSelect = new CmtyTpGroupSelect(UiUtils.Dev.getDevShowName(dev),
                    dev.getIconRid(), groupSelectList);
            mGroupList.add(groupSelect);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_edit_dev_select;
    }

    /**
     * 判断设备数量，或者分组数量是否超过最大数量
     */
    private boolean isOverMaxDevNum() {
        // Any group at all forces the summary view, even with three or fewer devices, since groups
        // are only selectable on the separate page.
        if (mGroupList != null && mGroupList.size() > 0) {
            return true;
        }
        // For example 4 devices gives true and 3 gives false.
        if (getDevNum() > MAX_DEV_NUM) {
            return true;
        }
        return false;
    }

    private CmtyTpDevSelectList getDevSelectList() {
        // Bundles the current lists to hand to the selection page.
        return new CmtyTpDevSelectList(mDevList, mGroupList);
    }

    public int getDevNum() {
        return mDevList != null ? mDevList.size() : 0;
    }

    // 设备单选项view + data
    private static class DevSelectAttach {
        private View mRoot;
        private ImageView mIvIc;
        private TextView mTvTitle, mTvSn;
        private ImageView mIvCheck;
        private CmtyTpDevSelect mDevSelect;
        private boolean mShowSn;

        DevSelectAttach(ViewGroup vp) {
            mRoot = LayoutInflater.from(vp.getContext()).inflate(
                    R.layout.lnkg_item_tp_edit_dev_item, vp, false);
            vp.addView(mRoot);

            mRoot.setTag(this);
            mIvIc = (ImageView) mRoot.findViewById(R.id.cmty_iv_tp_item_ic);
            mTvTitle = (TextView) mRoot.findViewById(R.id.cmty_tv_tp_item_name);
            mTvSn = (TextView) mRoot.findViewById(R.id.cmty_tv_tp_item_desc);
            mIvCheck = (ImageView) mRoot.findViewById(R.id.cmty_iv_tp_item_select);
        }

        /**
         * An index past the list logs an error and leaves the view as inflated. In summary mode
         * the view shows the theme name without sn or check icon and is highlighted when any
         * device or group is selected; showSn false there keeps that highlight from being written
         * back to the entry.
         */
        void setData(CmtyTpSelectDevData data, int idx) {
            if (data.mDevList == null || data.mDevList.size() <= idx) {
                Log.Fragment.e("CmtyTpSelectDevData.setData error idx=" + idx);
                return;
            }
            boolean overMax = data.isOverMaxDevNum();
            setDevSelect(data.mDevList.get(idx), !overMax);
            setDrawable(data.mImgPath);
            setStyle(overMax);
            if (overMax) {
                setSelected(data.hasSelectedDev());
            } else {
                setSelected(data.mDevList.get(idx).isSelected());
            }
        }

        /**
         * True hides the sn text and the check icon; setData passes the overflow flag here.
         */
        void setStyle(boolean showNickName) {
            mTvSn.setVisibility(showNickName ? View.GONE : View.VISIBLE);
            mIvCheck.setVisibility(showNickName ? View.GONE : View.VISIBLE);
        }

        void setOnClickListener(View.OnClickListener l) {
            mRoot.setOnClickListener(l);
        }

        void setDevSelect(@NonNull CmtyTpDevSelect devSelect, boolean showSn) {
            mDevSelect = devSelect;
            mShowSn = showSn;
            BaseDev dev = devSelect.getDev();
            // With no device the title and sn keep whatever the layout gave them.
            if (dev == null) {
                return;
            }
            if (showSn) {
                setText(UiUtils.Dev.getDevName(dev), devSelect.getDevSn());
            } else {
                setText(ThemeManager.getString(dev.getNameRid()));
            }
        }

        void setText(String name) {
            name = name == null ? "" : name;
            mTvTitle.setText(name);
            mTvSn.setText("");
        }

        void setText(String name, long sn) {
            name = name == null ? "" : name;
            // The sn goes through formatLastSn and is shown in square brackets.
            String strSn = String.format("[%s]", BsLogicUtils.Business.formatLastSn(sn));
            mTvTitle.setText(name);
            mTvSn.setText(strSn);
        }

        void setDrawable(String path) {
            BitmapUtil.getInstance(mRoot.getContext()).display(mIvIc, path);
        }

        /**
         * The icon's selected flag is the state isSelected reads. Writing back to the entry and
         * the template happens only in inline mode, when an entry is attached and the sn is shown.
         */
        void setSelected(boolean selected) {
            mIvIc.setSelected(selected);
            mIvCheck.setImageResource(selected ?
                    R.drawable.bsvw_ic_center_selected : R.drawable.bsvw_ic_center_unselected);
            if (mDevSelect != null && mShowSn) {
                mDevSelect.setSelect(selected);
                mDevSelect.putStatToModuleDev();
            }
        }

        boolean isSelected() {
            return mIvIc.isSelected();
        }

        void reversState() {
            // Flips the state based on the icon, then writes it back through setSelected.
            setSelected(!isSelected());
        }
    }

    // 画带三角形的底部线条
    private static class DrawTriangleLineHelper {
        private Path mPath;
        private Paint mPaint;
        private int mTriangleSz;

        public DrawTriangleLineHelper() {
            mPath = new Path();
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.STROKE);
            // Used both as the notch's half-width and as its depth below the bottom edge.
            mTriangleSz = ThemeManager.getDimens(R.dimen.fmwk_dimen_14);
        }

        public void draw(Canvas canvas, View itemView, Paint paint) {
            int left = itemView.getLeft();
            int right = itemView.getRight();
            int bottom = itemView.getBottom();
            // The midpoint is the left edge plus half the width. With left 0 and width 400, the
            // notch spans x 186 to 214 when the size is 14 px, and its apex lies 14 px below the
            // bottom edge, so it points downwards.
            int mid = left + (right - left) / 2;
            mPath.reset();
            mPath.moveTo(left, bottom);
            mPath.lineTo(mid - mTriangleSz, bottom);
            mPath.lineTo(mid, bottom + mTriangleSz);
            mPath.lineTo(mid + mTriangleSz, bottom);
            mPath.lineTo(right, bottom);
            // Only the colour is copied, so other settings of the caller's paint do not affect
            // this line.
            mPaint.setColor(paint.getColor());
            canvas.drawPath(mPath, mPaint);
        }
    }

    // 列表Holder
    public static class CmtyTpSelectDevHolder extends BaseHolder<CmtyTpSelectDevData> {
        private DevSelectAttach[] mAttachs;
        private View mViewSelectContainer;
        private TextView mTvSelTitle;
        private TextView mTvSelNum;

        private LinearLayout mLilDevContainer;
        private RelativeLayout.LayoutParams mLayoutParam;
        private ImageView mIvArrow;
        private DrawTriangleLineHelper helper = new DrawTriangleLineHelper();
        private View mViewDevScroll;

        public CmtyTpSelectDevHolder(View itemView) {
            super(itemView);
            mViewSelectContainer = findViewById(R.id.cmty_tv_tp_edit_sel_container);
            mTvSelTitle = (TextView) findViewById(R.id.cmty_tv_tp_edit_sel_all);
            mTvSelNum = (TextView) findViewById(R.id.cmty_tv_tp_edit_sel_num);
            mViewDevScroll = findViewById(R.id.cmty_hs_tp_dev);
            mLilDevContainer = (LinearLayout) findViewById(R.id.cmty_lil_tp_dev_container);

            mIvArrow = (ImageView) findViewById(R.id.cmty_iv_tp_arrow);
            mLayoutParam = (RelativeLayout.LayoutParams) mViewDevScroll.getLayoutParams();
        }

        @Override
        public void onBindView(CmtyTpSelectDevData holderData, int position) {
            super.onBindView(holderData, position);
            initOrRefreshHolder(holderData);
        }

        /**
         * Picks one of three modes: summary view with arrow and centred scroll area, multi-select
         * with the select-all bar and the centring rule removed, or centred items without the bar
         * for single choice or a single device.
         */
        private void initOrRefreshHolder(CmtyTpSelectDevData data) {
            // For example 5 devices give 1 summary view, while 2 devices give 2 inline views.
            int childNum = data.isOverMaxDevNum() ? 1 : data.getDevNum();
            RelativeLayout.LayoutParams scrollParam = (RelativeLayout.LayoutParams)mViewDevScroll.getLayoutParams();
            mIvArrow.setVisibility(View.GONE);

            if (data.isOverMaxDevNum()) {
                mIvArrow.setVisibility(View.VISIBLE);
                mViewSelectContainer.setVisibility(View.GONE);
                scrollParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else if (data.getDevNum() > MIN_DEV_NUM && !data.mSingleType) {
                mViewSelectContainer.setVisibility(View.VISIBLE);
                clearRules();
            } else {
                mViewSelectContainer.setVisibility(View.GONE);
                scrollParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            }

            mAttachs = new DevSelectAttach[childNum];
            // Old child views are removed first so repeated binds do not pile up views in the
            // container.
            mLilDevContainer.removeAllViews();
            for (int i = 0; i < childNum; i++) {
                DevSelectAttach devSelectAttach = new DevSelectAttach(mLilDevContainer);
                devSelectAttach.setData(data, i);
                mAttachs[i] = devSelectAttach;
            }
            initListener(data);
            // Runs after every view has its state so the select-all bar matches the children.
            refreshAllSelected();
        }

        @SuppressWarnings("deprecation")
        private void clearRules() {
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)mViewDevScroll.getLayoutParams();
            // removeRule exists only from API 17; older versions get fresh params of the same
            // size, which drops every rule, not just the centring one.
            if (Build.VERSION.SDK_INT >= 17) {
                layoutParam.removeRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParam.width, layoutParam.height);
                mViewDevScroll.setLayoutParams(params);
            }
        }

        private void initListener(CmtyTpSelectDevData data) {
            // The same condition as in initOrRefreshHolder, so the bar reacts to clicks only in
            // the mode where it is visible.
            if (data.getDevNum() > MIN_DEV_NUM && !data.mSingleType) {
                mViewSelectContainer.setOnClickListener(getAllSelectListener());
            } else {
                mViewSelectContainer.setOnClickListener(null);
            }
            for (DevSelectAttach attach : mAttachs) {
                attach.setOnClickListener(getCheckItemClickListener());
            }
        }

        private void setAllState(boolean selected) {
            if (mAttachs != null) {
                for (DevSelectAttach attach : mAttachs) {
                    attach.setSelected(selected);
                }
            }
        }

        /**
         * With 2 of 3 views selected the bar shows the select-all text and 2 followed by the piece
         * suffix; with 3 of 3 it shows the cancel text and the bar is marked selected.
         */
        private void refreshAllSelected() {
            int selectedNum = 0;
            for (DevSelectAttach attach : mAttachs) {
                if (attach.isSelected()) {
                    ++selectedNum;
                }
            }

            if (selectedNum == mAttachs.length) {
                mTvSelTitle.setText(R.string.bsvw_comm_cancel);
                mTvSelNum.setText(selectedNum + ThemeManager.getString(R.string.lnkg_modl_set_piece));
            } else {
                mTvSelTitle.setText(R.string.lnkg_modl_set_all_select);
                mTvSelNum.setText(selectedNum + ThemeManager.getString(R.string.lnkg_modl_set_piece));
            }

            mViewSelectContainer.setSelected(selectedNum == mAttachs.length);
        }

        /**
         * True when there are no views, since no unselected one is found.
         */
        private boolean isAllSelected() {
            for (DevSelectAttach attach : mAttachs) {
                if (!attach.isSelected()) {
                    return false;
                }
            }
            return true;
        }

        private View.OnClickListener mCheckItemClickListener;

        private View.OnClickListener getCheckItemClickListener() {
            if (mCheckItemClickListener == null) {
                mCheckItemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bound data may be null; null data falls through to the inline toggle
                        // branch below.
                        CmtyTpSelectDevData data = getBindData();

                        // In summary mode any click opens the selection page with the current
                        // lists, whose result returns under getRequestCode().
                        if (data != null && data.isOverMaxDevNum()) {
                            CmtyModDevSelectFragment.showThisPage(data.mFragment,
                                    data.getDevSelectList(), data.mSingleType, data.getRequestCode());
                        } else {
                            // The tag set in DevSelectAttach's constructor maps the clicked view
                            // back to its attach.
                            DevSelectAttach attach = (DevSelectAttach) v.getTag();

                            // Single choice clears every view and then selects the clicked one, so
                            // a second click on the same view keeps it selected; the bar is hidden
                            // in this mode, so it is not refreshed.
                            if (data != null && data.mSingleType) {
                                for (DevSelectAttach attachTmp : mAttachs) {
                                    attachTmp.setSelected(false);
                                }
                                attach.setSelected(true);
                            } else {
                                attach.reversState();
                                refreshAllSelected();
                            }
                        }

                    }
                };
            }
            return mCheckItemClickListener;
        }

        private View.OnClickListener mAllSelectListener;

        private View.OnClickListener getAllSelectListener() {
            if (mAllSelectListener == null) {
                mAllSelectListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selects all unless everything is already selected, in which case it
                        // clears all, then applies that to every view.
                        v.setSelected(!isAllSelected());
                        setAllState(v.isSelected());
                        refreshAllSelected();
                    }
                };
            }
            return mAllSelectListener;
        }

        @Override
        public boolean drawDecoration(Canvas canvas, RecyclerView parent, int pos, Paint paint) {
            // Draws a bottom line with a downward notch under the item and reports that the
            // decoration was drawn.
            helper.draw(canvas, itemView, paint);
            return true;
        }
    }
}
