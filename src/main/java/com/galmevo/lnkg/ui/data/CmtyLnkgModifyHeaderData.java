/*
 * Keeps the rule name in two-way step with the header's text box. Binding copies hint and title
 * into the box. The change listener is set once in the constructor, and it writes every edit back
 * to title on whatever data the holder is bound to at that moment. Code that saves the rule can
 * therefore read title without touching the view.
 */
package com.galmevo.lnkg.ui.data;

import android.view.View;

import com.galmevo.lnkg.R;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 规则编辑页的头部: 规则名称输入框, 输入即写回 {@link #title}
 */
public class CmtyLnkgModifyHeaderData extends BaseHolderData {
    /** 规则名称, 保存时读取 */
    public String title;
    /** 输入框提示 */
    public String hint;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_modify_header;
    }

    public static class CmtyLnkgModifyHeaderHolder extends BaseHolder<CmtyLnkgModifyHeaderData> {
        private ClearableLinedEditText mEditName;

        public CmtyLnkgModifyHeaderHolder(View itemView) {
            super(itemView);
            mEditName = (ClearableLinedEditText) findViewById(R.id.edit_recv_item_name);
            // The length limit indicator is turned off for this box.
            mEditName.setShowLenLimit(false);
            mEditName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
                @Override
                public void onChanged(String oldStr, String newStr) {
                    // The listener outlives each bind, so it fetches the bound data on every
                    // change instead of holding one. When getBindData gives null, the edit is
                    // dropped.
                    CmtyLnkgModifyHeaderData data = getBindData();
                    if (data != null) {
                        data.title = newStr;
                    }
                }
            });
        }

        @Override
        public void onBindView(CmtyLnkgModifyHeaderData data, int position) {
            super.onBindView(data, position);
            // A null hint is guarded, so a missing hint does not reach the view.
            mEditName.setHint(SysUtils.Text.stringNotNull(data.hint));
            // Only a changed text is set again, so a rebind does not move the cursor while typing.
            if (!SysUtils.Text.stringNotNull(data.title).equals(mEditName.getInputText())) {
                mEditName.setInputText(SysUtils.Text.stringNotNull(data.title));
            }
        }
    }
}
