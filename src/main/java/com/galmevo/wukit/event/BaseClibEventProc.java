/*
 * Base for event processors that receive library events from ClibEventDispatcher. Each processor
 * holds a name, a list of event ranges it accepts and a priority-ordered list of hooks.
 * isCareEvent admits an event only if a range contains it and at least one hook wants it.
 * doProcEvent then runs every interested hook and forwards the event to the shared pump, unless a
 * hook blocked it or none handled it. Subclasses decide on which thread procEvent runs and must
 * supply both lists.
 */
package com.galmevo.wukit.event;

import com.galmevo.wukit.ShareData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseClibEventProc
{
    public static final String KEY_EVENT = "event";
    public static final String KEY_HANDLE = "handle";
    public static final String KEY_ERRNO = "errno";
    public static final int HANDLE_ALL = 0;

    protected String mName;

    /**
     * Both lists stay null in this class, except that mCareEvent is created when a range is given
     * at construction. A subclass must assign them before any range or hook is added.
     */
    protected List<IntRange> mCareEvent;

    protected List<ClibEventHook> mProcHooks;

    protected BaseClibEventProc(String name)
    {
        mName = name;
    }

    protected BaseClibEventProc(String name, int eventBegin, int eventEnd)
    {
        mName = name;
        mCareEvent = new ArrayList<>();
        addEventRange(eventBegin, eventEnd);
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == null)
        {
            return false;
        } else if (o == this)
        {
            return true;
        } else if (o instanceof BaseClibEventProc == false)
        {
            return false;
        }

        BaseClibEventProc proc = (BaseClibEventProc)o;

        // Processors are equal when their names match, which lets ClibEventDispatcher.addProc
        // treat a second registration under the same name as already done.
        return proc.procName().equals(procName());
    }

    public void addEventRange(int eventBegin, int eventEnd)
    {
        for(IntRange range : mCareEvent)
        {
            if(range.isSameRange(eventBegin, eventEnd))
            {
                return;
            }
        }

        IntRange range = new IntRange(eventBegin, eventEnd);
        mCareEvent.add(range);
    }

    public void removeEventRange(int eventBegin, int eventEnd)
    {
        for(int i = 0; i < mCareEvent.size(); i++)
        {
            IntRange range = mCareEvent.get(i);
            if(range.isSameRange(eventBegin, eventEnd))
            {
                // i is stepped back because remove shifts the next element into slot i, so that
                // element is checked too.
                mCareEvent.remove(i);
                i--;
            }
        }
    }

    public boolean isCareEventIntersect(BaseClibEventProc proc)
    {
        for(IntRange r1 : mCareEvent)
        {
            // Reads the other processor's list directly and returns true as soon as any pair of
            // ranges intersects, which is what makes addProc refuse it.
            for(IntRange r2 : proc.mCareEvent)
            {
                if(r1.isIntersect(r2))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isCareEvent(int event, int handle, int errNo)
    {
        boolean inRange = false;
        for(IntRange r : mCareEvent)
        {
            if(r.isInRange(event))
            {
                inRange = true;
                break;
            }
        }

        if(inRange == false)
        {
            return false;
        }

        // Being in range is not enough. With no hooks, or none caring about this handle and event,
        // the processor declines and the dispatcher offers the event to the next processor.
        for(ClibEventHook hook : mProcHooks)
        {
            if(hook.isCareEvent(event, handle, errNo))
            {
                return true;
            }
        }

        return  false;
    }

    public String procName()
    {
        return mName;
    }

    public void addEventHook(ClibEventHook hook)
    {
        mProcHooks.add(hook);
        // Lower priority values sort first, so PRIORITY_CRITICAL hooks run before PRIORITY_IDEL
        // ones. The sort is stable, so hooks of equal priority keep the order in which they were
        // added.
        Collections.sort(mProcHooks);
    }

    public void removeEventHook(String name)
    {
        for(ClibEventHook hook : mProcHooks)
        {
            if(hook.name().equals(name))
            {
                // The break right after remove stops the loop from continuing over the list it
                // just changed, and only the first hook with that name is removed.
                mProcHooks.remove(hook);
                break;
            }
        }
    }

    public void quit()
    {
        // Once both lists are cleared, isCareEvent returns false for every event because no range
        // remains.
        mProcHooks.clear();
        mCareEvent.clear();
    }

    public void start()
    {

    }

    public abstract void procEvent(int event, int handle, int errNo);

    protected void doProcEvent(int event, int handle, int errNo)
    {
        boolean doProc = false;
        boolean block = false;

        // Every caring hook runs, even after one has blocked, because blocking only stops the
        // forward to the pump. Example: hook A handles the event (true) and hook B blocks it, so
        // nothing is pumped.
        for(ClibEventHook hook : mProcHooks)
        {
            if (hook.isCareEvent(event, handle, errNo))
            {
                if(hook.procEvent(event, handle, errNo))
                {
                    doProc = true;
                }

                if(hook.blockEvent(event, handle, errNo))
                {
                    block = true;
                }
            }
        }

        if(block == false && doProc)
        {
            ShareData.sClibEventPump.pumpMessage(event, handle, errNo);
        }
    }
}
