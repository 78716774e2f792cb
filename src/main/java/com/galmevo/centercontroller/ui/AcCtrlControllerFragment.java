/*
 * Shows a central air-conditioning controller's sub-control devices as a swipeable list, with
 * three bulk buttons above it: all on, all off, and policy 1. initDatas finds the controller in
 * one of two ways: as the prime device of a branch device, or as the page's own device. It then
 * caches the controller's sub-device list. refreshPageUi enables or greys the buttons according to
 * the controller's all-open checks and rebuilds one row per sub-device. It runs again whenever a
 * kit event of type 1 to 4 arrives for a matching handle while the page is resumed. Row taps and
 * swipe-menu taps act on the device stored in the row's extraObj.
 */
package com.galmevo.centercontroller.ui;

import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.AcCtrlBranchDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.DevListData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class AcCtrlControllerFragment extends BaseListFragment implements OnSwipeMenuItemClickListener, KitEventHandler {

    private AbsAcCtrlDev mAcCtrlDev;      // 中央空调设备对象
    /**
     * Same object as mAcCtrlDev once initDatas succeeds; it is kept as a BaseDev so the event code
     * can test for Slave and read its master handle.
     */
    private BaseDev mBaseDev;      // 当前设备
    /**
     * Snapshot taken by initDatas and refreshed only when initDatas runs again; null or empty puts
     * the page into its all-disabled state.
     */
    private List<BaseDev> mCtrDevs;        // 下属控制设备

    private TextView mTxtDevNum;   // 下属设备数
    private TextView mTxtOn;       // 开
    private TextView mTxtOff;      // 关
    private TextView mTxtEnergy;   // 节能

    private ImageView mImgvOn;     // 打开图标
    private ImageView mImgvOff;    // 关闭图标
    private ImageView mImgvEnergy; // 节能图标

    private RelativeLayout mRelOn;       // 开局部容器
    private RelativeLayout mRelOff;      // 关局部容器
    private RelativeLayout mRelEnergy;   // 节能局部容器

    /**
     * Row buffer reused by every refreshPageUi: cleared first, then filled and passed to
     * updateListDatas; refreshTitleButton reads its size afterwards.
     */
    private List<BaseHolderData> tempList = new ArrayList<>();

    private CommSoundHelper mCommSoundHelper;

    @Override
    protected void initField() {
        this.mCommSoundHelper = CommSoundHelper.getInstance();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ctrl_fragment_control);
    }

    @Override
    protected boolean initDatas() {

        // A branch device wraps the controller as its prime device; otherwise the page's own
        // device must itself be the controller. Either way, false is returned when the device
        // found is not an AbsAcCtrlDev, and the fields are not assigned.
        BranchDev aggrDev = getBranchDev();
        if (aggrDev instanceof AcCtrlBranchDev) {
            mBaseDev = ((AcCtrlBranchDev) aggrDev).getPrimeDev();
            if (!(mBaseDev instanceof AbsAcCtrlDev)) {
                return false;
            }
        } else {
            mBaseDev = getBaseDev();
            if (!(mBaseDev instanceof AbsAcCtrlDev)) {
                return false;
            }
        }

        mAcCtrlDev = (AbsAcCtrlDev) mBaseDev;
        mCtrDevs = mAcCtrlDev.getSubCtrlDevs();

        return true;
    }

    @Override
    protected void initView() {
        super.initView();

        mImgvOn = (ImageView) findViewById(R.id.ctrl_imgv_all_on);
        mImgvOff = (ImageView) findViewById(R.id.ctrl_imgv_all_off);
        mImgvEnergy = (ImageView) findViewById(R.id.ctrl_imgv_all_energy);

        mRelOn = (RelativeLayout) findViewById(R.id.ctrl_rel_all_on);
        mRelOff = (RelativeLayout) findViewById(R.id.ctrl_rel_all_off);
        mRelEnergy = (RelativeLayout) findViewById(R.id.ctrl_rel_all_energy);

        mTxtDevNum = (TextView) findViewById(R.id.ctrl_txt_sub_dev_num);
        mTxtOn = (TextView) findViewById(R.id.ctrl_txt_all_on);
        mTxtOff = (TextView) findViewById(R.id.ctrl_txt_all_off);
        mTxtEnergy = (TextView) findViewById(R.id.ctrl_txt_all_energy);

        //设置RecyclerView的分割线
        SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration(getContext());
        simpleItemDecoration.setLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_divide_line, ThemeManager.getColor(R.color.comm_grayer)));
        setItemDecoration(simpleItemDecoration);
        setEmptyListText(getString(R.string.ctrl_sub_dev_empty));

        // Clicks go to the three containers rather than the icons or labels, which is why
        // refreshPageUi toggles the containers' clickability to disable a button.
        setOnClickListener(mRelOn, mRelOff, mRelEnergy);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        int id = v.getId();
        if (id == R.id.ctrl_rel_all_on) {
            // Each bulk action plays its own sound index before sending the command to the
            // controller.
            mCommSoundHelper.playSound(3);
            onClickOn();
        } else if (id == R.id.ctrl_rel_all_off) {
            mCommSoundHelper.playSound(2);
            onClickOff();
        } else if (id == R.id.ctrl_rel_all_energy) {
            mCommSoundHelper.playSound(4);
            onClickEnergy();
        }
    }

    private void refreshTitleButton() {
        // Right-hand buttons are cleared first so repeated refreshes do not stack them; the
        // select-all button appears only when at least one row exists.
        mCtrlBarHelper.clearRightAdded();
        if (tempList.size() > 0) {
            mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_select_all, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    @Override
    public void refreshPageUi() {

        // Cleared up front so the no-sub-device branch hands updateListDatas an empty list rather
        // than stale rows.
        tempList.clear();

        // With no sub-devices, every bulk button is unclickable and tinted comm_white_40, and the
        // count shows 0.
        if (mCtrDevs == null || mCtrDevs.size() <= 0) {
            mRelOn.setClickable(false);
            mRelOff.setClickable(false);
            mRelEnergy.setClickable(false);
            mImgvOn.setColorFilter(getColor(R.color.comm_white_40), PorterDuff.Mode.SRC_IN);
            mImgvOff.setColorFilter(getColor(R.color.comm_white_40), PorterDuff.Mode.SRC_IN);
            mImgvEnergy.setColorFilter(getColor(R.color.comm_white_40), PorterDuff.Mode.SRC_IN);

            mTxtDevNum.setText(String.valueOf(0));
            mTxtOn.setTextColor(getColor(R.color.comm_white_40));
            mTxtOff.setTextColor(getColor(R.color.comm_white_40));
            mTxtEnergy.setTextColor(getColor(R.color.comm_white_40));
        } else {

            // When isAllSubCtrlDevOpen(true) holds, On is disabled and tinted comm_white_40, while
            // Off and Energy stay clickable and white.
            if (mAcCtrlDev.isAllSubCtrlDevOpen(true)) {
                mRelOn.setClickable(false);
                mRelOff.setClickable(true);
                mRelEnergy.setClickable(true);
                mImgvOn.setColorFilter(getColor(R.color.comm_white_40), PorterDuff.Mode.SRC_IN);
                mImgvOff.setColorFilter(getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
                mImgvEnergy.setColorFilter(getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);

                mTxtOn.setTextColor(getColor(R.color.comm_white_40));
                mTxtOff.setTextColor(getColor(R.color.comm_white));
                mTxtEnergy.setTextColor(getColor(R.color.comm_white));
            } else if (mAcCtrlDev.isAllSubCtrlDevOpen(false)) {
                mRelOn.setClickable(true);
                mRelOff.setClickable(false);
                mRelEnergy.setClickable(false);
                mImgvOn.setColorFilter(getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
                mImgvOff.setColorFilter(getColor(R.color.comm_white_40), PorterDuff.Mode.SRC_IN);
                mImgvEnergy.setColorFilter(getColor(R.color.comm_white_40), PorterDuff.Mode.SRC_IN);

                mTxtOn.setTextColor(getColor(R.color.comm_white));
                mTxtOff.setTextColor(getColor(R.color.comm_white_40));
                mTxtEnergy.setTextColor(getColor(R.color.comm_white_40));
            } else {
                mRelOn.setClickable(true);
                mRelOff.setClickable(true);
                mRelEnergy.setClickable(true);
                mImgvOn.setColorFilter(getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
                mImgvOff.setColorFilter(getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);
                mImgvEnergy.setColorFilter(getColor(R.color.comm_white), PorterDuff.Mode.SRC_IN);

                mTxtOn.setTextColor(getColor(R.color.comm_white));
                mTxtOff.setTextColor(getColor(R.color.comm_white));
                mTxtEnergy.setTextColor(getColor(R.color.comm_white));
            }

            mTxtDevNum.setText(String.valueOf(mCtrDevs.size()));

            // One row per sub-device, in the order getSubCtrlDevs returned them.
            for (BaseDev baseDev : mCtrDevs) {
                tempList.add(createSingleDevData(baseDev));
            }
        }

        updateListDatas(tempList);
        refreshTitleButton();
    }

    /**
     * 创建通用的设备数据信息
     * @param baseDev 相关设备
     * @return 不能为null
     */
    private DevListData createSingleDevData(@NonNull BaseDev baseDev) {

        // The device itself goes into extraObj, so both the item listener and onMenuItemClick can
        // recover it from the bound row.
        DevListData infoData = new DevListData();

        // The swipe menu is built from the device's swipe-action bit set, and its taps come back
        // to this fragment's onMenuItemClick.
        infoData.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(baseDev.getSwipeActions(), this));

        // 设置此栏目需要的数据
        infoData.extraObj = baseDev;
        infoData.icon = baseDev.getIconRid();
        infoData.iconColor = baseDev.getIconColorRid();
        infoData.title = UiUtils.Dev.getDevShowName(baseDev);
        // Falls back to the device's name resource when it has no display name.
        if (SysUtils.Text.isEmpty(infoData.title)) {
            infoData.title = ThemeManager.getString(baseDev.getNameRid());
        }
        infoData.desc = baseDev.getMajorDesc(getContext());
        infoData.richDesc = baseDev.getMinorDesc(getContext());
        // The arrow shows only for devices with valid data, matching the item listener, which
        // opens the control page only in that case.
        infoData.showArrow = baseDev.checkDataValid();
        infoData.mItemClickListener = iItemClickListener;
        infoData.showLabel = false;

        return infoData;
    }

    private void onClickOn() {
        mAcCtrlDev.ctrlAllDevOnOff(true);
    }

    private void onClickOff() {
        mAcCtrlDev.ctrlAllDevOnOff(false);
    }

    private void onClickEnergy() {
        // Sends policy value 1 to every sub-device through the controller.
        mAcCtrlDev.ctrlAllDevPolicy((byte) 1);
    }

    @Override
    public void onCompatResume() {
        // 如果不是分组进来，则注册主机句柄的事件回调
        if (!isGroupControl()) {
            // Events are registered only outside group control: once on handle 0 and, when the
            // device is a Slave, again on its master handle.
            ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
            if (mBaseDev instanceof Slave) {
                ShareData.sKitEventDispatcher.registerEvent(this, ((Slave) mBaseDev).getMasterHandle(),
                        0, 99);
            }
        }
        super.onCompatResume();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Pairs with the registrations made in onCompatResume, so event-driven refreshes stop
        // while the page is paused.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int evtType, int hndl, int evtParam) {
        UiUtils.Dev.logKitEvent(this, evtType, hndl, evtParam);

        // 非本身设备、且从设备的主机句柄也不匹配时不予处理
        if (!BsLogicUtils.Business.isCommunityHandle(hndl) && hndl != mHandle
                && !(mBaseDev instanceof Slave && ((Slave) mBaseDev).getMasterHandle() == hndl)) {
            return;
        }

        // Event types 1 to 4 re-run initDatas before redrawing, so the buttons and rows reflect
        // the controller's current sub-device list; every other type is ignored.
        switch (evtType) {
            case 1:
            case 2:
            case 3:
            case 4:
                initDatas();
                refreshPageUi();
                break;
            default:
                break;
        }
    }

    //********************************** 滑动菜单所需的回调 ************************************/
    @Override
    public void onMenuItemClick(BaseSwipeHolder baseSwipeHolder, int position, int menuPosition, String menuTitle) {
        // The swiped row is closed first, then its device and the tapped menu index are passed to
        // SwipeItemHelper.
        baseSwipeHolder.close(true);
        BaseHolderData item = baseSwipeHolder.getBindData();
        if (item != null && item.extraObj instanceof BaseDev) {
            BaseDev baseDev = (BaseDev) item.extraObj;
            int ret = SwipeItemHelper.getInstance().handleClickSwipeMenu(this, baseDev.getHandle(), baseDev, menuPosition);
            Log.Fragment.d("click the swipe_menu : " + baseDev + ",menuIndex = " + menuPosition + ",result = " + ret);
            // Results -32 and -31 show the bsvw_not_auth_dev_tips alert; any other result is only
            // logged.
            if (ret == -32 || ret == -31) {
                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_not_auth_dev_tips));
            }
        }
    }

    //********************************** 本地回调、监听器 **************************************/
    private IItemClickListener iItemClickListener = new IItemClickListener() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            // 处理下属设备点击的回调
            if (data.extraObj instanceof BaseDev) {
                BaseDev baseDev = (BaseDev) data.extraObj;
                boolean result;
                // 处理密码错误的设备
                if (baseDev instanceof WifiDev && ((WifiDev) baseDev).getLastError() == -18
                        && !baseDev.isSupportLnkg()) {
                    // A WifiDev whose last error is -18 and that does not support linkage gets a
                    // password dialog instead of navigation. The confirm view carries the entered
                    // text in its tag, and an empty entry is rejected before addDev is called with
                    // the device serial.
                    final long devSn = baseDev.getSn();
                    DialogFactory.showModifyPwdDialog(AcCtrlControllerFragment.this, "",
                            ThemeManager.getString(R.string.bsvw_comm_password), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String password = (String) view.getTag();
                                    if (SysUtils.Text.isEmpty(password)) {
                                        AlertToast.showAlert(AcCtrlControllerFragment.this,
                                                ThemeManager.getString(R.string.bsvw_pwd_not_empty));
                                        return;
                                    }
                                    UiShareData.sApiFactory.addDev(devSn, password);
                                }
                            });
                } else {
                    // Devices without valid data show the bsvw_comm_obtain_data toast instead of
                    // opening a control page.
                    if (baseDev.checkDataValid()) {
                        result = baseDev.gotoControlPage(AcCtrlControllerFragment.this, true);
                        Log.Tools.i("control dev go to control page, result = %s", result);
                    } else {
                        AlertToast.showAlert(AcCtrlControllerFragment.this,
                                ThemeManager.getString(R.string.bsvw_comm_obtain_data));
                    }
                }
            }
        }
    };
}
