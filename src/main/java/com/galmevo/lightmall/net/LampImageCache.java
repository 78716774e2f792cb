/*
 * Stores image bytes as files under the app cache directory, one file per key, named by the key's
 * MD5 in hex. get and put are synchronized on the instance. Each successful put writes its file,
 * then trims the directory by deleting the oldest-modified files until the total is at most 30
 * MiB.
 */
package com.galmevo.lightmall.net;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 灯具图片的磁盘缓存: 以图片地址的MD5为文件名保存在应用缓存目录下, 超过上限时删除最早的文件
 */
public class LampImageCache {
    private static final String DIR_NAME = "lamp_images";
    /** 缓存上限 */
    private static final long MAX_SIZE = 30L * 1024 * 1024;

    private final File mDir;

    public LampImageCache(Context context) {
        mDir = new File(context.getCacheDir(), DIR_NAME);
    }

    /**
     * 缓存的图片数据, 没有时为null
     */
    public synchronized byte[] get(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            // read may return fewer bytes than asked, so the loop runs until the buffer is full or
            // the stream ends.
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
                off += n;
            }
            // A file that yields fewer bytes than its length gives null rather than partial data.
            return off == data.length ? data : null;
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, byte[] data) {
        // Null or empty data is not stored, and nothing is stored when the directory cannot be
        // created.
        if (data == null || data.length == 0 || (!mDir.isDirectory() && !mDir.mkdirs())) {
            return;
        }
        File file = fileOf(key);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            file.delete();
            return;
        }
        trim();
    }

    private File fileOf(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // %032x pads the unsigned digest to 32 hex digits, so a digest with leading zero bytes
            // still gives a fixed-length name.
            return new File(mDir, String.format("%032x", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException | IOException e) {
            return new File(mDir, String.valueOf(key.hashCode()));
        }
    }

    /** 超过上限时从最早的文件开始删除 */
    private void trim() {
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // For example, 32 MiB of files sorted oldest first: deleting a 1 MiB file and then a 2 MiB
        // file leaves 29 MiB, and the loop stops.
        for (int i = 0; i < files.length && total > MAX_SIZE; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
