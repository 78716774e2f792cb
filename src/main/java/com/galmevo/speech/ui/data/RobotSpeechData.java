/*
 * Row model and holder for the robot's reply in the voice chat list. It carries the reply text, an
 * optional count and nested list of controlled devices, and a flag that removes the name's top
 * margin when a user row comes before it. The holder builds one nested adapter per view and
 * refreshes it on each bind.
 */
package com.galmevo.speech.ui.data;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.speech.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class RobotSpeechData extends BaseHolderData {

    public String mContent;
    public boolean hasUserContent;//有用户语音内容时，机器人名称不留顶部间距
    /**
     * Number of devices the command executed; it may differ from the size of mCtrlListData, and
     * both must be non-empty for the device section to show.
     */
    public int mCtrlNum;
    public List<CtrlDevData> mCtrlListData = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.spch_robot_speech_item;
    }

    public static class RobotSpeechHolder extends BaseHolder<RobotSpeechData> {

        private TextView mTvName;
        private TextView mTvContent;
        private TextView mTvCtrlNum;
        private RecyclerView mRvCtrlList;
        private BaseRecyclerAdapter mAdapter;

        public RobotSpeechHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) findViewById(R.id.spch_tv_robot_name);
            mTvContent = (TextView) findViewById(R.id.spch_tv_robot_content);
            mTvCtrlNum = (TextView) findViewById(R.id.spch_tv_ctrl_dev_size);
            mRvCtrlList = (RecyclerView) findViewById(R.id.spch_rv_ctrl_dev_list);
            // 设备列表
            mAdapter = SimpleAdapterHelper.recyclerAdapter();
            mRvCtrlList.setAdapter(mAdapter);
            mRvCtrlList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            // Vertical, non-reversed layout built on the app context rather than the item's
            // context.
            mRvCtrlList.setLayoutManager(new LinearLayoutManager(ShareData.sAppContext,
                    LinearLayoutManager.VERTICAL, false));
        }

        @Override
        public void onBindView(RobotSpeechData data, int pos) {
            super.onBindView(data, pos);
            if (!SysUtils.Text.isEmpty(data.mContent)) {
                mTvContent.setText(data.mContent);
            }
            // A zero or negative count, or an empty row list, hides both the count label and the
            // nested list.
            if (data.mCtrlNum <= 0 || SysUtils.Arrays.isEmpty(data.mCtrlListData)) {
                mTvCtrlNum.setVisibility(View.GONE);
                mRvCtrlList.setVisibility(View.GONE);
            } else {//有控制设备
                mTvCtrlNum.setVisibility(View.VISIBLE);
                mRvCtrlList.setVisibility(View.VISIBLE);
                String ctrlNum = ThemeManager.getString(R.string.spch_ctrl_devs);
                // The count is substituted into the spch_ctrl_devs format string.
                mTvCtrlNum.setText(SysUtils.Format.formatText(
                        ctrlNum, data.mCtrlNum));
                //更新设备列表显示
                mAdapter.updateAndNotifyData(data.mCtrlListData);
            }
            // The margin is set on every bind, to 0 or bsvw_margin_big, because a recycled holder
            // may still carry the other value.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTvName.getLayoutParams();
            lp.topMargin = data.hasUserContent ? 0 : ThemeManager.getDimens(R.dimen.bsvw_margin_big);
            mTvName.setLayoutParams(lp);
        }
    }
}
