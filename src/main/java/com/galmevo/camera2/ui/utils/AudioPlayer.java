/*
 * Plays queued PCM chunks through one AudioTrack in streaming mode on a worker thread.
 * putSoundData starts the worker through ThreadManager when it is not running and appends the
 * chunk to a blocking deque. doTask drains the deque, builds the track from the first chunk's
 * sample rate, bit width and channel count, then writes each chunk's bytes. The track is guarded
 * by the object's monitor because releaseAll may release it from another thread while doTask
 * writes. A volatile stop flag is checked once per loop pass; on exit the loop stops and releases
 * the track and clears the init flag, so the next run rebuilds the track.
 */
package com.galmevo.camera2.ui.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.galmevo.camera2.data.ClibSoundData;
import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.Log;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class AudioPlayer extends BaseThread{
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile AudioPlayer mPlayer;
	/**
	 * Upper bound in milliseconds on each queue wait, so an idle or muted loop rechecks the stop
	 * and mute flags at least this often.
	 */
	private static final int THREAD_SLEEP_TIME = 10000;
	private static final int PCM_BIT_8 = 8;
	private static final int CHANNEL_STEREO = 2; // 2声道

	/**
	 * Floor in bytes for the track buffer; a smaller platform minimum is raised to this.
	 */
	private static final int BUFFER_MIN_SIZE = 4096; //缓冲区大小
	
	private AudioTrack mAudioTrack;//播放音频对象
	private int mSampleRate = 8000;		   //采样率 
	private int mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
	private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Unbounded FIFO: the producer appends at the tail and the worker takes from the head, so
	 * chunks play in arrival order.
	 */
	private LinkedBlockingDeque<ClibSoundData> mList = new LinkedBlockingDeque<ClibSoundData>();
	private volatile boolean mStoping = false;
	private volatile boolean mMute = false;
	/**
	 * Once set, later chunks' format fields are ignored until the loop exit clears it.
	 */
	private volatile boolean mIsInitAudioTrack = false;
	private ClibSoundData mSoundData = new ClibSoundData();
	private Thread this_thread = null;
	
	public static AudioPlayer getInstance(){
		if(mPlayer == null){
			synchronized (AudioPlayer.class){
				if(mPlayer == null){
					mPlayer = new AudioPlayer();
				}
			}
		}
		return mPlayer;
	}
	
	//播放收到的数据
	public void putSoundData(ClibSoundData soundData){
		if(null == soundData){
			return;
		}
		
		// The thread is started before the chunk is queued, so doTask may first find the queue
		// empty and wait for it.
		if(!this.isRunning()){
			ThreadManager.getInstance().execute(this);
		}
		mList.offerLast(soundData);
	}
	
    public void releaseAll(){
    	synchronized (this) {
    		if(mAudioTrack != null){
    			mAudioTrack.release();
    			mAudioTrack = null;
    		}
    	}
    	ThreadManager.getInstance().terminate(this);  
    }
    
    private boolean initAudioTrack(){
    	// getMinBufferSize returns a negative error code for unsupported parameter combinations,
    	// which ends initialisation before a track is built.
    	int minBufferSize = AudioTrack.getMinBufferSize(mSampleRate, mChannelConfig, mAudioFormat);
    	if (minBufferSize < 0) {
            Log.Camera.e("sound initAudioTrack error!");
            return false;
        }

    	if (minBufferSize < BUFFER_MIN_SIZE) {
    		minBufferSize = BUFFER_MIN_SIZE;
    	}

    	// The track is started before any write, so each streamed write is played as it arrives.
    	mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, 
    			mChannelConfig, mAudioFormat, minBufferSize, AudioTrack.MODE_STREAM);

		mAudioTrack.play();

    	return true;
    }
    
    
    public void startPlaying(){    	
    	if(this_thread != null && this_thread.isAlive()){
			return;
		}
    	mIsInitAudioTrack = false;
    	this.stopPlaying();
    	ThreadManager.getInstance().terminate(this);
    }
    
    public void stopPlaying() {
    	this.mStoping = true;
    	if (this_thread != null)
        {
    		this_thread.interrupt();
    		this_thread = null;
        }
	}
    
    public boolean isStop(){
    	if(mStoping || (this_thread != null && this_thread.isAlive() == false)){
    		return true;
    	}
    	return false;
    }
    
    public void setMute(boolean mute){
    	this.mMute = mute;
    }
    
    public boolean getMute(){
    	return this.mMute;
    }
    
    //sampleRate 采样率 bits 位宽 channels 声道数
    public void setParameter(int sampleRate, int bits, int channels){
    	mSampleRate = sampleRate;
    	if(bits == PCM_BIT_8){
    		mAudioFormat = AudioFormat.ENCODING_PCM_8BIT;
    	}else {
			mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
		}
    	if(channels == CHANNEL_STEREO){
    		mChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    	}else {
			mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
		}
    }

	@Override
	public void doTask() throws Exception {
		// Stop is cleared at every start, so a stop set before the thread runs is dropped.
		this.mStoping = false;
		while (false == mStoping) {
			
			if( mMute ){
				//静音时暂停播放
				try {
					// Chunks that arrive while muted are taken off the queue and dropped; an
					// unmute takes effect at the next chunk or after at most 10000 ms.
					mList.pollFirst(THREAD_SLEEP_TIME, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			
        	// A non-blocking poll first, then a bounded wait only when the queue is empty.
        	mSoundData = mList.pollFirst();
			if(mSoundData == null){
				//播放列表为空，等待数据
				try {
					mSoundData = mList.pollFirst(THREAD_SLEEP_TIME, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(mSoundData == null){
					continue;
				}
			}
			
			// The format comes from the first chunk played after each start.
			if(false == mIsInitAudioTrack){
				//初始化
				setParameter(mSoundData.getSamples(), mSoundData.getBits(), mSoundData.getChannels());
				if(!initAudioTrack()){
					Log.Camera.e("sound initAudioTrack error!");
					// Returning here ends the task with the init flag still false, so a later run
					// retries with the next chunk.
					return;
				}
				mIsInitAudioTrack = true;
			}
	
			//播放语音
			byte[] datas = null;

			datas = (mSoundData !=null) ? mSoundData.getDatas():null;
			if (null != datas) {
					synchronized (this) {
						if (mAudioTrack != null) {
							// Held under the same lock as releaseAll, so the track cannot be
							// released in the middle of a write.
							mAudioTrack.write(mSoundData.getDatas(), 0, mSoundData.getDatas().length);
						}
					}
					mSoundData.setDatas(null);
			}
		}
		
		// Checked again inside the lock because releaseAll may have cleared the track between the
		// two checks.
		if(mAudioTrack != null){
			synchronized (this) {
				if(mAudioTrack != null){
					mAudioTrack.stop();
					mAudioTrack.release();
					mAudioTrack = null;
				}
			}
		}
		mIsInitAudioTrack = false;
		Log.Camera.w("sound end playing");
	}

}
