/*
 * Gives the shared wallpaper service its four raw videos, its colour resources and its timings.
 * Every timing query takes the row of the swivel state and one column of that row. The display id
 * is taken in but does not change the result.
 */
package com.lge.seamlesswallpaper.transform.wing;

/**
 * The wallpaper with two videos: each has a main video for display 0 and a cover video for
 * display 4, and its part timings by swivel state.
 */
public class SeamlessWallpaperService extends AbstractSeamlessWallpaperService {
    private static final String TAG = "SeamlessWallpaper";

    /**
     * One row per swivel state -1, 0, 1 and 2: lock part start, lock part length, home part
     * start, all in ms. Lock parts stay inside 1000-6000 ms; the home part runs 11000 ms from its
     * start, inside the 32 s videos.
     */
    private static final int[][] TIMINGS = {
            {1500, 4000, 20000},
            {1500, 4000, 20000},
            {2000, 3500, 20000},
            {2500, 3000, 18000},
    };

    @Override
    protected int[] getAssetFilesIds() {
        // The order is main videos first, then cover videos, each by video index. Tests expect
        // video0_main on display 0 and video0_cover on display 4 at the start.
        return new int[] {R.raw.video0_main, R.raw.video1_main, R.raw.video0_cover, R.raw.video1_cover};
    }

    @Override
    public int getTextColorId() {
        return R.array.text_colors;
    }

    @Override
    public int[] getColorDatas() {
        return getResources().getIntArray(R.array.gradient_colors);
    }

    @Override
    public int getTimeToEnterHome(int swivelStatus, int displayId) {
        // Row index is the state plus one, so -1 reads row 0 and 2 reads row 3. A state outside
        // -1..2 has no row and the lookup throws. Example: state 2 gives 18000.
        return TIMINGS[swivelStatus + 1][2];
    }

    @Override
    public int getTimeToEnterLock(int swivelStatus, int displayId) {
        // Example: state 1 reads row 2 and gives 2000, the start the swivel-state-one test expects
        // on display 0.
        return TIMINGS[swivelStatus + 1][0];
    }

    @Override
    public int getPeriodToEnterLock(int swivelStatus) {
        // The lock part ends at start plus period. For state -1 that is 1500 + 4000 = 5500 ms,
        // where the lock tests find the players paused.
        return TIMINGS[swivelStatus + 1][1];
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
