/*
 * List item for the diagnosis page header, holding a text and an animation flag. getLayoutId names
 * the row layout, and the nested holder binds the text and shows or hides the progress bar from
 * the flag.
 */
package com.galmevo.aprivate.ui.data;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmevo.aprivate.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 诊断页面的头部: 当前正在进行的探测说明, 探测中显示动画; 探测结束后可点击重新探测
 */
public class DetectStateData extends BaseHolderData {

    /** 说明文字 */
    public String mText;
    /** 是否显示探测动画 */
    public boolean showAnim = true;

    @Override
    public int getLayoutId() {
        return R.layout.priv_item_detect_state;
    }

    /**
     * Views are looked up once in the constructor and reused on every bind of a recycled row.
     */
    public static final class DetectStateHolder extends BaseHolder<DetectStateData> {

        private TextView mTxtState;
        private ProgressBar mPgbAnim;

        public DetectStateHolder(View itemView) {
            super(itemView);
            mTxtState = findViewById(R.id.txt_detect_state);
            mPgbAnim = findViewById(R.id.pgb_detect_state);
        }

        @Override
        public void onBindView(DetectStateData data, int position) {
            super.onBindView(data, position);
            mTxtState.setText(SysUtils.Text.stringNotNull(data.mText));
            // GONE rather than INVISIBLE, so the hidden bar takes no space in the row.
            mPgbAnim.setVisibility(data.showAnim ? View.VISIBLE : View.GONE);
        }
    }
}
