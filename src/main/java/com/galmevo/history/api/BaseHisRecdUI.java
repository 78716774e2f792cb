package com.galmevo.history.api;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.data.ClibMcbHisRecdItem;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * History of one device kept in the history database under the device's serial number. The
 * record class is the type argument of the subclass, else the device's, else the plain record.
 */
public abstract class BaseHisRecdUI<T extends BaseHisRecdItem> extends SuperHisRecdUI<T> {

    protected BaseDev mBaseDev = null;

    /**
     * @throws IllegalArgumentException when no device has this handle
     */
    public BaseHisRecdUI(int handle) {
        super(handle);
        if (!updateDevInfo()) {
            throw new IllegalArgumentException("no device for history, handle = " + handle);
        }
        initDBHelper(takeItemClass(), mBaseDev.getSn());
    }

    public BaseHisRecdUI(@NonNull BaseDev dev) {
        super(dev.getHandle());
        mBaseDev = dev;
        initDBHelper(takeItemClass(), dev.getSn());
    }

    /**
     * Looks the device up again by the handle.
     *
     * @return false when it is gone
     */
    protected boolean updateDevInfo() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null) {
            mBaseDev = dev;
        }
        return dev != null;
    }

    @SuppressWarnings("unchecked")
    private Class<T> takeItemClass() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<T>) arg;
            }
        }
        if (mBaseDev instanceof HistoryRecordDev) {
            return ((HistoryRecordDev<T>) mBaseDev).getHisItemClass();
        }
        return (Class<T>) ClibMcbHisRecdItem.class;
    }
}
