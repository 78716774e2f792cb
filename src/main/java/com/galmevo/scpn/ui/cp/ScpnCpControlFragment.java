/*
 * Shows a control panel for one panel device: a grid of up to nine shortcut keys, each bound to
 * linkage rules, above a scrolling history list. initDatas looks up the device by mHandle, and
 * initUiButton lays out the grid for its key count on the first refresh only. refreshUiButton
 * stores each key's bound rule ids on its icon view. A tap then either runs those rules through
 * mCommCmdHandler or opens the rule-choosing page. Kit events received between resume and pause
 * trigger a full data refresh or a history-only refresh.
 */
package com.galmevo.scpn.ui.cp;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.history.ui.CommHisRecdCtrlAdapter;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 面板主控制界面
 */
public class ScpnCpControlFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem> implements KitEventHandler {

    /**
     * Set only when initDatas finds the device for mHandle, and kept if a later lookup fails. Most
     * refresh paths return early while it is null.
     */
    private ScpnCpSlave mSlave;

    private View mVKeyRow11;
    private View mVKeyRow12;
    private View mVKeyRow13;
    private View mVKeyRow21;
    private View mVKeyRow22;
    private View mVKeyRow23;
    private View mVKeyRow31;
    private View mVKeyRow32;
    private View mVKeyRow33;

    private ImageView mIvKeyRow11;
    private ImageView mIvKeyRow12;
    private ImageView mIvKeyRow13;
    private ImageView mIvKeyRow21;
    private ImageView mIvKeyRow22;
    private ImageView mIvKeyRow23;
    private ImageView mIvKeyRow31;
    private ImageView mIvKeyRow32;
    private ImageView mIvKeyRow33;

    private View mVLine12;
    private View mVLine23;
    private View mVKeyContainerRow1;
    private View mVKeyContainerRow2;
    private View mVKeyContainerRow3;
    private View mVRow1Line12;
    private View mVRow1Line23;
    private View mVRow2Line12;
    private View mVRow2Line23;
    private View mVRow3Line12;
    private View mVRow3Line23;

    private TextView mTvKeyRow11;
    private TextView mTvKeyRow12;
    private TextView mTvKeyRow13;
    private TextView mTvKeyRow21;
    private TextView mTvKeyRow22;
    private TextView mTvKeyRow23;
    private TextView mTvKeyRow31;
    private TextView mTvKeyRow32;
    private TextView mTvKeyRow33;

    /**
     * Visible key icons and names, in key-id order: element i-1 belongs to the key whose tag is i.
     * Both stay null until initUiButton handles a key count from 2 to 9, so refreshUiButton does
     * nothing before that.
     */
    private ImageView[] mIvKeys;
    private TextView[] mTvKeys;

    private CurveScrollView mCsvHistory;
    /**
     * Reused buffer, cleared and refilled by refreshUiHistory, then handed to the adapter as a
     * whole.
     */
    private final List<CurveScrollData> mHisRecdList = new ArrayList<>();
    private final CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();

    // 按键处理：执行联动规则
    private static final int KEY_EXE_RULE = 1;

    /**
     * Action codes come from mCommCmdHandler.doAction. KEY_EXE_RULE must carry the List<Integer>
     * of rule ids set by the click handler, because the cast is unchecked. It always returns true,
     * and unknown codes are ignored.
     */
    private boolean sendCmd(int type, Object arg) {
        switch (type) {
            case KEY_EXE_RULE:
                onExeRuleCmd((List<Integer>) arg);
                break;
        }
        return true;
    }

    /**
     * Routes key actions and data refreshes. The click handler posts KEY_EXE_RULE through
     * onHappened, and the events 1 to 4 post a refresh through doCmdRefresh.
     */
    private final CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int action, boolean isFirst, Object arg) {
            sendCmd(action, arg);
        }

        @Override
        public void doRefresh() {
            // Re-reads the device and redraws only while the page is active. Passing false skips
            // initUiButton, so the grid layout chosen at first display is kept.
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }
    };

    @Override
    protected void initField() {}

    @Override
    protected boolean initDatas() {
        // On success the history UI and parser fields used by refreshUiHistory are replaced
        // together with the device.
        ScpnCpSlave slave = (ScpnCpSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (slave != null) {
            this.mSlave = slave;
            this.mHisRecdUI = mSlave.getHisRecdUiInterface();
            this.mHisRecdParser = mSlave.getHisRecdItemParser();
            return true;
        }
        // Lookup failed, but an earlier device still counts as usable, so only a page that never
        // found one reports failure.
        return mSlave != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.scpn_cp_layout_fragment_control);
    }

    @Override
    protected void initView() {
        mVKeyContainerRow1 = findViewById(R.id.scpn_cp_ctrl_key_container_row1);
        mVKeyRow11 = findViewById(R.id.scpn_cp_ctrl_key1_1);
        mVKeyRow12 = findViewById(R.id.scpn_cp_ctrl_key1_2);
        mVKeyRow13 = findViewById(R.id.scpn_cp_ctrl_key1_3);
        mVRow1Line12 = findViewById(R.id.scpn_cp_ctrl_line1_center1_2);
        mVRow1Line23 = findViewById(R.id.scpn_cp_ctrl_line1_center2_3);
        // Every key cell reuses one layout with children R.id.icon and R.id.text, so they are
        // looked up inside each cell rather than by unique ids.
        mIvKeyRow11 = (ImageView) findViewById(mVKeyRow11, R.id.icon);
        mIvKeyRow12 = (ImageView) findViewById(mVKeyRow12, R.id.icon);
        mIvKeyRow13 = (ImageView) findViewById(mVKeyRow13, R.id.icon);
        mTvKeyRow11 = (TextView) findViewById(mVKeyRow11, R.id.text);
        mTvKeyRow12 = (TextView) findViewById(mVKeyRow12, R.id.text);
        mTvKeyRow13 = (TextView) findViewById(mVKeyRow13, R.id.text);
        mVLine12 = findViewById(R.id.scpn_cp_ctrl_line_center1_2);

        mVKeyContainerRow2 = findViewById(R.id.scpn_cp_ctrl_key_container_row2);
        mVKeyRow21 = findViewById(R.id.scpn_cp_ctrl_key2_1);
        mVKeyRow22 = findViewById(R.id.scpn_cp_ctrl_key2_2);
        mVKeyRow23 = findViewById(R.id.scpn_cp_ctrl_key2_3);
        mVRow2Line12 = findViewById(R.id.scpn_cp_ctrl_line2_center1_2);
        mVRow2Line23 = findViewById(R.id.scpn_cp_ctrl_line2_center2_3);
        mIvKeyRow21 = (ImageView) findViewById(mVKeyRow21, R.id.icon);
        mIvKeyRow22 = (ImageView) findViewById(mVKeyRow22, R.id.icon);
        mIvKeyRow23 = (ImageView) findViewById(mVKeyRow23, R.id.icon);
        mTvKeyRow21 = (TextView) findViewById(mVKeyRow21, R.id.text);
        mTvKeyRow22 = (TextView) findViewById(mVKeyRow22, R.id.text);
        mTvKeyRow23 = (TextView) findViewById(mVKeyRow23, R.id.text);
        mVLine23 = findViewById(R.id.scpn_cp_ctrl_line_center2_3);

        mVKeyContainerRow3 = findViewById(R.id.scpn_cp_ctrl_key_container_row3);
        mVKeyRow31 = findViewById(R.id.scpn_cp_ctrl_key3_1);
        mVKeyRow32 = findViewById(R.id.scpn_cp_ctrl_key3_2);
        mVKeyRow33 = findViewById(R.id.scpn_cp_ctrl_key3_3);
        mVRow3Line12 = findViewById(R.id.scpn_cp_ctrl_line3_center1_2);
        mVRow3Line23 = findViewById(R.id.scpn_cp_ctrl_line3_center2_3);
        mIvKeyRow31 = (ImageView) findViewById(mVKeyRow31, R.id.icon);
        mIvKeyRow32 = (ImageView) findViewById(mVKeyRow32, R.id.icon);
        mIvKeyRow33 = (ImageView) findViewById(mVKeyRow33, R.id.icon);
        mTvKeyRow31 = (TextView) findViewById(mVKeyRow31, R.id.text);
        mTvKeyRow32 = (TextView) findViewById(mVKeyRow32, R.id.text);
        mTvKeyRow33 = (TextView) findViewById(mVKeyRow33, R.id.text);

        //历史记录显示控件
        mCsvHistory = (CurveScrollView) findViewById(R.id.scpn_cp_ctrl_csv);
        mCsvHistory.setCurveScrollAdapter(mHisRecdAdapter);

        // All nine cells get the listener, even those later hidden or disabled. Cells without a
        // key-id tag are filtered out in the click callback.
        setOnClickListener(mVKeyRow11, mVKeyRow12, mVKeyRow13,
                           mVKeyRow21, mVKeyRow22, mVKeyRow23,
                           mVKeyRow31, mVKeyRow32, mVKeyRow33);
    }

    @Override
    public void onCompatResume() {
        // Listens to events 0 to 99 and 400 to 499 for this device only while resumed.
        // onCompatPause removes the registration, so nothing is redrawn in the background.
        super.onCompatResume();
        // 注册事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 取消事件注册
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int session) {
        // 接收到回调事件
        UiUtils.Dev.logKitEvent(this, eventId, handle, session);
        // Events 1 to 4 reload the device and buttons through mCommCmdHandler. Event 402 rebuilds
        // only the history list, and other registered ids are ignored.
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                mCommCmdHandler.doCmdRefresh();
                break;
            case 402:
                refreshUiHistory();
                break;
            default:
                break;
        }
    }

    @Override
    protected void refreshPageUi(boolean firstTime) {
        // The grid is built before the superclass refresh runs, so mIvKeys and mTvKeys exist by
        // the time the buttons are drawn.
        if (firstTime) {
            initUiButton();
        }
        super.refreshPageUi(firstTime);
    }

    /**
     * Redraws key icons, names and bindings, then the history list, from current device data.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        refreshUiButton();
        refreshUiHistory();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        // The tag is the Byte key id from setTagAsKeyId. initUiButton sets none before the slave
        // is found or for a count outside 2..9, and a tap on such a key does nothing.
        if (view.getTag() == null) {
            return;
        }
        // The key id runs from 1 to the key count, set by setTagAsKeyId, and is passed to the
        // rule-choosing page to say which key gets the binding.
        byte keyId = (Byte) view.getTag();
        View ivIcon = findViewById(view, R.id.icon);
        // The icon tag is the bound rule-id list from refreshUiButton. It is null before that
        // refresh or when no binding info exists for the key, and in that case the chooser opens
        // with no preselected rules and no check that any rule exists.
        Object tag = ivIcon.getTag();
        if (tag != null) {   // 已经获取了按键联动信息
            ArrayList<Integer> ruleIds = (ArrayList<Integer>) tag;
            if (!SysUtils.Arrays.isEmpty(ruleIds)) { // 已经添加了按键联动规则
                // Handled asynchronously through the command handler, which ends in onExeRuleCmd.
                mCommCmdHandler.onHappened(KEY_EXE_RULE, ruleIds);
            } else { // 跳转增加按键联动规则
                if (LnkgRuleBindInfo.hasLnkgRule()) {
                    // 跳转联动管理界面，选择应用的联动规则
                    LnkgRuleBindInfo.gotoRuleChosePage(this, mHandle, keyId, ruleIds, ScpnCpNameFragment.class.getName());
                } else { // 提示未添加联动规则
                    LnkgRuleBindInfo.showNoRuleRemindDialog(this);
                }
            }
        } else {
            // 跳转联动管理界面，选择应用的联动规则
            LnkgRuleBindInfo.gotoRuleChosePage(this, mHandle, keyId, null, ScpnCpNameFragment.class.getName());
        }
    }

    //执行联动规则
    private void onExeRuleCmd(@NonNull List<Integer> ruleIds) {
        // A nonzero result from exeRule is treated as failure. Either way the user gets a short
        // toast.
        if (LnkgRuleBindInfo.exeRule(ruleIds) != 0) {
            // 提示执行规则失败
            AlertToast.showShortAlert(this, getStringSafely(R.string.lnkg_exe_failed));
        } else {
            // 提示执行规则成功
            AlertToast.showShortAlert(this, getStringSafely(R.string.lnkg_exe_success));
        }
    }

    /** 刷新快捷按钮 */
    private void refreshUiButton() {
        // Needs the device and the arrays built by initUiButton. Before the first layout, or for
        // an unsupported key count, nothing is drawn.
        if (mSlave == null || mIvKeys == null || mTvKeys == null) {
            return;
        }
        // 按键绑定的联动信息
        McbGwDev masterDev = mSlave.getMaster();
        // Binding info is keyed by the master's serial, or 0L when the device has no master, plus
        // the device serial. One entry is requested per visible key.
        List<LnkgRuleBindInfo> bindRuleInfos = LnkgRuleBindInfo.getKeyBindInfos(
                masterDev != null ? masterDev.getSn() : 0L,
                mSlave.getSn(), mTvKeys.length, false);
        // Key ids are 1-based and arrays 0-based. For example, with 4 keys, id 3 maps to
        // mIvKeys[2], which is the bottom-left cell mIvKeyRow31.
        for (byte i = 1; i <= mTvKeys.length && i <= mIvKeys.length; ++i) {
            // 1. 刷新按键图标
            int resId = mSlave.getKeyIconResId(i);
            // A zero resource id leaves the icon from the layout or from an earlier refresh.
            if (resId != 0) {
                mIvKeys[i - 1].setImageResource(resId);
            }

            // 绑定的规则
            List<Integer> bindRuleIds = null;
            // The returned list may be shorter than the key count or hold null entries. Such keys
            // are treated as unbound.
            if (bindRuleInfos != null
                    && i - 1 < bindRuleInfos.size()
                    && bindRuleInfos.get(i - 1) != null) {
                bindRuleIds = bindRuleInfos.get(i - 1).getBindRuleIds();
            }

            // The click handler reads this tag. The icon is enabled only when at least one rule is
            // bound, so its enabled state shows bound versus unbound.
            mIvKeys[i - 1].setTag(bindRuleIds);
            if (!SysUtils.Arrays.isEmpty(bindRuleIds)) {
                mIvKeys[i - 1].setEnabled(true);
            } else {
                mIvKeys[i - 1].setEnabled(false);
            }

            // 2. 刷新按键名字
            String keyName = mSlave.getKeyName(i);
            // A named key shows its name enabled. An unnamed key shows a placeholder disabled: the
            // not-named text if rules are bound, otherwise the not-added text.
            if (!TextUtils.isEmpty(keyName)) {
                mTvKeys[i - 1].setText(keyName);
                mTvKeys[i - 1].setEnabled(true);
            } else {
                if (!SysUtils.Arrays.isEmpty(bindRuleIds)) {
                    mTvKeys[i - 1].setText(getStringSafely(R.string.scpn_cp_ctrl_not_name));
                } else {
                    mTvKeys[i - 1].setText(getStringSafely(R.string.scpn_cp_ctrl_not_add));
                }
                mTvKeys[i - 1].setEnabled(false);
            }
        }
    }

    /** 刷新历史记录 */
    private void refreshUiHistory() {
        // Without a parser from initDatas, the old list stays on screen.
        if (mHisRecdParser == null) {
            return;
        }
        // Rebuilt from scratch each time, so repeated 402 events never duplicate rows.
        mHisRecdList.clear();

        List<ClibMcbHisRecdItem> historyItems = mHisRecdUI.getAllHisItems();
        // '#' never equals yyyy-MM-dd date text, so the first valid item always opens a title row.
        String lastDate = "#";
        for (ClibMcbHisRecdItem item : historyItems) {
            // 校验历史记录项是否有效
            ClibMcbHisRecdItem hisItem = mHisRecdParser.checkHisItem(item);
            // 过滤无效项
            if (hisItem == null || !hisItem.mValid) {
                // Items the parser rejects or marks invalid add no row and do not affect date
                // grouping.
                continue;
            }
            // A new title is added whenever the date differs from the previous kept item, so only
            // adjacent items share a title. Items dated A, A, B give title A, item, item, title B,
            // item.
            String date = SysUtils.Time.getFormatTime("yyyy-MM-dd", hisItem.mTimeStamp);

            // 添加日期标题
            if (!lastDate.equals(date)) {
                CurveScrollData dateTitle = buildHisRecdTitle(hisItem.mTimeStamp);
                mHisRecdList.add(dateTitle);
                lastDate = date;
            }
            // 解析历史记录相关数据
            CurveScrollData his = new CurveScrollData();
            // 解析历史记录动作
            his.mAction = mHisRecdParser.parseHisItemDesc(hisItem);
            // Each item row shows only the hour and minute, since the date is carried by the title
            // above it.
            his.mTime = SysUtils.Time.getFormatTime("HH:mm", hisItem.mTimeStamp);
            his.mPointColor = mHisRecdParser.getBgColor(hisItem);
            mHisRecdList.add(his);
        }

        //刷新ui
        mHisRecdAdapter.updateDatas(mHisRecdList);
    }

    /** 根据时间戳生成标题，>= 0 显示时间，< 0 显示未同步 */
    private CurveScrollData buildHisRecdTitle(int timeStamp) {
        CurveScrollData title = new CurveScrollData();
        // A negative timestamp means the record time is not synced. The title then shows fixed
        // labels instead of a year and date.
        if (timeStamp < 0) {
            title.mAction = getStringSafely(R.string.hsry_item_time);
            title.mTime = getStringSafely(R.string.hsry_item_unsync);
        } else {
            title.mAction = SysUtils.Time.getFormatTime("yyyy", timeStamp);
            title.setTimeDesc(timeStamp);
        }
        // Title rows use a white point, which sets them apart from item rows, whose color comes
        // from the parser.
        title.mPointColor = android.graphics.Color.WHITE;
        return title;
    }

    /** 初始化快捷按钮界面 */
    private void initUiButton() {
        // The grid layout depends on the device's key count, so nothing is set up until the device
        // is known.
        if (mSlave == null) {
            return;
        }

        // 先显示所有按键界面
        setVisibleOrGone(true, mVKeyContainerRow1, mVKeyContainerRow2, mVKeyContainerRow3,
                         mVKeyRow11, mVKeyRow12, mVKeyRow13,
                         mVKeyRow21, mVKeyRow22, mVKeyRow23,
                         mVKeyRow31, mVKeyRow32, mVKeyRow33,
                         mVRow1Line12, mVRow1Line23, mVLine12,
                         mVRow2Line12, mVRow2Line23, mVLine23,
                         mVRow3Line12, mVRow3Line23);
        // All cells are first made visible and enabled, so each case below only hides or disables
        // what its count leaves out. Counts outside 2 to 9 match no case: all nine cells stay
        // visible but untagged, and mIvKeys and mTvKeys keep their earlier value.
        setEnable(true, mVKeyRow11, mVKeyRow12, mVKeyRow13,
                  mVKeyRow21, mVKeyRow22, mVKeyRow23,
                  mVKeyRow31, mVKeyRow32, mVKeyRow33);

        // Each case must tag cells with setTagAsKeyId in the same order it fills mIvKeys and
        // mTvKeys, because key id i and array slot i-1 must name the same cell.
        switch (mSlave.getKeyCount()) {
            // Two keys form one column: top-left and bottom-left, with the middle row and the
            // other columns hidden.
            case 2:
                setVisibleOrGone(false, mVKeyRow12, mVKeyRow13,
                                 mVKeyContainerRow2,
                                 mVKeyRow32, mVKeyRow33);
                setVisibleOrGone(false, mVRow1Line12, mVRow1Line23, mVLine12, mVRow3Line12, mVRow3Line23);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleftright, mVKeyRow11);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleftright, mVKeyRow31);
                setTagAsKeyId(mVKeyRow11, mVKeyRow31);
                mIvKeys = new ImageView[]{mIvKeyRow11, mIvKeyRow31};
                mTvKeys = new TextView[]{mTvKeyRow11, mTvKeyRow31};
                break;
            // Three keys form one left column over all three rows, with the middle cell given the
            // center background.
            case 3:
                setVisibleOrGone(false, mVKeyRow12, mVKeyRow13,
                                 mVKeyRow22, mVKeyRow23,
                                 mVKeyRow32, mVKeyRow33);
                setVisibleOrGone(false, mVRow1Line12, mVRow1Line23, mVRow2Line12,
                                 mVRow2Line23, mVRow3Line12, mVRow3Line23);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleftright, mVKeyRow11);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_center, mVKeyRow21);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleftright, mVKeyRow31);
                setTagAsKeyId(mVKeyRow11, mVKeyRow21, mVKeyRow31);
                mIvKeys = new ImageView[]{mIvKeyRow11, mIvKeyRow21, mIvKeyRow31};
                mTvKeys = new TextView[]{mTvKeyRow11, mTvKeyRow21, mTvKeyRow31};
                break;
            // Four keys form a 2x2 block from the first two columns of rows 1 and 3. The middle
            // row and the third column are hidden.
            case 4:
                setVisibleOrGone(false, mVKeyRow13, mVKeyContainerRow2, mVKeyRow33);
                setVisibleOrGone(false, mVRow1Line23, mVLine12, mVRow3Line23);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow12);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow32);
                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow31, mVKeyRow32);
                mIvKeys = new ImageView[]{mIvKeyRow11, mIvKeyRow12, mIvKeyRow31, mIvKeyRow32};
                mTvKeys = new TextView[]{mTvKeyRow11, mTvKeyRow12, mTvKeyRow31, mTvKeyRow32};
                break;
            // Five keys: three on top and the two bottom corners. The bottom-middle cell stays in
            // place but is disabled, so row 3 keeps its width while showing no icon or text.
            case 5:
                setVisibleOrGone(false, mVKeyContainerRow2);
                setEnable(false, mVKeyRow32);
                setVisibleOrGone(false, mVLine12);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow13);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow33);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_center, mVKeyRow12, mVKeyRow32);
                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13, mVKeyRow31, mVKeyRow33);
                mIvKeys = new ImageView[]{mIvKeyRow11, mIvKeyRow12, mIvKeyRow13, mIvKeyRow31, mIvKeyRow33};
                mTvKeys = new TextView[]{mTvKeyRow11, mTvKeyRow12, mTvKeyRow13, mTvKeyRow31, mTvKeyRow33};
                break;
            // Six keys fill rows 1 and 3, and the middle row is hidden.
            case 6:
                setVisibleOrGone(false, mVKeyContainerRow2);
                setVisibleOrGone(false, mVLine12);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow13);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow33);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_center, mVKeyRow12, mVKeyRow32);
                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13, mVKeyRow31, mVKeyRow32, mVKeyRow33);
                mIvKeys = new ImageView[]{mIvKeyRow11, mIvKeyRow12, mIvKeyRow13, mIvKeyRow31, mIvKeyRow32, mIvKeyRow33};
                mTvKeys = new TextView[]{mTvKeyRow11, mTvKeyRow12, mTvKeyRow13, mTvKeyRow31, mTvKeyRow32, mTvKeyRow33};
                break;
            // Seven keys fill rows 1 and 2 plus the bottom-middle cell. The bottom corners are
            // disabled placeholders but keep their corner backgrounds.
            case 7:
                setEnable(false, mVKeyRow31, mVKeyRow33);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow13);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow33);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_center, mVKeyRow12, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow32);
                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow32);
                mIvKeys = new ImageView[]{mIvKeyRow11, mIvKeyRow12, mIvKeyRow13, mIvKeyRow21, mIvKeyRow22, mIvKeyRow23, mIvKeyRow32};
                mTvKeys = new TextView[]{mTvKeyRow11, mTvKeyRow12, mTvKeyRow13, mTvKeyRow21, mTvKeyRow22, mTvKeyRow23, mTvKeyRow32};
                break;
            // Eight keys fill the grid except the disabled center cell, so key ids skip it: ids 4
            // and 5 are mVKeyRow21 and mVKeyRow23.
            case 8:
                setEnable(false, mVKeyRow22);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow13);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow33);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_center, mVKeyRow12, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow32);
                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13, mVKeyRow21, mVKeyRow23, mVKeyRow31, mVKeyRow32, mVKeyRow33);
                mIvKeys = new ImageView[]{mIvKeyRow11, mIvKeyRow12, mIvKeyRow13, mIvKeyRow21, mIvKeyRow23, mIvKeyRow31, mIvKeyRow32, mIvKeyRow33};
                mTvKeys = new TextView[]{mTvKeyRow11, mTvKeyRow12, mTvKeyRow13, mTvKeyRow21, mTvKeyRow23, mTvKeyRow31, mTvKeyRow32, mTvKeyRow33};
                break;
            // Nine keys use every cell, numbered row by row from 1 at top-left to 9 at
            // bottom-right.
            case 9:
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow13);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow33);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_center, mVKeyRow12, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow32);
                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow31, mVKeyRow32, mVKeyRow33);
                mIvKeys = new ImageView[]{mIvKeyRow11, mIvKeyRow12, mIvKeyRow13, mIvKeyRow21, mIvKeyRow22, mIvKeyRow23, mIvKeyRow31, mIvKeyRow32, mIvKeyRow33};
                mTvKeys = new TextView[]{mTvKeyRow11, mTvKeyRow12, mTvKeyRow13, mTvKeyRow21, mTvKeyRow22, mTvKeyRow23, mTvKeyRow31, mTvKeyRow32, mTvKeyRow33};
                break;
        }
    }

    /**
     * GONE removes a view from layout, whereas a hidden key would leave a gap.
     */
    private void setVisibleOrGone(boolean visible, @NonNull View... views) {
        for (View view : views) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Used to blank a cell while keeping its space. Each view must contain R.id.icon and R.id.text
     * children, whose visibility follows the enabled flag.
     */
    private void setEnable(boolean enable, @NonNull View... views) {
        for (View view : views) {
            view.setEnabled(enable);
            view.findViewById(R.id.icon).setVisibility(enable ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.text).setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the same background on each view. Corner and center drawables give the grid its outer
     * rounded shape for the chosen layout.
     */
    private void setSelector(@DrawableRes int drawableid, @NonNull View... views) {
        for (View view : views) {
            view.setBackgroundResource(drawableid);
        }
    }

    /**
     * Tags are autoboxed Byte values 1, 2, 3 in argument order, which the click handler reads back
     * with a (Byte) cast. The byte counter is enough for at most nine views.
     */
    private void setTagAsKeyId(@NonNull View... views) {
        for (byte i = 1; i <= views.length; ++i) {
            views[i - 1].setTag(i);
        }
    }

}
