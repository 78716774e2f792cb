/*
 * Holds one alarm sound entry that can be serialized and is mapped to a table row, with equality
 * defined by its name, length text and uri rather than by its keys.
 */
package com.galmevo.base.entity;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;

import java.io.Serializable;

/**   
 * 闹铃
 */
public class RingItem implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Key column; like sn and selected, it is left out of equals and hashCode.
	 */
	@Id public int id;
    @Column(column = COL_NAME_SN)
	public long sn;
	/** 名字. */
	public String name;
	/** 长度描述. */
	public String lenDesc;
	/** 路径. */
	public String uri;
	/** 是否已经在内置闹铃集合中选中了. */
	public boolean selected; 
    public static final String COL_NAME_SN = "c_sn";

    
    /**
     * Combines lenDesc, name and uri with the 31-multiplier scheme, treating null as 0, so it
     * agrees with equals: two rows with different id or sn but the same three strings hash alike
     * and compare equal.
     */
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((lenDesc == null) ? 0 : lenDesc.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((uri == null) ? 0 : uri.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RingItem other = (RingItem) obj;
		if (lenDesc == null) {
			if (other.lenDesc != null)
				return false;
		} else if (!lenDesc.equals(other.lenDesc))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (uri == null) {
			if (other.uri != null)
				return false;
		} else if (!uri.equals(other.uri))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RingItem [name=" + name + ", lenDesc=" + lenDesc
				+ ", uri=" + uri + "]";
	}
}
