package com.galmevo.multisensor6.ui;

import com.galmevo.history.ui.CommFilterableHisRecdFragment;

/**
 * 6合1 探测器的历史记录 Tab: 按类型筛选的历史记录, 显示在 6合1 页面的背景上
 * (McbMul6TabFragment 传入 k.hrl.use_custom), 按类名选中该 Tab.
 */
public class McbMul6HisRecdFragment extends CommFilterableHisRecdFragment {
}
