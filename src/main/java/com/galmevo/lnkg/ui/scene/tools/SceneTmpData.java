/*
 * Pairs a grid cell with its sort key. Both fields are final, set once by the constructor and
 * visible only inside this package.
 */
package com.galmevo.lnkg.ui.scene.tools;

import com.galmevo.view.recyview.BaseHolderData;

/**
 * 排序用的临时数据: 一个情景格和它的排序值(时间戳或本地保存的位置), 按排序值升序
 */
class SceneTmpData {
    final BaseHolderData holderData;
    final int sortValue;

    SceneTmpData(BaseHolderData holderData, int sortValue) {
        this.holderData = holderData;
        this.sortValue = sortValue;
    }
}
