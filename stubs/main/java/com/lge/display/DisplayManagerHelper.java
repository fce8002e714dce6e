package com.lge.display;

import android.content.Context;

/**
 * Stand-in for the device framework's DisplayManagerHelper (not rebuilt here). It answers the
 * swivel state that the device last set: -1, 0 (moving) or 1 (normal).
 */
public class DisplayManagerHelper {
    private static int sSwivelState = -1;

    public DisplayManagerHelper(Context context) {
    }

    public int getSwivelState() {
        return sSwivelState;
    }

    /** Device control: the swivel state that every helper reports from now on. */
    public static void setSwivelState(int swivelState) {
        sSwivelState = swivelState;
    }
}
