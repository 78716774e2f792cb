/*
 * Processor that runs its hooks on a HandlerThread of its own. procEvent queues each event onto
 * that thread, where doProcEvent runs the base class hooks. start must be called before events are
 * accepted. quit clears the hooks and ranges, then queues a stop event that releases the native
 * buffer and ends the thread.
 */
package com.galmevo.wukit.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.galmevo.wukit.data.Clib;

import java.util.concurrent.CopyOnWriteArrayList;

public class ClibEventThread extends BaseClibEventProc
{
    private HandlerThread mThread;
    private Handler mEventHandler;

    public ClibEventThread(String name)
    {
        super(name);
        // The lists are read on the dispatcher's thread (isCareEvent) and on this processor's
        // thread (doProcEvent), which copy-on-write lists allow without locking.
        mCareEvent = new CopyOnWriteArrayList<>();
        mProcHooks = new CopyOnWriteArrayList<>();
        mThread = new HandlerThread(name);
    }

    @Override
    public void start()
    {
        super.start();
        // A thread can be started only once, so start must not be repeated; getLooper below waits
        // until the thread's looper exists.
        mThread.start();

        mEventHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg)
            {
                Bundle bundle = msg.getData();

                int event = bundle.getInt(KEY_EVENT);
                int handle = bundle.getInt(KEY_HANDLE);
                int errNo = bundle.getInt(KEY_ERRNO);

                doProcEvent(event, handle, errNo);
            }
        };
    }

    @Override
    public void quit()
    {
        super.quit();
        if(mEventHandler == null || mEventHandler.getLooper() == null)
        {
            return;
        }

        Message msg = mEventHandler.obtainMessage();

        msg.what = 0;
        Bundle bundle = new Bundle();
        // event -1 tells the thread to release its resources and stop
        bundle.putInt(KEY_EVENT, -1);
        bundle.putInt(KEY_HANDLE, HANDLE_ALL);
        bundle.putInt(KEY_ERRNO, 0);

        msg.setData(bundle);

        mEventHandler.sendMessage(msg);
    }

    @Override
    public void addEventHook(ClibEventHook hook)
    {
        int size = mProcHooks.size();

        // Inserts before the first hook with a strictly higher priority value, so hooks of equal
        // priority stay in arrival order. Example: with priorities [-1, 0, 0, 1], a new 0 goes in
        // at index 3.
        for(int i = 0; i < mProcHooks.size(); i++)
        {
            ClibEventHook existing = mProcHooks.get(i);
            if (existing.compareTo(hook) > 0)
            {
                size = i;
                break;
            }
        }

        mProcHooks.add(size, hook);
    }

    @Override
    public void procEvent(int event, int handle, int errNo)
    {
        if(mEventHandler == null || mEventHandler.getLooper() == null)
        {
            /* 这个事件有可能时在关闭proc时,该proc还没有做好抛送事件的准备. */
            return;
        }

        Message msg = mEventHandler.obtainMessage();

        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT, event);
        bundle.putInt(KEY_HANDLE, handle);
        bundle.putInt(KEY_ERRNO, errNo);

        msg.setData(bundle);

        mEventHandler.sendMessage(msg);
    }

    @Override
    protected void doProcEvent(int event, int handle, int errNo)
    {
        if(event == -1)
        {
            Clib.jniReleaseThreadBuf();

            if(mEventHandler != null && mEventHandler.getLooper() != null)
            {
                // Every message this class posts uses what 0, so this drops all events still
                // queued behind the stop event before the looper quits.
                mEventHandler.removeMessages(0);
            }

            if(mThread != null)
            {
                mThread.quit();
            }
        } else {
            super.doProcEvent(event, handle, errNo);
        }
    }
}
