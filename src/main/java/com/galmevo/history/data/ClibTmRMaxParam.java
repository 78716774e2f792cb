/*
 * Holds the reset count and record types for a max-info query. The handle constructor reads the
 * reset count from the device, while the no-arg constructor leaves it at 0 and mType null until
 * setTypes runs.
 */
package com.galmevo.history.data;

import com.galmevo.base.ui.utils.UiUtils;

import java.util.List;

@Deprecated
public class ClibTmRMaxParam implements Cloneable {
    public static String[] memberSequence(){
        return new String[]{"mResetCount","mType"};
    }
    public ClibTmRMaxParam(){}
    public ClibTmRMaxParam(int handle){
        mResetCount = UiUtils.Dev.getDevResetNum(handle);
    }

    /** 设置条目 */
    public void setTypes(List<Integer> types) {
        if (types == null || types.isEmpty()) {
            this.mType = new byte[0];
            return;
        }

        this.mType = new byte[types.size()];
        for (int i = 0; i < types.size(); i++) {
            // byteValue keeps only the low 8 bits, so a type of 300 is stored as 44.
            this.mType[i] = types.get(i).byteValue();
        }
    }

    /** 历史记录类型 */
    public byte[] mType;

    /**
     * 当前统计的历史数据的设备重置次数；在从数据库查第一次统计数据时为 0，当设备重置次数加载数据库中的此值不一致时表示设备已经重置过，
     * 设置此参数再统计一次并将返回的结果的重置次数保存到数据库中以便下次使用
     */
    public int mResetCount;

    @Override
    protected ClibTmRMaxParam clone() throws CloneNotSupportedException {
        return (ClibTmRMaxParam) super.clone();
    }
}
