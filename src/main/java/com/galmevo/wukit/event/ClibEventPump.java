/*
 * Singleton second stage of event delivery. pumpMessage posts an event to a Handler, whose
 * callback converts it with the first registered mapper that claims it. The mapped code and error
 * are then passed to ShareData.sKitEventDispatcher. Events that no mapper claims are dropped
 * silently, as are all events while that dispatcher is null.
 */
package com.galmevo.wukit.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmevo.wukit.ShareData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClibEventPump
{
    private static volatile ClibEventPump sInstance;

    /**
     * Bound to the looper of the thread that first calls getInstance, so mapping runs there and
     * not on whichever thread called pumpMessage.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message)
        {
            if(ShareData.sKitEventDispatcher == null)
            {
                return false;
            }

            Bundle bundle = message.getData();

            int event = bundle.getInt("event");
            int handle = bundle.getInt("handle");
            int errNo = bundle.getInt("errno");

            // -2: no mapper handled the event
            int newEvent = -2;
            int error = 0;

            // Mappers are tried in the order they were added. The first result other than -2 wins,
            // and only that mapper's mapError is used. With no mappers, newEvent stays -2.
            for(BaseClibEventMapper mapper : mEventMappers)
            {
                newEvent = mapper.mapEvent(event, errNo);
                if(newEvent != -2)
                {
                    error = mapper.mapError(event, errNo);
                    break;
                }
            }

            if(newEvent != -2 &&
                    ShareData.sKitEventDispatcher != null)
            {
                ShareData.sKitEventDispatcher.dispatchEvent(newEvent, handle, error);
            }

            return false;
        }
    });

    private List<BaseClibEventMapper> mEventMappers = new CopyOnWriteArrayList<>();

    public static ClibEventPump getInstance()
    {
        if(sInstance == null)
        {
            synchronized (ClibEventPump.class)
            {
                if(sInstance == null)
                {
                    sInstance = new ClibEventPump();
                }
            }
        }

        return sInstance;
    }

    private ClibEventPump()
    {
    }

    public void addEventMapper(BaseClibEventMapper mapper)
    {
        // Duplicates are decided by name through BaseClibEventMapper.equals, so a second mapper
        // with the same name is ignored.
        for(BaseClibEventMapper m : mEventMappers)
        {
            if(m.equals(mapper))
            {
                return;
            }
        }

        mEventMappers.add(mapper);
    }

    public void removeEventMapper(String name)
    {
        for(BaseClibEventMapper m : mEventMappers)
        {
            if(m.name().equals(name))
            {
                mEventMappers.remove(m);
                return;
            }
        }
    }

    public void removeEventMapper(BaseClibEventMapper mapper)
    {
        for(BaseClibEventMapper m : mEventMappers)
        {
            if(m.equals(mapper))
            {
                // remove(Object) also matches by equals, so it removes the first mapper with the
                // same name, which may be a different object than the argument.
                mEventMappers.remove(mapper);
                return;
            }
        }
    }

    public void pumpMessage(int event, int handle, int errNo)
    {
        Message msg = mHandler.obtainMessage();

        msg.what = 0;
        Bundle bundle = new Bundle();
        // These keys match the ones read back in the Handler callback.
        bundle.putInt(BaseClibEventProc.KEY_EVENT, event);
        bundle.putInt(BaseClibEventProc.KEY_HANDLE, handle);
        bundle.putInt(BaseClibEventProc.KEY_ERRNO, errNo);

        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }
}
