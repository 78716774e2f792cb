/*
 * Contract for a view with an on/off state and a stored IStatusChange listener.
 */
package com.galmevo.view.custom.circleflowview;

/**
 * 有开/关状态的动画控件
 */
public interface IStatusView {

    void setStatus(boolean status);

    boolean getStatus();

    void setOnStatusChangeListener(IStatusChange listener);

    IStatusChange getStatusChangeListener();
}
