package com.galmevo.view.custom.circleflowview;

/**
 * 状态控件({@link IStatusView})的状态改变监听, 由控件保存供外部读取
 */
public interface IStatusChange {
}
