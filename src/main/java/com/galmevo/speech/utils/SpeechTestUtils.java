/*
 * Runs an automated semantic test. Each line of an asset word list is fed to a speech result
 * dispatcher on a worker thread, which then waits up to six seconds for testSpeech to report
 * results. Output text is gathered through a main-thread Handler and written to a log file at the
 * end. initTest must run before doTest, because it registers the virtual data and creates the
 * handler that both methods post to. The worker and testSpeech hand off through LOCK and
 * sResultReady.
 */
package com.galmevo.speech.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galmevo.speech.data.ResultData;
import com.galmevo.speech.dispatcher.SpeechResultDispatcher;
import com.galmevo.speech.semantic.SemanticEngine;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.thread.IRunnable;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 自动化语义测试工具.
 */
public final class SpeechTestUtils {
	/**
	 * A zero-length array used only as a monitor.
	 */
	private final static byte[] LOCK = new byte[0];
	/**
	 * Replaced by each doTest run; it is appended to only on the main thread, through the handler.
	 */
	private static StringBuilder sStringBd;
	private static Handler mPrintHandler;
	/**
	 * Guarded by LOCK: cleared before each line is dispatched and set by testSpeech.
	 */
	private static boolean sResultReady;
	
	public static void initTest() {
		// 加载虚拟数据
		SpeechVirtualDataBuilder.buildVirData();
		
		mPrintHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String test_data = (String)msg.obj;
				// what 0 appends text. Any other value (doTest sends -1) writes the whole buffer
				// to the file.
				if (msg.what == 0) {
					sStringBd.append(test_data);
					
				} else {
					// The old file is deleted first, so it holds only this run's output.
					File file = new File(FileHelper.getAutoDir(ShareData.sAppContext), "wu_speech_log.txt");
					if (file.exists()) {
						file.delete();
					}
					
					FileOutputStream fos = null;
					try {
						file.createNewFile();
						fos = new FileOutputStream(file);
						// getBytes uses the platform default charset.
						fos.write(sStringBd.toString().getBytes());
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
						
					} finally {
						SysUtils.Close.closeIO(fos);
					}
				}
				
				return true;
			}
		});
	}

	public static void doTest() {
		sStringBd = new StringBuilder();
		// 初始化语义引擎
		SemanticEngine.initEngine();
		// 初始化结果分发器
		final SpeechResultDispatcher dispatcher = new SpeechResultDispatcher(null);
		
		ThreadManager.getInstance().execute(new IRunnable() {
			@Override
			public void doTask() throws Exception {
				InputStream is = null;
				BufferedReader reader = null;
				
				try {
					is = ShareData.sAppContext.getAssets().open("speech_test_words");
					reader = new BufferedReader(new InputStreamReader(is));
					
					String temp_line = "";
					while ((temp_line = reader.readLine()) != null) {
						// An empty line ends the test, and all lines after it are skipped.
						if (SysUtils.Text.isEmpty(temp_line)) {
							break;
						}
						
						Message msg = mPrintHandler.obtainMessage(0);
						msg.obj = "\nwords:" + temp_line + "\n";
						mPrintHandler.sendMessage(msg);
						
						// Cleared before dispatch so a flag left true by the previous line cannot
						// skip this wait.
						synchronized (LOCK) {
							sResultReady = false;
						}
						dispatcher.handleSpeechResult(temp_line);
						
						// 等待测试结果返回, 最多阻塞6秒.
						synchronized (LOCK) {
							try {
								// Waits at most 6000 ms, and testSpeech wakes it early. A result
								// that arrived before this point is remembered, so no wait happens.
								if (!sResultReady) {
									// On timeout the loop moves on with no result text for the
									// word; an interrupt is ignored the same way.
									LOCK.wait(6 * 1000);
								}
							} catch (InterruptedException e) {
								
							}
						}
					}
					// Queued after every per-line message, so the main thread writes the file
					// after appending them.
					mPrintHandler.sendEmptyMessage(-1);
					
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					SysUtils.Close.closeIO(reader);
					SysUtils.Close.closeIO(is);
				}
				
				// Runs after a normal finish and after a caught IOException.
				SemanticEngine.release();
			}
		});
	}
	
	/**
	 * result_list must not be null; an empty list logs a marker line instead.
	 */
	public static void testSpeech(List<ResultData> result_list) {
		StringBuilder sbd = new StringBuilder();
		if (result_list.size() == 0) {
			sbd.append("result data is empty!");
			sbd.append("\n");
			
			Log.Speech.d("result data is empty!");
		} else {
			for (ResultData data : result_list) {
				sbd.append("---->");
				sbd.append(data.toTestString());
				sbd.append("\n");
				
				Log.Speech.d("---->" + data.toTestString());
			}
		}
		
		Message msg = mPrintHandler.obtainMessage(0);
		msg.obj = sbd.toString();
		mPrintHandler.sendMessage(msg);

		synchronized (LOCK) {
			// Set under the lock before notifying, so the worker either wakes now or later sees
			// the flag and skips the wait.
			sResultReady = true;
			LOCK.notifyAll();
		}
	}
}
