/*
 * Row data and view holder for one AP entry in a grouped swipe list. The data object carries the
 * AP item, its linked template name and the select-mode flags, and the nested holder copies them
 * into the row's views on each bind. The row layout comes from getLayoutId. In onBindView the bind
 * icon is first set by whether a template name exists, then hidden again when select mode is on,
 * so the later block wins.
 */
package com.galmevo.ifunsac.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.data.ClibApItem;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeGroupHolder;
import com.galmevo.wukit.tools.system.SysUtils;

public class IFunsAcApListData extends BaseGroupHolderData {
    // AP对象信息
    public ClibApItem apItem;
    // 是否选中, 在选择模式中有
    public boolean selected;
    // 是否是选中模式
    public boolean modeSelect;
    // 模板名称
    public String templateName;

    public static final class IFunsAcApListHolder extends BaseSwipeGroupHolder<IFunsAcApListData> {
        private TextView txtApName;
        private TextView txtApDesc;
        private ImageView imgVBind;
        private ImageView imgVSelect;

        /**
         * Image levels for the select icon: 30 when the row is selected and 10 when it is not, so
         * the icon's drawable picks its look from this level.
         */
        private static final int LEVEL_SELECT_NOTHING     = 10;
        private static final int LEVEL_SELECT_ANYTHING    = 30;

        public IFunsAcApListHolder(View itemView) {
            super(itemView);
            txtApName = findViewById(R.id.txt_ifac_ap_name);
            txtApDesc = findViewById(R.id.txt_ifac_ap_desc);
            imgVBind = findViewById(R.id.imgv_ifac_bind);
            imgVSelect = findViewById(R.id.imgv_ifac_chose);
        }

        @Override
        public void onBindView(IFunsAcApListData data, int dataIndex) {
            super.onBindView(data, dataIndex);
            // With a null apItem the name and description are left untouched, and only the select
            // state below is refreshed.
            if (data.apItem != null) {
                String formatTemplateName;
                if (!SysUtils.Text.isEmpty(data.templateName)) {
                    formatTemplateName = data.templateName;
                    imgVBind.setVisibility(View.VISIBLE);
                } else {
                    formatTemplateName = ThemeManager.getString(R.string.ifac_link_null);
                    imgVBind.setVisibility(View.GONE);
                }
                txtApName.setText(data.apItem.getApName());
                // The version-strategy format is filled with the AP version first and then the
                // template name or its fallback.
                txtApDesc.setText(SysUtils.Text.format(ThemeManager.getString(R.string.ifac_version_strategy),
                        data.apItem.getVersion(), formatTemplateName));
            }
            // This runs after the template check, so select mode always hides the bind icon, even
            // when a template is linked.
            if (data.modeSelect) {
                imgVSelect.setVisibility(View.VISIBLE);
                imgVBind.setVisibility(View.GONE);
                if (data.selected) {
                    imgVSelect.setImageLevel(LEVEL_SELECT_ANYTHING);
                } else {
                    imgVSelect.setImageLevel(LEVEL_SELECT_NOTHING);
                }
            } else {
                imgVSelect.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGroupExpanded(IFunsAcApListData data) {

        }

        @Override
        public void onGroupCollapsed(IFunsAcApListData data) {

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ifac_item_ap_list;
    }
}
