/*
 * Lays out the device's ranking page: a center share image, a ring of five rank tiles sized from
 * the screen width, and a remind area with an upgrade button. initView finds and sizes these views
 * and registers the five tiles with the base click handling. baseViewOnClickListerCallBack routes
 * each tile's id to one onclick method, which opens PrivWkShareFragment with the fragment's device
 * handle and the matching rank type. Every page refresh shows the share area and hides the remind
 * area and its button.
 */
package com.galmevo.aprivate.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.galmevo.aprivate.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.custom.CircleLayout;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 私有化 空气魔法页面 排名Fragment
 */
public class PrivWkRankFragment extends BaseFragment{

    private ImageView img_share_center;
    private View viewRemind;
    private Button btnRemindUpgrade;
    private View viewSharePage;

    @Override
    protected boolean initDatas() {
        // Setup succeeds only when the base fragment yields a device.
        BaseDev dev = getBaseDev();
        if(dev == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.priv_fragment_air_rank);
    }

    @Override
    protected void initView() {
        // Every size below comes from the screen width. For example, 1080 px gives a 720 px center
        // image (1080 / 1.5) and 270 px square tiles (1080 / 4).
        int screenWidth = SysUtils.Screen.getScreenWidth();
        img_share_center = (ImageView) findViewById(R.id.img_share_center);
        CircleLayout circleLayout = (CircleLayout) findViewById(R.id.circle_pie);
        // The inner radius of the ring is a third of the priv_rank_center dimension.
        circleLayout.setInnerRadius(ThemeManager.getDimens(R.dimen.priv_rank_center) / 3);
        final double scale = 1.5;
        int centerImageSize = (int) (screenWidth / scale);
        img_share_center.getLayoutParams().width = centerImageSize;
        // The height copies the width, so the center image stays square.
        img_share_center.getLayoutParams().height = img_share_center.getLayoutParams().width;
        // Every child of the ring gets the same square size, and setLayoutParams is called so that
        // size is applied.
        for(int i=0; i<circleLayout.getChildCount(); i++) {
            View child = circleLayout.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.width = screenWidth/4;
            params.height = params.width;
            child.setLayoutParams(params);
        }

        img_share_center.getLayoutParams().width = centerImageSize;
        img_share_center.getLayoutParams().height = img_share_center.getLayoutParams().width;
        for(int i=0; i<circleLayout.getChildCount(); i++) {
            View child = circleLayout.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.width = screenWidth/4;
            params.height = params.width;
            child.setLayoutParams(params);
        }

        viewRemind = findViewById(R.id.ll_remind);
        viewSharePage = findViewById(R.id.rel_share);
        btnRemindUpgrade = (Button) findViewById(R.id.btn_remind_upgrade);
        // Half of the fmwk_dimen_40 dimension becomes the corner radius; fill and stroke share one
        // color with a stroke width of 1.
        int radius = ThemeManager.getDimens(R.dimen.fmwk_dimen_40) / 2;
        int buttonColor = ThemeManager.getColor(R.color.priv_yellow_light);
        btnRemindUpgrade.setBackgroundDrawable(UiUtils.View.buildShapeStrokeDrawable(buttonColor, buttonColor, 1, radius));


        // Registers the five rank tiles so their taps reach baseViewOnClickListerCallBack.
        setOnClickListener(findViewById(R.id.wukg_rank_heat));
        setOnClickListener(findViewById(R.id.wukg_rank_cool));
        setOnClickListener(findViewById(R.id.wukg_rank_temper));
        setOnClickListener(findViewById(R.id.wukg_rank_time));
        setOnClickListener(findViewById(R.id.wukg_rank_power));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // The superclass handler runs first; an id that is not one of the five tiles gets no
        // further action here.
        super.baseViewOnClickListerCallBack(v);
        int viewId = v.getId();
        if(viewId == R.id.wukg_rank_heat) {
            onclickHeat();
        } else if(viewId == R.id.wukg_rank_cool) {
            onclickCool();
        } else if(viewId == R.id.wukg_rank_temper) {
            onclickTemper();
        } else if(viewId == R.id.wukg_rank_time) {
            onclickTime();
        } else if(viewId == R.id.wukg_rank_power) {
            onclickBtnPower();
        }
    }

    /**
     * 根据固件号判断是否支持分享的独立的固件版本
     * @param version 固件版本号
     * @return true支持，false不支持
     */
    private boolean isSupportShareVersion(String version) {
        // Only exactly three dot-separated parts pass, and only the first two are parsed. For
        // example, "1.5.0" gives 1 and 5, so true; "1.4.9" gives false; "2.0" has two parts, so
        // false; and a non-numeric part throws and yields false.
        if(null == version) {
            return false;
        }
        String verList[] = version.split("\\.");
        if(verList.length != 3) {
            return false;
        }
        try {
            int high = Integer.valueOf(verList[0]);
            int middle = Integer.valueOf(verList[1]);
            if(high > 1
                    || (high == 1 && middle >= 5)) {
                return true;
            } else {
                return false;
            }
        }catch (Exception e) {
            return false;
        }
    }

    @Override
    public void refreshPageUi() {
        // Every refresh ends on the share area, hiding the remind area and its upgrade button.
        super.refreshPageUi();
        showSharePage();
    }

    /**
     * 显示分享页面
     */
    private void showSharePage() {
        viewRemind.setVisibility(View.GONE);
        viewSharePage.setVisibility(View.VISIBLE);
        btnRemindUpgrade.setVisibility(View.GONE);
    }

    /**
     * 显示提醒页面
     * @param showBtn 是否显示按钮
     */
    private void showRemindPage(boolean showBtn) {
        viewRemind.setVisibility(View.VISIBLE);
        viewSharePage.setVisibility(View.GONE);
        // Button visibility is set either way, so whatever state an earlier call left is
        // overwritten.
        if(showBtn) {
            btnRemindUpgrade.setVisibility(View.VISIBLE);
        } else {
            btnRemindUpgrade.setVisibility(View.GONE);
        }
    }

    /**
     * The power tile opens the share page with the usage rank type (1), passing this fragment's
     * handle.
     */
    public void onclickBtnPower() {
        PrivWkShareFragment.showThisPage(getContext(), mHandle, PrivWkShareFragment.RANK_TYPE_USAGE);
    }

    /**
     * 速冷
     */
    public void onclickCool() {
        PrivWkShareFragment.showThisPage(getContext(), mHandle, PrivWkShareFragment.RANK_TYPE_COOL);
    }

    /**
     * 速热
     */
    public void onclickHeat() {
        PrivWkShareFragment.showThisPage(getContext(), mHandle, PrivWkShareFragment.RANK_TYPE_HEAT);
    }

    /**
     * 总时长
     */
    public void onclickTime() {
        PrivWkShareFragment.showThisPage(getContext(), mHandle, PrivWkShareFragment.RANK_TYPE_TIME);
    }

    /**
     * 体感温度
     */
    public void onclickTemper() {
        PrivWkShareFragment.showThisPage(getContext(), mHandle, PrivWkShareFragment.RANK_TYPE_TEMP);
    }

    @Override
    protected void initField() {}
}
