/*
 * Getter and setter for a page's style value, stored as a byte.
 */
package com.galmevo.view.recyview;

/**
 * 页面样式(背景/分割线等), 样式值由页面自己定义
 */
public interface IPageStyle {

    byte getStyle();

    void setStyle(byte style);
}
