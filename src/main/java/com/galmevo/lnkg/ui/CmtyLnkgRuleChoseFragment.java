/*
 * Shows the community's linkage rules grouped into five checkable, expandable categories and
 * returns the set of rule ids the user picks. A caller opens it through one of the two
 * showThisPage overloads, either for an activity result or to forward the choice to a named next
 * page. initField reads the preselected ids into mChoseRules and builds the group headers.
 * refreshPageUi classifies the rules on a worker thread into the temp lists under mSyncLock; the
 * handler thread then attaches those lists to the groups and updates the list. The check and click
 * listeners keep mChoseRules in step with every toggle, and the bar button delivers the set.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.ui.data.CmtyModuleChildData;
import com.galmevo.lnkg.ui.data.CmtyModuleGroupData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 社区联动规则选择界面.
 *
 */
public class CmtyLnkgRuleChoseFragment extends BaseListFragment {

    /** 标记[下一步]界面标识的键(传入) */
    private static final String KEY_NEXT_FRAGMENT = "rcf.k.next_fragment";
    /** 标记是否允许空选择的键(传入) */
    private static final String KEY_RESULT_ALLOW_EMPTY = "rcf.k.allow_empty";

    /** 查询规则线程名 */
    private static final String THREAD_REFRESH_RULE_NAME = "Thread_Refresh_Rule";

    /** 传入数据字段 - 是否允许空选择 */
    private boolean mAllowEmpty;
    /** 传入数据字段 - 后续操作界面 */
    private String mNextFragment;

    /** 同步对象 */
    private final Object mSyncLock = new Object();

    /** 联动规则实例 */
    private LnkgCmntyInterface mCmntyInterface;

    /**
     * Bound to the looper of the thread that constructs the fragment; refreshPageUi uses it to get
     * from the worker back to that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Group headers, one per category. They are created in initField and reused on every refresh.
     */
    private CmtyModuleGroupData mModuleCustomData;
    private CmtyModuleGroupData mModuleTimerData;
    private CmtyModuleGroupData mModuleDefenceData;
    private CmtyModuleGroupData mModuleEnvData;
    private CmtyModuleGroupData mModuleOtherData;

    /**
     * Filled by divideRuleList on the worker and read on the handler thread when attached to the
     * groups; both sides touch them only while holding mSyncLock.
     */
    private List<BaseHolderData> mTempCustomChildList = new LinkedList<>();
    private List<BaseHolderData> mTempTimerChildList = new LinkedList<>();
    private List<BaseHolderData> mTempDefenceChildList = new LinkedList<>();
    private List<BaseHolderData> mTempEnvChildList = new LinkedList<>();
    private List<BaseHolderData> mTempOtherChildList = new LinkedList<>();

    /**
     * Selected rule ids. Because this is a HashSet, duplicate ids collapse to one and the returned
     * list follows set iteration order, not the order passed in. For example, a preselection of 5,
     * 5, 3 yields two entries.
     */
    private Set<Integer> mChoseRules = new HashSet<>();

    /**
     * Holds only the groups that currently have children; this is the list passed to
     * updateListDatas.
     */
    private List<CmtyModuleGroupData> mDataSource = new LinkedList<>();

    /**
     * 以activity result形式进入规则选择界面.
     * <p>
     * 选择结果以"k.rule.list"字段返回{@link ArrayList<Integer>}
     * @param host 宿主页面
     * @param list 预选数据
     * @param allowCancel 是否允许空选择
     * @param extra 透传参数
     * @param requestCode 请求码
     */
    public static void showThisPage(@NonNull BaseFragment host, @Nullable ArrayList<Integer> list,
                                    boolean allowCancel, Bundle extra, int requestCode) {
        // The caller's extra is copied first, so the keys set afterwards win over any key of the
        // same name inside it.
        Bundle bundle = new Bundle();
        if (extra != null) {
            bundle.putAll(extra);
        }
        bundle.putBoolean("bf.k.st", true);
        if (!SysUtils.Arrays.isEmpty(list)) {
            bundle.putIntegerArrayList("k.rule.list", list);
        } else {
            // Removing the key matters when extra already carries a rule list. An empty or null
            // list then means no preselection rather than keeping the stale one.
            bundle.remove("k.rule.list");
        }
        bundle.putBoolean(KEY_RESULT_ALLOW_EMPTY, allowCancel);
        // No next-page key is set here, so the page runs in result mode and finishes with the
        // list.
        SimpleActivity.startFragmentForResult(host, CmtyLnkgRuleChoseFragment.class, bundle,
                requestCode);
    }

    /**
     * 进入规则选择界面.
     * <p>
     * 选择数据以"k.rule.list"字段传入下一个界面
     * @param host 宿主页面
     * @param list 预选数据
     * @param allowCancel 是否允许空选择
     * @param extra 透传参数
     * @param nextFrag 下一个界面
     */
    public static void showThisPage(@NonNull BaseFragment host, @Nullable ArrayList<Integer> list,
                                    boolean allowCancel, Bundle extra, @NonNull String nextFrag) {
        Bundle bundle = new Bundle();
        if (extra != null) {
            bundle.putAll(extra);
        }
        bundle.putBoolean("bf.k.st", true);
        if (!SysUtils.Arrays.isEmpty(list)) {
            bundle.putIntegerArrayList("k.rule.list", list);
        } else {
            bundle.remove("k.rule.list");
        }
        bundle.putString(KEY_NEXT_FRAGMENT, nextFrag);
        bundle.putBoolean(KEY_RESULT_ALLOW_EMPTY, allowCancel);
        // Started without a request code. In this mode the page forwards the selection and nothing
        // comes back to the host.
        SimpleActivity.startFragment(host.getContext(), CmtyLnkgRuleChoseFragment.class, bundle);
    }

    @Override
    public boolean onBackPressed() {
        // Any back navigation reports a cancel with no data, so the host never receives a partial
        // selection.
        setResult(Activity.RESULT_CANCELED, null);
        return super.onBackPressed();
    }

    @Override
    protected void initField() {
        // Preselected ids come from the bundle built by showThisPage; a missing or empty list
        // leaves mChoseRules empty.
        ArrayList<Integer> list = mExtra.getIntegerArrayList("k.rule.list");
        if (!SysUtils.Arrays.isEmpty(list)) {
            mChoseRules.addAll(list);
        }

        // A missing allow-empty key reads as false, so an empty selection is rejected by default.
        mAllowEmpty = mExtra.getBoolean(KEY_RESULT_ALLOW_EMPTY);
        mNextFragment = mExtra.getString(KEY_NEXT_FRAGMENT);
        if (mShowTitle) {
            String title = mExtra.getString("bf.k.title", ThemeManager.getString(R.string.lnkg_chose_rule));
            mCtrlBarHelper.setTitle(title);
        }
        // With no next page, the button completes and returns a result; otherwise it is labelled
        // next and forwards the selection.
        if (SysUtils.Text.isEmpty(mNextFragment)) {
            mCtrlBarHelper.addRightTextButton(R.string.common_complete, getBaseOnClickListener());
        } else {
            mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_next, getBaseOnClickListener());
        }

        // Each group starts expanded and shares mGroupCheckListener. Its children are attached
        // later, in refreshPageUi.
        mModuleCustomData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_custom),
                R.drawable.lnkg_type_custom, ThemeManager.getColor(R.color.lnkg_custom));
        mModuleCustomData.setCheckListener(mGroupCheckListener);
        mModuleCustomData.setExpanded(true);

        mModuleTimerData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_timer),
                R.drawable.lnkg_type_timer, ThemeManager.getColor(R.color.lnkg_timer));
        mModuleTimerData.setCheckListener(mGroupCheckListener);
        mModuleTimerData.setExpanded(true);

        mModuleDefenceData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_defence),
                R.drawable.lnkg_type_defence, ThemeManager.getColor(R.color.lnkg_defence));
        mModuleDefenceData.setCheckListener(mGroupCheckListener);
        mModuleDefenceData.setExpanded(true);

        mModuleEnvData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_environment),
                R.drawable.lnkg_type_env, ThemeManager.getColor(R.color.lnkg_environment));
        mModuleEnvData.setCheckListener(mGroupCheckListener);
        mModuleEnvData.setExpanded(true);

        mModuleOtherData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_other),
                R.drawable.lnkg_type_other, ThemeManager.getColor(R.color.lnkg_other));
        mModuleOtherData.setCheckListener(mGroupCheckListener);
        mModuleOtherData.setExpanded(true);
    }

    /** 群组入口数据选中状态 */
    private ICheckListener mGroupCheckListener = new ICheckListener() {
        @Override
        public void onChecked(@NonNull ICheckStateSet holderData) {
            // Runs when a whole group is toggled and re-syncs mChoseRules from the current state
            // of each child. Children whose extraObj is not an Integer are neither recorded nor
            // refreshed, and the header itself is refreshed even when the group has no children.
            if (!(holderData instanceof CmtyModuleGroupData)) return;

            CmtyModuleGroupData groupData = (CmtyModuleGroupData) holderData;
            if (!groupData.isChildEmpty()) {
                List<BaseHolderData> childList = groupData.getChildList();
                for (BaseHolderData data : childList) {
                    if (data instanceof ICheckStateSet && data.extraObj instanceof Integer) {
                        // Only ALL_CHECKED counts as selected. Any other state removes the id, and
                        // removing an id that is absent leaves the set unchanged.
                        if (((ICheckStateSet) data).getChecked() == CheckState.ALL_CHECKED) {
                            mChoseRules.add((Integer) data.extraObj);
                        } else {
                            mChoseRules.remove(data.extraObj);
                        }
                        // 刷新数据项
                        data.notifyDataChanged();
                    }
                }
            }
            groupData.notifyDataChanged();
        }
    };

    /** 子项选择监听器 */
    private ICheckListener mChildCheckListener = new ICheckListener() {
        @Override
        public void onChecked(@NonNull ICheckStateSet holderData) {
            if (!(holderData instanceof CmtyModuleChildData)) return;

            CmtyModuleChildData data = (CmtyModuleChildData) holderData;
            // The id is recorded only when extraObj is an Integer, as divideRuleList sets it, but
            // the item is refreshed either way.
            if (data.extraObj instanceof Integer) {
                if (data.getChecked() == CheckState.ALL_CHECKED) {
                    mChoseRules.add((Integer) data.extraObj);
                } else {
                    mChoseRules.remove(data.extraObj);
                }
            }
            // 刷新数据项
            data.notifyDataChanged();
        }
    };

    /** 子项点击监听器 */
    private IItemClickListener<BaseHolderData> mChildClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View clickView, BaseHolderData clickData) {
            // Items that are not child data are ignored. Only a fully checked child is cleared;
            // any other state, HAS_CHECKED included, becomes ALL_CHECKED. Afterwards the same
            // bookkeeping as a checkbox change runs.
            if (clickData instanceof CmtyModuleChildData) {
                CmtyModuleChildData childData = (CmtyModuleChildData) clickData;

                // 切换选择框状态
                if (childData.getChecked() == CheckState.ALL_CHECKED) {
                    childData.setChecked(CheckState.ALL_UNCHECKED);
                } else {
                    childData.setChecked(CheckState.ALL_CHECKED);
                }
                // 调用选择监听器
                mChildCheckListener.onChecked(childData);
            }
        }
    };

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // With allow-empty off, an empty set shows a tip and keeps the page open. With it on, an
        // empty list is delivered.
        if (!mAllowEmpty && mChoseRules.isEmpty()) {
            showAlert(ThemeManager.getString(R.string.lnkg_chose_rule_empty));
            return;
        }

        // The set is copied into an ArrayList because the Bundle and Intent methods take
        // ArrayList<Integer>.
        ArrayList<Integer> arrayList = new ArrayList<>(mChoseRules.size());
        arrayList.addAll(mChoseRules);
        if (SysUtils.Text.isEmpty(mNextFragment)) {
            Intent intent = new Intent();
            // The incoming extras, including any pass-through keys from the caller, are echoed
            // back with the result. The selection then overwrites the preselected list under the
            // same key.
            intent.putExtras(mExtra);
            intent.putIntegerArrayListExtra("k.rule.list", arrayList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Bundle bundle = new Bundle(mExtra);
            bundle.putIntegerArrayList("k.rule.list", arrayList);
            // The next page is named by a class string and receives a copy of this page's extras
            // plus the selection; this page does not finish.
            SimpleActivity.startFragment(getContext(), mNextFragment, bundle);
        }
    }

    /**
     * divideRuleList reads its rules through the interface that is kept here.
     */
    @Override
    protected boolean initDatas() {
        // 获取必要数据
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        // 规则管理接口不存在时返回失败
        return mCmntyInterface != null;
    }

    @Override
    protected void initView() {
        super.initView();

        // 初始化适配器
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());

        // 设置item decoration
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_divide_line,
                ThemeManager.getColor(R.color.comm_black_20)));
        setItemDecoration(decoration);
    }

    /**
     * 查询联动规则列表, 并将其划分成类别.
     */
    private void divideRuleList() {
        // 用户联动
        List<BaseHolderData> userList = new LinkedList<>();
        // 定时联动
        List<BaseHolderData> timerList = new LinkedList<>();
        // 安防联动
        List<BaseHolderData> defenceList = new LinkedList<>();
        // 环境联动
        List<BaseHolderData> envList = new LinkedList<>();
        // 其他联动
        List<BaseHolderData> otherList = new LinkedList<>();

        // Rules are fetched and sorted into local lists first, outside the lock, so the handler
        // thread waits only for the short copy at the end.
        List<LnkgRuleBase> rules = mCmntyInterface.getLnkgRules();
        if (!SysUtils.Arrays.isEmpty(rules)) {
            for (LnkgRuleBase rule : rules) {
                if (rule instanceof LnkgCustomRule) {
                    LnkgCustomRule customRule = (LnkgCustomRule) rule;
                    CmtyModuleChildData data = new CmtyModuleChildData();
                    data.title = customRule.getModuleName();
                    int ruleId = customRule.getRuleId();
                    // The starting check state comes from mChoseRules, so a selection survives a
                    // refresh. The boxed rule id stored in extraObj is what the listeners read
                    // back.
                    data.setChecked(mChoseRules.contains(ruleId) ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
                    data.extraObj = ruleId;
                    data.setCheckListener(mChildCheckListener);
                    data.mItemClickListener = mChildClickListener;

                    // Custom rules of type 2 go to the timer group; every other custom type goes
                    // to the user group.
                    if (customRule.getRuleType() == 2) {
                        data.iconRid = R.drawable.lnkg_type_timer;
                        data.iconColor = ThemeManager.getColor(R.color.lnkg_timer);
                        timerList.add(data);
                    } else {
                        data.iconRid = R.drawable.lnkg_type_custom;
                        data.iconColor = ThemeManager.getColor(R.color.lnkg_custom);
                        userList.add(data);
                    }

                } else if (rule instanceof LnkgTemplateRule) {
                    LnkgTemplateRule templateRule = (LnkgTemplateRule) rule;
                    CmtyModuleChildData data = new CmtyModuleChildData();
                    data.title = templateRule.getModuleName();
                    int ruleId = templateRule.getRuleId();
                    data.setChecked(mChoseRules.contains(ruleId) ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
                    data.extraObj = ruleId;
                    data.setCheckListener(mChildCheckListener);
                    data.mItemClickListener = mChildClickListener;

                    // Template rules of type 0, 1 and 3 map to defence, environment and other. A
                    // template of any other type matches no case and is left out of every group.
                    switch (templateRule.getRuleType()) {
                        case 0:
                            data.iconRid = R.drawable.lnkg_type_defence;
                            data.iconColor = ThemeManager.getColor(R.color.lnkg_defence);
                            defenceList.add(data);
                            break;

                        case 1:
                            data.iconRid = R.drawable.lnkg_type_env;
                            data.iconColor = ThemeManager.getColor(R.color.lnkg_environment);
                            envList.add(data);
                            break;

                        case 3:
                            data.iconRid = R.drawable.lnkg_type_other;
                            data.iconColor = ThemeManager.getColor(R.color.lnkg_other);
                            otherList.add(data);
                            break;
                    }
                }
            }
        }

        // 分类完成, 同步至数据源中
        synchronized (mSyncLock) {
            // All five temp lists are cleared and refilled in one locked block. This way the
            // handler thread never sees some categories from this pass and others from an earlier
            // one.
            mTempCustomChildList.clear();
            mTempCustomChildList.addAll(userList);

            mTempTimerChildList.clear();
            mTempTimerChildList.addAll(timerList);

            mTempDefenceChildList.clear();
            mTempDefenceChildList.addAll(defenceList);

            mTempEnvChildList.clear();
            mTempEnvChildList.addAll(envList);

            mTempOtherChildList.clear();
            mTempOtherChildList.addAll(otherList);
        }
    }

    /**
     * Derives the header state from its children. With 4 children, 0 checked gives ALL_UNCHECKED,
     * 4 gives ALL_CHECKED, and 1 to 3 give HAS_CHECKED. It is called only for groups that have
     * children, so a count of 0 never also equals the child count.
     */
    private void updateCheckState(CmtyModuleGroupData groupData) {
        int checkNum = groupData.getCheckedCount();
        if (checkNum == 0) {
            groupData.setChecked(CheckState.ALL_UNCHECKED);
        } else if (checkNum == groupData.getChildCount()) {
            groupData.setChecked(CheckState.ALL_CHECKED);
        } else {
            groupData.setChecked(CheckState.HAS_CHECKED);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // 工作线程重新查询并重新分类
        ThreadManager.getInstance().execute(new BaseThread(THREAD_REFRESH_RULE_NAME) {
            // The rule query and classification run in doTask on the thread manager's worker. The
            // UI work is posted back because views may only be changed on the thread that owns
            // them.
            @Override
            public void doTask() throws Exception {
                // 划分并同步联动规则列表
                divideRuleList();

                // 主线程更新界面
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page may have been left while the query ran; in that case the result
                        // is dropped.
                        if (!isPageActive()) {
                            return;
                        }
                        synchronized (mSyncLock) {
                            // The list is rebuilt from scratch each time in a fixed order: custom,
                            // timer, defence, environment, other. A group whose temp list is empty
                            // is left out; for example, with only type 1 template rules, just the
                            // environment group shows.
                            mDataSource.clear();

                            // 自定义联动
                            mModuleCustomData.setChildList(mTempCustomChildList);
                            // 存在自定义规则, 需要显示该组
                            if (!mModuleCustomData.isChildEmpty()) {
                                updateCheckState(mModuleCustomData);
                                mDataSource.add(mModuleCustomData);
                            }

                            // 定时联动
                            mModuleTimerData.setChildList(mTempTimerChildList);
                            // 存在定时规则, 需要显示该组
                            if (!mModuleTimerData.isChildEmpty()) {
                                updateCheckState(mModuleTimerData);
                                mDataSource.add(mModuleTimerData);
                            }

                            // 安防联动
                            mModuleDefenceData.setChildList(mTempDefenceChildList);
                            // 存在安防规则, 需要显示该组
                            if (!mModuleDefenceData.isChildEmpty()) {
                                updateCheckState(mModuleDefenceData);
                                mDataSource.add(mModuleDefenceData);
                            }

                            // 环境联动
                            mModuleEnvData.setChildList(mTempEnvChildList);
                            // 存在环境规则, 需要显示该组
                            if (!mModuleEnvData.isChildEmpty()) {
                                updateCheckState(mModuleEnvData);
                                mDataSource.add(mModuleEnvData);
                            }

                            // 其他联动
                            mModuleOtherData.setChildList(mTempOtherChildList);
                            // 存在其他规则, 需要显示该组
                            if (!mModuleOtherData.isChildEmpty()) {
                                updateCheckState(mModuleOtherData);
                                mDataSource.add(mModuleOtherData);
                            }

                            // This is called while still holding mSyncLock, so a refresh finishing
                            // on the worker cannot refill the attached temp lists during this
                            // call.
                            updateListDatas(mDataSource);
                        }
                    }
                });
            }
        });
    }
}
