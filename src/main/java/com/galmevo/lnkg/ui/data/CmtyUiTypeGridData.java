/*
 * Base for community-linkage child items shown as a grid of keys, where each key is a GridItem
 * with an optional icon, an optional caption and a selected flag. Subclasses fill mGridItems in
 * updateDataView and react to a choice in onSeltPosition. CmtyUiTypeGridHolder binds the data to a
 * non-scrolling four-column grid through GridAdapter, and GridViewHolder draws each cell. The
 * holder's grid click stores the cell position in the clicked view's tag, notifies the data's item
 * click listener, and then refreshes the adapter from the same item list. onClickItem reads a
 * position from a view tag, marks only that item selected and reports it.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.theme.LnkgThemeProvider;
import com.galmevo.view.custom.CustomNoScrollGridView;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 社区联动, 九宫格数据
 */
public abstract class CmtyUiTypeGridData extends CmtyUiTypeBaseChildData implements LnkgUiBunder {
    /**
     * Cells shared with the adapter. The adapter's addAll keeps the same GridItem objects, so
     * selected flags set here appear once the adapter is refreshed.
     */
    protected List<GridItem> mGridItems = new ArrayList<>();

    public CmtyUiTypeGridData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected boolean checkDataValid() {
        // Only a host fragment is required and no title is checked, so a grid item without a title
        // still binds.
        if (mFragment == null) {
            return false;
        }
        return true;
    }

    /**
     * 选项被选择
     */
    protected abstract void onSeltPosition(GridItem item);

    /**
     * Hook the holder runs on each bind, just before the adapter is given mGridItems. Subclasses
     * rebuild the list here; the base does nothing.
     */
    protected void updateDataView() { }

    @Override
    public final void onClickItem(View view) {
        // The tag must be an Integer cell position, as the grid holder's click handler stores it.
        // Any other tag, or a position outside the list, is ignored and the selection is left
        // unchanged.
        Object tag = view.getTag();
        if (!(tag instanceof Integer)) {
            return;
        }
        int pos = (int) tag;
        if (pos < 0 || pos >= mGridItems.size()) {
            return;
        }

        // 清空选项
        clearSelectedItem();
        // 选中
        setSelectedItem(pos);

        // The selection is updated before the subclass callback, so onSeltPosition sees the chosen
        // item already flagged.
        GridItem item = mGridItems.get(pos);
        onSeltPosition(item);
    }

    /**
     * Clears every item's flag first, so that a tap leaves just the newly chosen item selected.
     */
    void clearSelectedItem() {
        Iterator<GridItem> iterator = mGridItems.iterator();
        while (iterator.hasNext()) {
            iterator.next().selected = false;
        }
    }
    /**
     * Marks only the item at pos and clears all others. An out-of-range pos falls back to the
     * first item, and an empty list is left untouched.
     */
    void setSelectedItem(int pos) {
        if (SysUtils.Arrays.isEmpty(mGridItems)) {
            return;
        }
        if (pos >= mGridItems.size() || pos < 0) {
            pos = 0;
        }
        // pos counts down once per item, so the flag is true only where it reaches zero. For pos
        // 2, items 0 and 1 see 2 and 1 and are cleared, item 2 sees 0 and is selected, and later
        // items see negative values.
        for (GridItem temp : mGridItems) {
            if (pos == 0) {
                temp.selected = true;
            } else {
                temp.selected = false;
            }
            pos--;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_ui_type_child_grid;
    }

    public static class CmtyUiTypeGridHolder
            extends CmtyUiTypeBaseChildData.BaseUiTypeChildHolder<CmtyUiTypeGridData> {

        /**
         * Number of key cells per grid row.
         */
        private static final int DF_GRID_COLUMN_NUM = 4;

        private CustomNoScrollGridView mSgvView;
        private GridAdapter mGridAdapter;

        /**
         * The holder keeps one adapter for its whole lifetime and feeds it whichever data is
         * bound.
         */
        public CmtyUiTypeGridHolder(View itemView) {
            super(itemView);
            mSgvView = findViewById(R.id.sgv_recv_item_view);
            mGridAdapter = new GridAdapter();
            mSgvView.setAdapter(mGridAdapter);
            mSgvView.setNumColumns(DF_GRID_COLUMN_NUM);
            mSgvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    // Clicks are dropped when no data is bound or no listener is set. Otherwise
                    // the listener runs before the adapter refresh, so any selection change it
                    // causes is redrawn.
                    CmtyUiTypeGridData bindData = getBindData();
                    if (bindData == null) {
                        return;
                    }
                    if (bindData.mItemClickListener == null) {
                        return;
                    }

                    // 将position保存至tag中
                    view.setTag(pos);
                    bindData.mItemClickListener.onItemClick(view, bindData);
                    mGridAdapter.updateDatas(bindData.mGridItems);
                }
            });
        }

        @Override
        public void onBindView(CmtyUiTypeGridData data, int position) {
            // Invalid data leaves the adapter showing its previous cells. Valid data lets the
            // subclass rebuild mGridItems before the adapter copies it.
            super.onBindView(data, position);
            if (!data.checkDataValid()) {
                return;
            }
            // 更新view数据
            data.updateDataView();
            mGridAdapter.updateDatas(data.mGridItems);
        }

    }

    /**
     * Inflates one grid cell and caches its icon and caption views. The caption colour is taken
     * from the linkage theme once, at creation.
     */
    private static class GridViewHolder {
        private View itemView;
        private ImageView imageView;
        private TextView textView;

        private GridViewHolder(ViewGroup parent) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lnkg_item_grid_key, parent, false);
            imageView = itemView.findViewById(R.id.imgv_item_icon);
            textView = itemView.findViewById(R.id.txt_item_key);
            textView.setTextColor(LnkgThemeProvider.getProvider().getTypeGridTextColor());
        }

        private void bindView(GridItem item) {
            // Every field is set on each bind because cell views are recycled. Icon 0 clears the
            // image, the icon's selected state follows the item, and an empty caption hides the
            // text view.
            if (item.icon != 0) {
                imageView.setImageResource(item.icon);
            } else {
                imageView.setImageDrawable(null);
            }
            imageView.setSelected(item.selected);

            if (!SysUtils.Text.isEmpty(item.text)) {
                // Captions made only of digits use the default font size; all other captions use
                // the small one.
                if (SysUtils.Text.isNumeric(item.text)) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ThemeManager.getDimens(R.dimen.bsvw_font_default));
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ThemeManager.getDimens(R.dimen.bsvw_font_small));
                }
                textView.setVisibility(View.VISIBLE);
                textView.setText(item.text);
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        public View getItemView() {
            return itemView;
        }
    }

    public static class GridAdapter extends BaseAdapter {

        /**
         * Private copy of the grid items. Item ids are simply the positions.
         */
        private List<GridItem> mItems = new ArrayList<>();

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int pos) {
            return mItems.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        public void updateDatas(List<GridItem> items) {
            // A null or empty list is ignored, so the grid keeps its previous items instead of
            // going blank.
            if (items == null || items.isEmpty()) {
                return;
            }
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {

            GridViewHolder holder = null;
            // A recycled view carries its holder under R.id.recv_item_view_holder, so inflation
            // and view lookups happen once per cell view.
            if (view == null) {
                holder = new GridViewHolder(viewGroup);
                view = holder.getItemView();
                view.setTag(R.id.recv_item_view_holder, holder);
            } else {
                holder = (GridViewHolder) view.getTag(R.id.recv_item_view_holder);
            }

            holder.bindView(mItems.get(pos));

            return view;
        }
    }

    /**
     * Each constructor sets only the icon or only the caption. keyId stays 0 until setKeyId is
     * called.
     */
    public static class GridItem {
        /** 子键ID */
        public short keyId;
        /** 是否被选中 */
        public boolean selected;
        /** 图标资源 */
        public @DrawableRes int icon;
        /** 图标下方的文字 */
        public String text;

        GridItem(@DrawableRes int icon) {
            this.icon = icon;
        }

        GridItem(String text) {
            this.text = text;
        }

        public void setKeyId(short keyId) {
            this.keyId = keyId;
        }
        public byte getKeyId() {
            // Returns only the low byte of keyId: a keyId of 0x0123 yields 0x23. getFullKeyId
            // keeps all 16 bits.
            return (byte) (keyId & 0xFF);
        }
        short getFullKeyId() {
            return keyId;
        }

        /** 按键-电源 */
        public static GridItem buildKeyPower() {
            // Icon keys carry no caption, so bindView hides their text view.
            return new GridItem(R.drawable.bsvw_ic_tv_power);
        }
        /** 按键-音量增加 */
        public static GridItem buildKeyVolUp() {
            return new GridItem(R.drawable.bsvw_ic_tv_volume_up);
        }
        /** 按键-音量减少 */
        public static GridItem buildKeyVolDown() {
            return new GridItem(R.drawable.bsvw_ic_tv_volume_down);
        }
        /** 按键-静音 */
        public static GridItem buildKeyMute() {
            return new GridItem(R.drawable.bsvw_ic_tv_mute);
        }
        /** 按键-信号源 */
        public static GridItem buildKeyTvAv() {
            return new GridItem(R.drawable.bsvw_ic_tv_tvav);
        }
        /** 按键-频道加 */
        public static GridItem buildKeyChUp() {
            // Channel keys show a themed string instead of an icon, and bindView sizes that
            // caption by its numeric check.
            return new GridItem(ThemeManager.getString(R.string.bsvw_key_chup));
        }
        /** 按键-频道减 */
        public static GridItem buildKeyChDown() {
            return new GridItem(ThemeManager.getString(R.string.bsvw_key_chdown));
        }
    }
}
