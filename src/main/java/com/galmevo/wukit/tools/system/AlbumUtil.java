/*
 * Helpers for images: turning an image Uri into a file path, and launching the camera to save a
 * photo into a given file. Failures give null or false instead of throwing.
 */
package com.galmevo.wukit.tools.system;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 相册与拍照相关的工具类
 */
public final class AlbumUtil {
    private AlbumUtil() {
    }

    /**
     * A package-private factory; the class has no state, so each instance behaves the same.
     */
    static AlbumUtil newInstance() {
        return new AlbumUtil();
    }

    /**
     * 获取图片 Uri 对应的文件路径(file 或 content 类型)
     * @return 文件路径, 无法解析时返回null
     */
    public String getImageFilePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a plain path; for example, "/sdcard/a.jpg" returns
        // its path unchanged.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                // Asks the content provider for the DATA column of the first row; a provider may
                // return no cursor or no rows, which leads to null.
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex returns -1 when the column is absent, so that case also ends
                    // in null.
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // Query failures are printed and swallowed, and the method falls through to return
                // null.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 打开相机拍照, 照片保存到指定文件
     * @return 是否成功打开相机
     */
    public boolean capturePhoto(Activity activity, File photoFile, int requestCode) {
        if (activity == null || photoFile == null) {
            return false;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Returns false early when no app can handle the capture intent, since starting it would
        // fail.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        // The camera app writes the photo to this file Uri instead of returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            // A failure to start the activity is printed and reported as false.
            e.printStackTrace();
        }
        return false;
    }
}
