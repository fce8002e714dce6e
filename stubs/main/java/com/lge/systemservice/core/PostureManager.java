package com.lge.systemservice.core;

import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device framework's posture service (not rebuilt here). It keeps the posture
 * the device last set (100 normal, 101 overflip, 200 swivelling) and tells each registered
 * callback of a change.
 */
public class PostureManager {
    private final List<IPostureStateCallback> mCallbacks = new ArrayList<>();
    private int mSwivelState = 100;

    public void registerPostureStateCallback(IPostureStateCallback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterPostureStateCallback(IPostureStateCallback callback) {
        mCallbacks.remove(callback);
    }

    public int getSwivelState() {
        return mSwivelState;
    }

    /** Device control: a change of posture, told to every registered callback. */
    public void setSwivelState(int swivelState) {
        mSwivelState = swivelState;
        for (IPostureStateCallback callback : new ArrayList<>(mCallbacks)) {
            try {
                callback.onSwivelStateChanged(swivelState);
            } catch (RemoteException e) {
                Log.w("PostureManager", "callback failed", e);
            }
        }
    }
}
