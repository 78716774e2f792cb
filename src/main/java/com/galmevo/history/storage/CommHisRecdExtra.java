package com.galmevo.history.storage;

import com.ixnezo.xutils.annotation.Column;
import com.ixnezo.xutils.annotation.Id;
import com.ixnezo.xutils.annotation.Table;

import java.io.Serializable;

/**
 * Summary row of one device's stored history, keyed by c_sn: the last read index and the newest
 * stored index (the curve helper keeps its last read timestamp in mLastReadIndex).
 */
@Table(name = "t_his_recd_extra")
public class CommHisRecdExtra implements Serializable {
    @Id(column = "c_id")
    public int _id = 0;

    @Column(column = "c_sn")
    public long mSn = 0;

    @Column(column = "c_last_read_index")
    public int mLastReadIndex = 0;

    @Column(column = "c_last_index")
    public int mLastIndex = 0;
}
