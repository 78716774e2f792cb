/*
 * Shows a grid of options, each with a description and an image, lets the user pick one value, and
 * returns it to the fragment that opened the page. A caller builds a ScenePageParam with
 * buildPageParam and passes it to showThisPage, which puts it into the page's start arguments.
 * initField reads those arguments back and adds an OK button that returns the chosen value.
 * refreshPageUi draws one cell per option and highlights the cell found by getValueIndex. Tapping
 * a cell overwrites currentValue and redraws, so currentValue is the state shared between taps,
 * redraws and OK.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.data.CmtyLnkgSceneSeltData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CmtyLnkgUiTypeSceneFragment extends BaseListFragment implements IItemClickListener<BaseHolderData>{
    // 默认的一行显示的数量
    private static final int DF_GRID_COLUMN_NUM = 3;
    // intent传递的参数key
    private static final String KEY_SCENE_PARAM = "k.ui_type.scene_param";
    /**
     * Config name and view id from the caller, returned unchanged in the result so the caller can
     * tell which item was edited.
     */
    private String configName;
    private int configIndex;
    private ScenePageParam scenePageParam;

    /**
     * Serializable so it can travel in the start Bundle. The three lists are parallel: index i
     * gives option i's description, value and image path.
     */
    public static final class ScenePageParam implements Serializable {
        private int currentValue;
        private List<String> rangeDesc;
        private List<Integer> rangeValue;
        private List<String> imageList;

        private ScenePageParam() {}

        /**
         * Valid only when all three lists exist, have the same size and are not empty, e.g. sizes
         * 4, 4, 4 pass while 4, 3, 4 or 0, 0, 0 fail.
         */
        private boolean checkValid() {
            if (rangeDesc == null || rangeValue == null || imageList == null) {
                return false;
            }

            if (rangeValue.size() != rangeDesc.size()) {
                return false;
            }

            if (rangeValue.size() != imageList.size()) {
                return false;
            }

            return rangeValue.size() > 0;
        }

        /**
         * Falls back to the middle option when currentValue is not among the values. For example,
         * values [10, 20, 30, 40] with currentValue 25 give idx -1, then 4 / 2 = 2, so the option
         * with value 30 is highlighted.
         */
        private int getValueIndex() {
            if (rangeValue == null) {
                return 0;
            }
            int idx = rangeValue.indexOf(currentValue);

            if (idx < 0) {
                idx = rangeValue.size() / 2;
            }

            return idx;
        }

        /**
         * Returns 0 for invalid lists, so the cell loop draws nothing and OK returns currentValue
         * instead of indexing the lists.
         */
        private int getRangeSize() {
            int vsize = 0;

            if (checkValid()) {
                vsize = rangeValue.size();
            }

            return vsize;
        }
    }

    /**
     * 操作数值辅助类, 方便使用
     * @param fragment 调起者的fragment
     * @param title 标题, 为空时使用默认的标题
     * @param configName 配置名字
     * @param viewId 操作的viewId
     * @param scenePageParam 场景的UI显示参数，请使用 {@link #buildPageParam(int, List, List, List)}
     *                       构造
     * @param requestCode 启动页面的request code
     */
    public static void showThisPage(@NonNull BaseFragment fragment, String title, String configName,
            int viewId, @NonNull ScenePageParam scenePageParam, int requestCode) {
        Bundle data = new Bundle();
        data.putBoolean("bf.k.st", true);
        data.putString("bf.k.title", title);
        data.putString("k.ui_type.config", configName);
        data.putInt("k.ui_index.config", viewId);
        data.putSerializable(KEY_SCENE_PARAM, scenePageParam);

        // The result comes back to the caller under requestCode, carrying the keys set in the OK
        // handler.
        SimpleActivity.startFragmentForResult(fragment, CmtyLnkgUiTypeSceneFragment.class, data, requestCode);
    }

    /**
     * 构造特殊参数
     * @param currentValue 当前值
     * @param rangeDesc 每个范围的描述
     * @param rangeValue 每个范围值
     * @param imageList 描述图片
     * @return ScenePageParam 实例
     */
    public static ScenePageParam buildPageParam(int currentValue, List<String> rangeDesc,
                                         List<Integer> rangeValue, List<String> imageList) {
        ScenePageParam scenePageParam = new ScenePageParam();
        scenePageParam.currentValue = currentValue;
        scenePageParam.rangeValue = rangeValue;
        scenePageParam.rangeDesc = rangeDesc;
        scenePageParam.imageList = imageList;
        return scenePageParam;
    }

    @Override
    protected void initField() {
        // Keys match those written by showThisPage. A missing view id reads as -1.
        configName = mExtra.getString("k.ui_type.config");
        configIndex = mExtra.getInt("k.ui_index.config", -1);
        scenePageParam = (ScenePageParam) mExtra.getSerializable(KEY_SCENE_PARAM);

        if (mShowTitle) {
            String title = mExtra.getString("bf.k.title");
            if (SysUtils.Text.isEmpty(title)) {
                // title为空时，给一个默认的title
                title = ThemeManager.getString(R.string.lnkg_then_scene_mode);
            }

            mCtrlBarHelper.setTitle(title);
        }

        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("k.ui_type.config", configName);
                intent.putExtra("k.ui_index.config", configIndex);
                // The value of the highlighted cell is read when OK is tapped: the last tapped
                // cell, or the starting cell if no cell was tapped.
                intent.putExtra("k.ui_type.single", scenePageParam.getRangeSize() > 0
                        ? scenePageParam.rangeValue.get(scenePageParam.getValueIndex())
                        : scenePageParam.currentValue);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected boolean initDatas() {
        // Page data is accepted only when the option lists pass checkValid.
        return scenePageParam.checkValid();
    }

    @Override
    protected void initView() {
        super.initView();
        setAdapter(SimpleAdapterHelper.recyclerAdapter());
        // Lays the cells out three per row.
        setLayoutManager(new GridLayoutManager(getContext(), DF_GRID_COLUMN_NUM));
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> list = new ArrayList<>();

        // The selected index is computed once per redraw from currentValue, and the loop compares
        // each cell's index against it.
        int select = scenePageParam.getValueIndex();
        int size = scenePageParam.getRangeSize();
        for (int i = 0; i < size; i ++) {
            CmtyLnkgSceneSeltData data = new CmtyLnkgSceneSeltData();
            data.title = scenePageParam.rangeDesc.get(i);
            data.iconPath = scenePageParam.imageList.get(i);
            // The option's value rides on the cell so onItemClick can read it back.
            data.extraObj = scenePageParam.rangeValue.get(i);

            if (i == select) {
                data.selected = true;
            }
            data.mItemClickListener = this;

            list.add(data);
        }
        updateListDatas(list);
    }

    @Override
    public void onItemClick(View v, BaseHolderData itemData) {
        // Only cells carrying an Integer value change the selection.
        if (itemData.extraObj instanceof Integer) {
            scenePageParam.currentValue = (int) itemData.extraObj;

            // Redrawing moves the highlight, because getValueIndex now finds the tapped value.
            refreshPageUi();
        }
    }
}
