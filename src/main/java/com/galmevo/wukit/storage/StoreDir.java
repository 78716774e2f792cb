/*
 * Picks the file store root: the internal private directory or external storage.
 */
package com.galmevo.wukit.storage;

/**
 * 文件存储的根目录: 内置私有目录或外置存储目录
 */
public enum StoreDir {
    INNER, OUTER
}
