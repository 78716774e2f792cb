/*
 * Turns the size of a file, or the total of everything under a folder, into short text: sizeOf
 * adds bytes recursively and formatSize picks B, KB, MB or GB.
 */
package com.galmevo.camera2.ui.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件大小工具: 文件或文件夹(所有文件之和)的大小, 以合适的单位显示
 */
public class FileSizeUtil {
    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    /**
     * 文件或文件夹的大小, 如 "512B", "1.50KB", "3.20MB"; 不存在时为 "0B"
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        return formatSize(sizeOf(new File(filePath)));
    }

    /**
     * A path that is neither a file nor a listable folder, such as a missing one, adds 0, giving
     * "0B".
     */
    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < KB) {
            return size + "B";
        } else if (size < MB) {
            // Two decimals are always shown, e.g. 1536 bytes gives 1536 / 1024 = 1.5, shown as
            // "1.50KB".
            return df.format((double) size / KB) + "KB";
        } else if (size < GB) {
            return df.format((double) size / MB) + "MB";
        }
        // Everything from 1024 MB up stays in GB, e.g. 2147483648 bytes gives "2.00GB".
        return df.format((double) size / GB) + "GB";
    }
}
