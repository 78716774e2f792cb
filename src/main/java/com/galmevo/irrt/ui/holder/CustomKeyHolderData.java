/*
 * Holds the display state of one custom key row and binds it into a list item view. The data
 * object names the row layout. The nested holder finds the row's views once, in its constructor.
 * On each bind, it maps the title, the description and three flags onto the row's text,
 * visibility, selection state and background.
 */
package com.galmevo.irrt.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.irrt.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class CustomKeyHolderData extends BaseHolderData {
    public String title;
    public String desc;
    /**
     * Bound inverted: a key that is not learned makes the whole row view selected.
     */
    public boolean isLearned;
    public boolean isChoosed;
    /**
     * When set, the row hides its text container and shows the add icon in its place, so the row
     * works as an add entry rather than as a key.
     */
    public boolean isAddItem;

    @Override
    public int getLayoutId() {
        return R.layout.irrt_custom_list_item;
    }

    public static class CustomKeyHolder extends BaseHolder<CustomKeyHolderData>{
        private View mViewBar;
        private View mTxtContainer;

        private TextView tvTitle;
        private TextView tvDesc;
        private ImageView ivIc;

        public CustomKeyHolder(View itemView) {
            super(itemView);
            mViewBar = findViewById(R.id.rel_item_custom_key);
            mTxtContainer = findViewById(R.id.irt_ll_container);

            tvTitle = (TextView) findViewById(R.id.irt_custom_key_title);
            tvDesc = (TextView) findViewById(R.id.irt_custom_key_desc);
            ivIc = (ImageView) findViewById(R.id.irt_custom_key_add);
        }

        @Override
        public void onBindView(CustomKeyHolderData object, int pos) {
            super.onBindView(object, pos);
            // A null title skips setText, so the view keeps whatever text it already holds.
            if(null != object.title) {
                tvTitle.setText(object.title);
            }
            // Null and empty descriptions are both hidden with GONE, which takes no space. The
            // add-item swap below uses INVISIBLE instead, which keeps the views' space in the
            // layout.
            if(null != object.desc && object.desc.length() != 0) {
                tvDesc.setText(object.desc);
                tvDesc.setVisibility(View.VISIBLE);
            } else {
                tvDesc.setVisibility(View.GONE);
            }
            itemView.setSelected(!object.isLearned);
            mTxtContainer.setVisibility(object.isAddItem? View.INVISIBLE : View.VISIBLE);
            ivIc.setVisibility(object.isAddItem? View.VISIBLE : View.INVISIBLE);
            // The chosen state switches both the row background selector and the title color state
            // list, so the two always change together.
            mViewBar.setBackgroundResource(object.isChoosed? R.drawable.irrt_selector_custom_key_item_choose : R.drawable.irrt_selector_custom_key_item);
            tvTitle.setTextColor(object.isChoosed? ThemeManager.getColorStateList(R.color.irrt_color_state_white_main) : ThemeManager.getColorStateList(R.color.irrt_color_state_main_white));
        }
    }
}
