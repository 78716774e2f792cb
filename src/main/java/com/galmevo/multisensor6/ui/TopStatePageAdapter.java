/*
 * Pager adapter that shows each TopStateData as one page holding two icon-and-text pairs side by
 * side. The constructor copies the caller's list, so later changes to that list are not seen.
 * getView reuses a recycled page through the ViewHolder stored in its tag, and it only rebinds
 * data. getItemPosition marks every page as changed, so the pager recreates its pages when
 * notified of a data change.
 */
package com.galmevo.multisensor6.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.multisensor6.R;
import com.galmevo.multisensor6.ui.data.TopStateData;
import com.galmevo.view.viewpager.RecyclingPagerAdapter;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class TopStatePageAdapter extends RecyclingPagerAdapter {
    private List<TopStateData> mDataSource;

    public TopStatePageAdapter(@NonNull List<TopStateData> dataSource) {
        // The copy is shallow: the list itself is new, but it holds the same TopStateData objects
        // as the caller's list.
        mDataSource = new ArrayList<>(dataSource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        // A new page's view is built in code with the application context, not the container's
        // context. Its holder is stored as the view's tag so that a recycled view can get it back.
        if (convertView == null) {
            holder = new ViewHolder(ShareData.sAppContext);
            convertView = holder.mLlRootView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindView(mDataSource.get(position));
        return convertView;
    }

    @Override
    public int getCount() {
        return mDataSource == null ? 0 : mDataSource.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells PagerAdapter that no item kept its position, so on
        // notifyDataSetChanged the pager removes all pages and rebuilds them instead of keeping
        // the existing ones.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Builds a centred horizontal row from two inflated copies of the same item layout. Tint and
     * text colour are applied once here, so bindView only changes images, visibility and text.
     */
    private class ViewHolder {
        LinearLayout mLlRootView;
        View mVRootView1;
        ImageView mIvIcon1;
        TextView mTvDesc1;

        View mVRootView2;
        ImageView mIvIcon2;
        TextView mTvDesc2;

        ViewHolder(Context context) {
            // 水平布局
            mLlRootView = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mLlRootView.setOrientation(LinearLayout.HORIZONTAL);
            mLlRootView.setGravity(Gravity.CENTER);
            mLlRootView.setLayoutParams(params);

            // 第一个 item
            mVRootView1 = LayoutInflater.from(context).inflate(R.layout.mul6_item_top_desc_horizontal, null);
            // Inflated with a null parent, the view gets no layout params from its XML root, so
            // they are set here: width wraps the content and height fills the row.
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mVRootView1.setLayoutParams(params);

            mIvIcon1 = (ImageView) mVRootView1.findViewById(R.id.imgv_item_icon);
            mTvDesc1 = (TextView) mVRootView1.findViewById(R.id.txt_item_desc);
            // SRC_IN keeps the icon's shape (its alpha) but replaces its colours with the themed
            // white, so any drawable shows in the same colour.
            mIvIcon1.setColorFilter(ThemeManager.getColor(R.color.comm_white_60), PorterDuff.Mode.SRC_IN);

            mTvDesc1.setTextColor(ThemeManager.getColor(R.color.comm_white_60));
            mLlRootView.addView(mVRootView1);

            // 第二个 item
            mVRootView2 = LayoutInflater.from(context).inflate(R.layout.mul6_item_top_desc_horizontal, null);
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // This left margin is the only gap between the two pairs; the first pair has none.
            params.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_8);
            mVRootView2.setLayoutParams(params);

            mIvIcon2 = (ImageView) mVRootView2.findViewById(R.id.imgv_item_icon);
            mTvDesc2 = (TextView) mVRootView2.findViewById(R.id.txt_item_desc);
            mIvIcon2.setColorFilter(ThemeManager.getColor(R.color.comm_white_60), PorterDuff.Mode.SRC_IN);

            mTvDesc2.setTextColor(ThemeManager.getColor(R.color.comm_white_60));
            mLlRootView.addView(mVRootView2);
        }

        public void bindView(TopStateData data) {
            // An icon id of 0 means no icon: the ImageView is set to GONE so it takes no space and
            // the text moves left. Visibility is set in both branches because a recycled holder
            // may have hidden the icon for an earlier page.
            if (data.iconRid1 != 0) {
                mIvIcon1.setVisibility(View.VISIBLE);
                mIvIcon1.setImageResource(data.iconRid1);
            } else {
                mIvIcon1.setVisibility(View.GONE);
            }
            mTvDesc1.setText(SysUtils.Text.stringNotNull(data.desc1));

            // The second pair follows the same rule, independently of the first, so a page can
            // show one icon, both icons or none.
            if (data.iconRid2 != 0) {
                mIvIcon2.setVisibility(View.VISIBLE);
                mIvIcon2.setImageResource(data.iconRid2);
            } else {
                mIvIcon2.setVisibility(View.GONE);
            }
            mTvDesc2.setText(SysUtils.Text.stringNotNull(data.desc2));
        }
    }
}
