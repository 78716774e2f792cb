package com.galmevo.wukit.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 标准Kit消息中心接口
 */
public class KitEventDispatcher {
	private static volatile KitEventDispatcher sInstance;

	/**
	 * 获取单例
	 * @return 单例
	 */
	public static KitEventDispatcher getInstance() {
		// Created on the first call. The second check inside the lock stops a thread that waited
		// on the lock from creating another instance.
		if (null == sInstance) {
			synchronized (KitEventDispatcher.class) {
				if (null == sInstance) {
					sInstance = new KitEventDispatcher();
				}
			}
		}

		return sInstance;
	}
	

    /** 事件接收者队列 */
    private List<KitEventReceiver> mEventReceivers;
    

    private KitEventDispatcher() {
        mEventReceivers = new CopyOnWriteArrayList<KitEventReceiver>();
    }
    
    /**
     * 分发事件, Kit事件的所有分发需要使用该分发才能对外
     * @param iEvent 事件号
     * @param handle 事件携带的handle
     * @param errId 错误码
     */
    public void dispatchEvent(int iEvent, int handle, int errId) {
    	// The copy-on-write list iterates over a snapshot, so receivers added or removed during a
    	// dispatch do not affect this pass. Delivery is posted to each receiver's Handler, not run
    	// here.
    	for(KitEventReceiver receiver: mEventReceivers) {
    		if(receiver.isCareEvent(iEvent, handle, errId)) {
    			receiver.onReceiveEvent(iEvent, handle, errId);
    		}
    	}
    }
    
    /**
     * 注册关注
     * @param eventHandler 事件处理器
     * @param handle 关注的handle
     * @param rangeBegin 关注事件的起始值
     * @param rangeEnd 关注事件的终止值
     */
    public void registerEvent(KitEventHandler eventHandler, int handle, int rangeBegin, int rangeEnd) {
    	// A handler has at most one receiver, matched by reference; later calls add ranges to that
    	// receiver.
    	KitEventReceiver receiver = findEventReceiver(eventHandler);
    	if (null == receiver) {
    		receiver = new KitEventReceiver(eventHandler, handle, rangeBegin, rangeEnd);
    		mEventReceivers.add(receiver);
    		return;
    	}
    	
   		receiver.addCareEvent(handle, rangeBegin, rangeEnd);
   		return;
    }

    /**
     * 注册关注
     * @param eventHandler 事件处理器
     * @param handle 关注的handle
     * @param event 关注事件, 开始和结束都由该值决定
     */
    public void registerEvent(KitEventHandler eventHandler, int handle, int event) {
    	// The end is exclusive, so event+1 covers just this event. For Integer.MAX_VALUE it
    	// overflows and the range is empty.
    	registerEvent(eventHandler, handle, event, event+1);
    }
    
    /**
     * 反注册该事件处理器
     * @param eventHandler 事件处理器
     */
    public void unRegisterEvent(KitEventHandler eventHandler) {
    	KitEventReceiver receiver = findEventReceiver(eventHandler);
    	if (receiver == null) {
    		return;
    	}

    	// Drops queued messages first, so a removed handler gets no events that were already
    	// posted.
    	receiver.detatch();
		mEventReceivers.remove(receiver);
    }
    
    /**
     * 反注册该事件处理器指定的handle的所有事件
     * @param eventHandler 事件处理器
     * @param handle 指定的handle
     */
    public void unRegisterEvent(KitEventHandler eventHandler, int handle) {
    	KitEventReceiver receiver = findEventReceiver(eventHandler);
    	if (null == receiver) {
    		return;
    	}

    	// The receiver stays registered while it still has ranges for other handles.
    	receiver.removeCareEvent(handle);
		if (!receiver.hasCareEvent()) {
			receiver.detatch();
			mEventReceivers.remove(receiver);
		}
    }

    /**
     * 反注册该事件处理器指定范围的事件<p>
     * @param eventHandler 事件处理器
     * @param handle 指定的handle
     * @param rangeBegin 指定的事件范围起始值
     * @param rangeEnd 指定的事件范围结束值
     */
    public void unRegisterEvent(KitEventHandler eventHandler, int handle, int rangeBegin, int rangeEnd){
    	KitEventReceiver receiver = findEventReceiver(eventHandler);
    	if (null == receiver) {
    		return;
    	}

    	receiver.removeCareEvent(handle, rangeBegin, rangeEnd);
		if (!receiver.hasCareEvent()) {
			receiver.detatch();
			mEventReceivers.remove(receiver);
		}
    }

    /**
     * 反注册该事件处理器指定范围的事件<p>等效于调用{@link #unRegisterEvent(KitEventHandler, int, int, int)},
     * 参数为({@code eventHandler, handle, event, event + 1})
     * @param eventHandler 事件处理器
     * @param handle 指定的handle
     * @param event 指定的事件
     */
    public void unRegisterEvent(KitEventHandler eventHandler, int handle, int event){
    	unRegisterEvent(eventHandler, handle, event, event + 1);
     }
    
    /**
     * 查找事件接收者
     * @param eventHandler 事件处理器
     * @return 找到的事件接收者, 没有则返回{@code null}
     */
    private KitEventReceiver findEventReceiver(KitEventHandler eventHandler) {
    	for (KitEventReceiver receiver : mEventReceivers) {
    		if (receiver.sameHandler(eventHandler)) {
    			return receiver;
    		}
    	}
    	
    	return null;
    }
}
