package com.galmevo.view.recyview.impl;

/**
 * 置顶项, 由FixLinearLayoutManager回调其被顶出的比例
 */
public interface IFixItemOffsetInterface {

    /**
     * @param ofs 0~1, 被滚出的比例
     */
    void scrollOffset(float ofs);
}
