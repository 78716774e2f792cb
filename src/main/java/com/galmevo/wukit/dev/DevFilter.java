package com.galmevo.wukit.dev;

import com.galmevo.wukit.data.ClibDevDigest;

/**
 * 设备过滤器, 按设备摘要挑选设备
 */
public interface DevFilter {
    /**
     * @param digest 设备摘要
     * @return true: 该设备被选中
     */
    boolean isMyDev(ClibDevDigest digest);
}
