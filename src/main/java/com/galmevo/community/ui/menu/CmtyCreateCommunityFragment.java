/*
 * Edits the name for a new community, prefilled with the last name entered or a default; on
 * confirm it opens the type chooser with that name, caches the name and closes.
 */
package com.galmevo.community.ui.menu;

import android.text.TextUtils;

import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.community.R;
import com.galmevo.community.ui.menu.utils.CmtyMenuCacheUtils;

public class CmtyCreateCommunityFragment extends BaseSingleEditFragment {

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.cmty_create_community);
        // Names are capped at 24 characters, and the length limit is displayed.
        mClearableLinedEditText.setMaxLength(24);
        mClearableLinedEditText.setShowLenLimit(true);
        mClearableLinedEditText.setHint(getStringSafely(R.string.cmty_create_community_edit_hint));

        // 设置默认名称
        String inputName = CmtyMenuCacheUtils.getInstance().getCmtyCreateLastInputName();
        // A missing or empty cached name falls back to the default name resource.
        if (TextUtils.isEmpty(inputName)) {
            inputName = getStringSafely(R.string.cmty_default_name);
        }
        mClearableLinedEditText.setInputText(inputName);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    /**
     * The name is cached before finishing, so the next visit is prefilled with it.
     */
    @Override
    public void onClickOk(String name) {
        // 跳转: 选择创建家庭类型
        CmtyChooseCommunityTypeFragment.showThisPage(getContext(), name);

        // 缓存上一次输入的名称
        CmtyMenuCacheUtils.getInstance().setCmtyCreateLastInputName(name);

        finish();
    }
}
