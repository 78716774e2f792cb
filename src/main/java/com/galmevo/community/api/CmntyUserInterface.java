package com.galmevo.community.api;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.community.data.ClibServerNotify;

import java.util.List;

/**
 * The implementation in CmntyApiFactory takes community handles everywhere, including setCurCmnty,
 * whose parameter is named cmntyId. Int results pass through KitRs.clibRsMap, while verifyUserPwd
 * and getApprovalEnable return plain booleans. The user name and id come from the moment the
 * implementation was created.
 */
public interface CmntyUserInterface {

	/**
	 * 得到当前正在操作的家庭的句柄 
	 * @return 家庭句柄
	 */
	public int getCurCmntyHandle();	

	/**
	 *  当前家庭切换到 cmntyId 所指向的家庭
	 * @param cmntyId 家庭句柄
	 * @return
	 */
	public int setCurCmnty(int cmntyId);
	
	/**
	 * 当前用户所有家庭信息
	 * @return 家庭信息列表
	 */
	public List<CmntyUiInfo> getCmntyList();
	
	/**
	 * 获取当前用户的用户名
	 * @return
	 */
	public String getUserName();
	/**
	 * 获取用户的昵称
	 * @return 昵称
	 */
	public String getUserNickName();	
	/**
	 * 获取用户的手机号码
	 * @return
	 */
	public String getUserPhoneNum();

	/**
	 * 当前用户是否为弱用户
	 * @return
	 */
	public boolean isWeakUser();
	
	/**
	 * Returns the current user's role value as a byte, read from the data manager on each call.
	 * modifyUserRoleId takes the same byte type.
	 */
	public byte getRoldId();
	
	/**
	 * 获取当前用户的ID
	 * @return
	 */
	public int getUserId();
	
	/**
	 * 获取当前用户绑定的邮箱
	 * @return
	 */
	public String getEmail();
	
	/**
	 * 创建一个新家庭,不指定社区类型
	 * @param name 家庭名
	 * @return
	 */
	public int createCmnty(String name);

	/**
	 * 创建一个指定社区类型的家庭
	 * @param magic 家庭名
	 * @param type 家庭类型
	 * @return
	 */
	public int createCmntyWithType(String magic, byte type);
	
	/**
	 * 删除指定家庭
	 * @param cmntyHandle 家庭
	 * @return
	 */
	public int delCmnty(int cmntyHandle);
	
	/**
	 * <p>注册新用户</p>
	 * @param userName 用户名
	 * @param password 密码
	 * @return
	 */
	@Deprecated
	public int createUser(String userName, String password);
	
	/**
	 * <p>创建新用户</p>
	 * @param userName 用户名
	 * @param password 密码
	 * @param extData 第三方用户信息
	 * @return
	 */
	public int createUser(String userName, String password, String extData);
	
	/**
	 * 登录到指定用户
	 * @param userName 用户名
	 * @param pwd 用户密码 
	 * @return
	 */
	public int loginUser(String userName, String pwd);

	/**
	 * <p>账号重登录</p>
	 * @return
	 */
	public int reloginUser();
	
	/**
	 * 登出指定用户
	 * @param userName 用户名
	 * @return
	 */
	public int logoutUser(String userName);

	/**
	 * 修改用户密码
	 * @param oldPwd
	 * @param newPwd
	 * @return
	 */
	public int modifyUserPwd(String oldPwd, String newPwd);
	
	/**
	 * 检查用户验证信息是否正确
	 * @param userName
	 * @param pwd
	 * @return 验证是否成功
	 */
	public boolean verifyUserPwd(String userName, String pwd);

	/**
	 * 获取公告信息
	 * @return
	 */
	public ClibServerNotify getServerNotify();
	
	/**
	 * 设置当前用户昵称
	 * @param nickName 昵称
	 * @return
	 */
	public int modifyUserNickName(String nickName);
	
	/**
	 * 设置当前用户身份
	 * @param roleId 身份ID
	 * @return
	 */
	public int modifyUserRoleId(byte roleId);
	
	/**
	 * 设置添加到该社区是否为申请方式
	 * @param enable
	 * @return
	 */
	public int setApprovalEnable(int cmntyHandle, boolean enable);
	
	/**
	 * 获取添加到该社区是否为申请方式
	 * @param cmntyHandle
	 * @return
	 */
	public boolean getApprovalEnable(int cmntyHandle);
	
	/**
	 * 设置成员权限功能
	 * @param memberId 成员ID
	 * @param levelId 权限ID
	 * @param permission 权限bit组合
	 * @param roleId 角色ID
	 * @param userId 成员标识
	 * @return
	 */
	public int setMemberLevel(int cmntyHandle, int memberId, int levelId, byte permission, byte roleId, @NonNull String userId);
	
	/**
	 * 获取报警通知的设备列表
	 * @return
	 */
	public List<BaseDev> getEmergencyWarningDevs();

	/**
	 * 获取设备所在的家庭
	 * @param devHandle
	 * @return
	 */
	public int getCmntyHandleByDev(int devHandle);
}
