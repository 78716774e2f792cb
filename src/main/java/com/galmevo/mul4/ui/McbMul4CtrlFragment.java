/*
 * Shows the control panel for a four-reading environment monitor. A two-column grid of status
 * items (temperature, humidity, noise, CO2) sits above a swipeable pager with one hourly curve per
 * reading. initDatas takes the device's info object and value array, and initView builds the grid
 * before the pager. Item clicks and page swipes are linked by list position, so the status list
 * and the curve-helper list must keep the same order. While resumed, the fragment listens for kit
 * event 4 on its device handle, and refreshPageUi pushes the shared info object into every status
 * item but into the visible curve only.
 */
package com.galmevo.mul4.ui;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mul4.R;
import com.galmevo.mul4.data.ClibMcbMul4Value;
import com.galmevo.mul4.data.McbMul4Info;
import com.galmevo.mul4.dev.McbMul4Slave;
import com.galmevo.mul4.ui.adapter.CurvePagerAdapter;
import com.galmevo.mul4.ui.adapter.Mul4CurveHelper;
import com.galmevo.mul4.ui.holder.Mul4StatHolderData;
import com.galmevo.mul4.ui.holder.Mul4StatItemDecoration;
import com.galmevo.mul4.ui.view.SimpleIndicator;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 环境监测仪控制界面
 *
 */
public class McbMul4CtrlFragment extends BaseFragment implements KitEventHandler {
    /** 状态item列表  */
    private List<Mul4StatHolderData> mStatList;

    /**
     * Direct references to the four items held in mStatList, so refreshPageUi can update each one
     * without searching the list.
     */
    private Mul4StatHolderData mItemTemp;
    private Mul4StatHolderData mItemWet;
    private Mul4StatHolderData mItemNoise;
    private Mul4StatHolderData mItemCo2;

    /** 设备信息  */
    private McbMul4Info mMul4Info;
    /** 当前各项值  */
    private ClibMcbMul4Value[] mMul4Values;

    // 状态显示列表
    private RecyclerView mRvStat;
    // 当前曲线标题
    private TextView mTvCurveTitle;
    // 当前曲线分页
    private ViewPager mVpCurve;
    // 曲线分页指示
    private SimpleIndicator mSilCurve;
    // 曲线
    private List<Mul4CurveHelper> mCurveHelperList;


    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // Succeeds only for a McbMul4Slave whose info and value array are both present; mMul4Info
        // is still stored when only the value array is missing.
        if (dev instanceof  McbMul4Slave) {
            McbMul4Info info = ((McbMul4Slave)dev).getMul4Info();
            ClibMcbMul4Value[] values = null;
            if (info != null) {
                mMul4Info = info;
                values = info.mValue;
                if (values != null) {
                    mMul4Values = values;
                }
            }
            return info != null && values != null;
        }

        return false;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mul4_ctrl_fragment);
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        mRvStat = (RecyclerView) findViewById(R.id.rcv_jd_stat);
        mTvCurveTitle = (TextView) findViewById(R.id.tv_jd_curve_title);
        mVpCurve = (ViewPager) findViewById(R.id.vp_jd_curve);
        mSilCurve = (SimpleIndicator) findViewById(R.id.sil_jd_indicator);
        // The grid must be built first: initCurveView ends by calling onCurvePageChange(0), which
        // reads mStatList, and the grid's click listeners use mVpCurve, assigned above.
        initRecycler();
        initCurveView();
    }

    @Override
    public void onCompatResume() {
        // Subscribes to event 4 for this device's handle before the base resume; onCompatPause
        // removes the subscription after the base pause, so no updates arrive while paused.
        ShareData.sKitEventDispatcher.registerEvent(this,
                getHandle(), 4);
        super.onCompatResume();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    // 初始化显示控件
    private void initRecycler() {
        List<Mul4StatHolderData> list = new ArrayList<>(4);
        // Position in this list fixes the pager page each item selects. The type codes passed
        // differ from the positions (humidity sits at position 1 with type 2), and initCurveView
        // adds its helpers in this same order.
        list.add(mItemTemp = buildTempDataItem());      // 温度
        list.add(mItemWet = buildWetDataItem());        // 湿度
        list.add(mItemNoise = buildNoiseDataItem());    // 噪声
        list.add(mItemCo2 = buildCo2DataItem());        // 二氧化碳
        mStatList = list;

        // 设置点击事件
        for (Mul4StatHolderData itemData : mStatList) {
            itemData.mItemClickListener = new IItemClickListener<BaseHolderData>() {

                @Override
                public void onItemClick(View v, BaseHolderData itemData) {
                    // Finds the clicked item's position in mStatList and swipes the pager, with
                    // animation, to the page at that same index; onPageSelected then updates the
                    // title and selection.
                    int index = mStatList.indexOf(itemData);
                    mVpCurve.setCurrentItem(index, true);
                }
            };
        }
        BaseRecyclerAdapter adapter = SimpleAdapterHelper.recyclerAdapter();
        adapter.updateData(list);

        // Two columns laid out vertically give a 2x2 grid for the four items.
        GridLayoutManager lmr = new GridLayoutManager(getContext(),  2);
        lmr.setOrientation(GridLayoutManager.VERTICAL);
        mRvStat.setLayoutManager(lmr);
        // With no item animator, per-item refreshes redraw in place without the default change
        // animation.
        mRvStat.setItemAnimator(null);
        mRvStat.setAdapter(adapter);
        mRvStat.addItemDecoration(new Mul4StatItemDecoration());
    }

    // 构造温度item数据
    private Mul4StatHolderData buildTempDataItem() {
        // The temperature unit from getTempUnit is formatted into both the curve title and the
        // status label.
        String tempUnit = UiUtils.TempHum.getTempUnit();
        String tempCurve = String.format(getStringSafely(R.string.mul4_temp_curve), tempUnit);
        String tempState = String.format(getStringSafely(R.string.mul4_temp), tempUnit);
        String upperAlarm = getStringSafely(R.string.mul4_alarm_temp_high);
        String lowerAlarm = getStringSafely(R.string.mul4_alarm_temp_low);
        return new Mul4StatHolderData(
                0,  // 温度
                tempCurve,
                tempState,
                upperAlarm,
                lowerAlarm,
                R.drawable.mul4_img_temp);
    }

    // 构造湿度item数据
    private Mul4StatHolderData buildWetDataItem() {
        String wetCurve = getStringSafely(R.string.mul4_hum_curve);
        String wetState = getStringSafely(R.string.mul4_hum);
        String upperAlarm = getStringSafely(R.string.mul4_alarm_hum_high);
        String lowerAlarm = getStringSafely(R.string.mul4_alarm_hum_low);
        return new Mul4StatHolderData(
                2,  // 湿度
                wetCurve,
                wetState,
                upperAlarm,
                lowerAlarm,
                R.drawable.mul4_img_wet);
    }

    // 构造噪声item数据
    private Mul4StatHolderData buildNoiseDataItem() {
        String noiseCurve = getStringSafely(R.string.mul4_noise_curve);
        String noiseState = getStringSafely(R.string.mul4_noise);
        // Noise has a single alarm text, used for both the upper and the lower alarm slot; the CO2
        // item does the same.
        String upperAlarm = getStringSafely(R.string.mul4_alarm_noise);
        String lowerAlarm = getStringSafely(R.string.mul4_alarm_noise);
        return new Mul4StatHolderData(
                1,  // 噪声
                noiseCurve,
                noiseState,
                upperAlarm,
                lowerAlarm,
                R.drawable.mul4_img_noise);
    }

    // 构造二氧化碳item数据
    private Mul4StatHolderData buildCo2DataItem() {
        String co2Curve = getStringSafely(R.string.mul4_co2_curve);
        String co2State = getStringSafely(R.string.mul4_co2);
        String upperAlarm = getStringSafely(R.string.mul4_alarm_co2);
        String lowerAlarm = getStringSafely(R.string.mul4_alarm_co2);
        return new Mul4StatHolderData(
                3,  // 二氧化碳
                co2Curve,
                co2State,
                upperAlarm,
                lowerAlarm,
                R.drawable.mul4_img_co2);
    }

    // 初始化曲线视图
    private void initCurveView() {
        List<Mul4CurveHelper> helperList = new ArrayList<>();
        // Helpers use the same type order as mStatList (0, 2, 1, 3), so pager page i draws the
        // reading of status item i.
        helperList.add(new Mul4CurveHelper(getContext(), 0));  // 温度
        helperList.add(new Mul4CurveHelper(getContext(), 2));  // 湿度
        helperList.add(new Mul4CurveHelper(getContext(), 1));  // 噪声
        helperList.add(new Mul4CurveHelper(getContext(), 3));  // 二氧化碳
        mCurveHelperList = helperList;

        CurvePagerAdapter adapter = new CurvePagerAdapter();
        adapter.updateCurves(helperList);
        mVpCurve.setAdapter(adapter);

        mSilCurve.setSelectedColor(Color.WHITE);
        // Integer.MAX_VALUE is 0x7FFFFFFF as an ARGB colour, which is white at about half alpha;
        // it is used for the unselected state.
        mSilCurve.setNormalColor(Integer.MAX_VALUE);
        mSilCurve.setLayoutY(0.94f);
        mSilCurve.setViewPager(mVpCurve);

        mVpCurve.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onCurvePageChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener only reacts to later selections, so page 0's curve, title and item
        // selection are set explicitly here.
        onCurvePageChange(0);
    }

    // 曲线滑动切换
    private void onCurvePageChange(int position) {
        // 刷新曲线数据
        mCurveHelperList.get(position)
                .updateCurve(mMul4Info);

        // 更新曲线title栏
        Mul4StatHolderData holderData = mStatList.get(position);
        mTvCurveTitle.setText(holderData.getCurveTitle());

        // 更新item选择状态
        for (int i=0; i<mStatList.size(); i++) {
            // Exactly one item, the one at position, is flagged selected, and each item redraws
            // itself, so the grid highlight follows both swipes and item clicks.
            Mul4StatHolderData itemData = mStatList.get(i);
            itemData.isSelectedItem = i == position;
            itemData.notifyDataChanged();
        }
    }

    @Override
    public void refreshPageUi() {
        // After the base refresh, every status item reloads from the shared mMul4Info. Only the
        // visible page's curve is redrawn; hidden pages are refreshed when onCurvePageChange
        // selects them.
        super.refreshPageUi();

        // 更新所有item数据
        mItemTemp.setData(mMul4Info);
        mItemWet.setData(mMul4Info);
        mItemNoise.setData(mMul4Info);
        mItemCo2.setData(mMul4Info);

        // 更新选中曲线
        mCurveHelperList.get(mVpCurve.getCurrentItem())
                .updateCurve(mMul4Info);

        checkDevOffline();
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errId) {
        switch (event) {
            case 4:
                // Event 4 is the code registered in onCompatResume; every other event is ignored.
                onRefreshDataAndUiEvent();
                break;

            default:
                break;
        }
    }
}
