/*
 * Runs the wallpaper service under Robolectric and plays device events on it, each event a short
 * word row. Device state is set through framework shadows and static setters, and broadcasts go
 * through the application. After every event the main looper and each player's playback looper are
 * run until nothing is due. Engines are kept by display id, and reflection reaches engine fields
 * the tests read. The same calls serve a command-line run, which prints the state after each wait,
 * and the tests, which print nothing.
 */
package com.lge.seamlesswallpaper.transform.wing;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.lge.display.DisplayManagerHelper;
import com.lge.framework.ShadowFrameworkResources;
import com.lge.provider.signboard.SignboardProvider;
import com.lge.systemservice.core.KeyguardStateMonitor;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.PostureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * The host part: does for the wallpaper what Android does and Robolectric does not, and plays
 * device events on it. Started by
 * {@code mvn -q test -Dtest=WallpaperHost -Devents="ready; attach 0 1080x2460; ..."}, events
 * apart by ";". The tests drive the wallpaper through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
    private final Application mApplication = RuntimeEnvironment.getApplication();
    /**
     * A TreeMap, so printState lists the displays in id order.
     */
    private final Map<Integer, WallpaperService.Engine> mEngines = new TreeMap<>();
    private final List<Display> mDisplays = new ArrayList<>();
    /**
     * Output goes nowhere unless run() redirects it to standard out.
     */
    private PrintStream mOut = new PrintStream(OutputStream.nullOutputStream());
    private ServiceController<SeamlessWallpaperService> mController;
    private SignboardProvider mSignboard;

    /** The device as it boots: system server not ready, swivel state -1, posture normal, GLES 3. */
    public WallpaperHost() {
        // These values are static and would carry over from an earlier test, so every new host
        // resets them.
        KeyguardStateMonitor.setReady(false);
        DisplayManagerHelper.setSwivelState(-1);
        ShadowFrameworkResources.setAdaptiveAodSupported(true);
        setGlVersion(0x30000);
        mDisplays.add(mApplication.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY));
        // The loop adds displays until index 4 exists, so the display ids in events map straight
        // onto list positions 0 to 4.
        while (mDisplays.size() <= 4) {
            int id = ShadowDisplayManager.addDisplay("");
            mDisplays.add(mApplication.getSystemService(DisplayManager.class).getDisplay(id));
        }
    }

    /** Registers the signboard stand-in and builds the wallpaper service. */
    public WallpaperHost start() {
        mSignboard = Robolectric.setupContentProvider(SignboardProvider.class, "com.lge.provider.signboard");
        // create() has to run before any engine is attached, because attach asks the service for
        // its engines.
        mController = Robolectric.buildService(SeamlessWallpaperService.class).create();
        idle();
        return this;
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        mOut = System.out;
        start();
        // A missing property becomes one blank event, which play skips.
        play(System.getProperty("events", "").split(";"));
    }

    public WallpaperHost play(String... events) {
        for (String event : events) {
            // A trailing ";" or a doubled ";" leaves blank events, and those are skipped here.
            if (event.isBlank()) {
                continue;
            }
            mOut.println("> " + event.trim());
            // A failing event is printed and skipped, so one bad event does not stop the rest. The
            // loopers are still run afterwards.
            try {
                playOne(event.trim().split("\\s+"));
            } catch (RuntimeException e) {
                mOut.println("  failed: " + e);
            }
            idle();
        }
        return this;
    }

    private void playOne(String[] e) {
        // Only on, shown and start count as true. Any other second word, such as off, hidden or
        // stop, turns the flag off.
        boolean on = e.length > 1 && ("on".equals(e[1]) || "shown".equals(e[1]) || "start".equals(e[1]));
        switch (e[0]) {
            case "attach": {
                int displayId = Integer.parseInt(e[1]);
                WallpaperService.Engine engine = service().onCreateEngine();
                Context displayContext = service().createDisplayContext(mDisplays.get(displayId));
                // The display context is set before onCreate, so the engine knows its display from
                // its first callback.
                ReflectionHelpers.setField(engine, "mDisplayContext", displayContext);
                // The engine has to be in the map before setSurfaceFrame, because that method
                // looks the engine up by display id.
                mEngines.put(displayId, engine);
                SurfaceHolder holder = setSurfaceFrame(displayId, e[2]);
                engine.onCreate(holder);
                engine.onSurfaceCreated(holder);
                // The width and height come back from the frame that setSurfaceFrame just set.
                // Example: "attach 4 1080x1240" passes 1080 and 1240.
                engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());
                break;
            }
            case "changed": {
                int displayId = Integer.parseInt(e[1]);
                // The angle is given in degrees and turned into a rotation index. Example: 90
                // gives 1.
                shadowOf(mDisplays.get(displayId)).setRotation(Integer.parseInt(e[3]) / 90);
                SurfaceHolder holder = setSurfaceFrame(displayId, e[2]);
                engine(displayId).onSurfaceChanged(holder, PixelFormat.RGBX_8888, holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());
                break;
            }
            case "visible":
            case "invisible":
                engine(Integer.parseInt(e[1])).onVisibilityChanged("visible".equals(e[0]));
                break;
            case "destroy": {
                // Removing the engine first frees the display id, so a later attach can fill it.
                // An unknown id gives a null engine and fails here, and play reports it.
                WallpaperService.Engine engine = mEngines.remove(Integer.parseInt(e[1]));
                engine.onSurfaceDestroyed(engine.getSurfaceHolder());
                break;
            }
            case "screen":
                shadowOf(mApplication.getSystemService(PowerManager.class)).setIsInteractive(on);
                break;
            case "keyguard":
                KeyguardStateMonitor.setShowing(on);
                break;
            case "lockwallpaper":
                KeyguardStateMonitor.setHasLockscreenWallpaper(on);
                break;
            case "ready":
                KeyguardStateMonitor.setReady(true);
                // The monitor is marked ready before the broadcast is sent, so a receiver that
                // checks it on arrival already sees the ready state.
                mApplication.sendBroadcast(new Intent("com.lge.android.intent.action.LGSYSTEMSERVER_READY"));
                break;
            case "unlock":
                mApplication.sendBroadcast(new Intent("com.lge.seamlesswallpaper.action.SUCCESS_TO_UNLOCK"));
                break;
            case "camera":
                mApplication.sendBroadcast(new Intent(on ? "com.lge.camera.action.START_CAMERA_APP" : "com.lge.camera.action.STOP_CAMERA_APP"));
                break;
            case "setupwizard":
                mApplication.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.android.LGSetupWizard")));
                break;
            case "swivel":
                DisplayManagerHelper.setSwivelState(Integer.parseInt(e[1]));
                break;
            case "posture":
                ((PostureManager) new LGContext(mApplication).getLGSystemService("postureservice")).setSwivelState(Integer.parseInt(e[1]));
                break;
            case "gl":
                // decode accepts hex such as "0x20000" as well as plain decimals.
                setGlVersion(Integer.decode(e[1]));
                break;
            case "aod":
                ShadowFrameworkResources.setAdaptiveAodSupported(on);
                break;
            case "wait":
                // The clock moves before the state is printed, so the print shows the positions
                // after the wait.
                advance(Integer.parseInt(e[1]));
                printState();
                break;
            case "stop":
                mController.destroy();
                break;
            default:
                mOut.println("  unknown event, skipped");
        }
    }

    private SurfaceHolder setSurfaceFrame(int displayId, String size) {
        String[] wh = size.split("x");
        SurfaceHolder holder = engine(displayId).getSurfaceHolder();
        ((Rect) ReflectionHelpers.getField(holder, "mSurfaceFrame")).set(0, 0, Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
        return holder;
    }

    private void setGlVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf(mApplication.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(info);
    }

    /**
     * Runs what is due now on the main thread and on each player's thread, waiting (5 s at most)
     * while a player still loads its video on ExoPlayer's loader thread.
     */
    private void idle() {
        // The deadline is wall-clock time. A loader that never finishes costs at most about five
        // seconds per call.
        long deadline = System.currentTimeMillis() + 5000;
        boolean loading = true;
        // At least three passes always run, so work that one looper posts to another is still
        // carried out. More passes follow only while a player loads and the deadline has not
        // passed.
        for (int i = 0; i < 3 || loading && System.currentTimeMillis() < deadline; i++) {
            loading = false;
            for (int displayId : mEngines.keySet()) {
                SimpleExoPlayer player = player(displayId);
                if (player != null) {
                    // Player loopers go before the main looper in each pass, so that player events
                    // posted to the main thread are handled in the same pass.
                    shadowOf(player.getPlaybackLooper()).idle();
                    loading |= player.isLoading();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (loading) {
                try {
                    // A short real sleep gives the loader thread time to move on.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Advances the clock in 10 ms steps, so that the players keep up with the main thread. */
    private void advance(int ms) {
        // Example: advance(25) runs the main looper for 10, 10 and then 5 ms, and every looper is
        // run after each step.
        for (int i = 0; i < ms; i += 10) {
            ShadowLooper.idleMainLooper(Math.min(10, ms - i), TimeUnit.MILLISECONDS);
            idle();
        }
    }

    private void printState() {
        for (Map.Entry<Integer, WallpaperService.Engine> entry : mEngines.entrySet()) {
            SimpleExoPlayer player = player(entry.getKey());
            mOut.println("  display " + entry.getKey() + ": " + (player == null ? "no player"
                    : player.getCurrentPosition() + " ms, " + (player.isPlaying() ? "playing" : "paused")));
        }
        mOut.println("  text colour: " + Integer.toHexString(textColour()));
        List<Integer> colors = mSignboard.getGradationColors();
        // Two colours are read whenever a gradient exists.
        mOut.println("  gradient: " + (colors == null ? "none" : Integer.toHexString(colors.get(0)) + " " + Integer.toHexString(colors.get(1))
                + " " + mSignboard.getGradationOrientation()));
    }

    public SeamlessWallpaperService service() {
        return mController.get();
    }

    public WallpaperService.Engine engine(int displayId) {
        return mEngines.get(displayId);
    }

    public SimpleExoPlayer player(int displayId) {
        // The field holds null once the engine has released its player, which tests read as "no
        // player".
        return ReflectionHelpers.getField(engine(displayId), "mediaPlayer");
    }

    public SignboardProvider signboard() {
        return mSignboard;
    }

    /** The lock screen's text colour that the wallpaper last set. */
    public int textColour() {
        // Reads 0 when the wallpaper has never set the value.
        return Settings.Secure.getInt(mApplication.getContentResolver(), "adaptive_color_live_wallpaper", 0);
    }
}
