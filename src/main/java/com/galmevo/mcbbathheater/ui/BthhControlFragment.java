/*
 * Shows and controls one bath heater slave device. It looks the device up by handle, reads its
 * ClibBathHeaterStat, and renders status images, room and set temperatures, and a three-column
 * grid of function rows built by BathHeaterHelper. Row taps and the plus and minus buttons go
 * through mCmdHandler.onHappened, which hands them back to sendCmdAction. For most rows that sends
 * a control call, and only when the call returns 0 does it write the new value into the stat and
 * redraw. Kit events received while resumed ask the handler to refresh, and doRefresh reloads
 * device and stat before redrawing.
 */
package com.galmevo.mcbbathheater.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbbathheater.R;
import com.galmevo.mcbbathheater.data.ClibBathHeaterStat;
import com.galmevo.mcbbathheater.dev.BathHeaterSlave;
import com.galmevo.mcbbathheater.helper.BathHeaterHelper;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 浴霸从设备界面
 */

public class BthhControlFragment extends BaseListFragment
        implements KitEventHandler,IItemClickListener<BthhFuncHolderData> {

    /**
     * Action ids passed to mCmdHandler.onHappened and switched on in sendCmdAction; each control
     * path needs its own distinct value.
     */
    private static final int ACTION_LIGHT_CTRL      = 0x10;
    private static final int ACTION_WIND_CTRL       = 0x11;
    private static final int ACTION_GAS_CTRL        = 0x12;
    private static final int ACTION_HEAT1_CTRL      = 0x13;
    private static final int ACTION_HEAT2_CTRL      = 0x14;
    private static final int ACTION_SHOWER_CTRL     = 0x15;
    private static final int ACTION_POWER_CTRL      = 0x16;
    private static final int ACTION_ADVHEAT_CTRL    = 0x17;
    private static final int ACTION_ADDEMP_CTRL     = 0x18;
    private static final int ACTION_DSCEMP_CTRL     = 0x19;

    /**
     * Bounds of the set temperature kept by the plus and minus buttons; the click handler clamps
     * to this range before sending.
     */
    private static final int TEMP_MIN               = 25;
    private static final int TEMP_MAX               = 35;

    private ImageView mTop;
    private ImageView mBottom;
    private TextView mRoomTmp;
    private ImageView mIconRoomTmp;
    private LinearLayout mRoomTempLay;
    private LinearLayout mSetTempLay;
    private TextView mSetTmp;
    private TextView mSetUnit;
    private ImageView mAdd;
    private ImageView mDec;

    /**
     * Set by initDatas; the click, control and refresh code dereferences it, so it must be
     * non-null before any of them run.
     */
    private BathHeaterSlave mBathHeaterSlave;
    /**
     * Shared with BathHeaterHelper as the source of every drawn value, and updated in place after
     * successful control calls and on temperature taps.
     */
    private ClibBathHeaterStat mBathHeaterStat;
    private List<BthhFuncHolderData> mListData;

    private int mWhiteColor;
    /**
     * 是否刷新UI，默认为{@code true}
     */
    private boolean isEventRefresh = true;
    /**
     * 是否已启动动画
     */
    private boolean hasAnimation = false;

    /**
     * Bridges UI events and device calls: onHappened(id, data) ends in doAction, which forwards to
     * sendCmdAction, and doRefresh redraws only when initDatas finds both device and stat.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int id, boolean isFirst, Object data) {
            sendCmdAction(id, data);
        }
        @Override
        public void doRefresh() {
            if (initDatas()) {
                refreshPageUi(false);
            }
        }
    };

    public static void showThisPage(Context context, int handle){
        // The page is started single-top with the device handle under "bf.k.handle" and a true
        // flag under "bf.k.st".
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragmentSingleTop(context, BthhControlFragment.class, bundle);
    }

    @Override
    protected void initField() {
        // Passes a 10000 ms refresh delay to the command handler before any view setup.
        mCmdHandler.setRefreshDelayMs(10000);
    }
    @Override
    protected void setContent() {
        setContentView(R.layout.bthh_fragment_control);
    }

    private void initMoreMenu() {
        // Reads mBathHeaterSlave, so initDatas must have set it before initView reaches this call.
        // The help entry is added only when the device has a non-empty FAQ address; the detail
        // entry is always added.
        PopMenuHelper helper = PopMenuHelper.buildInstance(this);
        String faq_url = mBathHeaterSlave.getFaqUrl();
        if(!SysUtils.Text.isEmpty(faq_url)) {
            helper.addMenuItem(PopMenuHelper.MenuType.HELP);
        }
        helper.addMenuItem(PopMenuHelper.MenuType.DETAIL_INFO);

        helper.bindToFragment();
    }

    @Override
    protected boolean initDatas() {
        // Returns false when the handle does not map to a BathHeaterSlave, leaving both fields as
        // they were. mBathHeaterStat is overwritten even when the device returns null, and the
        // false result then keeps doRefresh and refreshPageUi(true) from drawing.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if(!(dev instanceof BathHeaterSlave)) {
            return false;
        }

        mBathHeaterSlave =(BathHeaterSlave)dev;

        setTitle(UiUtils.Dev.getDevShowName(mBathHeaterSlave));

        mBathHeaterStat = mBathHeaterSlave.getBathHeaterStat();

        return null != mBathHeaterStat;
    }


    @Override
    protected void initView() {
        super.initView();

        mTop = (ImageView) findViewById(R.id.imgv_bath_heater_top);
        // Function rows are laid out three per grid row, so each six-row list fills two rows.
        setLayoutManager(new GridLayoutManager(getContext(), 3));
        mBottom = (ImageView) findViewById(R.id.imgv_bath_heater_bottom);
        mIconRoomTmp = (ImageView) findViewById(R.id.icon_bath_heater_room_temp);
        mRoomTempLay = (LinearLayout) findViewById(R.id.rl_bath_heater_room_temp);
        mSetTempLay = (LinearLayout) findViewById(R.id.rl_bath_heater_set_temp);
        mAdd = (ImageView) findViewById(R.id.icon_bath_heater_add);
        mDec = (ImageView) findViewById(R.id.icon_bath_heater_dec);
        mRoomTmp = (TextView) findViewById(R.id.tv_bath_heater_room_temp);
        mSetTmp = (TextView) findViewById(R.id.tv_bath_heater_set_temp);
        mSetUnit = (TextView) findViewById(R.id.tv_bath_heater_set_unit);
        mTop.setImageResource(R.drawable.bthh_bath_gas_state);
        // The same white tint is applied to the room temperature icon and both temperature
        // buttons.
        mWhiteColor = getResources().getColor(R.color.comm_white);
        mIconRoomTmp.setColorFilter(mWhiteColor);
        mAdd.setColorFilter(mWhiteColor);
        mDec.setColorFilter(mWhiteColor);

        setOnClickListener(mAdd, mDec);

        initMoreMenu();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Minus example: 30 becomes 29, but a value already at 25 stays 25, and any value outside
        // 25..35, such as 40, snaps to 25.
        if(v.getId() == R.id.icon_bath_heater_dec) {
            int dectemp = mBathHeaterStat.getTemp();
            if (dectemp <= TEMP_MAX && dectemp > TEMP_MIN) {
                dectemp --;
            }else {
                dectemp = TEMP_MIN;
            }
            // The stat and the shown text change before the command goes out, because
            // sendCmdAction never redraws for temperature actions.
            mBathHeaterStat.setTemp((byte) dectemp);
            mSetTmp.setText(String.valueOf(UiUtils.TempHum.getDisplayTemp((byte) dectemp)));
            mCmdHandler.onHappened(ACTION_DSCEMP_CTRL, (byte) dectemp);
        }else if(v.getId() == R.id.icon_bath_heater_add) {
            // Plus example: 30 becomes 31, but 35 stays 35, and any value outside 25..35, such as
            // 10, snaps to 35.
            int addtemp = mBathHeaterStat.getTemp();
            if (addtemp < TEMP_MAX && addtemp >= TEMP_MIN) {
                addtemp ++;
            }else {
                addtemp = TEMP_MAX;
            }
            mBathHeaterStat.setTemp((byte) addtemp);
            mSetTmp.setText(String.valueOf(UiUtils.TempHum.getDisplayTemp((byte) addtemp)));
            mCmdHandler.onHappened(ACTION_ADDEMP_CTRL, (byte) addtemp);
        }
    }

    private void sendCmdAction(int id, Object data) {
        // Convention for every on/off case: a control call returning 0 updates the matching stat
        // field and triggers a redraw; any other result leaves the stat alone and skips the
        // redraw.
        boolean needUpdate = true;
        switch (id) {
            case ACTION_LIGHT_CTRL:
                // data is the boxed Boolean from onItemClick, already the inverse of the row's
                // current open flag.
                boolean bl = (Boolean)data;
                if (0 == mBathHeaterSlave.ctrlSampleSlave((byte) 0, bl ? 1 : 0)) {
                    mBathHeaterStat.setLight((Boolean)data);
                }else {
                    needUpdate = false;
                }
                break;
            case ACTION_WIND_CTRL:
                boolean bw = (Boolean)data;
                if (0 == mBathHeaterSlave.ctrlSampleSlave((byte) 1, bw ? 1 : 0)) {
                    mBathHeaterStat.setWind((Boolean)data);
                }else {
                    needUpdate = false;
                }
                break;
            case ACTION_GAS_CTRL:
                boolean bg = (Boolean)data;
                if (0 == mBathHeaterSlave.ctrlSampleSlave((byte) 3, bg ? 1 : 0)) {
                    mBathHeaterStat.setGasEnable((Boolean)data);
                }else {
                    needUpdate = false;
                }
                break;
            case ACTION_HEAT1_CTRL:
                boolean bh1 = (Boolean)data;
                // Both heat channels are sent together, passing the other channel's current value
                // unchanged; turning pass 1 on while pass 2 is on sends ctrlSlaveHeat(true, true).
                if (0 == mBathHeaterSlave.ctrlSlaveHeat(bh1, mBathHeaterStat.isHeat2())) {
                    mBathHeaterStat.setHeat1((Boolean)data);
                }else {
                    needUpdate = false;
                }
                break;
            case ACTION_HEAT2_CTRL:
                boolean bh2 = (Boolean)data;
                if (0 == mBathHeaterSlave.ctrlSlaveHeat(mBathHeaterStat.isHeat1(), bh2)) {
                    mBathHeaterStat.setHeat2((Boolean)data);
                }else {
                    needUpdate = false;
                }
                break;
            case ACTION_SHOWER_CTRL:
                boolean bs = (Boolean)data;
                if (0 == mBathHeaterSlave.ctrlSampleSlave((byte) 5, bs ? 1 : 0)) {
                    mBathHeaterStat.setAutoBath((Boolean)data);
                }else {
                    needUpdate = false;
                }
                break;
            case ACTION_POWER_CTRL:
                boolean bp = (Boolean)data;
                if (0 == mBathHeaterSlave.ctrlSampleSlave((byte) 4, bp ? 1 : 0)) {
                    mBathHeaterStat.setSmartWait((Boolean)data);
                }else {
                    needUpdate = false;
                }
                break;
            case ACTION_ADVHEAT_CTRL:
                // Nothing is sent here; the dialog sends the chosen channel pair and redraws on
                // its own success.
                showChoseHeatDialog();
                needUpdate = false;
                break;
            case ACTION_ADDEMP_CTRL:
                // The control call's result is not checked here, since the click handler has
                // already stored the new temperature and updated the text.
                byte add =  (Byte) data;
                mBathHeaterSlave.ctrlSampleSlave((byte) 6, add);
                needUpdate = false;
                break;
            case ACTION_DSCEMP_CTRL:
                byte dsc =  (Byte) data;
                mBathHeaterSlave.ctrlSampleSlave((byte) 6, dsc);
                needUpdate = false;
                break;
            default:
                needUpdate = false;
                break;
        }

        // Redraws only after a successful on/off change; dialog and temperature actions have
        // cleared the flag.
        if(needUpdate) {
            refreshPageUi();
        }
    }

    private void showChoseHeatDialog() {
       // The dialog opens on the current channel pair, and its callback writes both channels
       // straight into the stat.
       BthhHeatLevelFragment.showThisDialog(this, mBathHeaterStat.mHeat1,
               mBathHeaterStat.mHeat2, new BthhHeatLevelFragment.OnHeadModeListener() {
           @Override
           public void onClick(boolean heat1, boolean heat2) {
               // The local status is set only when the control call returns 0.
               if (0 == mBathHeaterSlave.ctrlSlaveHeat(heat1, heat2)) {
                   mBathHeaterStat.mHeat1 = heat1;
                   mBathHeaterStat.mHeat2 = heat2;

                   refreshPageUi();
               }
           }
       });
    }

    @Override
    public void onItemClick(View v, BthhFuncHolderData itemData) {
        // Taps are routed by comparing the row label with resource strings. The three combined
        // heat labels all open the heat dialog, while the pass 1 and pass 2 labels appear only in
        // base mode lists.
        if(getString(R.string.bthh_bath_heater_light).equals(itemData.mItemName)) {
            mCmdHandler.onHappened(ACTION_LIGHT_CTRL, !itemData.isOpen);
        }else if(getString(R.string.bthh_bath_heater_wind).equals(itemData.mItemName)) {
            // Turning the fan off while either heat channel is on is refused with a toast; turning
            // it on always proceeds.
            if (itemData.isOpen && BathHeaterHelper.getInstance().isHeat(mBathHeaterStat)) {
                AlertToast.showAlert(getString(R.string.bthh_bath_heater_hot_no_wind));
            }else {
                mCmdHandler.onHappened(ACTION_WIND_CTRL, !itemData.isOpen);
            }
        }else if(getString(R.string.bthh_bath_heater_hot).equals(itemData.mItemName)) {
            mCmdHandler.onHappened(ACTION_ADVHEAT_CTRL, !itemData.isOpen);
        }else if(getString(R.string.bthh_bath_heater_hot_q).equals(itemData.mItemName)) {
            mCmdHandler.onHappened(ACTION_ADVHEAT_CTRL, !itemData.isOpen);
        }else if(getString(R.string.bthh_bath_heater_hot_r).equals(itemData.mItemName)) {
            mCmdHandler.onHappened(ACTION_ADVHEAT_CTRL, !itemData.isOpen);
        }else if(getString(R.string.bthh_bath_heater_hot_pass1).equals(itemData.mItemName)) {
            mCmdHandler.onHappened(ACTION_HEAT1_CTRL, !itemData.isOpen);
        }else if(getString(R.string.bthh_bath_heater_hot_pass2).equals(itemData.mItemName)) {
            mCmdHandler.onHappened(ACTION_HEAT2_CTRL, !itemData.isOpen);
        }else if(getString(R.string.bthh_bath_heater_gas).equals(itemData.mItemName)) {
            mCmdHandler.onHappened(ACTION_GAS_CTRL, !itemData.isOpen);
        }else if(getString(R.string.bthh_bath_heater_auto_shower).equals(itemData.mItemName)) {
            mCmdHandler.onHappened(ACTION_SHOWER_CTRL, !itemData.isOpen);
        }else if(getString(R.string.bthh_bath_heater_auto_power).equals(itemData.mItemName)) {
            mCmdHandler.onHappened(ACTION_POWER_CTRL, !itemData.isOpen);
        }
    }

    @Override
    protected void refreshPageUi(boolean initDatas) {
        // When asked to reload, device and stat are fetched first, and nothing is drawn if that
        // lookup fails.
        if (initDatas) {
            if (!initDatas()) {
                return;
            }
        }
        super.refreshPageUi(initDatas);
    }

    @Override
    public void refreshPageUi() {
        // Rebuilds the whole screen from mBathHeaterStat each time, including a fresh list of
        // rows.
        super.refreshPageUi();
        mListData = new ArrayList<>();

        /** 普通类型没有温度可调节 **/
        if(mBathHeaterSlave.getSubType() == 158
                && mBathHeaterSlave.getExtType() == 6 ) {
            mSetTempLay.setVisibility(View.GONE);
        }else {
            mSetTempLay.setVisibility(View.VISIBLE);
        }

        if(mBathHeaterStat.mLight) {
            mBottom.setImageResource(R.drawable.bthh_bath_light_on);
        }else {
            mBottom.setImageResource(R.drawable.bthh_bath_light_off);
        }
        // The top image shows while the fan, gas or any heat channel is on, takes the heat color
        // only while heating, and pulses through startAnim.
        if (mBathHeaterStat.mWind || mBathHeaterStat.mGasEnable
                || BathHeaterHelper.getInstance().isHeat(mBathHeaterStat)) {
            mTop.setVisibility(View.VISIBLE);

            if(BathHeaterHelper.getInstance().isHeat(mBathHeaterStat)) {
                mTop.setColorFilter(getResources().getColor(R.color.bthh_bath_heater_hot));
            }else {
                mTop.clearColorFilter();
            }
            startAnim(mTop);
        }else {
            // Clearing the flag here lets the next time the image appears start a new pulse.
            hasAnimation = false;
            mTop.clearAnimation();
            mTop.setVisibility(View.GONE);
        }
        // The room temperature row needs both device support and a reading that roomTempEffect
        // accepts, for example 25 shows and -20 hides.
        if(mBathHeaterStat.mSupportRoomTemp 
                && BathHeaterHelper.getInstance().roomTempEffect(mBathHeaterStat.getRoomTemp())) {
            mRoomTempLay.setVisibility(View.VISIBLE);
            mRoomTmp.setText(getDisplayIndoorTemp(mBathHeaterStat.mRoomTemp));
        }else {
            mRoomTempLay.setVisibility(View.GONE);
        }
        mSetTmp.setText(String.valueOf(UiUtils.TempHum.getDisplayTemp(mBathHeaterStat.mTemp)));
        mSetUnit.setText(UiUtils.TempHum.getTempUnit());

        // The row list follows the stat's mode, and this fragment is passed as the listener so
        // taps reach onItemClick.
        mListData = BathHeaterHelper.getInstance().getModeItemFunc(mBathHeaterStat, this);

        updateListDatas(mListData);
    }

    /**
     * 获取显示的室内温度
     */
    public static String getDisplayIndoorTemp(float temp) {
        return UiUtils.TempHum.getCentTempDesc(temp, 1);
    }




    private void startAnim(View view){
        // Repeated redraws leave an already running pulse alone instead of restarting it from full
        // opacity.
        if(hasAnimation) return;
        // Fades from full to half opacity over 1000 ms and back again, repeating Integer.MAX_VALUE
        // times, so one full pulse lasts 2000 ms.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Integer.MAX_VALUE);
        view.startAnimation(animation);

        hasAnimation = true;
    }


    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events for this device handle are received only between resume and pause, so a paused
        // page neither refreshes nor touches its views.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }


    @Override
    public void onKitEventReceived(int event, int handle, int errCode) {
        // 日志打印记录
        UiUtils.Dev.logKitEvent(this, event, handle, errCode);
        // Events 1 through 4 all ask the command handler to refresh, which in turn reaches
        // doRefresh; any other event is only logged.
        switch (event) {
            case 1:
            case 2:
            case 3:
                mCmdHandler.doCmdRefresh();
                break;
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
            default: break;
        }
    }
}
