/*
 * Wraps one KitEventHandler together with the handles and event ranges it cares about. The
 * dispatcher calls isCareEvent and then onReceiveEvent, which packs the event into a Bundle and
 * posts it; handleMessage later unpacks it and calls onKitEventReceived. Care data is kept as one
 * EventCareItem per handle.
 */
package com.galmevo.wukit.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 标准Kit消息接口
 */
public class KitEventReceiver {
    /** 事件处理接口 */
    private KitEventHandler mEventHandler;
    /** Handler消息处理 */
    private Handler mHandler = new Handler() {
    	// The no-argument Handler binds to the Looper of the thread that creates this receiver, so
    	// events reach the handler on that thread, not on the dispatching one.
    	@Override
    	public void handleMessage(Message msg) {
    		if (null == mEventHandler) {
    			return;
    		}
    		
    		Bundle bundle = msg.getData();
    		
    		// Keys must match those written in onReceiveEvent; a missing key would read as 0.
    		int iEvent = bundle.getInt("event");
    		int handle = bundle.getInt("handle");
    		int errId = bundle.getInt("errno");

    		mEventHandler.onKitEventReceived(iEvent, handle, errId);
    	}
    };

    /** 事件队列 */
    private List<EventCareItem> mCareEvent;

    KitEventReceiver(KitEventHandler handler, int handle, int rangeBegin, int rangeEnd) {
		mEventHandler = handler;
		mCareEvent = new CopyOnWriteArrayList<EventCareItem>();
		mCareEvent.add(new EventCareItem(handle, rangeBegin, rangeEnd));
	}
    
    /**
     * errId is accepted but not used, and a match in any one item is enough.
     */
    boolean isCareEvent(int iEvent, int handle, int errId){
    	for (EventCareItem item : mCareEvent) {
			if (item.isCare(iEvent, handle)) {
				return true;
			}
		}
    	
    	return false;
	}
    
    boolean hasCareEvent() {
    	for (EventCareItem item : mCareEvent) {
			if (!item.isEmpty()) {
				return true;
			}
		}
    	
    	return false;
    }
    
    /**
     * 脱离, 删除待处理的事件消息
     */
    void detatch() {
        // Every posted event uses what 0, so this drops all deliveries still queued for this
        // receiver.
        mHandler.removeMessages(0);
    }
    
    
    /**
     * 事件接收回调函数
     * @param iEvent 	事件ID
     * @param handle 	事件源handle
     * @param errId 	附加错误码 
     */
    void onReceiveEvent(int iEvent, int handle, int errId) {
        if(null != mEventHandler){
            Message msg = mHandler.obtainMessage();
            msg.what = 0;

            Bundle bundle = new Bundle();
            bundle.putInt("event", iEvent);
            bundle.putInt("handle", handle);
            bundle.putInt("errno", errId);

            msg.setData(bundle);

            mHandler.sendMessage(msg);
        }
    }
    /**
     * 事件处理器与注册的事件处理器是否是同一个
     * @param handler 事件处理器
     * @return 是的话返回{@code true}, 否则返回{@code false}
     */
    boolean sameHandler(KitEventHandler handler) {
    	return mEventHandler == handler;
    }


	/**
	 * 增加事件区间
	 * @param handle handle
	 * @param rangeBegin 事件区间开始
	 * @param rangeEnd 事件区间结束
	 */
	void addCareEvent(int handle, int rangeBegin, int rangeEnd) {
		// Reusing the item for an existing handle keeps one item per handle, which is why
		// removeCareEvent can stop at its first match.
		for (EventCareItem item:mCareEvent) {
			if (item.isSameHandle(handle)) {
				item.addEventRange(rangeBegin, rangeEnd);
				return;
			}
		}
		
		mCareEvent.add(new EventCareItem(handle, rangeBegin, rangeEnd));
	}
	
	/**
	 * 删除指定handle的所有事件关注
	 * @param handle handle
	 */
	void removeCareEvent(int handle) {
		for (EventCareItem item:mCareEvent) {
			if(item.isSameHandle(handle)) {
				mCareEvent.remove(item);
				return;
			}
		}
	}
	
	/**
	 * 删除该执行的handle为handle的事件区间
	 * @param handle handle
	 * @param rangeBegin 事件区间开始
	 * @param rangeEnd 事件区间结束
	 */
	void removeCareEvent(int handle, int rangeBegin, int rangeEnd) {
		for (EventCareItem item:mCareEvent) {
			if(item.isSameHandle(handle)) {
				item.removeEventRange(rangeBegin, rangeEnd);
				if(item.isEmpty()) {
					mCareEvent.remove(item);
				}
				return;
			}
		}
	}
}
