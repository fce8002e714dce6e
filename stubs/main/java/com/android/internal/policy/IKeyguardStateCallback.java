/*
 * Unlike an AIDL-generated Stub, this Stub has no asInterface and no onTransact dispatch.
 */
package com.android.internal.policy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in, for compiling only, of the device's form of this framework interface. At run time
 * Robolectric loads SDK 35's copy from android-all instead, which lacks
 * onShowingStateChanged(boolean) and onHasLockscreenWallpaperChanged(boolean).
 */
public interface IKeyguardStateCallback extends IInterface {
    void onShowingStateChanged(boolean showing) throws RemoteException;

    void onSimSecureStateChanged(boolean simSecure) throws RemoteException;

    void onInputRestrictedStateChanged(boolean inputRestricted) throws RemoteException;

    void onTrustedChanged(boolean trusted) throws RemoteException;

    void onHasLockscreenWallpaperChanged(boolean hasLockscreenWallpaper) throws RemoteException;

    abstract class Stub extends Binder implements IKeyguardStateCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
