package com.galmevo.camera2.ui.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** 扫描文件类  */
public class MediaScanner {

	/** 媒体扫描连接对象 */
	private MediaScannerConnection mMediaScanConn = null;
	/** 媒体连接客户端接口 */
	private MusicSannerClient mClient = null;
	/** 文件路径 */
	private String mFilePath = null;
	/** 文件路径多个*/
	private String[] mFilePaths = null;
	/** 文件类型 */
	private String mFileType = null;
	/** Scans waiting for the connection, as {path, type} */
	private final List<String[]> mPendingScans = new ArrayList<>();
	/** Scans requested but not yet completed */
	private int mScansInFlight = 0;

	public MediaScanner(Context context){
		if(mClient == null)
			mClient = new MusicSannerClient();
		if(mMediaScanConn == null)
			mMediaScanConn = new MediaScannerConnection(context,mClient);
	}


	/**
	 * 扫描文件方法
	 * @param filePath 文件路径
	 * @param fileType 文件类型
	 */
	public void scanFile(String filePath, String fileType) {


		this.mFilePath = filePath;
		this.mFileType = fileType;

		// The connection is asynchronous, so requests made before it is up are queued.
		requestScan(filePath, fileType);

	}

	public void scanFile(String[] filePaths, String fileType) {


		this.mFilePaths = filePaths;
		this.mFileType = fileType;

		if (filePaths != null) {
			for (String filePath : filePaths) {
				requestScan(filePath, fileType);
			}
		}

	}

	private void requestScan(String path, String type) {
		synchronized (this) {
			if (mMediaScanConn.isConnected()) {
				mScansInFlight++;
				mMediaScanConn.scanFile(path, type);
				return;
			}
			mPendingScans.add(new String[]{path, type});
		}
		mMediaScanConn.connect();
	}


	public String getmFilePath() {
		return mFilePath;
	}


	public void setmFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}


	public String getmFileType() {
		return mFileType;
	}


	public void setmFileType(String mFileType) {
		this.mFileType = mFileType;
	}


	/**
	 * 自定义媒体连接客户端接口
	 *
	 */
	class MusicSannerClient implements MediaScannerConnection.MediaScannerConnectionClient
	{
		/** 扫描文件 */
		@Override
		public void onMediaScannerConnected()
		{
			synchronized (MediaScanner.this) {
				for (String[] scan : mPendingScans) {
					mScansInFlight++;
					mMediaScanConn.scanFile(scan[0], scan[1]);
				}
				mPendingScans.clear();
				// The fields are cleared after the scan requests so that a later connection does not
				// scan the same files again.
				mFilePath = null;
				mFileType = null;
				mFilePaths = null;
			}
		}

		/** 扫描完毕后断开连接 */
		@Override
		public void onScanCompleted(String path, Uri uri)
		{
			// This is called once per scanned path; the last outstanding one disconnects.
			synchronized (MediaScanner.this) {
				if (--mScansInFlight <= 0) {
					mScansInFlight = 0;
					mMediaScanConn.disconnect();
				}
			}
		}
	}
}
