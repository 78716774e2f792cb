/*
 * Grid item for the group edit page: the data carries a group id and a name, and the holder shows
 * the name, with a fixed string for group 1.
 */
package com.galmevo.padmusic.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.padmusic.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 分组编辑页面的一个分组(网格项)
 */
public class MusicGroupData extends BaseHolderData {
    /**
     * onBindView compares this with 1; any other value, including 0, shows the stored name.
     */
    public int groupId;
    public String groupName;

    @Override
    public int getLayoutId() {
        return R.layout.pdmc_item_music_group;
    }

    public static final class MusicGroupHolder extends BaseHolder<MusicGroupData> {
        private TextView mTxtName;

        public MusicGroupHolder(View itemView) {
            super(itemView);
            mTxtName = findViewById(R.id.txt_music_group_name);
        }

        @Override
        public void onBindView(MusicGroupData data, int position) {
            super.onBindView(data, position);
            // 分组1为全部歌曲, 显示固定名称
            if (data.groupId == 1) {
                mTxtName.setText(ThemeManager.getString(R.string.pdmc_all_music));
            } else {
                // Any id other than 1 shows groupName passed through stringNotNull; group 1
                // ignores groupName entirely.
                mTxtName.setText(SysUtils.Text.stringNotNull(data.groupName));
            }
        }
    }
}
