/*
 * Holds the event rows and assertions the rule tests share, and tests one behaviour each by
 * playing events on a WallpaperHost and reading players, renderer fields, signboard colours and
 * registered receivers. Positions are checked within a window, because waits advance the clock in
 * 10 ms steps and playback can end between them.
 */
package com.lge.seamlesswallpaper.transform.wing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** One test per thing the wallpaper does, through the real wallpaper as WallpaperHost runs it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {
    static final String CAMERA_START = "com.lge.camera.action.START_CAMERA_APP";

    /** Boot onto the lock screen; both lock parts play once (swivel state -1: 1500-5500 ms). */
    static final String[] BOOT = {"ready", "keyguard shown", "attach 0 1080x2460", "attach 4 1080x1240",
            "visible 0", "visible 4", "wait 6000"};
    /** Screen off and on again on the lock screen. */
    static final String[] SCREEN_OFF = {"screen off", "invisible 0", "invisible 4", "wait 100"};
    static final String[] SCREEN_ON = {"screen on", "visible 0", "visible 4"};

    /** Boot, then one screen-off cycle that leaves both displays past their first launch. */
    static WallpaperHost lockScreen() {
        // The final 6000 ms lets the second lock part end, so a test can start from paused
        // players.
        return new WallpaperHost().start().play(BOOT).play(SCREEN_OFF).play(SCREEN_ON).play("wait 6000");
    }

    /**
     * Checks that the player exists, that it plays, and that its position lies inside from..to,
     * both ends included.
     */
    static void assertPlaying(WallpaperHost host, int displayId, long from, long to) {
        SimpleExoPlayer player = host.player(displayId);
        assertNotNull("display " + displayId + " has a player", player);
        assertTrue("display " + displayId + " plays", player.isPlaying());
        long position = player.getCurrentPosition();
        assertTrue("display " + displayId + " at " + position, position >= from && position <= to);
    }

    /**
     * Does not check for null first, so a missing player fails with an exception and not with an
     * assertion message.
     */
    static void assertPausedAt(WallpaperHost host, int displayId, long from, long to) {
        SimpleExoPlayer player = host.player(displayId);
        assertFalse("display " + displayId + " paused", player.isPlaying());
        long position = player.getCurrentPosition();
        assertTrue("display " + displayId + " at " + position, position >= from && position <= to);
    }

    static Uri video(WallpaperHost host, int displayId) {
        // The URI of the media item that is loaded now, compared against raw(id).
        return host.player(displayId).getCurrentMediaItem().playbackProperties.uri;
    }

    static Uri raw(int id) {
        return RawResourceDataSource.buildRawResourceUri(id);
    }

    static Set<String> registeredActions() {
        Set<String> actions = new HashSet<>();
        // Collects every action of every registered receiver in the application, not just the
        // wallpaper's own.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            wrapper.getIntentFilter().actionsIterator().forEachRemaining(actions::add);
        }
        return actions;
    }

    @Test
    public void startRegistersTheReceiversAndStopRemovesThem() {
        WallpaperHost host = new WallpaperHost().start().play("attach 0 1080x2460", "wait 4000");
        Set<String> wallpaperActions = new HashSet<>(Arrays.asList(Intent.ACTION_PACKAGE_CHANGED,
                "com.lge.seamlesswallpaper.action.SUCCESS_TO_UNLOCK", "com.lge.android.intent.action.LGSYSTEMSERVER_READY"));
        assertTrue(registeredActions().containsAll(wallpaperActions));

        // The posture event after stop checks that the removed callback does not rebuild a player.
        host.play("stop", "posture 100", "wait 100");

        Set<String> left = registeredActions();
        left.retainAll(wallpaperActions);
        // Receivers for other actions may remain; only the wallpaper's three have to be gone.
        assertEquals(new HashSet<>(), left);
        assertNull("posture callback removed", host.player(0));
    }

    @Test
    public void aDestroyedSurfaceFreesItsSlotForANewEngine() {
        WallpaperHost host = new WallpaperHost().start().play("attach 0 1080x2460", "attach 4 1080x1240", "destroy 4");
        assertNull(host.engine(4));

        // After the wait both displays play inside the 28000 to 31000 window.
        host.play("attach 4 1080x1240", "wait 100");

        assertNotSame(host.engine(0), host.engine(4));
        assertPlaying(host, 0, 28000, 31000);
        assertPlaying(host, 4, 28000, 31000);
    }

    @Test
    public void surfaceCreatedBuildsTheGles3RendererAndAPlayerForEachDisplay() {
        WallpaperHost host = new WallpaperHost().start().play("attach 0 1080x2460", "attach 4 1080x1240");

        Object renderer = ReflectionHelpers.getField(host.engine(0), "renderer");
        assertTrue(renderer instanceof GLES30WallpaperRenderer);
        assertEquals(raw(R.raw.video0_main), video(host, 0));
        assertEquals(raw(R.raw.video0_cover), video(host, 4));
    }

    @Test
    public void surfaceChangedTurnsTheVideoAndPlaysUnlessTheScreenMoves() {
        WallpaperHost host = new WallpaperHost().start().play("attach 0 1080x2460", "changed 0 2460x1080 90");
        Object renderer = ReflectionHelpers.getField(host.engine(0), "renderer");
        // Rotating the display by 90 degrees leaves the renderer with a video rotation of 270, and
        // the width and height are swapped.
        assertEquals(270, (int) ReflectionHelpers.getField(renderer, "mVideoRotation"));
        assertEquals(2460, (int) ReflectionHelpers.getField(renderer, "mScreenWidth"));

        // After 3100 ms no player is left, as in the home-screen tail.
        host.play("wait 3100");
        assertNull(host.player(0));
        // A size change under swivel state 0 does not replay. Back at -1, the same change plays
        // again.
        host.play("swivel 0", "changed 0 1080x2460 0", "wait 100");
        assertNull(host.player(0));
        host.play("swivel -1", "changed 0 1080x2460 0", "wait 100");
        assertPlaying(host, 0, 28000, 31000);
    }

    @Test
    public void lockScreenPlaysTheLockPartOnBothDisplaysThenPauses() {
        WallpaperHost host = lockScreen().play(SCREEN_OFF).play(SCREEN_ON).play("wait 100");

        // The camera-start receiver is present only while the lock part is on screen.
        assertPlaying(host, 0, 1500, 1700);
        assertPlaying(host, 4, 1500, 1700);
        assertTrue(registeredActions().contains(CAMERA_START));

        // 4000 ms later the parts have ended near 5500.
        host.play("wait 4000");
        assertPausedAt(host, 0, 5400, 5600);
        assertPausedAt(host, 4, 5400, 5600);
    }

    @Test
    public void unlockPlaysTheHomePartOnBothDisplaysThenReleasesThem() {
        WallpaperHost host = lockScreen().play("unlock", "keyguard hidden", "wait 300");

        // Home part for swivel state -1 starts at 20000. After 300 ms both players are inside
        // 20000 to 20300.
        assertPlaying(host, 0, 20000, 20300);
        assertPlaying(host, 4, 20000, 20300);

        // 11000 ms later the home part has ended and both players are gone.
        host.play("wait 11000");
        assertNull(host.player(0));
        assertNull(host.player(4));
    }

    @Test
    public void homeScreenPlaysTheIdleTailThenReleasesThePlayer() {
        WallpaperHost host = new WallpaperHost().start().play("attach 0 1080x2460", "visible 0", "wait 100");

        assertPlaying(host, 0, 28000, 28200);

        host.play("wait 3000");
        assertNull(host.player(0));
    }

    @Test
    public void allDisplaysOffWhileLockedRewindsBothToTheNextVideo() {
        // BOOT leaves both displays past their lock part, and SCREEN_OFF turns them both off. Both
        // then rest at 0 on the next video.
        WallpaperHost host = new WallpaperHost().start().play(BOOT).play(SCREEN_OFF);

        assertPausedAt(host, 0, 0, 0);
        assertPausedAt(host, 4, 0, 0);
        assertEquals(raw(R.raw.video1_main), video(host, 0));
        assertEquals(raw(R.raw.video1_cover), video(host, 4));
    }

    @Test
    public void coloursGoToTheSignboardAndTheLockScreen() {
        WallpaperHost host = new WallpaperHost().start().play("attach 0 1080x2460");

        assertEquals(Arrays.asList(0xFF1565C0, 0xFF2E7D32), host.signboard().getGradationColors());
        assertEquals("TOP_BOTTOM", host.signboard().getGradationOrientation());
        assertEquals(0xFFFFFFFF, host.textColour());
    }

    @Test
    public void setupWizardChangeReappliesTheColoursOnce() {
        WallpaperHost host = new WallpaperHost().start().play("setupwizard");

        assertEquals(Arrays.asList(0xFF1565C0, 0xFF2E7D32), host.signboard().getGradationColors());
        assertEquals(0xFFFFFFFF, host.textColour());
        // The package-change receiver is gone after one run, so the colours are applied only once.
        assertFalse(registeredActions().contains(Intent.ACTION_PACKAGE_CHANGED));
    }

    @Test
    public void cameraStartJumpsToTheIdleTailAndStopReplaysTheLockPart() {
        // Camera start jumps both displays to 28000. Camera stop takes them back to the 1500 lock
        // start.
        WallpaperHost host = lockScreen().play(SCREEN_OFF).play(SCREEN_ON).play("camera start", "wait 100");
        assertPlaying(host, 0, 28000, 28200);
        assertPlaying(host, 4, 28000, 28200);

        host.play("camera stop", "wait 100");
        assertPlaying(host, 0, 1500, 1700);
        assertPlaying(host, 4, 1500, 1700);
    }

    @Test
    public void postureChangesPlayTheSwivelAndNonSwivelParts() {
        // The new posture plays the lock part from 2500, which matches the swivel state 2 row.
        WallpaperHost host = lockScreen().play("posture 100", "wait 100");
        assertPlaying(host, 0, 2500, 2700);
        assertPlaying(host, 4, 2500, 2700);

        // With display 4 invisible, only display 0 plays the 2000 ms part of the swivel state 1
        // row, while display 4 stays where it stopped.
        host.play("wait 3000", "invisible 4", "posture 200", "wait 100");
        assertPlaying(host, 0, 2000, 2200);
        assertPausedAt(host, 4, 5400, 5600);
    }

    @Test
    public void keyguardListenerRegistersWhenTheSystemServerIsReady() {
        // Before "ready" the keyguard state is not followed, so the display plays the home tail
        // from 28000 instead of a lock part.
        WallpaperHost host = new WallpaperHost().start().play("keyguard shown", "attach 0 1080x2460", "wait 100");
        assertPlaying(host, 0, 28000, 28200);

        host.play("ready", "keyguard shown", "changed 0 1080x2460 0", "wait 100");
        assertPlaying(host, 0, 1500, 1700);
    }

    @Test
    public void playerErrorRebuildsThePlayerAndRestartsThePart() throws Exception {
        WallpaperHost host = new WallpaperHost().start().play("attach 0 1080x2460", "visible 0", "wait 1000");
        SimpleExoPlayer failing = host.player(0);

        // The message handler runs on the player's thread and throws there. The player reports
        // that as a playback error.
        failing.createMessage((type, payload) -> {
            throw ExoPlaybackException.createForSource(new IOException("read error"));
        }).send();
        host.play("wait 100");

        assertNotSame(failing, host.player(0));
        // A new player took the failed one's place, and it plays the idle tail again from 28000.
        assertPlaying(host, 0, 28000, 28200);
    }
}
