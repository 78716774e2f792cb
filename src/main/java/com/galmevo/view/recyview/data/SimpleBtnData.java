/*
 * Button item with a fixed layout. Its nested holder sets the text, enabled state and click
 * listener on bind, and can be found by the factory's nested-class search.
 */
package com.galmevo.view.recyview.data;

import android.view.View;
import android.widget.Button;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 列表中的一个按钮
 */
public class SimpleBtnData extends BaseHolderData {
    /** 按钮文字 */
    public CharSequence title = null;
    /** 是否可点击 */
    public boolean enable = true;
    /** 按钮点击 */
    public View.OnClickListener onClickListener = null;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_btn;
    }

    public static class SimpleBtnHolder extends BaseHolder<SimpleBtnData> {
        /**
         * Field initializers run after super(itemView), so the view lookup here already has the
         * item view.
         */
        private Button mBtn = findViewById(R.id.btn_recv_item_simple);

        public SimpleBtnHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(SimpleBtnData data, int position) {
            super.onBindView(data, position);
            mBtn.setText(data.title);
            mBtn.setEnabled(data.enable);
            // A null listener clears any listener left by a previous bind of this reused holder.
            mBtn.setOnClickListener(data.onClickListener);
        }
    }
}
