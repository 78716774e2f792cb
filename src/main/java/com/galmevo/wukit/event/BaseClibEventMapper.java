/*
 * Base for translators that turn raw library event codes into kit event codes. Each mapper has a
 * name and a list of event ranges. mapEvent checks the code against those ranges and only then
 * asks the subclass's doMapEvent for the new code, while mapError converts the error number
 * separately. Mappers are compared by name alone. A mapper built without a range matches no event
 * until addEventRange is called.
 */
package com.galmevo.wukit.event;

import com.galmevo.wukit.data.KitRs;

import java.util.ArrayList;

public abstract class BaseClibEventMapper
{
    /**
     * Each BEGIN/END pair bounds one block of event codes. Most blocks are 100 codes wide, CME
     * spans 500 to 699, and CUS sits apart at 10000.
     */
    public static final int UE_BEGIN = 0;
    public static final int UE_END = 99;

    public static final int KIT_DEV_UPGRADE_BEGIN = 100;
    public static final int KIT_DEV_UPGRADE_END = 199;

    public static final int PE_BEGIN = 200;
    public static final int PE_END = 299;

    public static final int SC_EVENT_BEGIN = 300;
    public static final int SC_EVENT_END = 399;

    public static final int HRE_BEGIN = 400;
    public static final int HRE_END = 499;

    public static final int CME_BEGIN = 500;
    public static final int CME_END = 699;

    public static final int LKE_BEGIN = 700;
    public static final int LKE_END = 799;

    public static final int WK_CODE_MATCH_BEGIN = 800;
    public static final int WK_CODE_MATCH_END = 899;

    public static final int WK_KEY_LEARN_BEGIN = 900;
    public static final int WK_KEY_LEARN_END = 999;

    public static final int ALARM_EVENT_BEGIN = 1000;
    public static final int ALARM_EVENT_END = 1099;

    public static final int HLCK_EVENT_BEGIN = 1100;
    public static final int HLCK_EVENT_END = 1199;

    public static final int CME_DICT_BEGIN = 1200;
    public static final int CME_DICT_EVENT_END = 1299;

    public static final int YT_EVENT_BEGIN = 1300;
    public static final int YT_EVENT_END = 1399;

    public static final int CSAE_BEGIN = 1400;
    public static final int CSAE_END = 1499;

    public static final int CAMR_EVENT_BEGIN = 1500;
    public static final int CAMR_EVENT_END = 1599;

    public static final int MCB_WK_EVENT_BEGIN = 1600;
    public static final int MCB_WK_EVENT_END = 1699;

    public static final int COM_UE_BEGIN = 1700;
    public static final int COM_UE_END = 1799;

    public static final int CMAC_MATCH_EVENT_BEGIN = 1800;
    public static final int CMAC_MATCH_EVENT_END = 1899;

    public static final int MCB_IRT_EVENT_BEGIN = 1900;
    public static final int MCB_IRT_EVENT_END = 1999;

    public static final int PRIV_EVENT_BEGIN = 2000;
    public static final int PRIV_EVENT_END = 2099;

    public static final int SMS_EVENT_BEGIN = 2100;
    public static final int SMS_EVENT_END = 2199;

    public static final int CUS_BEGIN = 10000;
    public static final int CUS_END = 10099;

    // event range
    private ArrayList<IntRange> mEventRange = new ArrayList<>();
    private String mName;

    public BaseClibEventMapper(String name)
    {
        mName = name;
    }

    public BaseClibEventMapper(String name, int eventBegin, int eventEnd)
    {
        mName = name;
        mEventRange.add(new IntRange(eventBegin, eventEnd));
    }

    public String name()
    {
        return mName;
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
        } else if (o instanceof BaseClibEventMapper == false)
        {
            return false;
        }

        BaseClibEventMapper proc = (BaseClibEventMapper)o;

        // Equality rests on the name only, so two mappers of different classes with the same name
        // count as equal. ClibEventPump relies on this both to reject duplicates and to remove
        // mappers.
        return mName.equals(proc.name());
    }

    public void addEventRange(int eventBegin, int eventEnd)
    {
        // A range is skipped when an identical begin/end pair is already listed, while overlapping
        // but different ranges are both kept.
        for(IntRange range : mEventRange)
        {
            if(range.isSameRange(eventBegin, eventEnd))
            {
                return;
            }
        }

        mEventRange.add(new IntRange(eventBegin, eventEnd));
    }

    public boolean isCareEvent(int event)
    {
        for(IntRange range : mEventRange)
        {
            if(range.isInRange(event))
            {
                return true;
            }
        }
        return false;
    }

    public int mapEvent(int event, int errNo)
    {
        // Only events inside a listed range reach doMapEvent, and with no ranges every event falls
        // through to -2.
        if(isCareEvent(event))
        {
            return doMapEvent(event, errNo);
        }

        // -2: event not handled by this mapper
        return -2;
    }

    public int mapError(int event, int errNo)
    {
        // The event code is ignored here and only the error number is converted, by
        // KitRs.clibErrorMap; a subclass may override this to take the event into account.
        return KitRs.clibErrorMap(errNo);
    }

    /**
     * Called only for events inside this mapper's ranges. Returning -2 makes ClibEventPump treat
     * the event as unhandled and try the next mapper.
     */
    public abstract int doMapEvent(int event, int errNo);
}
