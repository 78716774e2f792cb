/*
 * Presenter side of the MVP pair, with one start entry point.
 */
package com.galmevo.speech.ui;

public interface MVPPresenter {
    void start();
}
