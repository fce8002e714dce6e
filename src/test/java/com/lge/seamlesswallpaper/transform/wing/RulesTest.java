/*
 * Each test plays a row of device events on a fresh WallpaperHost and then checks player
 * positions, the selected videos, colours or registered receivers. The shared event rows and
 * assertions come from WallpaperServiceTest.
 */
package com.lge.seamlesswallpaper.transform.wing;

import static com.lge.seamlesswallpaper.transform.wing.WallpaperServiceTest.CAMERA_START;
import static com.lge.seamlesswallpaper.transform.wing.WallpaperServiceTest.SCREEN_OFF;
import static com.lge.seamlesswallpaper.transform.wing.WallpaperServiceTest.SCREEN_ON;
import static com.lge.seamlesswallpaper.transform.wing.WallpaperServiceTest.assertPausedAt;
import static com.lge.seamlesswallpaper.transform.wing.WallpaperServiceTest.assertPlaying;
import static com.lge.seamlesswallpaper.transform.wing.WallpaperServiceTest.lockScreen;
import static com.lge.seamlesswallpaper.transform.wing.WallpaperServiceTest.raw;
import static com.lge.seamlesswallpaper.transform.wing.WallpaperServiceTest.registeredActions;
import static com.lge.seamlesswallpaper.transform.wing.WallpaperServiceTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lge.systemservice.core.KeyguardStateMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The rules that the wallpaper's behaviour rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void coverStartsAloneAfterOneSecondAndMainAloneWhenTheCoverHasPlayed() {
        // After 900 ms the cover has not started. The 200 ms that follow cross the one-second
        // mark, and the cover is then near its 1500 ms lock start.
        WallpaperHost host = lockScreen().play(SCREEN_OFF).play("screen on", "visible 4", "wait 900");
        assertPausedAt(host, 4, 0, 0);

        host.play("wait 200");
        assertPlaying(host, 4, 1500, 1700);
        assertPausedAt(host, 0, 0, 0);

        // Display 0 is made visible after the cover's 4000 ms part has ended. Only then does the
        // main video start its own lock part, while the cover stays paused near 5500.
        host.play("wait 4500", "visible 0", "wait 100");
        assertPlaying(host, 0, 1500, 1700);
        assertPausedAt(host, 4, 5400, 5600);
    }

    @Test
    public void homeOutUnderOneSecondKeepsTheVideo() {
        // The home part runs 11000 ms from 20000. The keyguard comes back 11100 ms after unlock
        // and is gone again within 500 ms, and the second video and its colours are still in place
        // afterwards.
        WallpaperHost host = lockScreen().play("unlock", "keyguard hidden", "wait 11100",
                "keyguard shown", "visible 0", "visible 4", "wait 500", "invisible 0", "invisible 4");

        assertEquals(Arrays.asList(0xFFC62828, 0xFFF9A825), host.signboard().getGradationColors());
        assertEquals(raw(R.raw.video1_main), video(host, 0));
    }

    @Test
    public void theVideoAfterTheLastIsTheFirst() {
        // lockScreen has already passed two screen-off rewinds, so a third rewind goes past the
        // second video and lands back on video0.
        WallpaperHost host = lockScreen().play(SCREEN_OFF);

        assertEquals(raw(R.raw.video0_main), video(host, 0));
        assertEquals(raw(R.raw.video0_cover), video(host, 4));
    }

    @Test
    public void swivelStateOnePlaysTheLockPartOnDisplayZeroOnly() {
        // Swivel state 1 reads the TIMINGS row with a 2000 ms lock start, and the cover at display
        // 4 stays paused at 0.
        WallpaperHost host = lockScreen().play("swivel 1").play(SCREEN_OFF).play(SCREEN_ON).play("wait 100");

        assertPlaying(host, 0, 2000, 2200);
        assertPausedAt(host, 4, 0, 0);
    }

    @Test
    public void idleTailIsHalfASecondOutsideSwivelStateMinusOne() {
        // With swivel state 1 the home screen starts at 30500, half a second before the point
        // where the state -1 tail of 28000 + 3000 would end. About 600 ms later the player is
        // gone.
        WallpaperHost host = new WallpaperHost().start().play("swivel 1", "attach 0 1080x2460", "visible 0", "wait 100");
        assertPlaying(host, 0, 30500, 30700);

        host.play("wait 500");
        assertNull(host.player(0));
    }

    @Test
    public void glesTwoFallsBackAndLessShowsTheToast() {
        // The first display is attached under one GL setting and gets the GLES 2 renderer. The
        // second is attached under a lower setting, which shows the toast and builds no player.
        WallpaperHost host = new WallpaperHost().start().play("gl 0x20000", "attach 0 1080x2460", "gl 0", "attach 4 1080x1240");

        assertTrue(ReflectionHelpers.getField(host.engine(0), "renderer") instanceof GLES20WallpaperRenderer);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gles_version), ShadowToast.getTextOfLatestToast());
        assertNull(host.player(4));
    }

    @Test
    public void withoutAdaptiveAodNothingGoesToTheSignboard() {
        WallpaperHost host = new WallpaperHost().start().play("aod off", "attach 0 1080x2460");

        assertNull(host.signboard().getGradationColors());
        // With adaptive AOD off the text colour still reads white, the same value as with it on.
        assertEquals(0xFFFFFFFF, host.textColour());
    }

    @Test
    public void lockScreenWallpaperKeepsTheLockAndHomePartsFromPlaying() {
        // After 1100 ms a lock part would normally be playing. Here both players are still, and no
        // camera-start receiver has been registered.
        WallpaperHost host = lockScreen().play("lockwallpaper on").play(SCREEN_OFF).play(SCREEN_ON).play("wait 1100");
        assertFalse(host.player(0).isPlaying());
        assertFalse(host.player(4).isPlaying());
        assertFalse(registeredActions().contains(CAMERA_START));

        // Unlocking does not start the home part while a lock screen wallpaper is set.
        host.play("unlock", "wait 300");
        assertFalse(host.player(0).isPlaying());
    }

    @Test
    public void keyguardListenerRegistersAtOnceWhenTheMonitorIsReady() {
        WallpaperHost host = new WallpaperHost();
        // The monitor is marked ready before start, so no ready broadcast is needed for the lock
        // part to play.
        KeyguardStateMonitor.setReady(true);
        host.start().play("keyguard shown", "attach 0 1080x2460", "wait 100");

        assertPlaying(host, 0, 1500, 1700);
    }
}
