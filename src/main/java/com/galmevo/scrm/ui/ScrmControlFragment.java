/*
 * Shows the control page for a four-key wireless button device: a four-button flower view, an icon
 * and label per side, a battery indicator and a timeline of history records grouped by day.
 * initDatas looks up the ScrmSlave by mHandle and takes its history interface and parser.
 * refreshPageUi then rebuilds button state, battery and history in that order. Tapping a button
 * runs its bound rule ids through mCommCmdHandler, or else opens rule choosing or a reminder
 * dialog. While the page is resumed, kit events in 0–99 and 400–499 are received: events 1–4
 * request a data refresh and 402 rebuilds the history.
 */
package com.galmevo.scrm.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.galmevo.scrm.R;
import com.galmevo.scrm.data.CLibScrmKey;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.scrm.ui.view.CircleFlowerBtnView;
import com.galmevo.view.custom.SlashBatteryView;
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
 * Desc : 无线双色按键-控制页面
 */
public class ScrmControlFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem> implements KitEventHandler, CircleFlowerBtnView.OnBtnClickListener {

    /**
     * Command key that onClick passes to mCommCmdHandler.onHappened with the button's rule ids;
     * sendCmd maps it back to onExeRuleCmd.
     */
    protected static final int KEY_EXE_RULE = 1;

    /**控件*/
    private SlashBatteryView mSbvBattery;
    private CircleFlowerBtnView mCircleFlowerBtnView;

    /**
     * Per-side views, passed to the refresh methods in top, right, bottom, left order, so list
     * index 0 is top, 1 right, 2 bottom, 3 left, matching key ids 1 to 4.
     */
    private ImageView mIvBtnTop;
    private TextView mTvBtnTop;
    private ImageView mIvBtnBottom;
    private TextView mTvBtnBottom;
    private ImageView mIvBtnLeft;
    private TextView mTvBtnLeft;
    private ImageView mIvBtnRight;
    private TextView mTvBtnRight;

    private CurveScrollView mCsvHistory;

    /**others*/
    private List<ButtonItem> mButtonItemList = new ArrayList<>();
    private ScrmSlave mSlave;
    /**
     * Flat timeline for the adapter, with day title entries interleaved between record entries;
     * cleared and rebuilt on every refreshUiHistory.
     */
    private List<CurveScrollData> mHisRecdList = new ArrayList<>();
    private CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();

    /**
     * doAction forwards to sendCmd; doRefresh reloads device data and redraws only when a slave is
     * known and the page is active.
     */
    protected CommCmdHandler mCommCmdHandler = new CommCmdHandler() {

        @Override
        public void doAction(int key, boolean isFirst, Object data) {
            sendCmd(key, data);
        }

        @Override
        public void doRefresh() {
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }

    };

    /**
     * Unknown keys are ignored and the result is true in every case; the cast relies on onClick
     * passing an ArrayList<Integer> of rule ids.
     */
    protected boolean sendCmd(int key, Object data) {
        switch (key) {
            case KEY_EXE_RULE:
                onExeRuleCmd((ArrayList<Integer>) data);
                break;
        }

        return true;
    }

    @Override
    protected boolean initDatas() {
        // A failed lookup keeps any earlier mSlave, so the result stays true once some lookup has
        // succeeded.
        ScrmSlave slave = (ScrmSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (slave != null) {
            mSlave = slave;
            mHisRecdUI = mSlave.getHisRecdUiInterface();
            mHisRecdParser = mSlave.getHisRecdItemParser();
        }

        return mSlave != null ? true : false;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.scrm_layout_fragment_control);
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        mCircleFlowerBtnView = (CircleFlowerBtnView) findViewById(R.id.scrm_cfbv);
        // Four buttons match the four ButtonItem entries, so onClick positions run from 0 to 3.
        mCircleFlowerBtnView.setButtonCount(4);
        mCircleFlowerBtnView.setOnBtnClickListener(this);

        mIvBtnTop = (ImageView) findViewById(R.id.scrm_btns_top_iv);
        mTvBtnTop = (TextView) findViewById(R.id.scrm_btns_top_tv);
        mIvBtnBottom = (ImageView) findViewById(R.id.scrm_btns_bottom_iv);
        mTvBtnBottom = (TextView) findViewById(R.id.scrm_btns_bottom_tv);
        mIvBtnLeft = (ImageView) findViewById(R.id.scrm_btns_left_iv);
        mTvBtnLeft = (TextView) findViewById(R.id.scrm_btns_left_tv);
        mIvBtnRight = (ImageView) findViewById(R.id.scrm_btns_right_iv);
        mTvBtnRight = (TextView) findViewById(R.id.scrm_btns_right_tv);

        mSbvBattery = (SlashBatteryView) findViewById(R.id.scrm_battery_sbv);

        mCsvHistory = (CurveScrollView) findViewById(R.id.scrm_his_csv);
        mCsvHistory.setCurveScrollAdapter(mHisRecdAdapter);

        // Must run before any refresh or click, since those index into mButtonItemList.
        initUiButton();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Two id ranges are registered on resume and all are dropped on pause, so events only
        // reach a visible page.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, eventType, handle, errId);
        switch (eventType) {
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
    public void refreshPageUi() {
        super.refreshPageUi();
        refreshUiButton();
        refreshUiBattery();
        refreshUiHistory();
    }

    @Override
    public void onClick(int posi) {
        // Ignores positions outside the list and empty entries.
        if (posi < 0 || posi >= mButtonItemList.size() || mButtonItemList.get(posi) == null) {
            return;
        }

        ButtonItem item = mButtonItemList.get(posi);
        // Bound rules are executed; with none bound but some rule existing, the rule chooser opens
        // for this key with ScrmNameFragment as the following page; with no rules at all a
        // reminder dialog is shown.
        if (!SysUtils.Arrays.isEmpty(item.mBindRuleIds)) {
            mCommCmdHandler.onHappened(KEY_EXE_RULE, item.mBindRuleIds);
        }else if(LnkgRuleBindInfo.hasLnkgRule()) {
            LnkgRuleBindInfo.gotoRuleChosePage(this, mHandle, item.mKeyId,
                    item.mBindRuleIds, ScrmNameFragment.class.getName());
        } else {
            LnkgRuleBindInfo.showNoRuleRemindDialog(this);
        }

    }

    private void onExeRuleCmd(@NonNull List<Integer> ruleids) {
        // A nonzero result from exeRule counts as failure.
        if (0 != LnkgRuleBindInfo.exeRule(ruleids)) {
            AlertToast.showShortAlert(this, getStringSafely(R.string.lnkg_exe_failed));
        } else {
            AlertToast.showShortAlert(this, getStringSafely(R.string.lnkg_exe_success));
        }
    }

    /**
     * Display state for one key; a color of 0 means the refresh methods leave the view's current
     * color unchanged.
     */
    private class ButtonItem {
        private byte mKeyId;
        @ColorInt
        private int mIconColor;
        @Nullable
        private String mText;
        @ColorInt
        private int mTextColor;
        private ArrayList<Integer> mBindRuleIds;
    }

    /**
     * Creates the four placeholder items that refreshUiButton fills in by index.
     */
    private void initUiButton() {
        for (int i = 0; i < 4; i++) {
            mButtonItemList.add(new ButtonItem());
        }
    }

    private void refreshUiButton() {
        if (mSlave == null) {
            return;
        }

        McbGwDev gateway = mSlave.getMaster();
        // With no gateway the master serial falls back to 0.
        long masterSn = gateway != null ? gateway.getSn() : 0;
        List<LnkgRuleBindInfo> bindInfos = LnkgRuleBindInfo.getKeyBindInfos(masterSn, mSlave.getSn(), mButtonItemList.size(), false);


        // Key ids are 1-based bytes, so key i is stored at list index i - 1.
        for (byte i = 1; i <= mButtonItemList.size(); i++) {
            CLibScrmKey key = mSlave.getKey(i);
            ButtonItem buttonItem = mButtonItemList.get(i - 1);
            buttonItem.mKeyId = i;

            //规则id
            if (bindInfos != null && i - 1 < bindInfos.size() && bindInfos.get(i - 1) != null) {
                buttonItem.mBindRuleIds = bindInfos.get(i - 1).getBindRuleIds();
            }
            // Unbound keys get white at alpha 0x66 (102 of 255, about 40%); bound keys get opaque
            // white.
            buttonItem.mIconColor = SysUtils.Arrays.isEmpty(buttonItem.mBindRuleIds) ? 0x66FFFFFF : 0xFFFFFFFF;

            //按钮文字
            if (SysUtils.Arrays.isEmpty(buttonItem.mBindRuleIds)) {
                buttonItem.mText = key != null && key.mIsValid && !TextUtils.isEmpty(key.mName) ?
                        key.mName : getStringSafely(R.string.scrm_ctrl_not_add);
            } else {
                buttonItem.mText = key != null && key.mIsValid && !TextUtils.isEmpty(key.mName) ?
                        key.mName : getStringSafely(R.string.scrm_ctrl_not_name);
            }
            buttonItem.mTextColor = key != null && key.mIsValid && !TextUtils.isEmpty(key.mName) ?
                    0xFFFFFFFF : 0x66FFFFFF;
        }

        refreshButtonIcon(mIvBtnTop, mIvBtnRight, mIvBtnBottom, mIvBtnLeft);
        refreshButtonText(mTvBtnTop, mTvBtnRight, mTvBtnBottom, mTvBtnLeft);
    }

    private void refreshUiBattery() {
        if (mSlave == null) {
            return;
        }
        // The view is shown only when setMacbeeV2Power accepts the value; INVISIBLE keeps its
        // layout space.
        if (mSbvBattery.setMacbeeV2Power(mSlave.getBatteryValue())) {
            mSbvBattery.setVisibility(View.VISIBLE);
        } else {
            mSbvBattery.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshUiHistory() {
        // mHisRecdUI is set together with the parser in initDatas, so checking the parser covers
        // both.
        if (null == mHisRecdParser) {
            return;
        }

        mHisRecdList.clear();

        List<ClibMcbHisRecdItem> recdItemList = mHisRecdUI.getAllHisItems();
        // "#" never equals a yyyy-MM-dd string, so the first valid record always gets a title;
        // records on days A, A, B yield title A, record, record, title B, record.
        String current = "#";
        for (ClibMcbHisRecdItem item : recdItemList) {
            ClibMcbHisRecdItem hisRecdItem = mHisRecdParser.checkHisItem(item);
            // Records the parser rejects or marks invalid are skipped without a timeline entry.
            if (null == hisRecdItem || !hisRecdItem.mValid) {
                continue;
            }

            String timeStr = SysUtils.Time.getFormatTime("yyyy-MM-dd", hisRecdItem.mTimeStamp);
            // A title is added only when the day changes from the previous record, so a day that
            // recurs after another day gets a second title.
            if (!current.equals(timeStr)) {
                mHisRecdList.add(buildHisRecdTitle(hisRecdItem.mTimeStamp));

                current = timeStr;
            }

            CurveScrollData data = new CurveScrollData();
            data.mAction = mHisRecdParser.parseHisItemDesc(hisRecdItem);
            data.mTime = SysUtils.Time.getFormatTime("HH:mm", hisRecdItem.mTimeStamp);
            data.mPointColor = mHisRecdParser.getBgColor(hisRecdItem);

            mHisRecdList.add(data);
        }

        mHisRecdAdapter.updateDatas(mHisRecdList);
    }

    /**
     * Negative timestamps get the unsynced placeholder text; others show the year as the action
     * plus setTimeDesc's text.
     */
    private CurveScrollData buildHisRecdTitle(int time) {
        CurveScrollData data = new CurveScrollData();

        if (time < 0) {
            data.mAction = getStringSafely(R.string.hsry_item_time);
            data.mTime = getStringSafely(R.string.hsry_item_unsync);
        } else {
            data.mAction = SysUtils.Time.getFormatTime("yyyy", time);
            data.setTimeDesc(time);
        }
        data.mPointColor = 0xFFFFFFFF;

        return data;
    }

    /**
     * Icon i pairs with mButtonItemList entry i. Colors not fully opaque use SRC_IN, so the icon
     * shape is kept and filled with the translucent color (0x66FFFFFF has alpha 0x66); opaque
     * colors use the single-argument setColorFilter, which applies SRC_ATOP.
     */
    private void refreshButtonIcon(ImageView... icons) {
        for (int i = 0; i < icons.length; i++) {
            int iconColor = mButtonItemList.get(i).mIconColor;
            if (0 == iconColor) {
                continue;
            }
            // The old filter is cleared before the new one is set.
            icons[i].clearColorFilter();
            if (0xFF != Color.alpha(iconColor)) {
                icons[i].setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            } else {
                icons[i].setColorFilter(iconColor);
            }
        }
    }

    /**
     * Text is always set; a color of 0 leaves the view's current color.
     */
    private void refreshButtonText(TextView... texts) {
        for (int i = 0; i < texts.length; i++) {
            texts[i].setText(mButtonItemList.get(i).mText);
            if (0 != mButtonItemList.get(i).mTextColor) {
                texts[i].setTextColor(mButtonItemList.get(i).mTextColor);
            }
        }
    }

}
