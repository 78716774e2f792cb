/*
 * Groups runtime permissions into arrays so that each group is requested together: STORAGE holds
 * two entries, and CAMERA and MICROPHONE hold one each.
 */
package com.galmevo.base.permission;

import android.Manifest;

/**
 * 运行时权限组, 一组权限一起申请
 */
public final class Permission {

    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};

    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Permission() {
    }
}
