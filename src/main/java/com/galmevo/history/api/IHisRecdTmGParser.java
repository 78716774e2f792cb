package com.galmevo.history.api;

import com.galmevo.history.data.ClibTmGHisRecdItem;

/**
 * 历史记录解析器
 *
 */
public interface IHisRecdTmGParser extends IHisRecdParser<ClibTmGHisRecdItem>, IHisRecdFilter<ClibTmGHisRecdItem>
{

}
