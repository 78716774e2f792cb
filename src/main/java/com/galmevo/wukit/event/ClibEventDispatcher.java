/*
 * Singleton entry point for raw library events. procEvent and forceEvent post each event to a
 * Handler, whose callback first tries to merge it with identical recent events and otherwise hands
 * it to the first registered processor that accepts it. A Timer posts a clean message every 2500
 * ms, and the clean pass drops or re-dispatches entries whose merge window has closed. The pending
 * map and dispatching are touched only inside the Handler callback, so they run on one thread.
 */
package com.galmevo.wukit.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClibEventDispatcher
{
    private static volatile ClibEventDispatcher sInstance = null;
    /**
     * Length in ms both of one merge window and of the clean timer's period.
     */
    private static final long MERGE_TIME_CELL = 2500;
    private static final int WHAT_CLEAN = 1;

    // events that are always dispatched immediately, never merged
    private static final int[] sNotMergeEvents = {202, 203, 39, 2065, 2064,
            1291, 1294, 1285, 1286, 2236, 43};

    private class ClibEvent
    {
        int mEvent;
        int mHandle;
        int mError;

        ClibEvent(int event, int handle, int error)
        {
            mEvent = event;
            mHandle = handle;
            mError = error;
        }

        void set(int event, int handle, int error)
        {
            mEvent = event;
            mHandle = handle;
            mError = error;
        }

        @Override
        public int hashCode()
        {
            // Consistent with equals, because equal events have equal sums and so land in the same
            // bucket.
            return (mEvent + mHandle + mError) % 1024;
        }

        @Override
        public boolean equals(Object o)
        {
            if(o == this)
            {
                return true;
            }
            else if(o instanceof ClibEvent)
            {
                ClibEvent ce = (ClibEvent)o;
                return (mEvent == ce.mEvent &&
                        mHandle == ce.mHandle &&
                        mError == ce.mError);
            }
            else {
                return false;
            }
        }
    }

    private class ClibEventCount
    {
        private int mCount;
        private long mTimestamp;

        ClibEventCount(int count, long timestamp)
        {
            mCount = count;
            mTimestamp = timestamp;
        }
    }

    private Timer mCleanTimer = new Timer();
    private TimerTask mCleanTask = new TimerTask() {
        @Override
        public void run()
        {
            // The timer thread only posts a message, so cleanPenddingEvent runs on the Handler's
            // thread next to mergeEvent instead of touching the plain HashMap concurrently.
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_CLEAN;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Keyed by the event triple; the value holds how often the event arrived and when its window
     * ends, which is the first arrival time plus MERGE_TIME_CELL.
     */
    private Map<ClibEvent, ClibEventCount> mPenddingEvent = new HashMap<>();
    /**
     * Reused lookup key, so mergeEvent needs no allocation per lookup. It must never be stored in
     * the map, because set() changes its hash.
     */
    private ClibEvent mCurEvent = new ClibEvent(0,0,0);
    /**
     * Created without a Looper argument, so the Handler binds to the looper of whichever thread
     * first calls getInstance.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message)
        {
            if(message.what == WHAT_CLEAN)
            {
                cleanPenddingEvent();
            } else {
                Bundle data = message.getData();

                int event = data.getInt("event");
                int handle = data.getInt("handle");
                int errno = data.getInt("errno");

                // A merged repeat returns true and is not dispatched now.
                if(mergeEvent(event, handle, errno) == false)
                {
                    dispatchEvent(event, handle, errno);
                }
            }

            return false;
        }
    });

    private List<BaseClibEventProc> mProcs = new CopyOnWriteArrayList<>();

    public static ClibEventDispatcher getInstance()
    {
        if(sInstance == null)
        {
            synchronized (ClibEventDispatcher.class)
            {
                if(sInstance == null)
                {
                    sInstance = new ClibEventDispatcher();
                }
            }
        }

        return sInstance;
    }

    private ClibEventDispatcher()
    {
        // The first clean runs 2500 ms after construction and then repeats every 2500 ms.
        mCleanTimer.schedule(mCleanTask, MERGE_TIME_CELL, MERGE_TIME_CELL);
    }

    public void procEvent(int event, int handle, int errno)
    {
        Log.Clib.d("Clib Recv event = %d, handle = %d, errNo = %d.",
                event, handle, errno);
        handleEvent(event, handle, errno);
    }

    /**
     * Same as procEvent without the log line, and the event still goes through merging.
     */
    public void forceEvent(int event, int handle, int errno)
    {
        handleEvent(event, handle, errno);
    }

    public boolean addProc(BaseClibEventProc proc)
    {
        for(BaseClibEventProc p : mProcs)
        {
            // A processor equal by name counts as already registered, so the call reports success
            // without adding it. Because each element is tested for equality before intersection,
            // an earlier differently named processor with an overlapping range makes the call fail
            // first.
            if(p.equals(proc))
            {
                return true;
            }

            if(p.isCareEventIntersect(proc))
            {
                Log.Clib.e("add proc failed, care event intersect!");
                return false;
            }
        }

        mProcs.add(proc);
        return true;
    }

    public void removeProc(String procName)
    {
        for(BaseClibEventProc p : mProcs)
        {
            if(p.procName().equals(procName))
            {
                // quit clears the processor's hooks and ranges. Removing during the loop is
                // allowed because a CopyOnWriteArrayList iterator walks a snapshot.
                mProcs.remove(p);
                p.quit();
                break;
            }
        }
    }

    public BaseClibEventProc findProc(String procName)
    {
        for(BaseClibEventProc p : mProcs)
        {
            if(p.procName().equals(procName))
            {
                return p;
            }
        }

        return null;
    }

    private void handleEvent(int event, int handle, int errno)
    {
        Message msg = mHandler.obtainMessage();

        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putInt("event", event);
        bundle.putInt("handle", handle);
        bundle.putInt("errno", errno);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private void cleanPenddingEvent()
    {
        long curTime = System.currentTimeMillis();

        List<ClibEvent> popEvent = new ArrayList<>();
        List<ClibEvent> mergedEvent = new ArrayList<>();

        for(Map.Entry<ClibEvent, ClibEventCount> entry : mPenddingEvent.entrySet())
        {
            ClibEvent event = entry.getKey();
            ClibEventCount count = entry.getValue();

            // A count of 1 means no repeat arrived. That event was already dispatched when first
            // seen, so its entry is only dropped.
            if(count.mCount == 1)
            {
                popEvent.add(event);
            }
            else if(count.mTimestamp < curTime)
            {
                // Repeats were suppressed within the window, so once it has ended the event is
                // dispatched one more time to stand for them. Example: the first arrival at t=0 is
                // dispatched, repeats at 500 and 1200 raise the count to 3, and the deadline is
                // 2500; the first clean after 2500 removes the entry and dispatches once.
                mergedEvent.add(event);
            }
        }

        // Removal waits until after the loop because changing a HashMap while iterating its entry
        // set would throw.
        for(ClibEvent e : popEvent)
        {
            mPenddingEvent.remove(e);
        }

        for(ClibEvent e : mergedEvent)
        {
            mPenddingEvent.remove(e);
            dispatchEvent(e.mEvent, e.mHandle, e.mError);
            Log.Clib.d("xxevent clean dispatch event");
        }
    }

    private boolean mergeEvent(int event, int handle, int errno)
    {
        // Events listed in sNotMergeEvents bypass the map entirely.
        for(int not : sNotMergeEvents)
        {
            if(not == event)
            {
                return false;
            }
        }

        long curTime = System.currentTimeMillis();

        mCurEvent.set(event, handle, errno);

        ClibEventCount count = mPenddingEvent.get(mCurEvent);
        if (count == null)
        {
            // A new key object is stored because mCurEvent is reused. The first arrival is
            // dispatched at once, since this returns false.
            mPenddingEvent.put(new ClibEvent(event, handle, errno),
                    new ClibEventCount(1, curTime + MERGE_TIME_CELL));

            return false;
        }
        else
        {
            // If the window passed before the cleaner ran, the stale entry is dropped and this
            // arrival is dispatched as a fresh first event. Repeats counted in that entry are not
            // sent again.
            if(count.mTimestamp < curTime)
            {
                Log.Clib.d("xxevent pop event, count = " + count.mCount);
                mPenddingEvent.remove(mCurEvent);
                return false;
            }

            count.mCount++;
            return true;
        }
    }

    private void dispatchEvent(int event, int handle, int errno)
    {
        Log.Clib.i("receive clib event = %d handle = %d error = %d", event, handle, errno);

        for(BaseClibEventProc proc : mProcs)
        {
            // Only the first processor in registration order whose isCareEvent accepts the event
            // receives it.
            if(proc.isCareEvent(event, handle, errno))
            {
                proc.procEvent(event, handle, errno);
                break;
            }
        }
    }
}
