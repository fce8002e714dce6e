package com.lge.systemservice.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the device framework's posture callback interface (not rebuilt here).
 */
public interface IPostureStateCallback extends IInterface {
    void onSwivelStateChanged(int swivelState) throws RemoteException;

    abstract class Stub extends Binder implements IPostureStateCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
