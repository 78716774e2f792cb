/*
 * Serializable holder that pairs a list of device selections with a list of group selections so
 * both can travel together.
 */
package com.galmevo.lnkg.ui.module.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <pre> 
 * 文件名：CmtyTpDevSelectList
 * 描述：带分组的设备状态类
 */
public class CmtyTpDevSelectList implements Serializable {
	private ArrayList<CmtyTpDevSelect> mList;
	private ArrayList<CmtyTpGroupSelect> mGroupList;
	
	public CmtyTpDevSelectList(ArrayList<CmtyTpDevSelect> devList, ArrayList<CmtyTpGroupSelect> grpList) {
		mList = devList;
		mGroupList = grpList;
	}
	
	public ArrayList<CmtyTpGroupSelect> getGroupList() {
		return mGroupList;
	}
	
	public void setGroupList(ArrayList<CmtyTpGroupSelect> groupList) {
		this.mGroupList = groupList;
	}
	
	public ArrayList<CmtyTpDevSelect> getList() {
		return mList;
	}
	
	public void setList(ArrayList<CmtyTpDevSelect> list) {
		this.mList = list;
	}
}
