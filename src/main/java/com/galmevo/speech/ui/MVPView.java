/*
 * View side of the MVP pair, typed by the presenter it receives.
 */
package com.galmevo.speech.ui;

public interface MVPView<T> {
    void setPresenter(T presenter); //设置Presenter
}
