/*
 * Decides whether the current user may act at a permission level, using the level in their own
 * community member info, and can show a denial toast. localCheckPermission fetches that info
 * through the API factory and delegates; the named check turns a name into a level first. A
 * missing factory, level or member info grants access.
 */
package com.galmevo.community;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.data.ClibCmntyMember;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

/**
 * 权限管理器
 */
public class CmntyPermissionManager extends PermissionManager {
    @Override
    protected boolean localCheckPermission(PermissionLevel permLevel, boolean isToast) {
        // sApiFactory is cast to CmntyApiFactory; null means access is granted without checking.
        CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
        if (apiFactory == null) {
            //放行
            return true;
        }
        ClibCmntyMember myInfo = apiFactory.getCmntyInterface().getMyMemberInfo();

        return checkPermission(permLevel, myInfo, isToast);
    }

    public boolean checkPermission(String name, ClibCmntyMember member, boolean isToast) {
        return checkPermission(getPermissionLevel(name), member, isToast);
    }

    private boolean checkPermission(PermissionLevel permLevel, ClibCmntyMember myMemberInfo, boolean isToast) {
        if (permLevel == null || myMemberInfo == null) {
            //没有权限等级或成员信息, 放行
            return true;
        }

        //成员等级: 3拥有全部权限, 2除SU外都有权限, 1只有EVERY_ONE权限
        boolean isGrant = false;
        // Level 3 is granted everything, 2 all but SU, 1 only EVERY_ONE, and any other level
        // nothing; for example level 2 asking for SU gets false.
        if (myMemberInfo.mLevel == 3) {
            isGrant = true;
        } else if (myMemberInfo.mLevel == 2) {
            isGrant = permLevel != PermissionLevel.SU;
        } else if (myMemberInfo.mLevel == 1) {
            isGrant = permLevel == PermissionLevel.EVERY_ONE;
        }
        // The toast appears only on denial and only when isToast is set.
        if (!isGrant && isToast) {
            AlertToast.showAlert(ShareData.sAppContext,
                    ThemeManager.getString(R.string.cmty_permission_denied_tips));
        }
        return isGrant;
    }

}
