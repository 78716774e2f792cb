/*
 * Holds one smart box state: a group count, a switch state byte and the panel bind groups. clone()
 * deep-copies the groups, and getMappedBindData turns one group's bind items into a map from
 * remote id to key ids.
 */
package com.galmevo.smartbox.data;

import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ClibSmartBox implements Cloneable{
	/**
	 * Lists the three copied field names in a fixed order, each matching a field declared below.
	 */
	public static String[] memberSequence() {
		return new String[]{
			    "mGroupNum",
			    "mSwitchStat",
			    "mBindGroups",
		};
	}
	
	public static final int BIT_ONE = 1;
	
	/** 最大面板绑定组数 */
    public static final int MAX_GROUP_NUM = 4;
    
    /**  绑定组数量 */
    public byte mGroupNum;

    /**  开关状态 */
    public byte mSwitchStat;
    /**  面板绑定组 */
    public ClibBindGroup mBindGroups[]; 
    
    @Override
    protected ClibSmartBox clone() throws CloneNotSupportedException {
    	// Both the array and each group are cloned, so the copy shares no group with the original.
    	// Every element must be non-null.
    	ClibSmartBox object = (ClibSmartBox) super.clone();
    	if (mBindGroups != null) {
        	object.mBindGroups = mBindGroups.clone();
        	for (int i = 0; i < mBindGroups.length; i++) {
        		object.mBindGroups[i] = mBindGroups[i].clone();
        	}
		}
    	return object;
    }
    
    public byte getGroupNum() {
		return mGroupNum;
	}
    
    public byte getSwitchStat() {
		return mSwitchStat;
	}
    

    /**
     * <p>Description: 将面板绑定信息转成Map型</p>
     * @param groupId 组id <p>这个id从0开始</p>
     * @return 返回的绑定信息，以Map存储。key为mRemoteId，Value为对应的mKeyId列表
     */
    public Map<Integer, ArrayList<Integer>> getMappedBindData (int groupId) {
    	// A null groups array, an out-of-range id or an empty group gives an empty map, not null.
    	// For example, items (remote 5, key 1), (5, 2) and (7, 1) give {5: [1, 2], 7: [1]}, with
    	// key ids kept in item order and duplicates kept.
    	Map<Integer, ArrayList<Integer>> bindMap = new HashMap<>();
    	// 参数验证
    	if (mBindGroups == null || mBindGroups.length <= groupId) {
    		return bindMap;
    	}
    	
    	// 获取数组
    	ClibBindItem bindItems[] = mBindGroups[groupId].mBindItems;
    	if (SysUtils.Arrays.isEmpty(bindItems)) {
			return bindMap;
		}
    	
    	// 开始建表
    	for (ClibBindItem item : bindItems) {
			// 先获取该设备的其他线路id，如果没有,则新建一组
    		ArrayList<Integer> childIds = bindMap.get(item.mRemoteId);
    		if (childIds != null) {
    			// 添加线路id
    			childIds.add(item.mKeyId);
			} else {
				childIds = new ArrayList<>();
				// 添加线路id
				childIds.add(item.mKeyId);
				//保存
				bindMap.put(item.mRemoteId, childIds);
			}
		}
    	
    	return bindMap;
    }
}
