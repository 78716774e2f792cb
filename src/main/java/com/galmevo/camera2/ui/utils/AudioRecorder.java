/*
 * Captures 8000 Hz mono 16-bit microphone audio and forwards each read buffer to a CameraDev.
 * startRecording stores the device, sets the recording flag, builds the AudioRecord and a new
 * thread, then starts the thread. The thread reads into a reused byte array, copies each read into
 * a new array on one shared ClibSoundData, hands it to putAudioSound and then clears the data.
 * stopRecording clears the flag and joins the thread, whose finally block releases the recorder
 * and resets the buffers and the flag.
 */
package com.galmevo.camera2.ui.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.wukit.tools.Log;

public class AudioRecorder {

	private static AudioRecorder mRecorder;

	private CameraDev mCameraDev;

	private static final short mSampleRate = 8000;
	private static final int mAudioSource = MediaRecorder.AudioSource.MIC; // 指定音频来源，这里为麦克风
	private static final int mChannelConfig = AudioFormat.CHANNEL_IN_MONO; // 指定采集声音的通道数，
	private static final byte CHANNEL_STEREO = 2; // 2声道
	private static final byte CHANNEL_MONO = 1; // 1声道
	private static final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT; // 音频数据格式
	private static final byte PCM_BIT_8 = 8;
	private static final byte PCM_BIT_16 = 16;

	private static final int BUFFER_MIN_SIZE = 4096; //缓冲区大小
	
	private volatile boolean mIsRecording = false;
	private RecordingThread mThread;
	
	private int mAudioBufSize = 0;
	private byte[] mSamples;
	private int mBufferRead = 0;

	private ClibSoundData mSoundData = new ClibSoundData();
	
	public static AudioRecorder getInstance() {
		if (mRecorder == null) {
			mRecorder = new AudioRecorder();
		}
		return mRecorder;
	}
	
	/**
	 * Fills the shared sound data with the fixed format, sizes the buffer to at least 4096 bytes,
	 * then builds the AudioRecord; on ERROR_BAD_VALUE it returns before the recorder is built.
	 */
	public void InitRecording() {
		mThread = new RecordingThread();
		mSoundData = new ClibSoundData();
		mSoundData.setSamples(mSampleRate);
		mSoundData.setChannels(CHANNEL_MONO);
		mSoundData.setBits(PCM_BIT_16);
		mAudioBufSize= AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, mAudioFormat);  
		if(mAudioBufSize == AudioRecord.ERROR_BAD_VALUE){
			Log.Camera.e("mAudioBufSize error");
			return;
		}
		if(mAudioBufSize < BUFFER_MIN_SIZE){
			mAudioBufSize = BUFFER_MIN_SIZE;
		}
		mSamples = new byte[mAudioBufSize];
		mAudioRecord = new AudioRecord(mAudioSource, mSampleRate, mChannelConfig, mAudioFormat, mAudioBufSize);
	}

	public class RecordingThread extends Thread {
		@Override
		public void run() {
			try {
			mAudioRecord.startRecording();
			while (mIsRecording) {
				// read returns the number of bytes read or a negative error code; only positive
				// counts are forwarded.
				mBufferRead = mAudioRecord.read(mSamples, 0, mAudioBufSize);
				Log.Camera.e("audioRecord.read = "+mBufferRead);
				if (mBufferRead > 0) {
					// The copy is exactly the bytes read; for example, a 3200-byte read from a
					// 4096-byte buffer gives a 3200-byte array.
					mSoundData.setDatas(new byte[mBufferRead]);
					System.arraycopy(mSamples, 0, mSoundData.getDatas(), 0, mBufferRead);
					for (byte b : mSoundData.mDatas) {
						if (b != 0) {
							Log.Camera.e("audioRecord.read b = "+b);
						}
					}
					if(mCameraDev != null){
						mCameraDev.putAudioSound(mSoundData);
					}
					mSoundData.setDatas(null);
				}
			}
			mAudioRecord.stop();
			} finally {
			mAudioRecord.release(); // 释放资源
			mAudioRecord = null;
			mSoundData = null;
			mIsRecording = false;
			mSamples = null;
			Log.Camera.w("Recorder is end.");
			}
		};
	}
	
	private AudioRecord mAudioRecord;
	
	/**
	 * The flag is set before the thread starts, so the loop in run does not exit at once.
	 */
	public void startRecording(CameraDev dev) {
		mCameraDev = dev;		
		mIsRecording = true;
		InitRecording();
		mThread.start();
	}
	
	public void stopRecording() {
		try {
			mIsRecording = false;
			mThread.interrupt();
			// Waits for the thread's finally block, so the recorder is released by the time this
			// returns.
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isRecording() {
		return mIsRecording;
	}
	
}
