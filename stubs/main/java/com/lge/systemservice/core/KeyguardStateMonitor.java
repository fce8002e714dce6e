package com.lge.systemservice.core;

import android.content.Context;
import android.util.Log;

import com.android.internal.policy.IKeyguardStateCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device framework's keyguard state monitor (not rebuilt here). It keeps the
 * device's keyguard state and tells each registered listener of a change of keyguard showing or
 * of the lock-screen wallpaper flag.
 *
 * The listeners are reached by reflection: at run time Robolectric loads SDK 35's
 * IKeyguardStateCallback, which lacks onShowingStateChanged(boolean) and
 * onHasLockscreenWallpaperChanged(boolean), so a direct call throws NoSuchMethodError.
 */
public class KeyguardStateMonitor {
    private static final String TAG = "KeyguardStateMonitor";
    private static final List<IKeyguardStateCallback> sListeners = new ArrayList<>();
    private static boolean sReady;

    public KeyguardStateMonitor(Context context) {
    }

    public static boolean isReady() {
        return sReady;
    }

    public void registerListener(IKeyguardStateCallback callback) {
        synchronized (sListeners) {
            if (!sListeners.contains(callback)) {
                sListeners.add(callback);
            }
        }
    }

    public void unregisterListener(IKeyguardStateCallback callback) {
        synchronized (sListeners) {
            sListeners.remove(callback);
        }
    }

    /** Device control: whether the monitor is ready. */
    public static void setReady(boolean ready) {
        sReady = ready;
    }

    /** Device control: the keyguard shows or hides. */
    public static void setShowing(boolean showing) {
        tell("onShowingStateChanged", showing);
    }

    /** Device control: a lock-screen wallpaper is set or removed. */
    public static void setHasLockscreenWallpaper(boolean hasLockscreenWallpaper) {
        tell("onHasLockscreenWallpaperChanged", hasLockscreenWallpaper);
    }

    private static void tell(String name, boolean value) {
        List<IKeyguardStateCallback> listeners;
        synchronized (sListeners) {
            listeners = new ArrayList<>(sListeners);
        }
        for (IKeyguardStateCallback listener : listeners) {
            try {
                Method method = listener.getClass().getMethod(name, boolean.class);
                method.setAccessible(true);
                method.invoke(listener, value);
            } catch (ReflectiveOperationException e) {
                Log.w(TAG, name + " failed", e);
            }
        }
    }
}
