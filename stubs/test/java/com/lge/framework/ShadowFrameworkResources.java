/*
 * Unlike Resources itself, getBoolean answers 0x02060094 from a static flag, true until changed,
 * without any lookup; other ids reach the real method.
 */
package com.lge.framework;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the device framework's adaptive-AOD flag (boolean 0x02060094 in the device's
 * framework package): a Robolectric shadow of Resources that answers this id with the device's
 * setting and hands every other id on.
 */
@Implements(Resources.class)
public class ShadowFrameworkResources extends ShadowResources {
    private static final int ADAPTIVE_AOD_SUPPORTED = 0x02060094;
    private static boolean sAdaptiveAodSupported = true;

    @RealObject
    private Resources mRealResources;

    /** Device control: whether the device supports adaptive AOD. */
    public static void setAdaptiveAodSupported(boolean supported) {
        sAdaptiveAodSupported = supported;
    }

    @Implementation
    protected boolean getBoolean(int id) {
        if (id == ADAPTIVE_AOD_SUPPORTED) {
            return sAdaptiveAodSupported;
        }
        return reflector(ResourcesReflector.class, mRealResources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
