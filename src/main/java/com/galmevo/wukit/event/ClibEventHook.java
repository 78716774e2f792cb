/*
 * Base for event handlers attached to a processor. A hook keeps, per handle, the event ranges it
 * wants, and isCareEvent answers from them. The processor calls procEvent on every caring hook and
 * asks blockEvent whether to stop the event being forwarded. compareTo orders hooks by priority
 * for that run.
 */
package com.galmevo.wukit.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ClibEventHook implements Comparable<ClibEventHook>
{
    /**
     * A smaller value places the hook earlier in a processor's hook list.
     */
    public static final int PRIORITY_CRITICAL = -2;
    public static final int PRIORITY_HIGH = -1;
    public static final int PRIORITY_NORMAL = 0;
    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_IDEL = 2;

    private String mName;
    private int mPriority = PRIORITY_NORMAL;

    private List<EventCareItem> mCareEvent;

    public ClibEventHook(String name)
    {
        mName = name;
        mCareEvent = new CopyOnWriteArrayList<>();
    }

    public abstract boolean procEvent(int event, int handle, int errno);

    public boolean blockEvent(int event, int handle, int errno)
    {
        return false;
    }

    public boolean isCareEvent(int event, int handle, int errno)
    {
        for(EventCareItem item : mCareEvent)
        {
            // errno plays no part in matching, since only the handle and event are checked against
            // each item.
            if(item.isCare(event, handle))
            {
                return true;
            }
        }
        return false;
    }

    public void registerCareEvent(int handle, int eventBegin, int eventEnd)
    {
        // Ranges for the same handle accumulate on one item instead of creating another.
        EventCareItem item = findCareItem(handle);
        if(item != null)
        {
            item.addEventRange(eventBegin, eventEnd);
        }
        else
        {
            item = new EventCareItem(handle);
            item.addEventRange(eventBegin, eventEnd);
            mCareEvent.add(item);
        }
    }

    public void registerCareEvent(int handle, int event)
    {
        // Passes event + 1 as the range end to register a single event code.
        registerCareEvent(handle, event, event + 1);
    }

    public void unRegisterCareEvent(int handle, int eventBegin, int eventEnd)
    {
        EventCareItem item = findCareItem(handle);
        if(item == null)
        {
            return;
        }

        item.removeEventRange(eventBegin, eventEnd);

        // An item left with no ranges is removed, so the handle no longer matches anything.
        if(item.isEmpty())
        {
            mCareEvent.remove(item);
        }
    }

    public void unRegisterCareEvent(int handle)
    {
        EventCareItem item = findCareItem(handle);
        if(item == null)
        {
            return;
        }

        mCareEvent.remove(item);
    }

    public void setPriority(int priority)
    {
        mPriority = priority;
    }

    public String name()
    {
        return mName;
    }

    private EventCareItem findCareItem(int handle)
    {
        for(EventCareItem item : mCareEvent)
        {
            if(item.isSameHandle(handle))
            {
                return item;
            }
        }

        return null;
    }

    @Override
    public int compareTo(ClibEventHook hook)
    {
        // Only priority is compared, so hooks of equal priority compare as 0 even when their names
        // differ.
        if(mPriority < hook.mPriority)
        {
            return -1;
        }
        else if(mPriority > hook.mPriority)
        {
            return 1;
        }

        return 0;
    }
}
