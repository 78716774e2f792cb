/*
 * Row model for the header of the voice help list; it only supplies the spch_tips_header_item
 * layout, and its holder binds no data.
 */
package com.galmevo.speech.ui.data;

import android.view.View;

import com.galmevo.speech.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * <p>语音帮助界面头部布局</p>
 */
public class TipsHeaderData extends BaseHolderData {

    @Override
    public int getLayoutId() {
        return R.layout.spch_tips_header_item;
    }

    public static class TipsHeaderHolder extends BaseHolder<TipsHeaderData> {

        public TipsHeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
