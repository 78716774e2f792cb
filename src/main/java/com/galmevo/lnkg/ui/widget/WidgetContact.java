/*
 * Holds the widget's cell labels "1" to "24" in a shared array read by cell position; the private
 * constructor prevents instances.
 */
package com.galmevo.lnkg.ui.widget;

/**
 * 桌面小部件的常量: 各格显示的序号
 */
final class WidgetContact {
    /** 24格的序号 1~24, 按格的位置取 */
    static final String[] mSerialNum = {
            "1", "2", "3", "4", "5", "6",
            "7", "8", "9", "10", "11", "12",
            "13", "14", "15", "16", "17", "18",
            "19", "20", "21", "22", "23", "24"
    };

    private WidgetContact() {
    }
}
