/*
 * Process-wide registry that maps each ExecutorType to one WuSpeechController and keeps an ordered
 * list of speech item builders. Controllers are keyed by the enum ordinal in a SparseArrayCompat.
 * getInstance creates the singleton with double-checked locking on the class.
 */
package com.galmevo.wukit.protocol.speech.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音控制器管理器.
 */
public final class SpeechControllerManager {
    private static final int SF_DEF_LIST_SIZE = 5;

    private static SpeechControllerManager sInstance;

    private SparseArrayCompat<WuSpeechController> mArray = new SparseArrayCompat<>();
    private List<WuSpeechItemBuilderInterface> mItemsBuilders = new ArrayList<>(SF_DEF_LIST_SIZE);

    public static SpeechControllerManager getInstance() {
        if (sInstance == null) {
            synchronized (SpeechControllerManager.class) {
                if (sInstance == null) {
                    sInstance = new SpeechControllerManager();
                }
            }
        }
        return sInstance;
    }

    private SpeechControllerManager() {}

    public void registerController(@NonNull WuSpeechController controller) {
        ExecutorType executorType = controller.getSpeechExecutorType();
        // Keyed by ordinal, so registering a second controller for the same executor type replaces
        // the first.
        mArray.put(executorType.ordinal(), controller);
    }

    public void unRegisterController(@NonNull ExecutorType executorType) {
        mArray.remove(executorType.ordinal());
    }

    public void addSpeechItemBuilderImpl(WuSpeechItemBuilderInterface itemsBuilder) {
        // Ignores null and builders already present by equals; the rest keep their insertion
        // order.
        if (itemsBuilder != null && !mItemsBuilders.contains(itemsBuilder)) {
            mItemsBuilders.add(itemsBuilder);
        }
    }

    @NonNull
    public List<WuSpeechItemBuilderInterface> getSpeechItemBuilders() {
        // Returns a copy, so callers can change the returned list without touching the registry.
        return new ArrayList<>(mItemsBuilders);
    }

    @Nullable
    public WuSpeechController getController(@NonNull ExecutorType executorType) {
        // Null when no controller is registered for this executor type.
        return mArray.get(executorType.ordinal());
    }
}
