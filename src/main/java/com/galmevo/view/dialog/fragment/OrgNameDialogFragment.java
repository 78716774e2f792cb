/*
 * A MsgDialogFragment whose message comes from the arguments under KEY_MSG and is shown
 * start-aligned. newInstance stores the text only when it is non-empty.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

/**
 * 询问是否使用设备原来名称的提示框: 左对齐的说明文字, 标题和按钮由调用者设置
 */
public class OrgNameDialogFragment extends MsgDialogFragment {
    private static final String KEY_MSG = "key.onf.msg";

    private String mMsg;

    public OrgNameDialogFragment() {
        setMsgGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    static OrgNameDialogFragment newInstance(String msg) {
        OrgNameDialogFragment fragment = new OrgNameDialogFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(msg)) {
            args.putString(KEY_MSG, msg);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean initArguments(Bundle args) {
        // Once a message has been read, later initArguments calls keep it. If the key is absent,
        // mMsg stays null and the key is read again next time.
        if (mMsg == null) {
            mMsg = args.getString(KEY_MSG);
            setMsgContent(mMsg);
        }
        return super.initArguments(args);
    }
}
