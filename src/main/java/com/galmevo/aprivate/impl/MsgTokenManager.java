/*
 * Stores the message token and server timestamp from a TokenResp in one named config file, through
 * a lazily created singleton reachable only inside this package. setTokenResp writes both values,
 * and getToken and getTimestamp read them back, giving an empty string or 0 when nothing was
 * saved.
 */
package com.galmevo.aprivate.impl;

import com.galmevo.aprivate.net.TokenResp;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;

/**
 * Token的管理器, 外部请勿直接获取此类.
 *
 */
class MsgTokenManager extends AbsConfigHelper {

	////////////////////常量部分//////////////////////////
	/**
	 * 配置文件名称
	 */
	private static final String CONFIG_FILE_NAME = "priv.token";
	
	/**
	 * 保存token的Key
	 */
	private static final String KEY_TOKEN = "key.token";
	
	/**
	 * 保存服务器时间戳信息的Key
	 */
	private static final String KEY_TIMESTAMP = "key.timestamp";
	////////////////////实例对象部分//////////////////////////
	private static volatile MsgTokenManager sManager = null;
	
	private MsgTokenManager() {
		super(CONFIG_FILE_NAME);
	}
	
	/**
	 * Double-checked locking: the volatile field lets later calls skip the lock, and the inner
	 * check keeps two racing threads from creating two instances.
	 */
	static MsgTokenManager getManager() {
		if (sManager == null) {
			synchronized (MsgTokenManager.class) {
				if (sManager == null) {
					sManager = new MsgTokenManager();
				}
			}
		}
		
		return sManager;
	}
	
	/**
	 * 设置Token和服务器时间戳
	 */
	void setTokenResp(TokenResp resp) {
		mSharedPrfHelper.save(KEY_TOKEN, resp.token);
		mSharedPrfHelper.save(KEY_TIMESTAMP, resp.timestamp);
	}
	
	/**
	 * 获取Token
	 */
	String getToken() {
		return mSharedPrfHelper.take(KEY_TOKEN, "");
	}
	
	/**
	 * 获取服务器时间戳
	 */
	int getTimestamp() {
		return mSharedPrfHelper.take(KEY_TIMESTAMP, 0);
	}
}
