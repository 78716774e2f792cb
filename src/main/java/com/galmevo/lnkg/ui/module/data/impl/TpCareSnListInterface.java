/*
 * A one-method callback. Implementers get the current list on each change.
 */
package com.galmevo.lnkg.ui.module.data.impl;

import java.util.List;

/**
 * 关心所选设备的用户值(如电路选择): 设备选择变化时收到选中设备的sn列表
 */
public interface TpCareSnListInterface {
    void updateDevSnList(List<Long> snlist);
}
