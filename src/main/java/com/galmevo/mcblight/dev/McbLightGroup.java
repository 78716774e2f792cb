/*
 * Models a gateway light group as a group device whose members are McbLightSlave devices. Icon and
 * mesh info come from the group's prime device when it has one. Page navigation, power and speech
 * control each build an McbLightGroupCtrlHelper from the cached master handle and the group id.
 * ctrlDevAttr turns numeric attribute codes into power switching, an action menu, deletion, a look
 * page or swipe-menu actions. Menu and swipe deletes first pass an admin check and a confirm
 * dialog, which then calls ctrlDevAttr again with code 128. LightGroupGenerator builds instances
 * for group type 1.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.helper.LightSpeechController;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.dev.McbGroupDev;
import com.galmevo.mcbgw.dev.McbGroupDevGenerator;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.impl.helper.McbLightGroupCtrlHelper;
import com.galmevo.mcblight.ui.group.GroupCreateListFragment;
import com.galmevo.mcblight.ui.group.GroupCreateNameFragment;
import com.galmevo.mcblight.ui.group.GroupLookFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbLightGroup extends McbGroupDev<McbLightSlave> implements WuSpeechController
{
	// 设备句柄, 缓存下
	private int mMasterHandle;
	/**
	 * Built on the first speech request that reaches a non-empty group, then reused for every
	 * later request.
	 */
	private LightSpeechController mSpeechController;

	public McbLightGroup(int handle, ClibMcbGwGroup group)
	{
		super(handle, group);
		mMasterHandle = handle;
	}

	@Override
	public int getIconRid()
	{
		return R.drawable.mlgt_group_icon;
	}

	@Override
	public ClibMcbCommInfo getCommMcbInfo()
	{
		// Mesh info is borrowed from the prime device, so a group without one reports null.
		McbLightSlave slave = getPrimeDev();
		if (slave != null) {
			return slave.getCommMcbInfo();
		}
		return null;
	}

	@Override
	@NonNull
	public McbSlaveType getSlaveType()
	{
		return McbSlaveType.MCB_LIGHT;
	}

	@Override
	public int getIconRidInGwPage()
	{
		McbLightSlave slave = getPrimeDev();
		if (slave != null) {
			return slave.getIconRidInGwPage();
		}
		// Generic group icon, used only when there is no prime device to copy from.
		return R.drawable.mlgt_ic_light_group;
	}

	@Override
	public int getDevAttr()
	{
		// 1475 is 1024 + 256 + 128 + 64 + 2 + 1, the same codes that ctrlDevAttr handles.
		return 1475;
	}

	@Override
	public int getNameRid() {
		return R.string.mlgt_group_name;
	}

	@Override
	public String getNickName()
	{
		String nickName = super.getNickName();
		// An unnamed group shows the localized default group name instead of an empty string.
		if (SysUtils.Text.isEmpty(nickName)) {
			return ThemeManager.getString(R.string.mlgt_group_name);
		}
		return nickName;
	}

	@Override
	public long getSn()
	{
		// The group id is widened from byte to serve as the serial number.
		return getGroupId();
	}

	@Override
	public boolean gotoControlPage(Context context, boolean skipCollect)
	{
		// The Context entry never opens a page and reports false; navigation happens only in the
		// BaseFragment overload.
		return false;
	}

	@Override
	public boolean isSupportInterface(Class<?> cls) {
		return super.isSupportInterface(cls);
	}

	@Override
	public EnhBitSet getSwipeActions()
	{
		return super.getSwipeActions();
	}

	@Override
	public int doSwipeAction(@NonNull BaseFragment fragment, int action)
	{
		return super.doSwipeAction(fragment, action);
	}

	@Override
	public boolean gotoControlPage(BaseFragment fragment, boolean isFirstTab) {
		McbLightGroupCtrlHelper helper = new McbLightGroupCtrlHelper(getMasterHandle(), getGroupId());
		// createData runs before gotoControlPage so the new helper has group data to show.
		return helper.createData().gotoControlPage(fragment);
    }

	@Override
	public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int ext)
	{
		// Read once, then used by both the power and the delete branches.
		byte groupId = getGroupId();

        // 开/关
        if (attr == 1 || attr == 2) {
			// Code 1 means on and 2 means off. createData must run before getLightImpl. The result
			// is -1 if the helper offers no power interface.
			McbLightGroupCtrlHelper helper = new McbLightGroupCtrlHelper(mMasterHandle, groupId);
			helper.createData();
			LightPowerInterface lightImpl = helper.getLightImpl(LightPowerInterface.class);
			if (lightImpl != null) {
				return lightImpl.setPower(attr == 1);
			}
			return -1;
        }

		// 显示群组操作菜单
		if (attr == 64) {
			// Code 64 shows modify and rename entries; the delete entry is added only when ext is
			// 2.
			StripDialogFragment.Builder builder = new StripDialogFragment.Builder()
					.setTitle(getNickName())
					.setTitleColor(ThemeManager.getColor(R.color.comm_read_gray))
					.addItem(ThemeManager.getString(R.string.mlgt_group_modify))
					.addItem(ThemeManager.getString(R.string.mlgt_group_rename));
			if (ext == 2) {
				builder.addItem(ThemeManager.getString(R.string.bsvw_comm_delete), ThemeManager.getColor(R.color.comm_alarm_color));
			}
			builder.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
				@Override
				public void onItemClick(String item)
				{
					// A click is matched by comparing the item text with the same localized
					// strings used to build the menu, so these labels must stay distinct.
					if (ThemeManager.getString(R.string.mlgt_group_modify).equals(item)) {
						// 修改群组, 进入编辑列表界面
						GroupCreateListFragment.showThisPage(fragment.getContext(), getMasterHandle(), getGroupId());

					}
					else if (ThemeManager.getString(R.string.mlgt_group_rename).equals(item)) {
						// 重命名群组, 进入编辑名字界面
						GroupCreateNameFragment.showThisPage(fragment.getContext(), getMasterHandle(), getGroupId(), null);

					}
					else if (ThemeManager.getString(R.string.bsvw_comm_delete).equals(item)) {
						// 删除群组
						showDeleteGroupDialog(fragment);
					}
				}
			}).build().show(fragment);
			return 0;
		}

		// 删除群组
		if (attr == 128) {
			// Code 128 removes the group natively and maps the native result through
			// KitRs.clibRsMap; ext is not read here.
			return KitRs.clibRsMap(McbGwDev.jniMcbGroupDel(getMasterHandle(), groupId));
		}

		// 查看群组
        if (attr == 256) {
            GroupLookFragment.showThisPage(fragment.getContext(), getMasterHandle(), getGroupId());
            return 0;
        }

		// 滑动菜单
		if (attr == 1024) {
			// Swipe code 1024: ext 3 deletes after confirmation, 4 edits members and 5 renames.
			// Any other ext falls through to -1.
			if (ext == 3) {
				// 删除群组
				showDeleteGroupDialog(fragment);
				return 0;

			} else if (ext == 4) {
				// 修改群组, 进入编辑列表界面
				GroupCreateListFragment.showThisPage(fragment.getContext(), getMasterHandle(), getGroupId());
				return 0;

			} else if (ext == 5) {
				// 重命名群组, 进入编辑名字界面
				GroupCreateNameFragment.showThisPage(fragment.getContext(), getMasterHandle(), getGroupId(), null);
				return 0;
			}
		}

		// Unknown codes, or swipe codes with an unhandled ext, give -1.
		return -1;
	}

	/**
	 * 显示删除群组
	 */
    private void showDeleteGroupDialog(final BaseFragment fragment) {
        // Users below admin level get no dialog and no feedback.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        DialogFactory.showSimpleTipsDialog(fragment,
				ThemeManager.getString(R.string.mlgt_del_group),
				ThemeManager.getString(R.string.mlgt_del_group_desc),
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						// Confirming re-enters ctrlDevAttr with code 128, so deletion shares the
						// native delete path.
						ctrlDevAttr(fragment, 128, 1);
					}
				});
    }

	// 群组语音控制
	@Override
	public void speechControl(@NonNull SpeechData data)
	{
		// A group with no member devices ignores speech commands.
		if (getDevList().size() == 0) {
			return;
		}

		// The helper's data is captured once, when the controller is first created; later calls
		// reuse it without rebuilding.
		if (mSpeechController == null) {
			McbLightGroupCtrlHelper helper = new McbLightGroupCtrlHelper(getMasterHandle(), getGroupId());
			helper.createData();
			mSpeechController = new LightSpeechController(ExecutorType.EXE_LIGHT_GROUP);
			mSpeechController.updateControlHelper(new BaseLight(), helper);
		}
		mSpeechController.speechControl(data);
	}

	@Override
	@NonNull
	public ExecutorType getSpeechExecutorType() {
		return ExecutorType.EXE_LIGHT_GROUP;
	}

	@Override
	public String branchId()
	{
		return null;
	}

	public static class LightGroupGenerator implements McbGroupDevGenerator
	{
		@Override
		public int groupType() {
			// Group type 1 from the gateway is mapped to McbLightGroup.
			return 1;
		}

		@Override
		public McbLightGroup getGroupDev(int handle, ClibMcbGwGroup clibGroup)
		{
			return new McbLightGroup(handle, clibGroup);
		}
	}
}
