/*
 * Describes a row of up to three radio buttons (left, centre, right) plus the title that should
 * appear selected, and renders it with McbGwNetworkRadHolder. On each bind the holder labels the
 * buttons whose titles are non-empty. If all three titles are empty it hides the group and its two
 * divider lines; otherwise it shows only the filled buttons, with background drawables picked by
 * how many are visible and where they sit. It then marks the button whose title equals selectItem,
 * and forwards later check changes to selectListener as the checked button's text.
 */
package com.galmevo.mcbgw.ui.data;

import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galmevo.mcbgw.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbGwNetworkRadData extends BaseHolderData {
    /**
     * Compared by text with the three titles on each bind; the first match from left to right is
     * marked, and no match leaves all three unmarked.
     */
    public String selectItem;
    public String titleLeft;
    public String titleCenter;
    public String titleRight;
    /**
     * When null, the bind removes any check listener from the group.
     */
    public OnSelectListener selectListener;

    @Override
    public int getLayoutId() {
        return R.layout.mbgw_rab_item;
    }

    /**
     * Invoked from the RadioGroup check-change listener that onBindView installs.
     */
    public interface OnSelectListener {
        /**
         * 选择条目回调
         * <p>
         * @param title 被选中的条目文字
         */
        void onSelect(String title);
    }

    public static class McbGwNetworkRadHolder extends BaseHolder<McbGwNetworkRadData> {

        private View lineTop;
        private View lineBottom;

        private RadioGroup ragContainer;
        private RadioButton rabLeft;
        private RadioButton rabCenter;
        private RadioButton rabRight;

        public McbGwNetworkRadHolder(View itemView) {
            super(itemView);
            lineTop = findViewById(R.id.view_network_top_line);
            lineBottom = findViewById(R.id.view_network_bottom_line);

            ragContainer = (RadioGroup) findViewById(R.id.rag_network_container);
            rabLeft = (RadioButton) findViewById(R.id.rab_network_left);
            rabCenter = (RadioButton) findViewById(R.id.rab_network_center);
            rabRight = (RadioButton) findViewById(R.id.rab_network_right);
        }

        @Override
        public void onBindView(McbGwNetworkRadData data, int position) {
            super.onBindView(data, position);

            // 设置文本
            boolean emptyLeft = SysUtils.Text.isEmpty(data.titleLeft);
            // An empty title leaves the button's previous text in place. That button is hidden by
            // every branch below, and when all titles are empty the whole group is hidden.
            if (!emptyLeft) {
                rabLeft.setText(data.titleLeft);
            }
            boolean emptyCenter = SysUtils.Text.isEmpty(data.titleCenter);
            if (!emptyCenter) {
                rabCenter.setText(data.titleCenter);
            }
            boolean emptyRight = SysUtils.Text.isEmpty(data.titleRight);
            if (!emptyRight) {
                rabRight.setText(data.titleRight);
            }

            // 如果都没有数据,直接隐藏
            if (emptyLeft && emptyCenter && emptyRight) {
                lineTop.setVisibility(View.GONE);
                lineBottom.setVisibility(View.GONE);
                ragContainer.setVisibility(View.GONE);
            } else {
                // 如果有数据,则进行各种摆放
                // 显示
                lineTop.setVisibility(View.VISIBLE);
                lineBottom.setVisibility(View.VISIBLE);
                ragContainer.setVisibility(View.VISIBLE);
                // 还原选取
                rabLeft.setSelected(false);
                rabCenter.setSelected(false);
                rabRight.setSelected(false);

                // 只显示左边
                if (!emptyLeft && emptyCenter && emptyRight) {
                    rabLeft.setVisibility(View.VISIBLE);
                    rabLeft.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting);

                    rabCenter.setVisibility(View.GONE);

                    rabRight.setVisibility(View.GONE);
                }
                // 只显示中间
                else if (emptyLeft && !emptyCenter && emptyRight) {
                    rabLeft.setVisibility(View.GONE);

                    rabCenter.setVisibility(View.VISIBLE);
                    rabCenter.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting);

                    rabRight.setVisibility(View.GONE);
                }
                // 只显示右边
                else if (emptyLeft && emptyCenter && !emptyRight) {
                    rabLeft.setVisibility(View.GONE);

                    rabCenter.setVisibility(View.GONE);

                    rabRight.setVisibility(View.VISIBLE);
                    rabRight.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting);
                }
                // 显示左中两个条目
                else if (!emptyLeft && !emptyCenter && emptyRight) {
                    rabLeft.setVisibility(View.VISIBLE);
                    rabLeft.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting_left);

                    rabCenter.setVisibility(View.VISIBLE);
                    rabCenter.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting_right);

                    rabRight.setVisibility(View.GONE);
                }
                // 显示左右两个条目
                else if (!emptyLeft && emptyCenter && !emptyRight) {
                    rabLeft.setVisibility(View.VISIBLE);
                    rabLeft.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting_left);

                    rabCenter.setVisibility(View.GONE);

                    rabRight.setVisibility(View.VISIBLE);
                    rabRight.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting_right);
                }
                // 显示中右两个条目
                else if (emptyLeft && !emptyCenter && !emptyRight) {
                    rabLeft.setVisibility(View.GONE);

                    rabCenter.setVisibility(View.VISIBLE);
                    rabCenter.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting_left);

                    rabRight.setVisibility(View.VISIBLE);
                    rabRight.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting_right);
                }
                // 都显示
                else if (!emptyLeft && !emptyCenter && !emptyRight) {
                    rabLeft.setVisibility(View.VISIBLE);
                    rabLeft.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting_left);

                    rabCenter.setVisibility(View.VISIBLE);
                    rabCenter.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting_center);

                    rabRight.setVisibility(View.VISIBLE);
                    rabRight.setBackgroundResource(R.drawable.mbgw_selector_shape_network_setting_right);
                }


                // 选取指定条目
                if (SysUtils.Text.equals(data.selectItem, data.titleLeft)) {
                    rabLeft.setSelected(true);
                } else if (SysUtils.Text.equals(data.selectItem, data.titleCenter)) {
                    rabCenter.setSelected(true);
                } else if (SysUtils.Text.equals(data.selectItem, data.titleRight)) {
                    rabRight.setSelected(true);
                }
                // 添加监听器
                if (data.selectListener != null) {
                    // A new listener is installed on every bind, replacing the previous one. It
                    // captures this bind's data, so callbacks go to the listener of the row
                    // currently shown.
                    ragContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                            // The checked id is resolved through the holder's findViewById, and
                            // the button's current label is reported. The null check skips the
                            // callback when the id resolves to no button, for example after the
                            // check is cleared.
                            RadioButton checkedRb = (RadioButton) findViewById(group.getCheckedRadioButtonId());
                            if (checkedRb != null) {
                                data.selectListener.onSelect(checkedRb.getText().toString());
                            }
                        }
                    });
                } else {
                    // Clearing the listener keeps a recycled holder from reporting checks to the
                    // listener of previously bound data.
                    ragContainer.setOnCheckedChangeListener(null);
                }
            }


        }
    }
}
