package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeSceneFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * <p>
 * 通用情景模式卡片
 * <p>
 * 取值范围：  rangeValue = { a, b, c }
 * 取值文本 rangeDesc = { A, B, C }
 * 如果 currentValue == a，那么显示文本 A
 * 如果 currentValue == b，那么显示文本 B
 * 如果 currentValue == c，那么显示文本 C
 */
public class CmtyUiTypeSceneData extends CmtyUiTypeTextData {
    // 显示 value 值
    public int currentValue;
    // 显示 value 值数组
    public List<Integer> rangeValue;
    // 显示文本数组
    public List<String>  rangeDesc;
    public int           requestCode;
    public List<String>  images;

    CmtyUiTypeSceneData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();
        // This needs non-empty lists of equal size, as checkDataValid demands. A value not in
        // rangeValue falls back to the middle entry, for example index 1 of 3 or index 2 of 4.
        int currentIndex = rangeValue.indexOf(currentValue);
        if (currentIndex < 0) {
            currentIndex = rangeValue.size() / 2;
        }
        desc = rangeDesc.get(currentIndex);
    }

    @Override
    protected boolean checkDataValid() {
        if (SysUtils.Arrays.isEmpty(rangeDesc)) {
            return false;
        }
        if (SysUtils.Arrays.isEmpty(rangeValue)) {
            return false;
        }
        if (rangeDesc.size() != rangeValue.size()) {
            return false;
        }
        // The fragment is also required, because a click opens the scene page from it.
        return mFragment != null;
    }

    @Override
    public void onClickItem(View view) {
        CmtyLnkgUiTypeSceneFragment.showThisPage(mFragment, title, configName, configIndex,
                CmtyLnkgUiTypeSceneFragment.buildPageParam(currentValue, rangeDesc, rangeValue, images), requestCode);
    }
}
