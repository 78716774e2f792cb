/*
 * Serializable group entry: a master device name and icon id with the list of group selections
 * under it.
 */
package com.galmevo.lnkg.ui.module.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <pre> 
 * 文件名：CmtyTpGroupSelect
 */

public class CmtyTpGroupSelect implements Serializable {
	private String mMasterName;
	private int mIconId;
	
	private ArrayList<CmtyTpDevSelect> mGroupList;

	public CmtyTpGroupSelect(String mstName, int iconId, ArrayList<CmtyTpDevSelect> groupList) {
		mMasterName = mstName;
		mIconId = iconId;
		mGroupList = groupList;
	}
	
	public String getMasterName() {
		return mMasterName;
	}

	public int getIconId() {
		return mIconId;
	}

	public ArrayList<CmtyTpDevSelect> getGroupList() {
		return mGroupList;
	}
}
