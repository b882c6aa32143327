/*
 * Holds one pending undoable item together with its list position and shows an undo bar for it.
 * Callers set the message and the object, then call show; the position reaches the listener inside
 * a Bundle under UNDO_TOKEN. clean forgets the item and restores INVALID_POSITION.
 */
package com.raltalin.lamusica.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.raltalin.lamusica.ui.view.UndoBarController;

public class UndoManager<T>
{
    public static final String UNDO_TOKEN = "undo.token";
    public static final String TAG = UndoManager.class.getSimpleName();
    public static final int INVALID_POSITION = -1;
    @StringRes
    private int mUndoMessage;
    private T mUndoObject;
    private int mUndoObjectListPosition = INVALID_POSITION;
    private UndoBarController.UndoBar mUndoBar;

    public UndoManager(Activity activity)
    {
        mUndoBar = new UndoBarController.UndoBar(activity);
    }

    public void setMessage(@StringRes int msg)
    {
        mUndoMessage = msg;
    }

    /**
     * Replaces any object held before, so only one item can be pending.
     */
    public void setUndoObject(T object, int listPosition)
    {
        mUndoObject = object;
        mUndoObjectListPosition = listPosition;
    }

    public T getUndoObject()
    {
        return mUndoObject;
    }

    public int getUndoObjectPosition()
    {
        return mUndoObjectListPosition;
    }

    public void clean()
    {
        mUndoObject = null;
        mUndoObjectListPosition = INVALID_POSITION;
    }

    public void show(@NonNull UndoBarController.AdvancedUndoListener undoListener)
    {
        Bundle token = new Bundle();
        // The position is copied into the token when show is called, so later setUndoObject calls
        // do not change a bar that is already showing.
        token.putInt(UndoManager.UNDO_TOKEN, mUndoObjectListPosition);
        mUndoBar.message(mUndoMessage).
                token(token).
                listener(undoListener).
                show();
    }

    public boolean isVisible()
    {
        return mUndoBar.isVisible();
    }
}
