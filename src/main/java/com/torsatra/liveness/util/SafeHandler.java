package com.torsatra.liveness.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its owner weakly and hands each message to dispatchMessage(owner, msg) while
 * the owner is alive.
 */
public abstract class SafeHandler extends Handler {
    private final WeakReference<Object> mOwner;

    public SafeHandler(Looper looper, Object owner) {
        super(looper);
        mOwner = new WeakReference<Object>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        Object owner = mOwner.get();
        if (owner != null) {
            dispatchMessage(owner, msg);
        }
    }

    protected abstract void dispatchMessage(Object owner, Message msg);
}
