/*
 * Row model and holder for what the user said in the voice chat list; the presenter sets mContent
 * from recognized text or from the previous row, and the holder shows it.
 */
package com.galmevo.speech.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.speech.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class UserSpeechData extends BaseHolderData {

    public String mContent;

    @Override
    public int getLayoutId() {
        return R.layout.spch_user_speech_item;
    }

    public static class UserSpeechHolder extends BaseHolder<UserSpeechData> {

        private TextView mTvContent;

        public UserSpeechHolder(View itemView) {
            super(itemView);
            mTvContent = (TextView) findViewById(R.id.spch_tv_user_content);
        }

        @Override
        public void onBindView(UserSpeechData data, int pos) {
            super.onBindView(data, pos);
            // Only non-empty text is written; empty content leaves the view's current text.
            if (!SysUtils.Text.isEmpty(data.mContent)) {
                mTvContent.setText(data.mContent);
            }
        }
    }
}
