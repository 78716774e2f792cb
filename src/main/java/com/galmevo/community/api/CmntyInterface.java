package com.galmevo.community.api;

import com.galmevo.base.api.BaseDev;
import com.galmevo.community.data.ClibCmntyHomeHis;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.wukit.protocol.dict.DictInterface;

import java.util.List;

/**
 * 一个家庭(社区)的接口: 家庭信息、成员、标签、分享码. 由 {@link CmntyApiFactory} 按家庭的副本创建,
 * 修改类调用只发出请求, 结果以事件返回, 副本本身不变. int 返回值参考 KitRs.
 */
public interface CmntyInterface extends DictInterface {

    /** 家庭句柄 */
    int getHandle();

    /** 家庭id */
    int getId();

    /** 家庭是否在线(连接到服务器) */
    boolean isOnline();

    /** 家庭名称 */
    String getName();

    /** 修改家庭名称 */
    int editName(String name);

    /** 请求分享码, 成功后以事件 513 通知 */
    int requestShareCode();

    /** 最近一次请求到的分享码 */
    String getShareCode();

    /**
     * 通过分享码加入另一个家庭
     * @param shareCode 扫描到的分享码
     * @param pwd 附加信息(手机描述)
     */
    int joinAnotherCmnty(String shareCode, String pwd);

    /** 当前用户在本家庭的成员信息, 不是成员时为null */
    ClibCmntyMember getMyMemberInfo();

    /** 所有成员, 第一个为创建者 */
    List<ClibCmntyMember> getMembers();

    /** 加入家庭的历史记录 */
    List<ClibCmntyHomeHis> getHomeHis();

    /** 修改成员的角色和备注名 */
    int editMember(int memberId, int roleId, String name);

    /** 删除成员(删除自己即退出家庭) */
    int delMember(int memberId);

    /** 添加标签, 标签id须为0 */
    int addLabel(ClibCmntyLabel label);

    /** 修改标签名称及设备 */
    int editLabel(ClibCmntyLabel label);

    /** 删除标签 */
    int delLabel(ClibCmntyLabel label);

    /** 所有标签 */
    List<ClibCmntyLabel> getLabels();

    /** 标签下已授权的设备 */
    List<BaseDev> getLabelDevs(ClibCmntyLabel label);

    /** 设置设备所属的标签 */
    int bindDevToLable(long sn, List<ClibCmntyLabel> labels);

    /** 设备是否属于某个标签 */
    boolean hasLabel(BaseDev dev);
}
