/*
 * The three kinds of default storage object: file, config and database.
 */
package com.galmevo.wukit.storage;

/**
 * 默认存储对象的类型
 */
public enum StoreType {
    FILE, CONFIG, DATABASE
}
