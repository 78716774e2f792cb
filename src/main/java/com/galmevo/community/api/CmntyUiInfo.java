/*
 * Holds one community's display data for list screens: name, handle, id, and flags for new members
 * and current ownership.
 */
package com.galmevo.community.api;

public class CmntyUiInfo {
	private String mName;
	private int mHandle;
	/**
	 * The id has no setter and stays as given to the constructor.
	 */
	private int mId;
	private boolean mNewMember;
	/**
	 * The constructor does not set this flag, so it stays false until setCurrentOwner is called.
	 */
	private boolean mCurrentOwner;
	
	public CmntyUiInfo(String name, int handle, int id, boolean newMember) {
		this.mName = name;
		this.mHandle = handle;
		this.mId = id;
		this.mNewMember = newMember;
	}
	
	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public int getHandle() {
		return mHandle;
	}

	public void setHandle(int handle) {
		this.mHandle = handle;
	}
	
	public boolean hasNewMember() {
		return mNewMember;
	}

	public void setNewMember(boolean newMember) {
		this.mNewMember = newMember;
	}

	public boolean isCurrentOwner() {
		return mCurrentOwner;
	}

	public void setCurrentOwner(boolean owner) {
		mCurrentOwner = owner;
	}
}
