package com.lge.systemservice.core;

import android.content.Context;

/**
 * Stand-in for the device framework's LGContext (not rebuilt here). "postureservice" gives the
 * device's PostureManager, one per application (a new application is a new device); other names
 * give null.
 */
public class LGContext {
    private static Context sDevice;
    private static PostureManager sPostureManager;

    private final Context mContext;

    public LGContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public Object getLGSystemService(String name) {
        if (!"postureservice".equals(name)) {
            return null;
        }
        synchronized (LGContext.class) {
            if (sDevice != mContext) {
                sDevice = mContext;
                sPostureManager = new PostureManager();
            }
            return sPostureManager;
        }
    }
}
