/*
 * Records, for one handle, the event ID ranges a receiver wants. isCare matches an event when the
 * handle fits and any stored half-open range contains it, and a stored handle of 0 matches every
 * handle. Ranges are kept in a CopyOnWriteArrayList, so the loops here can remove entries while
 * iterating.
 */
package com.galmevo.wukit.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件的类型关心
 */
public class EventCareItem {
	private int mCareHandle;
	private List<IntRange> mCareEvent;
	
	EventCareItem(int handle) {
		mCareHandle = handle;
		mCareEvent = new CopyOnWriteArrayList<IntRange>();
	}
	
	EventCareItem(int handle, int rangeBegin, int rangeEnd) {
		this(handle);
		
		mCareEvent.add(new IntRange(rangeBegin, rangeEnd));
	}

	void addEventRange(IntRange range) {
        mCareEvent.add(range);
    }
	
	/**
	 * Unlike the IntRange overload above, this one skips a range equal to one already held.
	 */
	void addEventRange(int rangeBegin, int rangeEnd) {
	    for(IntRange range: mCareEvent) {
	        if(range.isSameRange(rangeBegin, rangeEnd)) {
	            return;
	        }
	    }
		mCareEvent.add(new IntRange(rangeBegin, rangeEnd));
	}
	
	void removeEventRange(int rangeBegin, int rangeEnd) {
		for(IntRange range: mCareEvent) {
		    if(range.isSameRange(rangeBegin, rangeEnd)) {
		        mCareEvent.remove(range);
		        return;
		    }
		}
	}
	
	boolean isSameHandle(int handle) {
		return handle == mCareHandle;
	}
	
	boolean isEmpty() {
	    return mCareEvent.size() == 0;
	}
	
	boolean isCare(int iEvent, int handle) {
		if (mCareHandle != 0 && mCareHandle != handle) {
			return false;
		}
		
		for(IntRange range: mCareEvent) {
			if(range.isInRange(iEvent)) {
				return true;
			}
		}
		
		return false;
	}
}
