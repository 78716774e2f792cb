package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.ClibMcbGwGroup;

/**
 * Builds the group device for gateway groups of one type, registered through
 * McbGwDev.addGroupDevGenerator.
 */
public interface McbGroupDevGenerator {
    /** 组类型, 与 ClibMcbGwGroup.getType() 比较 */
    int groupType();

    McbGroupDev<?> getGroupDev(int handle, ClibMcbGwGroup group);
}
