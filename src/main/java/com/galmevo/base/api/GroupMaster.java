package com.galmevo.base.api;

import java.util.List;

/**
 * 支持分组的主设备
 */
public interface GroupMaster {

    long getSn();

    String getNickName();

    /** 所有分组, 不支持分组时为 null */
    List<Group> getAllGroups();

    /** 按id获取分组, 没有时为 null */
    Group getGroup(int id);
}
