/*
 * Runs a step-by-step network diagnosis page as a small state machine: each State subclass adds
 * rows to the list, and setState closes the current state, opens the next one and runs its doTask.
 * Each doTask itself calls setState, either directly or from an Rx callback on the main thread, so
 * the steps chain on their own. A run checks the phone's network type, lists probed LAN devices on
 * WiFi, resolves each cached server domain and sends UDP echo packets to its addresses, then gives
 * a verdict, shows native SDK diagnostic data and finally offers an upload button. Every row is
 * also appended to DetectUploadHelper's log, which the upload button zips and sends. Tapping the
 * verdict header restarts the run, and the lifecycle callbacks cancel pending lookups and probes
 * and close the UDP socket.
 */
package com.galmevo.aprivate.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.galmevo.aprivate.PrivateModule;
import com.galmevo.aprivate.R;
import com.galmevo.aprivate.data.ClibAlsDevItem;
import com.galmevo.aprivate.data.ClibAlsDnsItem;
import com.galmevo.aprivate.data.ClibAlsLaInfo;
import com.galmevo.aprivate.data.ClibAlsSmartConfigInfo;
import com.galmevo.aprivate.data.ClibAlsSmartConfigItem;
import com.galmevo.aprivate.data.ClibAppAlsInfo;
import com.galmevo.aprivate.ui.data.DetectItemData;
import com.galmevo.aprivate.ui.data.DetectStateData;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.DetectUploadHelper;
import com.galmevo.base.helper.upload.UploadCallBack;
import com.galmevo.base.helper.upload.UploadResponse;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.WaitDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukit.tools.system.ZipUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableSubscriber;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.reactivestreams.Subscription;

/**
 * 无线网络检测页面
 * 探测总共有8个阶段,从IDLE到WAIT_UPLOAD阶段
 */
public class PrivAppDetectFragment extends BaseListFragment {
    /**
     * Indexes into mStates. setState accepts only 0 up to STATE_MAX - 1, so a new step needs a
     * constant below STATE_MAX and an instance stored at that slot in initField.
     */
    private static final int STATE_IDLE = 0;                    // 空闲等待状态
    private static final int STATE_CHECK_NET = 1;               // 检测手机当前网络状态
    private static final int STATE_PROBE_DEV = 2;               // 查看扫描到的设备状态
    private static final int STATE_PARSE_DONAME = 3;            // 探测域名
    private static final int STATE_REACH_SERVER = 4;            // 发同步协议
    private static final int STATE_NETWORK_RESULT = 5;          // 探测结果汇总
    private static final int STATE_OBTAIN_SDKALS = 6;           // 获取SDK诊断数据
    private static final int STATE_WAIT_UPLOAD = 7;             // 等待上传

    private static final int STATE_MAX = 8;                     // 状态最大值

    /**
     * 将域名转换成友好名称的缓存列表,本地域名类型固定
     */
    private static Map<String, String> mCacheDoName = new HashMap<>();

    /**
     * Holds the rows of states that have already finished. outState appends to it and
     * CheckNetState.intoState empties it when a run starts, so rows survive the repeated
     * re-entries of the domain and probe states within one run.
     */
    private List<BaseHolderData> mDataSource = new ArrayList<>();   // list数据源
    /**
     * Header row that updateDatas always puts first. The states rewrite its text, animation flag
     * and click listener to show the current step and, at the end, the verdict.
     */
    private DetectStateData mDetectState = null;                    // 当前正在进行的探测的说明
    /**
     * At most one wait dialog is referenced here, because showWaitDialog closes the previous one
     * before building a new one.
     */
    private WaitDialogFragment mWaitDialogFragment;
    /**
     * Starts at STATE_IDLE, so the first setState call closes IDLEState before entering the
     * network check.
     */
    private int mCurState = STATE_IDLE;                             // 探测开始时网络状态为IDLE(空闲)状态
    private State[] mStates;                                        // 状态列表
    /**
     * Collects the text of every row as a log. addUploadBtn later zips that log and uploads the
     * archive.
     */
    private DetectUploadHelper mDetectHelper = null;                // 诊断模块抽取了一个小帮助工具方便使用(包括打包上传压缩包)
    /**
     * Bound to the looper of the thread that creates the fragment. Upload callbacks post dialog
     * work through it, and onDestroyView drops anything still queued.
     */
    private Handler mHandler = new Handler();

    /**
     * 进入当前页面
     * @param context   当前上下文
     */
    public static void showThisPage(Context context) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, PrivAppDetectFragment.class, args);
    }

    /**
     * The order of steps matters. addDoNames fills mCacheDoName before ParseDoNameState is built,
     * because that constructor copies the map's keys. The helper's buffer and log are cleared
     * before any state appends text to them.
     */
    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.priv_detect_network_state));

        mDetectState = new DetectStateData();
        addDoNames();
        // 获取DetectUploadHelper实例
        mDetectHelper = DetectUploadHelper.getHelper();
        // 每次探测之前清空DetectUploadHelper中的缓存数据(见名知意)
        mDetectHelper.clearBuffer();
        // 清空日志文件,见名知意
        mDetectHelper.clearDetectLog();
        // 初始化探测状态list
        mStates = new State[STATE_MAX];
        // Each state is stored at the slot of its own constant, so setState can find it by number
        // alone.
        mStates[STATE_IDLE] = new IDLEState();
        mStates[STATE_CHECK_NET] = new CheckNetState();
        mStates[STATE_PROBE_DEV] = new ProbeDevState();
        mStates[STATE_PARSE_DONAME] = new ParseDoNameState();
        mStates[STATE_REACH_SERVER] = new ReachServerState();
        mStates[STATE_NETWORK_RESULT] = new NetworkResultState();
        mStates[STATE_OBTAIN_SDKALS] = new ObtainSdkAlsState();
        mStates[STATE_WAIT_UPLOAD] = new WaitUploadState();
    }

    /**
     * Rebuilds the static host-to-label map. Domain probing uses its keys as the hosts to resolve
     * and its values as row labels, and formatDom in the SDK section uses it to turn hosts into
     * labels. Clearing first keeps the labels current for every new fragment instance.
     */
    private void addDoNames() {
        mCacheDoName.clear();
        mCacheDoName.put("cn.ice.ixnezo.com", getStringSafely(R.string.priv_ice_server_cn));
        mCacheDoName.put("ie.ice.ixnezo.com", getStringSafely(R.string.priv_ice_server_ie));
        mCacheDoName.put("de.ice.ixnezo.com", getStringSafely(R.string.priv_ice_server_de));
        mCacheDoName.put("us.ice.ixnezo.com", getStringSafely(R.string.priv_ice_server_us));
        mCacheDoName.put("jp.ice.ixnezo.com", getStringSafely(R.string.priv_ice_server_jp));
        mCacheDoName.put("sg.ice.ixnezo.com", getStringSafely(R.string.priv_ice_server_sg));
        mCacheDoName.put("br.ice.ixnezo.com", getStringSafely(R.string.priv_ice_server_br));
        mCacheDoName.put("au.ice.ixnezo.com", getStringSafely(R.string.priv_ice_server_au));
    }

    /**
     * Replaces any toolbar buttons with a single upload button. A click zips the collected log; if
     * the zip fails, nothing more happens. Otherwise the archive is uploaded at once on WiFi, or
     * only after the user confirms on any other network.
     */
    private void addUploadBtn() {
        mCtrlBarHelper.clearRightAdded();
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_detect_upload, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAnalysisAgent.Click.diagnoseUpload(getContext());
                mDetectHelper.doZip(new ZipUtil.CallBack() {
                    @Override
                    public void onSuccess(@NonNull ZipUtil.ZipParams params) {
                        if (!params.isSuccessful()) {
                            return;
                        }
                        //上传打包文件
                        final File zipFile = new File(params.destFile);
                        // Any network state other than WiFi takes the confirmation path, which
                        // shows the archive size first.
                        if (SysUtils.Net.getNetState() != NetUtil.NetState.WIFI) {
                            showWiFiRemindDialog(zipFile);
                        } else {
                            doUploadTask(zipFile);
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies the text to the clipboard as a plain-text clip with no label. Nothing happens when
     * the clipboard service is not available.
     */
    private void setClipboardText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // Creates a new text clip to put on the clipboard
            ClipData clip = ClipData.newPlainText(null, text);
            // Set the clipboard's primary clip.
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Formats the uploaded file name into the success message. The confirm button dismisses the
     * dialog and copies the name to the clipboard; cancel only closes the dialog.
     */
    private void showSuccessRemindDialog(final String fileName) {
        String content = ThemeManager.getString(R.string.priv_detect_upload_success_tips);
        final MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(SysUtils.Text.format(content, fileName), 0);
        dialogFragment.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                setClipboardText(fileName);
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    /**
     * Warns before uploading off WiFi, with the archive's formatted size placed in the text. Only
     * the continue button starts doUploadTask, so abort leaves the zip unsent.
     */
    private void showWiFiRemindDialog(final File dstFile) {
        String content = ThemeManager.getString(R.string.priv_detect_upload_tips);
        final MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(SysUtils.Text.format(content, FileHelper.getFormatFileSize(dstFile)), 0);
        dialogFragment.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
        dialogFragment.setPositiveMsg(R.string.priv_detect_upload_continue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                doUploadTask(dstFile);
            }
        });
        dialogFragment.setNegativeMsg(R.string.priv_detect_upload_abort);
        dialogFragment.show(this);
    }

    /**
     * 上传
     * @param dstFile dstFile
     */
    private void doUploadTask(File dstFile) {
        // onStart posts the wait dialog through mHandler, so it is shown on the handler's thread.
        // onError closes the dialog and shows a failure toast. onSuccess closes the dialog and
        // hands the response to showResultDialog, which posts the success dialog.
        mDetectHelper.upload(dstFile, new UploadCallBack() {
            @Override
            public void onStart() {
                super.onStart();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showWaitDialog();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                cancelDialog();
                AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.priv_detect_upload_failed));
            }

            @Override
            public void onSuccess(UploadResponse response) {
                cancelDialog();
                showResultDialog(response);
            }
        });
    }

    /**
     * Posted through mHandler so the dialog is built on the handler's thread. It is skipped if the
     * page is no longer active when the post runs.
     */
    private void showResultDialog(final UploadResponse response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isPageActive()) {
                    return;
                }

                showSuccessRemindDialog(response.getFileName());
            }
        });
    }

    /**
     * Dismisses the wait dialog and forgets it. A second call does nothing, because the field is
     * then null.
     */
    private void cancelDialog() {
        if (mWaitDialogFragment != null) {
            mWaitDialogFragment.dismiss();
            mWaitDialogFragment = null;
        }
    }

    // 显示等待对话框
    private void showWaitDialog() {
        // Closing any earlier dialog first means at most one wait dialog is ever referenced.
        cancelDialog();
        mWaitDialogFragment = DialogFactory.buildWaitDialog(ThemeManager.getString(R.string.priv_detect_uploading));
        mWaitDialogFragment.setStyle((byte) 2);
        // Spins the icon around its own center (pivot 0.5, 0.5) from 0 to 359 degrees, one turn
        // per 1000 ms. It repeats practically without end and keeps its last frame when stopped.
        RotateAnimation ra = new RotateAnimation(0, 359,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(1000);
        ra.setRepeatCount(Integer.MAX_VALUE);
        ra.setFillAfter(true);
        mWaitDialogFragment.setAnimationRound(ra);
        mWaitDialogFragment.setCenterRid(0);
        mWaitDialogFragment.show(this);
    }

    @Override
    protected boolean initDatas() {
        // Nothing is loaded before the view exists; all rows come from the states once the run
        // starts.
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        // 页面背景颜色的修改
        setBackgroundColor(UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_main_theme_bg, mMainColor));
        SimpleItemDecoration mItemDecoration = new SimpleItemDecoration(getContext());
        mItemDecoration.setLineColor(UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_main_divide_line, ThemeManager.getColor(R.color.comm_white)));
        setItemDecoration(mItemDecoration);
    }

    /**
     * The run starts once the view exists. Because mCurState is still STATE_IDLE, setState first
     * closes IDLEState, which merges its empty row list, and then enters CheckNetState.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setState(STATE_CHECK_NET);
    }

    @Override
    public void onDestroyView() {
        // Drops queued dialog posts, stops any DNS lookup in flight and resets the domain
        // progress, so a recreated view starts again at the first domain. It also cancels the echo
        // stream so its callbacks stop arriving.
        mHandler.removeCallbacksAndMessages(null);
        ParseDoNameState parseState = (ParseDoNameState) mStates[STATE_PARSE_DONAME];
        if (parseState.mDisposable != null && !parseState.mDisposable.isDisposed()) {
            parseState.mDisposable.dispose();
        }
        parseState.clearCache();
        ReachServerState reachState = (ReachServerState) mStates[STATE_REACH_SERVER];
        if (reachState.mSubscription != null) {
            reachState.mSubscription.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The UDP socket is created once in ReachServerState's constructor and lives as long as
        // the fragment, so it is closed here rather than when the view is destroyed.
        ReachServerState reachState = (ReachServerState) mStates[STATE_REACH_SERVER];
        if (reachState.mUdpSocket != null) {
            reachState.mUdpSocket.close();
        }
        super.onDestroy();
    }

    private void setState(int state) {
        setState(state, null);
    }

    /**
     * Switches states in a fixed order: ignore a target out of range, close the current state so
     * its rows join mDataSource, clear the new state's rows, then run its task with obj.
     * Re-entering the same state goes through the same close and open steps; ParseDoNameState
     * relies on this to move to the next domain. Because doTask often calls setState before it
     * returns, transitions can nest on the call stack.
     */
    private void setState(int state, Object obj) {
        if (!checkState(state)) {
            return;
        }
        if (checkState(mCurState)) {
            mStates[mCurState].outState();
        }

        mCurState = state;
        mStates[mCurState].intoState();
        // 执行当前状态的探测任务
        mStates[mCurState].doTask(obj);
    }

    /**
     * Valid states are 0 through 7; any other value is rejected by setState.
     */
    private boolean checkState(int state) {
        return state >= STATE_IDLE && state < STATE_MAX;
    }

    /*********************************************************************************************
     * 探测状态抽象类
     * 本类中的方法为插入探测内容方法,将需要显示的内容加入到插入的list中
     *********************************************************************************************/
    private abstract class State {
        public String mName;
        /**
         * Rows of this state while it is current. They are cleared on entry, shown after
         * mDataSource, and moved into mDataSource on exit so later states still display them.
         */
        private List<DetectItemData> stateItems;

        public State(String stateName) {
            mName = stateName;
            stateItems = new ArrayList<>(10);
        }

        /**
         * 清除每个状态所对应的list内容
         */
        public void intoState() {
            // Clears rows left over from an earlier visit, so a re-entered state starts with an
            // empty list of its own.
            stateItems.clear();
        }

        /**
         * 将当前状态的内容并入DataSource list并刷新数据
         */
        public void outState() {
            // Merges this state's rows into mDataSource and empties its own list. updateDatas then
            // redraws the list, so each row appears exactly once.
            mDataSource.addAll(stateItems);
            stateItems.clear();
            updateDatas();
        }

        /**
         * Each row is also written to the helper log as "text:desc", so the uploaded archive
         * mirrors what the user saw. The list is rebuilt after every addition.
         */
        protected void addItem(DetectItemData itemData) {
            stateItems.add(itemData);
            mDetectHelper.appendText(itemData.mText + ":" + itemData.mDesc);
            updateDatas();
        }

        /**
         * Copies the fields into the existing row instead of replacing it, so any other reference
         * to that row stays in sync. It returns false for an index outside 0 to size - 1; for
         * example, index 3 fails when only two rows exist.
         */
        protected boolean modifyItem(int index, DetectItemData dataItem) {
            if (index < 0 || index >= stateItems.size()) {
                return false;
            }
            DetectItemData data = stateItems.get(index);
            data.mText = dataItem.mText;
            data.mDesc = dataItem.mDesc;
            data.mShowPgb = dataItem.mShowPgb;
            data.mChildItem = dataItem.mChildItem;
            data.notifyDataChanged();
            return true;
        }

        protected void updateDatas() {
            // Rebuilds the whole list each time: the header, then the finished states' rows, then
            // this state's rows. The extra capacity slot is for the header.
            List<BaseHolderData> datas = new ArrayList<>(mDataSource.size() + stateItems.size() + 1);
            datas.add(mDetectState);
            datas.addAll(mDataSource);
            datas.addAll(stateItems);

            updateListDatas(datas);
        }

        public abstract void doTask(Object obj);
    }

    /*********************************************************************************************
     * 空闲等待状态
     *********************************************************************************************/
    private class IDLEState extends State {
        private IDLEState() {
            super("IDLEState");
        }

        @Override
        public void intoState() {
            // Besides clearing its rows, this state redraws the list at once, so the emptied state
            // shows without waiting for a new row.
            super.intoState();
            updateDatas();
        }

        @Override
        public void doTask(Object obj) {
            // The idle state only resets the header to the start text with its animation off, and
            // records that text in the log.
            mDetectState.mText = ThemeManager.getString(R.string.priv_detect_start);
            mDetectState.showAnim = false;
            mDetectState.notifyDataChanged();
            mDetectHelper.appendText(mDetectState.mText);
        }
    }

    /*********************************************************************************************
     * 检测手机当前网络状态
     *********************************************************************************************/
    private class CheckNetState extends State {
        private CheckNetState() {
            super("CheckNetState");
        }

        @Override
        public void intoState() {
            // Starting a run wipes earlier results and detaches the header click listener, so a
            // tap cannot restart a run in progress. The toolbar button left over from a previous
            // run is also removed.
            super.intoState();
            mDetectState.mItemClickListener = null;
            mDataSource.clear();
            mDetectState.mText = ThemeManager.getString(R.string.priv_detect_network_state);
            mDetectState.notifyDataChanged();
            mDetectHelper.appendText(mDetectState.mText);
            mCtrlBarHelper.clearRightAdded();
        }

        @Override
        public void doTask(Object obj) {
            // Mobile network types skip the LAN device listing and go straight to domain probing.
            // WiFi types list the probed devices first. Any other value ends at once with the
            // no-network verdict.
            int netType = SysUtils.Net.getCurNetType();
            // 按网络类型分为移动数据类、WiFi类和无网络三种情况
            switch (netType) {
                case 0:
                case 2:
                case 4:
                case 5:
                    addItem(new DetectItemData(ThemeManager.getString(R.string.priv_detect_current_state),
                            ThemeManager.getString(R.string.priv_detect_net_state_gprs)));
                    setState(STATE_PARSE_DONAME);
                    break;
                case 1:
                case 6:
                    addItem(new DetectItemData(ThemeManager.getString(R.string.priv_detect_current_state),
                            ThemeManager.getString(R.string.priv_detect_net_state_wifi)));
                    setState(STATE_PROBE_DEV);
                    break;
                default:
                    addItem(new DetectItemData(ThemeManager.getString(R.string.priv_detect_current_state),
                            ThemeManager.getString(R.string.priv_detect_net_state_none)));
                    setState(STATE_NETWORK_RESULT, NetworkResultState.NET_STATE_NONE);
                    break;
            }
        }
    }

    /*********************************************************************************************
     * 查看当前扫描到的设备的状态,实际上就是刷新列表，将设备列表和设备数量显示在页面中
     *********************************************************************************************/
    private class ProbeDevState extends State {
        private ProbeDevState() {
            super("ProbeDevState");
        }

        /**
         * Pads small values to two upper-case hex digits: 5 gives "05" and 26 gives "1A". Values
         * above 0xFF keep all their digits.
         */
        private String getHexText(int value) {
            if (value <= 0x0F) {
                return "0" + Integer.toHexString(value).toUpperCase();
            }

            return Integer.toHexString(value).toUpperCase();
        }

        @Override
        public void doTask(Object obj) {
            // Devices come from the shared API factory. The count row is always added, but a
            // device gets its own row only when it has a digest.
            List<ProbeDev> devs = UiShareData.sApiFactory.getProbeDevs();

            if (SysUtils.Arrays.isEmpty(devs)) {
                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_detect_probe_dev),
                        ThemeManager.getString(R.string.priv_detect_noting)));
            } else {
                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_detect_probe_dev),
                        String.valueOf(devs.size())));
                for (ProbeDev dev : devs) {
                    StringBuilder sb = new StringBuilder();
                    // A name resource id of zero means no known name, so the unknown label is
                    // used.
                    if (dev.getNameRid() == 0) {
                        sb.append(ThemeManager.getString(R.string.priv_detect_unknow));
                    } else {
                        sb.append(ThemeManager.getString(dev.getNameRid()));
                    }
                    ClibDevDigest digest = dev.getDigest();
                    if (digest != null) {
                        // The row reads name[0xSUBTYPE,0xEXTTYPE] with the serial number as its
                        // description. For example, subtype 5 and exttype 26 give "[0x05,0x1A]".
                        sb.append("[0x").append(getHexText(digest.getSubtype()))
                                .append(",0x").append(getHexText(digest.getExttype()))
                                .append("]");
                        addItem(new DetectItemData(sb.toString(), String.valueOf(dev.getSn())));
                    }
                }
            }
            // Domain probing follows whether or not any devices were found.
            setState(STATE_PARSE_DONAME);
        }
    }

    /*********************************************************************************************
     * 探测域名
     *********************************************************************************************/
    private class ParseDoNameState extends State {
        /**
         * Threshold on the average loss percentage. Above it, or with at most one distinct
         * resolved IP, the run ends with the limited-network verdict.
         */
        private static final int RATE_LOST_LIMIT = 40; // 丢包率上限
        /**
         * Hosts to probe, copied from the keys of mCacheDoName when the state is built. Probing
         * therefore follows the map's iteration order.
         */
        private List<String> mDoNames = new ArrayList<>(); // 域名缓冲列表
        // 当前阶段的进度条说明,该状态下为解析域名的进度
        private DetectItemData mItemStateItem = null;
        /**
         * Handle of the running DNS lookup. It is disposed when the state is re-entered and in
         * onDestroyView.
         */
        private Disposable mDisposable = null;
        /**
         * Starts at -1 because intoState increments it before every doTask. The first entry
         * therefore probes index 0, and each re-entry moves on to the next domain.
         */
        private int mParseIndex = -1; // 域名缓冲列表的下标
        private Set<String> mParsedIpSets = new HashSet<>(); //保存所有的IP地址,用于探测结束的时候显示
        private float mAvgLostRate = 0;                   // 各域名丢包率的累计值,结束时求平均
        private float mCountLost = 0;                     // 已统计丢包率的域名数

        private ParseDoNameState() {
            super("ParseDoNameState");
            mDoNames.addAll(mCacheDoName.keySet());
        }

        @Override
        public void intoState() {
            super.intoState();
            // Every entry advances to the next domain, whether it comes from the first transition,
            // from ReachServerState or after a failed lookup.
            mParseIndex++;

            mDetectState.mText = ThemeManager.getString(R.string.priv_detect_network_lost_pkt);
            mDetectState.notifyDataChanged();
            mDetectHelper.appendText(mDetectState.mText);
            // A lookup still running for the previous domain is dropped, so its callbacks cannot
            // add rows to the new visit.
            if (mDisposable != null && !mDisposable.isDisposed()) {
                mDisposable.dispose();
                mDisposable = null;
            }
        }

        /**
         * Resets everything that spans a whole run. The next run, or a recreated view, then starts
         * with index -1, zero totals and no IPs.
         */
        private void clearCache() {
            mParseIndex = -1;
            mAvgLostRate = 0;
            mCountLost = 0;
            mParsedIpSets.clear();
            mItemStateItem = null;
        }

        /**
         * The index is valid only from 0 up to the last host; once it passes the end, the run is
         * finished.
         */
        private boolean checkValid() {
            return mParseIndex >= 0 && mParseIndex < mDoNames.size();
        }

        @Override
        public void doTask(Object obj) {
            // A Float obj is the loss percentage that ReachServerState measured for the previous
            // domain, or 100 after an error. It rates that domain's row: below 10 is best, then
            // below 30, below 60, below 80, otherwise worst; for example, 25 gives the second-best
            // label. Only these values feed the average, so a domain whose lookup failed is not
            // counted.
            if (mItemStateItem != null && obj instanceof Float) {
                Float lostRate = (Float) obj;
                if (lostRate < 10) {
                    mItemStateItem.mDesc = ThemeManager.getString(R.string.priv_detect_bestest);
                } else if (lostRate < 30) {
                    mItemStateItem.mDesc = ThemeManager.getString(R.string.priv_detect_best);
                } else if (lostRate < 60) {
                    mItemStateItem.mDesc = ThemeManager.getString(R.string.priv_detect_center);
                } else if (lostRate < 80) {
                    mItemStateItem.mDesc = ThemeManager.getString(R.string.priv_detect_bad);
                } else {
                    mItemStateItem.mDesc = ThemeManager.getString(R.string.priv_detect_badest);
                }
                mItemStateItem.mShowPgb = false;
                mItemStateItem.notifyDataChanged();
                mDetectHelper.appendText(mItemStateItem.mText + ":" + mItemStateItem.mDesc);
                // 累计丢包率,用于求平均值
                mAvgLostRate += lostRate;
                mCountLost++;
            }
            // While domains remain, the current host is resolved; once the index passes the end,
            // the verdict is computed.
            if (checkValid()) {
                // The lookup runs on an io thread. The later subscribeOn(mainThread) makes
                // doOnSubscribe run on the main thread, so the progress row is added before
                // resolving starts. Results are observed on the main thread.
                mDisposable = Observable.create(new ObservableOnSubscribe<InetAddress[]>() {
                    @Override
                    public void subscribe(ObservableEmitter<InetAddress[]> emitter) throws Exception {
                        // Reads mParseIndex when the lookup starts; intoState has already advanced
                        // it for this domain.
                        String host = mDoNames.get(mParseIndex);
                        try {
                            InetAddress[] inet = InetAddress.getAllByName(host);
                            // An empty result is reported as an error, so it follows the same path
                            // as an unknown host.
                            if (!SysUtils.Arrays.isEmpty(inet)) {
                                emitter.onNext(inet);
                                emitter.onComplete();
                            } else {
                                emitter.onError(new IllegalArgumentException(
                                        "The host is not parse domain name:" + host));
                            }
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                            emitter.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                String host = mDoNames.get(mParseIndex);
                                // The progress row is labelled with the host's label from
                                // mCacheDoName, with an empty description and the progress bar
                                // showing.
                                mItemStateItem = new DetectItemData(
                                        mCacheDoName.get(host), "",
                                        true);
                                addItem(mItemStateItem);
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<InetAddress[]>() {
                            @Override
                            public void accept(InetAddress[] inetAddresses) throws Exception {
                                // On success, adds a success row, collects every address into the
                                // run-wide IP set and logs the set. It then hands the addresses to
                                // ReachServerState, which later sends the loss rate back here.
                                addItem(new DetectItemData(
                                        ThemeManager.getString(R.string.priv_detect_parse_doname),
                                        true,
                                        ThemeManager.getString(R.string.priv_detect_parse_doname_success)));
                                for (InetAddress inet : inetAddresses) {
                                    mParsedIpSets.add(inet.getHostAddress());
                                }
                                mDetectHelper.appendText(mItemStateItem.mText
                                        + ",解析域名：" + String.valueOf(mParsedIpSets));
                                setState(STATE_REACH_SERVER, inetAddresses);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On failure, the domain is marked worst and its progress bar is
                                // stopped. Re-entering this state with no value then moves to the
                                // next domain and leaves this one out of the average.
                                addItem(new DetectItemData(
                                        ThemeManager.getString(R.string.priv_detect_parse_doname),
                                        true,
                                        ThemeManager.getString(R.string.priv_detect_parse_doname_fail)));

                                if (mItemStateItem != null) {
                                    mItemStateItem.mShowPgb = false;
                                    mItemStateItem.mDesc = ThemeManager.getString(R.string.priv_detect_badest);
                                    mItemStateItem.notifyDataChanged();
                                }
                                setState(STATE_PARSE_DONAME);
                            }
                        });

            } else {
                // 注意, 平均丢包率是对访问成功的域名数来算的,如果某个域名未能访问成功,则不计入平均丢包率
                mAvgLostRate /= mCountLost;
                mDetectHelper.appendText("平均丢包率：" + mAvgLostRate);
                // Example: rates of 10, 50 and 90 average to 50, which is above 40 and gives the
                // limited verdict. Rates of 5 and 15 with three distinct IPs average to 10 and
                // give the normal verdict.
                if (mAvgLostRate > RATE_LOST_LIMIT || mParsedIpSets.size() <= 1) {
                    // clearCache runs before the transition in both branches, so the next run
                    // begins at the first domain.
                    clearCache();
                    setState(STATE_NETWORK_RESULT, NetworkResultState.NET_STATE_LIMIT);
                } else {
                    clearCache();
                    setState(STATE_NETWORK_RESULT, NetworkResultState.NET_STATE_NORMAL);
                }
            }
        }
    }

    /*********************************************************************************************
     * 向域名解析得到的每个ip发包(依次向1000-1010端口和52300-52310端口各发送3轮探测包)
     *********************************************************************************************/
    private class ReachServerState extends State {
        /**
         * Each receive blocks for at most 3 s. The reply loop for an address ends on that timeout,
         * so every address takes at least 3 s after its last reply.
         */
        private static final int TIME_OUT_SOCKET_MS = 3000;// 向服务器发包的超时时间
        /**
         * Probes go to ports 1000 to 1009 and 52300 to 52309, because sendEchoPacket's upper bound
         * is exclusive.
         */
        private static final int LOW_PORT = 1000; // 低端口
        private static final int HIGH_PORT = 52300; // 高端口
        private static final int LOW_PORT_COUNT = 10; // 低端口数量
        private static final int HIGH_PORT_COUNT = 10; // 高端口数量
        private static final int TIMES_ECHO = 3;     //报文次数
        /**
         * Pause between packets. With 20 ports per round and 3 rounds, sending to one address
         * takes at least 60 × 10 ms = 600 ms.
         */
        private static final int DELAY_SEND_DETECT_PKG_MS = 10; // 探测发送的UDP间隔

        /**
         * A single socket serves the fragment's whole life. It is created in the constructor and
         * closed in onDestroy, and intoState does not recreate it.
         */
        private DatagramSocket mUdpSocket;
        private InetAddress[] mInetAddresses;
        /**
         * Expected packets per address: (10 + 10) × 3 = 60. It is used only for the initial "0/60"
         * text.
         */
        private int ECHO_TOTAL_COUNT = (LOW_PORT_COUNT + HIGH_PORT_COUNT) * TIMES_ECHO;
        /**
         * Reused for every receive and zero-filled each time, so the text of a short reply is not
         * mixed with an older, longer one.
         */
        private byte[] mRecvBuffer = new byte[1024];
        private DatagramPacket mRecvPkt, mSendPkt;
        /**
         * Both counters are reset in intoState. mSendPktSize grows across all addresses of the
         * current domain, so with two addresses the denominator reaches 120.
         */
        private int mSendPktSize = 0;
        private int mRecvPktSize = 0;
        private DetectItemData mItemData = null;
        /**
         * Kept so that a new entry or onDestroyView can cancel the previous echo stream.
         */
        private Subscription mSubscription = null;

        /**
         * The socket and its timeout are set up once; a failure is only printed.
         */
        private ReachServerState() {
            super("ReachServerState");
            try {
                mUdpSocket = new DatagramSocket();
                mUdpSocket.setSoTimeout(TIME_OUT_SOCKET_MS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void intoState() {
            super.intoState();
            // Clears the counters and the previous stream, so each domain is measured on its own.
            mSendPktSize = 0;
            mRecvPktSize = 0;
            mItemData = null;
            mInetAddresses = null;
            if (mSubscription != null) {
                mSubscription.cancel();
            }
        }

        /**
         * Each payload is the target's address text followed by ":port". A reply is counted only
         * if its text contains that address, so a server echoing the payload back matches.
         */
        private void sendEchoPacket(InetAddress address) throws IOException {
            String msg;
            Log.Tools.i("send echo to %s,port from %d to %d.", address.toString(),
                    LOW_PORT, LOW_PORT + LOW_PORT_COUNT);
            for (int i = LOW_PORT; i < LOW_PORT + LOW_PORT_COUNT; ++i) {
                msg = address.getHostAddress() + ":" + i;
                byte[] data = msg.getBytes();
                mSendPkt = new DatagramPacket(data, data.length, address, i);
                mUdpSocket.send(mSendPkt);
                ++mSendPktSize;
                SystemClock.sleep(DELAY_SEND_DETECT_PKG_MS);
            }
            Log.Tools.i("send echo to %s,port from %d to %d.", address.toString(),
                    HIGH_PORT, HIGH_PORT + HIGH_PORT_COUNT);
            for (int i = HIGH_PORT; i < HIGH_PORT + HIGH_PORT_COUNT; ++i) {
                msg = address.getHostAddress() + ":" + i;
                byte[] data = msg.getBytes();
                mSendPkt = new DatagramPacket(data, data.length, address, i);
                mUdpSocket.send(mSendPkt);
                ++mSendPktSize;
                SystemClock.sleep(DELAY_SEND_DETECT_PKG_MS);
            }
        }

        @Override
        public void doTask(Object obj) {
            // Only an InetAddress[] from ParseDoNameState starts probing; any other obj leaves the
            // state waiting.
            if (obj instanceof InetAddress[]) {
                mInetAddresses = (InetAddress[]) obj;
                // For each address, all rounds are sent first. Replies are then read until the
                // socket times out or fails, and each reply containing that address raises the
                // running count, which is emitted.
                Flowable.create(new FlowableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(FlowableEmitter<Integer> emitter) throws Exception {
                        // 探测应答服务器
                        // 如果服务器到本机路由正常,会收到多个ip的响应包
                        for (InetAddress inetAddress : mInetAddresses) {
                            Log.Tools.d("start to echo server, addr = %s.", inetAddress);
                            mDetectHelper.appendText("start to echo server, addr = " + inetAddress);

                            for (int i = 0; i < TIMES_ECHO; ++i) {
                                try {
                                    sendEchoPacket(inetAddress);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            boolean isRead = true;
                            while (isRead) {
                                try {
                                    // The zeroed buffer leaves a short reply followed by '\0'
                                    // characters, which trim removes because they are below the
                                    // space character.
                                    Arrays.fill(mRecvBuffer, (byte) 0);
                                    mRecvPkt = new DatagramPacket(mRecvBuffer, mRecvBuffer.length);
                                    mUdpSocket.receive(mRecvPkt);
                                    String response = new String(mRecvPkt.getData()).trim();
                                    if (!SysUtils.Text.isEmpty(response) && response.contains(inetAddress.getHostAddress())) {
                                        ++mRecvPktSize;
                                        emitter.onNext(mRecvPktSize);
                                        Log.Tools.v("recv echo from %s msg : %s.", mRecvPkt.getAddress(), response);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    isRead = false;
                                }
                            }
                            // 注意:这里是单个域名只返回IP的次数,并非所有域名的IP共返回的次数来算的
                            Log.Tools.i("finish to echo server, RecvPktSize = %d,totalSize = %d.", mRecvPktSize, mSendPktSize);
                        }
                        // Completes only after every address has been sent to and drained.
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Subscription>() {
                            @Override
                            public void accept(Subscription subscription) throws Exception {
                                if (!isCreatedView()) {
                                    return;
                                }

                                mItemData = new DetectItemData(
                                        ThemeManager.getString(R.string.priv_detect_lost_rate_network),
                                        "0/" + ECHO_TOTAL_COUNT);
                                addItem(mItemData);
                            }
                        })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new FlowableSubscriber<Integer>() {
                            @Override
                            public void onSubscribe(Subscription s) {
                                // Requests everything and keeps the subscription so it can be
                                // cancelled later; the source buffers counts without limit.
                                s.request(Long.MAX_VALUE);
                                mSubscription = s;
                            }

                            @Override
                            public void onNext(Integer integer) {
                                if (!isCreatedView()) {
                                    return;
                                }
                                mItemData.mDesc = integer + "/" + mSendPktSize;
                                mItemData.notifyDataChanged();
                                mDetectHelper.appendText(mItemData.mText + ":" + mItemData.mDesc);
                            }

                            @Override
                            public void onError(Throwable t) {
                                t.printStackTrace();
                                if (!isCreatedView()) {
                                    return;
                                }
                                mItemData.mDesc = "100%";
                                mItemData.notifyDataChanged();
                                Log.Tools.e("happened exception, goto next parse doname.");
                                mDetectHelper.appendText("happened exception, goto next parse doname.");
                                setState(STATE_PARSE_DONAME, 100.f);
                            }

                            @Override
                            public void onComplete() {
                                if (!isCreatedView()) {
                                    return;
                                }
                                // 本地到IceServer的丢包率
                                float rateLost = mSendPktSize == 0 ? 100.f
                                        : (1.0f - mRecvPktSize * 1.0f / mSendPktSize) * 100;
                                if (rateLost > 0) {
                                    mItemData.mDesc = SysUtils.Format.formatFloat("0.#", rateLost) + "%";
                                } else {
                                    mItemData.mDesc = ThemeManager.getString(R.string.priv_detect_noting);
                                }
                                mItemData.notifyDataChanged();
                                mDetectHelper.appendText(mItemData.mText + ":" + mItemData.mDesc);
                                setState(STATE_PARSE_DONAME, rateLost);
                            }
                        });
            }
        }
    }

    /*********************************************************************************************
     * 探测结果汇总
     *********************************************************************************************/
    private class NetworkResultState extends State implements IItemClickListener<BaseHolderData> {
        /**
         * Verdict codes passed as obj: CheckNetState sends "none", and ParseDoNameState sends
         * "limited" or "normal".
         */
        private static final int NET_STATE_NONE = 0; // 无网络
        private static final int NET_STATE_LIMIT = 1; // 受限网络
        private static final int NET_STATE_NORMAL = 2; // 正常网络

        private NetworkResultState() {
            super("NetworkResultState");
        }

        @Override
        public void doTask(Object obj) {
            // A non-Integer obj does nothing. An unknown Integer keeps the previous header text
            // but still goes on to the next state.
            if (obj instanceof Integer) {
                switch ((Integer) obj) {
                    case NET_STATE_NONE:
                        mDetectState.mText = ThemeManager.getString(R.string.priv_detect_net_state_none);
                        break;
                    case NET_STATE_LIMIT:
                        mDetectState.mText = ThemeManager.getString(R.string.priv_detect_network_limit);
                        break;
                    case NET_STATE_NORMAL:
                        mDetectState.mText = ThemeManager.getString(R.string.priv_detect_network_normal);
                        break;
                    default:
                        break;
                }

                mDetectState.showAnim = false;
                // The header becomes tappable only now. A tap restarts the run through
                // onItemClick, and CheckNetState detaches the listener again.
                mDetectState.mItemClickListener = this;
                mDetectState.notifyDataChanged();
                mDetectHelper.appendText(mDetectState.mText);
                // Moves straight on to the SDK data without waiting for any user action.
                setState(STATE_OBTAIN_SDKALS);
            }
        }

        @Override
        public void onItemClick(View clickView, BaseHolderData clickData) {
            setState(STATE_CHECK_NET);
        }
    }

    /*********************************************************************************************
     * 获取sdk诊断数据
     *********************************************************************************************/
    private class ObtainSdkAlsState extends State {
        /**
         * One object reused on every run and filled in place by the native call.
         */
        private ClibAppAlsInfo mAppAlsInfo = new ClibAppAlsInfo();

        private ObtainSdkAlsState() {
            super("ObtainSdkAlsState");
        }

        @Override
        public void doTask(Object obj) {
            // The native call fills mAppAlsInfo. Sections are added only when the mapped result is
            // 0, in the order smart config, DNS, link, devices. The state moves on to waiting for
            // upload either way.
            int rs = PrivateModule.jniUpdateAlsInfo(JniUtil.toJniClassName(ClibAppAlsInfo.class), mAppAlsInfo);
            if (KitRs.clibRsMap(rs) == 0) {
                addSmartConfigInfo();

                addDnsInfo();

                addLaInfo();

                addDevInfo();
            }
            setState(STATE_WAIT_UPLOAD);
        }

        /**
         * The count row is always added and shows 0 when the array is null. Then each device gets
         * five rows: serial with status, subtype, ext type, dispatcher and direct IP.
         */
        private void addDevInfo() {
            ClibAlsDevItem[] items = mAppAlsInfo.getDevItems();
            addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_dev_counter),
                    false, String.valueOf(items == null ? 0 : items.length)));
            if (SysUtils.Arrays.isEmpty(items)) {
                return;
            }
            for (ClibAlsDevItem item : items) {
                addItem(new DetectItemData(String.valueOf(item.getSn()), true,
                                formatSnStatus(item.getStatus())));
                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_dev_sub_type),
                                true, String.valueOf(item.getSubType())));
                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_dev_ext_type),
                                true, String.valueOf(item.getExtType())));
                // The dispatcher is shown as the domain that mAppAlsInfo maps from the device's
                // last online dispatcher IP.
                addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_dev_disp),
                                true, mAppAlsInfo.getDomByIp(item.getLastOnlineDispIp())));
                // A zero direct IP means there is no direct address, so the row shows the
                // public-connection label instead.
                if (item.getDirectIp() == 0) {
                    addItem(new DetectItemData(
                            ThemeManager.getString(R.string.priv_sdk_d_dev_dire_ip),
                            true, ThemeManager.getString(R.string.priv_sdk_d_dev_conn_public)));
                } else {
                    addItem(new DetectItemData(
                            ThemeManager.getString(R.string.priv_sdk_d_dev_dire_ip),
                            true, SysUtils.Format.formatIpAddr(item.getDirectIp())));
                }
            }
        }

        /**
         * Status 0 and 3 show as logging in, 4 as offline and 5 as online; any other value shows
         * as connecting.
         */
        private String formatSnStatus(byte status) {
            switch (status) {
                case 0:
                case 3: // 登录状态
                    return ThemeManager.getString(R.string.bsvw_comm_logining);
                case 4:// 离线状态
                    return ThemeManager.getString(R.string.bsvw_comm_offline);
                case 5:// 在线状态
                    return ThemeManager.getString(R.string.bsvw_comm_online);
                default:
                    return ThemeManager.getString(R.string.bsvw_comm_connecting);
            }
        }

        /**
         * Skipped when there is no link info. Otherwise it adds a heading followed by rows for
         * state, online time, probed domain and link server.
         */
        private void addLaInfo() {
            ClibAlsLaInfo laInfo = mAppAlsInfo.getLaInfo();
            if (laInfo == null) {
                return;
            }
            addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_la_info), false));
            addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_cur_stat),
                    true, ThemeManager.getString(laInfo.isErrorStat() ?
                                                 R.string.priv_sdk_d_la_err :
                                                 R.string.priv_sdk_d_connect_succ)));
            addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_online_time),
                    true, UiUtils.TimeEnh.durationFormatSecond(laInfo.getOnlineTime())));
            addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_get_dom),
                    true, formatDom(laInfo.getProbeDoName())));
            String laDomainName = mAppAlsInfo.getLaDom();
            // When the reported domain is the literal "unknow", the row shows only the low 8 bits
            // of the link server IP as a decimal number; for example, 0x1234 & 0xFF = 52.
            if ("unknow".equals(laDomainName)) {
                laDomainName = String.valueOf(laInfo.getLinkServerIp() & 0xFF);
            } else {
                laDomainName = formatDom(laDomainName);
            }
            addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_la_server),
                    true, laDomainName));
        }

        /**
         * Skipped when there are no DNS items. Otherwise it adds a heading and one row per domain
         * with its IP count.
         */
        private void addDnsInfo() {
            ClibAlsDnsItem[] ipLocators = mAppAlsInfo.getDnsItems();
            if (SysUtils.Arrays.isEmpty(ipLocators)) {
                return;
            }
            addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_dns_info), false));
            for (ClibAlsDnsItem item : ipLocators) {
                addItem(new DetectItemData(formatDom(item.getDoName()),
                                true, String.valueOf(item.getIpCnt())));
            }
        }

        /**
         * An empty value gives "unknow". A host found in mCacheDoName gives its label, and any
         * other host is returned unchanged.
         */
        private String formatDom(String dom) {
            if (SysUtils.Text.isEmpty(dom)) {
                dom = "unknow";
            } else {
                String domFriendlyName = mCacheDoName.get(dom);
                if (!SysUtils.Text.isEmpty(domFriendlyName)) {
                    dom = domFriendlyName;
                }
            }
            return dom;
        }

        /**
         * Skipped when there is no info or its IP count is zero or less. Otherwise it adds the
         * config count, then IP, broadcast and multicast rows for each item.
         */
        private void addSmartConfigInfo() {
            ClibAlsSmartConfigInfo configInfo = mAppAlsInfo.getSmartConfigInfo();
            if (configInfo == null || configInfo.getIpNum() <= 0) {
                return;
            }
            addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_sc), false));
            addItem(new DetectItemData(ThemeManager.getString(R.string.priv_sdk_d_sc_count), true,
                            String.valueOf(configInfo.mConfigTimes)));
            ClibAlsSmartConfigItem[] items = configInfo.getItems();
            for (ClibAlsSmartConfigItem item : items) {
                addItem(new DetectItemData("IP", true, SysUtils.Format.formatIpAddr(item.getIp())));
                addItem(new DetectItemData(
                                ThemeManager.getString(R.string.priv_sdk_d_sc_bro_effect),
                                true, formatScAccess(item.getBrAccess())));
                addItem(new DetectItemData(
                                ThemeManager.getString(R.string.priv_sdk_d_sc_mult_effect),
                                true, formatScAccess(item.getMulAccess())));
            }
        }

        /**
         * 0 means not sent, 1 means valid, and any other value means invalid.
         */
        private String formatScAccess(int access) {
            if (access == 0) {
                return ThemeManager.getString(R.string.priv_sdk_d_sc_no_send);
            } else if (access == 1) {
                return ThemeManager.getString(R.string.priv_sdk_d_sc_valid);
            } else {
                return ThemeManager.getString(R.string.priv_sdk_d_sc_invalid);
            }
        }
    }

    /**
     * Final state: it shows the upload button and stays current until a tap on the header restarts
     * the run.
     */
    private class WaitUploadState extends State {
        private WaitUploadState() {
            super("WaitUploadState");
        }

        @Override
        public void doTask(Object obj) {
            // Only adds the toolbar button; the upload itself waits for the user's click.
            addUploadBtn();
        }
    }
}
