/*
 * Hosts the lamp screen as three tabs: the colour panel, pictures and scenes. showThisPage starts
 * it with the device handle and a new AcoustoopticLightCtrlHelper in the extras, and the
 * colour-panel child reads that helper back under the same key. Whenever a tab is selected, the
 * tab background, the title bar background and a single right-hand button are reset for that tab.
 */
package com.galmevo.acoustoopticalarm.ui.light;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.impl.AcoustoopticLightCtrlHelper;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.ui.CommLightPictureFragment;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

public class AcoustoopticLightTabFragment extends BaseTabFragment {
    private LightControlHelper mCtrlHelper;

    /**
     * Opens this page as a single-top fragment, so a helper is built for the given handle on every
     * call.
     */
    public static void showThisPage(Context context, int handle) {
        Bundle extras = new Bundle();
        extras.putInt("bf.k.handle", handle);
        extras.putSerializable("key.light.ctrl.helper", new AcoustoopticLightCtrlHelper(handle));
        SimpleActivity.startFragmentSingleTop(context, AcoustoopticLightTabFragment.class, extras);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> itemDatas = new ArrayList<>();
        itemDatas.add(new TabItemData(AcoustoopticLightControlFragment.class,
                R.drawable.cmlt_tab_color_picker, R.string.cmlt_tab_color_panel));
        itemDatas.add(CommLightModule.buildPictureTabItem());
        itemDatas.add(CommLightModule.buildSceneTabItem());
        return itemDatas;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItemLayout) {
        // Right buttons are cleared first so they do not pile up when switching tabs; the colour
        // panel and picture tabs each add one back.
        setTabLineColor(0);
        mCtrlBarHelper.clearRightAdded();
        if (tabItemLayout.isTabText(R.string.cmlt_tab_color_panel)) {
            // The colours are ARGB black, 0x66 alpha leaves the colour panel showing through,
            // while 0xcc is nearly opaque on the other tabs.
            setTabBackgroundColor(0x66000000);
            mCtrlBarHelper.setBarBackground(0);
            addSwitchStyleButton();
        } else if (tabItemLayout.isTabText(R.string.cmlt_tab_picture)) {
            setTabBackgroundColor(0xcc000000);
            mCtrlBarHelper.setBarBackgroundResource(R.drawable.cmlt_tab_picture_title_bg);
            addPictureAddButton();
        } else {
            setTabBackgroundColor(0xcc000000);
            mCtrlBarHelper.setBarBackground(Color.BLACK);
        }
    }

    @Override
    protected void initField() {
        super.initField();

        mCtrlHelper = (LightControlHelper) mExtra.getSerializable("key.light.ctrl.helper");
    }

    @Override
    protected boolean initDatas() {
        if (mCtrlHelper == null) {
            // Without a helper in the extras, data setup is refused and the title is not set.
            return false;
        }
        // 创建控制所需的数据
        mCtrlHelper.createData();
        setTitle(mCtrlHelper.getName());
        return true;
    }

    @Override
    protected ColorStateList getTabStateColorList() {
        return super.getColorStateList(R.color.bsvw_color_state_white_or_alpha);
    }

    private void addSwitchStyleButton() {
        mCtrlBarHelper.addRightButton(R.drawable.atal_light_ctrl_ic_switch_style, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The control fragment is looked up among the child fragments at click time; if no
                // manager, list or matching fragment is found, the click does nothing.
                FragmentManager manager = getChildFragmentManager();
                if (null == manager) return;
                List<Fragment> fragments = manager.getFragments();
                if (null == fragments) return;
                for (Fragment fragment : fragments) {
                    // Only the first control fragment found is switched.
                    if (fragment instanceof AcoustoopticLightControlFragment) {
                        ((AcoustoopticLightControlFragment) fragment).switchPanelStyle();
                        break;
                    }
                }
            }
        });
    }

    private void addPictureAddButton() {
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the photo chooser with this tab fragment as its host.
                CommLightPictureFragment.showChosePhotoDialog(AcoustoopticLightTabFragment.this);
            }
        });
    }
}
