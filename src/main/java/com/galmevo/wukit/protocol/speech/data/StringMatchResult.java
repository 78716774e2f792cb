/*
 * Records one keyword hit: the matched SpeechItem and the position where it was found, with tests
 * for whether that item is an executor, an action or a parameter.
 */
package com.galmevo.wukit.protocol.speech.data;

import com.galmevo.wukit.protocol.speech.data.word.ActionItem;
import com.galmevo.wukit.protocol.speech.data.word.ExecutorItem;
import com.galmevo.wukit.protocol.speech.data.word.ParamItem;
import com.galmevo.wukit.protocol.speech.data.word.SpeechItem;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

public class StringMatchResult {
    private SpeechItem mSpeechItem;
    private int mPosition;

    public StringMatchResult(SpeechItem speechItem, int position) {
        this.mSpeechItem = speechItem;
        this.mPosition = position;
    }

    /**
     * Uses the item's mKeyLength, which is the length of the keyword as given with spaces
     * included, not the length of the normalized key.
     */
    public int getLength() {
        return mSpeechItem.mKeyLength;
    }

    public SpeechItem getSpeechItem() {
        return this.mSpeechItem;
    }

    public boolean isExecutor() {
        return mSpeechItem instanceof ExecutorItem;
    }

    /**
     * True only for executors whose type is not EXE_TAG.
     */
    public boolean isPrimaryExecutor() {
        return isExecutor() && ((ExecutorItem)mSpeechItem).getExeType() != ExecutorType.EXE_TAG;
    }

    public boolean isAction() {
        return mSpeechItem instanceof ActionItem;
    }

    public boolean isParam() {
        return mSpeechItem instanceof ParamItem;
    }

    @Override
    public String toString() {
        return mSpeechItem.toString() + ", pos=" + mPosition;
    }
}
