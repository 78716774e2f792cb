/*
 * Holds the data for one child entry on the history timeline and binds it to its row view.
 * HisRecdChildData carries the record item and whether it is the last child of its record, and
 * getLayoutId names the row layout. HisRecdChildHolder looks up each view once in its constructor.
 * On every bind it sets the texts, the title background, the optional extra line, the optional
 * tinted icon and the bottom line from that data.
 */
package com.galmevo.history.ui.data;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.R;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * <p>时间轴子项目</p>
 *
 */
public class HisRecdChildData extends BaseHolderData{
    public boolean lastItem;//是否是当前记录的最后一个子项
    public HisRecordLvItemData itemData;//子项目数据

    @Override
    public int getLayoutId() {
        return R.layout.hsry_list_child_item;
    }
    /**
     * <p>时间轴子项目</p>
     *
     */
    public static final class HisRecdChildHolder extends BaseHolder<HisRecdChildData> {

        private LinearLayout llItemTitleBg;//标题层
        private TextView txtItemTitle;//标题
        private TextView txtItemDesc;//内容
        private TextView txtItemTime;//时间
        private View viewBottomLine;//底部线
        private TextView txtItemExtra;//额外信息
        private ImageView imgVItemIcon;//图标

        public HisRecdChildHolder(View itemView) {
            super(itemView);
            llItemTitleBg = (LinearLayout) findViewById(R.id.ll_history_record_title);
            txtItemTitle = (TextView) findViewById(R.id.txt_history_record_title);
            txtItemDesc = (TextView) findViewById(R.id.txt_history_record_desc);
            txtItemTime = (TextView) findViewById(R.id.txt_history_record_time);
            viewBottomLine = findViewById(R.id.view_history_record_bottom);
            txtItemExtra = (TextView) findViewById(R.id.txt_history_record_extra);
            imgVItemIcon = (ImageView) findViewById(R.id.imgv_history_record_icon);
        }

        @Override
        public void onBindView(HisRecdChildData data, int position) {
            super.onBindView(data, position);

            // With no item data nothing is set, so a reused row keeps whatever an earlier bind
            // left in it.
            if(data.itemData != null){
                txtItemTitle.setText(data.itemData.itemTypeDesc);
                txtItemTime.setText(data.itemData.itemTimeStamp);
                // An unsynced time hides the description line instead of showing its text.
                if (data.itemData.itemTimeUnSync) {
                    txtItemDesc.setVisibility(View.GONE);
                } else {
                    txtItemDesc.setVisibility(View.VISIBLE);
                    txtItemDesc.setText(data.itemData.itemDesc);
                }

                // 设置颜色
                if (data.itemData.itemTypeColor == 0) {
                    llItemTitleBg.setBackgroundResource(data.itemData.itemTypeDrawable);
                } else {
                    Drawable bgStroke = UiUtils.View.buildShapeStrokeDrawable(data.itemData.itemTypeColor,
                            ThemeManager.getColor(R.color.comm_main_dark), ThemeManager.getDimens(R.dimen.fmwk_dimen_1),
                            ThemeManager.getDimens(R.dimen.fmwk_dimen_15));
                    Drawable bgTransparent = UiUtils.View.buildShapeStrokeDrawable(data.itemData.itemTypeColor,
                            ThemeManager.getColor(R.color.comm_transparent), ThemeManager.getDimens(R.dimen.fmwk_dimen_1),
                            ThemeManager.getDimens(R.dimen.fmwk_dimen_15));
                    StateListDrawable background = UiUtils.View.buildFocusStateDrawable(bgStroke, null, bgTransparent);
                    ThemeManager.setBackground(llItemTitleBg, background);
                }
                // 额外信息
                if(data.itemData.itemExtras != null){
                    CharSequence strExtra = data.itemData.itemExtras.getCharSequence("k.his.extra");
                    if(strExtra != null && strExtra.length() > 0){
                        txtItemExtra.setText(strExtra);
                        txtItemExtra.setVisibility(View.VISIBLE);
                    } else {
                        txtItemExtra.setVisibility(View.GONE);
                    }
                } else {
                    txtItemExtra.setVisibility(View.GONE);
                }
                // 图标信息
                if(data.itemData.iconRid != 0){
                    imgVItemIcon.setImageResource(data.itemData.iconRid);
                    // 图标着色
                    imgVItemIcon.setColorFilter(data.itemData.iconTint, PorterDuff.Mode.SRC_IN);
                    imgVItemIcon.setVisibility(View.VISIBLE);
                } else {
                    imgVItemIcon.setVisibility(View.GONE);
                }

                // INVISIBLE rather than GONE keeps the line's space in the layout, so the last
                // child's row keeps the same height as the others.
                if (data.lastItem) {
                    viewBottomLine.setVisibility(View.INVISIBLE);
                } else {
                    viewBottomLine.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
