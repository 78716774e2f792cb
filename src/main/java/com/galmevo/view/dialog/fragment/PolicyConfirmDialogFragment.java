/*
 * Builds a bottom-aligned confirmation dialog whose message embeds a policy name as a red link
 * with no underline. The static factory stores the message and name string resource ids in the
 * arguments Bundle, and initArguments reads them back into fields. getContentView then formats the
 * message with the name and places a ClickableSpan over the name. Tapping the span opens the
 * policy terms page at the URL supplied by UiShareData.sPrivProvider.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

public class PolicyConfirmDialogFragment extends BaseDialogFragment {
    private final static String KEY_PLC_MSG = "policy.msg";
    private final static String KEY_PLC_NAME = "policy.name";

    private int mMsgRes;
    private TextView mTvMsg;
    private int mNameRes;

    /**
     * Packs both resource ids into the arguments so they survive fragment recreation. It turns off
     * cancelling through setCancelable and setTouchCancelEnable, and sets the reminder title.
     */
    static PolicyConfirmDialogFragment buildPolicyConfirmDialog(int msgRes, int nameRes) {
        Bundle args = new Bundle();
        args.putInt(KEY_PLC_MSG, msgRes);
        args.putInt(KEY_PLC_NAME, nameRes);
        PolicyConfirmDialogFragment fragment = new PolicyConfirmDialogFragment();
        fragment.setArguments(args);
        fragment.setCancelable(false);
        fragment.setTouchCancelEnable(false);
        fragment.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
        return fragment;
    }

    /**
     * Places the content at the bottom and turns off the base class's automatic layout handling
     * and padding.
     */
    public PolicyConfirmDialogFragment() {
        setContentGravity(Gravity.BOTTOM);
        setAutoHandleLayout(false);
        setAutoPadding(false);
    }

    /**
     * Callers supply only the click handler; the button label is always the bsvw_comm_got_it
     * string.
     */
    public void setPositiveMsg(View.OnClickListener positiveClick) {
        super.setPositiveMsg(ThemeManager.getString(R.string.bsvw_comm_got_it), positiveClick);
    }

    @Override
    public void setNegativeMsg(String NegativeMsg, View.OnClickListener negativeClick) {
        super.setNegativeMsg(NegativeMsg, negativeClick);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup root) {
        View contentView = inflater.inflate(R.layout.bsvw_dialog_policy, root, false);
        mTvMsg = contentView.findViewById(R.id.tv_msg);
        // The name is substituted into the message, and its first occurrence in the result marks
        // where the link goes. For example, if formatting yields "See Terms now" and the name is
        // "Terms", the index is 4 and the span covers 4 to 9.
        final String name = ThemeManager.getString(mNameRes);
        String msg = SysUtils.Text.format(ThemeManager.getString(mMsgRes), name);
        int index = msg.indexOf(name);
        SpannableStringBuilder style = new SpannableStringBuilder(msg);
        style.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Replaces the default link look with red text and no underline.
                ds.setColor(ThemeManager.getColor(R.color.comm_red));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                CmpgWebViewFragment.showPolicyTermsPage(getContext(),
                        UiShareData.sPrivProvider.getPolicyTermsUrl());
            }
        }, index, index + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvMsg.setText(style);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the text
        // would render styled but not respond.
        mTvMsg.setMovementMethod(LinkMovementMethod.getInstance());
        return contentView;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle args) {
        // The resource ids come back from the Bundle written by buildPolicyConfirmDialog; a
        // missing key yields 0.
        mMsgRes = args.getInt(KEY_PLC_MSG);
        mNameRes = args.getInt(KEY_PLC_NAME);
        return true;
    }
}
