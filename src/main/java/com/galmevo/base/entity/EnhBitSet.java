/*
 * BitSet subclass with only a no-argument constructor; all bit operations come from BitSet.
 */
package com.galmevo.base.entity;

import java.util.BitSet;

/**
 * 设备动作位集合: 每一位表示一个可用的动作(如侧滑菜单项), 按位序号置位、清除和查询
 */
public class EnhBitSet extends BitSet {

    public EnhBitSet() {
        super();
    }
}
