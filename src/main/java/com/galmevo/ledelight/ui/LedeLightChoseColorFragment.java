/*
 * Opens a colour-picker page for a light state and hands the edited state back to the caller.
 * showThisPage copies a LedeLightStat into a Bundle under fixed keys and starts this fragment for
 * a result. initDatas rebuilds a local LedeLightStat from those extras, and initView seeds the
 * panel view from it. The panel listener then changes only that local copy and sends nothing to a
 * device. onBackPressed writes every field back under the same keys as an OK result.
 */
package com.galmevo.ledelight.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.view.custom.CustomLightPanelView;

/**
 * 乐点M彩灯
 *
 * @ClassName LedeLightChoseColorFragment
 */
public class LedeLightChoseColorFragment extends BaseFragment {

    private CustomLightPanelView lightPanelView; // 控制器
    /**
     * Working copy of the state. It is null until initDatas runs, and initView, the listener and
     * onBackPressed all dereference it, so initDatas must run first.
     */
    private LedeLightStat lightStat = null;

    /**
     * 用于设置UI显示状态(如:设置灯颜色)
     *
     * @param fragment
     * @param requestCode
     * @param stat
     */
    public static void showThisPage(BaseFragment fragment, int requestCode,
            LedeLightStat stat) {
        Bundle bundle = new Bundle();
        // A null stat is replaced by a default LedeLightStat, so the page always receives every
        // key below.
        if (null == stat) {
            stat = new LedeLightStat();
        }
        // This flag is set to true here and is not read anywhere in this class.
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("mcf.k.r", stat.getColorR());
        bundle.putInt("mcf.k.g", stat.getColorG());
        bundle.putInt("mcf.k.b", stat.getColorB());
        bundle.putInt("mcf.k.l", stat.getColorL());
        bundle.putInt("mcf.k.cold", stat.getCold());
        bundle.putInt("mcf.k.cold.light", stat.getColdL());
        bundle.putInt("mcf.k.action", stat.getAction());
        bundle.putInt("mcf.k.mode.id", stat.getModeId());
        // The page is identified by class name; requestCode comes back to the calling fragment
        // with the intent built in onBackPressed.
        SimpleActivity.startFragmentForResult(fragment,
                LedeLightChoseColorFragment.class.getName(), bundle,
                requestCode);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper
                .setTitle(ThemeManager.getString(R.string.wlgt_timer_set_color_title));
    }

    @Override
    protected boolean initDatas() {
        // Uses the same eight keys that showThisPage writes; any key changed there must be changed
        // here and in onBackPressed.
        lightStat = new LedeLightStat();
        lightStat.setColorR(mExtra.getInt("mcf.k.r"));
        lightStat.setColorG(mExtra.getInt("mcf.k.g"));
        lightStat.setColorB(mExtra.getInt("mcf.k.b"));
        lightStat.setColorL(mExtra.getInt("mcf.k.l"));
        lightStat.setCold(mExtra.getInt("mcf.k.cold"));
        lightStat.setColdL(mExtra.getInt("mcf.k.cold.light"));
        lightStat.setAction(mExtra.getInt("mcf.k.action"));
        lightStat.setModeId(mExtra.getInt("mcf.k.mode.id"));
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Every back press reports RESULT_OK with all eight fields, even if nothing was edited, so
        // the caller always gets a complete state.
        Intent intent = new Intent();
        intent.putExtra("mcf.k.r", lightStat.getColorR());
        intent.putExtra("mcf.k.g", lightStat.getColorG());
        intent.putExtra("mcf.k.b", lightStat.getColorB());
        intent.putExtra("mcf.k.l", lightStat.getColorL());
        intent.putExtra("mcf.k.cold", lightStat.getCold());
        intent.putExtra("mcf.k.cold.light", lightStat.getColdL());
        intent.putExtra("mcf.k.action", lightStat.getAction());
        intent.putExtra("mcf.k.mode.id", lightStat.getModeId());
        setResult(Activity.RESULT_OK, intent);
        return super.onBackPressed();
    }

    @Override
    protected void setContent() {
        lightPanelView = new CustomLightPanelView(getContext());
        setContentView(lightPanelView);
    }

    @Override
    protected void initView() {
        // Power control is switched off on this panel because the page edits a stored state rather
        // than a live light.
        lightPanelView.isSupportPowerSet = false;
        lightPanelView.supportExtraMode = 3;
        lightPanelView.setQuickCtrlDesc("20%", "50%", "100%");
        lightPanelView.setLeftModeDrawable(ThemeManager.getDrawable(R.drawable.wlgt_value));
        lightPanelView.isLeftNotAlwaysEnable = true;
        lightPanelView.setRgbValue(lightStat.getColor());
        lightPanelView.setLightValue(lightStat.getColorL());
        // Any non-zero action reopens in mode 3. A mode-2 choice, which the listener also stores
        // as action 1, therefore comes back as mode 3.
        if (lightStat.getAction() != 0) {
            lightPanelView.setModeStatus(3);
        }
        // The listener is attached before postRefreshView, so callbacks from the first refresh
        // already update lightStat.
        initClickListener();
        lightPanelView.postRefreshView();
    }

    private void initClickListener() {
        lightPanelView
                .setPanelClickListener(new CustomLightPanelView.LightPanelClickListener() {
                    @Override
                    public void onChangeCtrlColdValue(CustomLightPanelView panelView,
                            int colorTempValue,
                            boolean isFromUser) {

                    }

                    @Override
                    public void onClickPowerLeft(CustomLightPanelView panelView) {
                        // 点击启动全开全关, 底轮盘白光显示相反
                        panelView.setInnerProgressOpposed();
                    }

                    @Override
                    public void onClickPower(CustomLightPanelView panelView,
                            int progress) {
                    }

                    @Override
                    public void onClickSwitchPanel(CustomLightPanelView panelView,
                            int mode) {
                        // Mode 1 maps to action 0, and modes 2 and 3 map to action 1. Only mode 3
                        // also shows the inner progress ring.
                        if (mode == 1) {
                            lightStat.setAction(0);
                        } else if (mode == 3) {
                            lightStat.setAction(1);
                            panelView.setInnerProgressVisible(true);
                        } else if (mode == 2) {
                            lightStat.setAction(1);
                        }
                        // Status is set after the stat so the panel redraw reflects the chosen
                        // mode.
                        panelView.setModeStatus(mode);
                        panelView.refreshView();
                    }

                    @Override
                    public void onClickLightMode(CustomLightPanelView panelView,
                            int progress) {
                        panelView.setColourTempValueSelected(progress);
                        int lightValue = panelView.getLightValueScale(progress);
                        if (lightValue != 0) {
                            panelView.setLightValue(lightValue);
                        }
                        lightStat.setColorL(lightValue);
                    }

                    @Override
                    public void onCtrlRGBColor(CustomLightPanelView panelView,
                            int rgb, boolean isFromUser) {
                        // Only the local copy changes; the colour reaches the caller through
                        // onBackPressed.
                        lightStat.setColor(rgb);
                    }

                    @Override
                    public void onLightValueChange(CustomLightPanelView panelView,
                            int lightValue, boolean isFromUser) {
                        lightStat.setColorL(lightValue);
                    }
                });
    }
}
