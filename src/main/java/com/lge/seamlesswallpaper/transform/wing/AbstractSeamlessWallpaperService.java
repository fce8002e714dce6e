/*
 * Drives a video live wallpaper that can run one engine on display 0 and one on display 4. Each
 * engine plays a raw video resource through ExoPlayer into its own GL surface. Subclasses supply
 * the resource ids, the colors, and the millisecond offsets of the home and lock sections for each
 * swivel state and display. Keyguard, unlock, camera, package and posture events arrive through
 * receivers and callbacks. These update shared flags such as mIsKeyguardHidden and mUnlocking,
 * then post messages to each engine's mPlayerHandler, which seeks to the matching section and
 * plays it. When no engine is visible, checkAllDisplayOff advances the shared video index and then
 * either rewinds the players or plays the idle tail.
 */
package com.lge.seamlesswallpaper.transform.wing;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.internal.policy.IKeyguardService;
import com.android.internal.policy.IKeyguardStateCallback;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;
import com.lge.display.DisplayManagerHelper;
import com.lge.systemservice.core.IPostureStateCallback;
import com.lge.systemservice.core.KeyguardStateMonitor;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.PostureManager;

import java.util.ArrayList;

/**
 * Implements ServiceConnection so onServiceConnected can wrap a keyguard binder. The engines are
 * inner classes that read and write this service's fields directly, so both share index, the
 * keyguard flags, the lock rendezvous flags and the receivers.
 */
public abstract class AbstractSeamlessWallpaperService extends WallpaperService implements ServiceConnection {
    /**
     * Keyguard binder set in onServiceConnected and set back to null in onServiceDisconnected.
     */
    private IKeyguardService mService;

    private DisplayManagerHelper mDisplayManagerHelper ;
    private PowerManager mPowerManager;
    private KeyguardStateMonitor mKeyguardStateMonitor;
    private IKeyguardStateCallback mKeyguardStateCallback;
    /**
     * True while the keyguard is not showing. It starts true and is set by onShowingStateChanged
     * and by the unlock broadcast. Throughout the engines it chooses between the lock section
     * (false) and the home or idle sections (true).
     */
    private boolean mIsKeyguardHidden = true;
    /**
     * Two engine slots filled by onCreateEngine. Each engine clears its own slot in
     * onSurfaceDestroyed by matching display ids. Code that coordinates displays mostly finds an
     * engine with getVideoEngine(0) or getVideoEngine(4) rather than by slot.
     */
    private VideoEngine mVideoEngine;
    private VideoEngine mVideoEngine2;
    private Handler mHandler;
    /**
     * Raw resource ids from getAssetFilesIds. The first half play on display 0 and the second half
     * on other displays, so fids[index] and fids[index + mVideoCount] form one pair. For example,
     * with 6 ids mVideoCount is 3, and video 1 uses fids[1] on display 0 and fids[4] on the cover.
     */
    private int[] fids;
    private int mVideoCount;
    /**
     * True when there is exactly one pair. In that case increaseIndex returns at once, and
     * rewindMainSurface and reInitMediaPlayer reuse an existing player instead of rebuilding it.
     */
    private boolean mIsSingleVideo;
    private boolean mLongTouch = false;
    private int mTouchStatus = 0xc8;
    private BroadcastReceiver mPackageStatusReceiver;
    private BroadcastReceiver mCameraStartReceiver;
    private long touchDownTime = 0;
    private long currentTime = 0;
    private BroadcastReceiver mUnlockReceiver;
    private BroadcastReceiver mLGSystemServerReadyReceiver;
    private PostureManager mPostureManager;
    /**
     * Shared position in the video list. Both engines, the color lookups and resetAodGradient read
     * it, and only increaseIndex changes it.
     */
    private int index = 0;
    private int indexSecondary = 0;
    /**
     * Shared by both engines. It is set while a home or swivel sequence runs so that the next
     * visible event is consumed without restarting playback. It is cleared by that event, by
     * MSG_PLAY_END, or when checkAllDisplayOff finds every display off.
     */
    private boolean mUnlocking = false;
    /**
     * Mirrors the keyguard callback. When true, a visible lock screen skips the lock section, and
     * reInitMediaPlayer rebuilds the player every time.
     */
    private boolean mHasLockscreenWallpaper;
    /**
     * onCreate divides the length of this array by 2 to get the number of main/cover pairs, so the
     * main ids come first and the cover ids second.
     */
    protected abstract int[] getAssetFilesIds();
    /**
     * Resource id of an int array that setLockTextColor reads at the current index.
     */
    public abstract int getTextColorId();
    /**
     * Two gradient colors per video, read at [i * 2] and [i * 2 + 1] by resetAodGradient.
     */
    public abstract int[] getColorDatas() ;
    /**
     * These return positions in milliseconds. Callers treat the home section as 11000 ms long
     * starting at getTimeToEnterHome, and the lock section as running getPeriodToEnterLock ms from
     * getTimeToEnterLock. The swivel argument is usually the value of
     * DisplayManagerHelper.getSwivelState; the swivel messages pass the literal 2 or 1 instead.
     */
    public abstract int getTimeToEnterHome(int swivelStatus, int displayId);
    public abstract int getTimeToEnterLock(int swivelStatus, int displayId);
    public abstract int getPeriodToEnterLock(int swivelStatus);
    public abstract String getTag();

    /**
     * Rendezvous flags for playSeekToLock. Each display sets its own flag when it asks for the
     * lock section, and whichever display asks second starts both. MSG_SEEKTOLOCK_DONE clears both
     * flags, and checkAllDisplayOff clears the flag of any hidden display.
     */
    private boolean mRequestSeekToLockMain;
    private boolean mRequestSeekToLockCover;

    /**
     * Message codes for VideoEngine.mPlayerHandler, except MSG_PLAY_LIMIT, which is handled by
     * mPlayLimitHandler.
     */
    private static final int MSG_PAUSE = 101;
    private static final int MSG_START = 102;
    private static final int MSG_SEEKTOHOME = 100;
    private static final int MSG_IDLE = 103;
    private static final int MSG_LOCK = 105;
    private static final int MSG_PLAY_LIMIT = 106;
    private static final int MSG_FORCED_START_COVER_ONLY = 107;
    private static final int MSG_SEEKTOLOCK_DONE = 108;
    private static final int MSG_SEEKTO_SWIVEL_START = 109;
    private static final int MSG_SEEKTO_SWIVEL_END = 110;
    private static final int MSG_PLAY_END = 111;
    private static final int MSG_SEEKTO_NONSWIVEL_START = 112;

    /**
     * Values of the state passed to onSwivelStateChanged. These differ from the values returned by
     * DisplayManagerHelper.getSwivelState, which the code compares against -1, 0 and 1.
     */
    private static final int SWIVEL_NORMAL              = 100;
    private static final int SWIVEL_OVERFLIP            = 101;
    private static final int SWIVEL_SWIVELLING          = 200;

    @Override
    public void onCreate() {
        super.onCreate();
        bindToKeyguard();
        registerReceiver();
        registerUnlockReceiver();
        mHandler = new Handler();

        // If getAssetFilesIds throws, the exception is printed and fids stays null with
        // mVideoCount 0. Later player builds then throw when they index fids, and
        // initMediaplayer's catch logs the error.
        try {
            fids = getAssetFilesIds();

            mVideoCount = fids.length / 2;
            mIsSingleVideo = mVideoCount == 1;

            // indexSecondary is kept at index + mVideoCount; increaseIndex restores that relation
            // after each advance.
            indexSecondary = index + mVideoCount;
        } catch ( Exception e) {
            e.printStackTrace();
        }

        // Created after the try so it exists even when the ids could not be read. The engines call
        // getSwivelState on it for almost every playback decision.
        mDisplayManagerHelper = new DisplayManagerHelper(getApplicationContext());
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // The posture service lookup may return null. The callback is registered only when it is
        // non-null, and onDestroy unregisters it under the same check.
        mPostureManager = (PostureManager) new LGContext(this).getLGSystemService("postureservice");
        if(mPostureManager != null) {
            mPostureManager.registerPostureStateCallback(mPostureStateCallback);
        }
    }

    @Override
    public Engine onCreateEngine() {
        Log.d(getTag(),"onCreateEngine");
        if(mVideoEngine==null || mVideoEngine.getEngineDisplayId() !=0 && mVideoEngine.getEngineDisplayId() !=4) {
            Log.d(getTag(),"onCreateEngine : First create");
            mVideoEngine = new VideoEngine(AbstractSeamlessWallpaperService.this);
            return mVideoEngine;
        }
        if(mVideoEngine2==null || mVideoEngine2.getEngineDisplayId() !=0 && mVideoEngine2.getEngineDisplayId() !=4) {
            Log.d(getTag(),"onCreateEngine : second create");
            mVideoEngine2 = new VideoEngine(AbstractSeamlessWallpaperService.this);
            return mVideoEngine2;
        }

        if(mVideoEngine.getEngineDisplayId() == mVideoEngine2.getEngineDisplayId()) {
            if(mVideoEngine.mGlSurfaceView == null)
            {
                Log.d(getTag(),"onCreateEngine : duplicated create - reinit engine1");
                mVideoEngine = new VideoEngine(AbstractSeamlessWallpaperService.this);
                return mVideoEngine;
            }

            if(mVideoEngine2.mGlSurfaceView == null)
            {
                Log.d(getTag(),"onCreateEngine : duplicated create - reinit engine2");
                mVideoEngine2 = new VideoEngine(AbstractSeamlessWallpaperService.this);
                return mVideoEngine2;
            }
            Log.d(getTag(),"onCreateEngine : duplicated create - I don't know");

            return mVideoEngine;
        } else {
            Log.d(getTag(),"onCreateEngine : I don't know");
            return mVideoEngine;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IKeyguardService.Stub.asInterface(service);
        try {
            mService.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                public void binderDied() {
                    Log.e(getTag(), "Keyguard binder died!");
                }
            }, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(getTag(), e.toString());
        }
        try {
            mService.addStateMonitorCallback(new IKeyguardStateCallback.Stub() {
                public void onInputRestrictedStateChanged(boolean enabled) throws RemoteException {}
                public void onShowingStateChanged(boolean showing) throws RemoteException {}
                public void onSimSecureStateChanged(boolean simSecure)
                        throws RemoteException {}
                public void onTrustedChanged(boolean trusted) {}
                public void onHasLockscreenWallpaperChanged(boolean hasLockscreenWallpaper) {}
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d(getTag(), e.toString());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(getTag(), "onServiceDisconnected!");
        mService = null;
    }

    @Override
    public void onDestroy() {
        unregisterUnlockReceiver();
        unregisterReceiver();
        unregisterReceiverCamera();
        unbindToKeyguard();
        if(mPostureManager != null) {
            mPostureManager.unregisterPostureStateCallback(mPostureStateCallback);
        }
        super.onDestroy();
    }

    /**
     * Creates the monitor once, then tries to register the listener now. It tries again when the
     * system server ready broadcast arrives, because registerKeyguardStateMonitor returns early
     * while the monitor reports not ready.
     */
    private void bindToKeyguard() {
        if (mKeyguardStateMonitor == null) {
            mKeyguardStateMonitor = new KeyguardStateMonitor(getBaseContext());
            Log.d(getTag(), "mKeyguardStateMonitor: " + mKeyguardStateMonitor);
        }
        registerLGSystemServerReady();
        registerKeyguardStateMonitor();
    }

    private void unbindToKeyguard() {
        unregisterKeyguardStateMonitor();
        unregisterLGSystemServerReady();
    }

    private void registerReceiver() {
        // The receiver is registered only while the setup wizard's home component is not disabled.
        // On a package change for that package it pushes the gradient and text color once, then
        // removes itself.
        if (isComponentEnabled() && mPackageStatusReceiver == null) {
            mPackageStatusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // getDataString returns the data URI as a string, so the package arrives as
                    // the scheme "package:" followed by the package name, which is why the
                    // comparison includes the prefix.
                    String packageName = intent.getDataString();
                    Log.i(getTag(), "received action = " + intent.getAction() + ", packageName = " + packageName);
                    if ("package:com.android.LGSetupWizard".equals(packageName)) {
                        resetAodGradient();
                        setLockTextColor();
                        unregisterReceiver();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            intentFilter.addDataScheme("package");
            getBaseContext().registerReceiver(mPackageStatusReceiver ,intentFilter);
        }
    }
    private void unregisterReceiver() {
        Log.d(getTag(), "unregisterReceiver()");
        if (mPackageStatusReceiver != null) {
            unregisterReceiver(mPackageStatusReceiver);
            mPackageStatusReceiver = null;
        }
    }
    /**
     * Registered when an engine queues the lock section and removed when it queues idle. The
     * camera start action sends both engines to the idle tail. The stop action replays
     * onVisibilityChanged(true) on both engines, which chooses lock or idle from the current
     * keyguard state.
     */
    private void registerReceiverCamera() {
        Log.d(getTag(), "registerReceiver(Camera)");
        if (mCameraStartReceiver == null) {
            mCameraStartReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.i(getTag(), "received action = " + intent.getAction());
                    String action = intent.getAction();

                    if ("com.lge.camera.action.START_CAMERA_APP".equals(action)) {
                        if(mVideoEngine != null) {
                            mVideoEngine.playSeekToIdle();
                        }
                        if(mVideoEngine2 != null) {
                            mVideoEngine2.playSeekToIdle();
                        }
                    } else {
                        if(mVideoEngine != null) {
                            mVideoEngine.onVisibilityChanged(true);
                        }
                        if(mVideoEngine2 != null) {
                            mVideoEngine2.onVisibilityChanged(true);
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lge.camera.action.START_CAMERA_APP");
            intentFilter.addAction("com.lge.camera.action.STOP_CAMERA_APP");
            getBaseContext().registerReceiver(mCameraStartReceiver ,intentFilter);
        }
    }

    private void unregisterReceiverCamera() {
        Log.d(getTag(), "unregisterReceiver(Camera)");
        if (mCameraStartReceiver != null) {
            unregisterReceiver(mCameraStartReceiver);
            mCameraStartReceiver = null;
        }
    }
    /**
     * Returns false when the lookup throws, for example when the component does not exist. In that
     * case registerReceiver adds no package receiver.
     */
    private boolean isComponentEnabled() {
        boolean value = false;
        try {
            int componentEnabledSetting = getPackageManager().getComponentEnabledSetting(new ComponentName("com.android.LGSetupWizard","com.android.LGSetupWizard.SetupHomeInit"));
            value = PackageManager.COMPONENT_ENABLED_STATE_DISABLED != componentEnabledSetting;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Pushes the gradient of the video after the current one, wrapping at the end. For example,
     * with 3 videos and index 2, nextIndex is 0, so colors [0] and [1] are sent as a top-to-bottom
     * gradient through a content provider call.
     */
    private void resetAodGradient() {
        // framework boolean resource: adaptive AOD support
        boolean supported_aod = getApplicationContext().getResources().getBoolean(33947796);
        if(!supported_aod) {
            Log.d(getTag(), "AOD is not supported, so ignore AOD color logic");
            return;
        }

        int nextIndex = (index + 1 >= mVideoCount)? 0 : index + 1;
        ArrayList<Integer> list = new ArrayList<>();
        list.add(getColorDatas()[nextIndex * 2]);
        list.add(getColorDatas()[nextIndex * 2 + 1]);
        Bundle bundle = new Bundle();
        bundle.putString("category", "");
        bundle.putString("facetype", "");
        bundle.putString("gradationOrientation", GradientDrawable.Orientation.TOP_BOTTOM.toString());
        bundle.putIntegerArrayList("gradationColors", list);
        getContentResolver().call(Uri.parse("content://com.lge.provider.signboard/signboard?notify=true"), "setGradationColor", null, bundle);
        Log.d(getTag(), "ContentProvider.call(), setGradationColor setGradationColor = " + list);
    }
    private void setLockTextColor() {
        // Uses the current index, unlike resetAodGradient, which uses the next one. The color is
        // written to a secure setting, so the array must hold at least mVideoCount entries.
        int color = getResources().getIntArray(getTextColorId())[index];
        Settings.Secure.putInt(getContentResolver(), "adaptive_color_live_wallpaper", color);
        Log.d(getTag(), "Set text color " + color);
    }

    private void registerUnlockReceiver() {
        // After a successful unlock with no lock screen wallpaper, it drops queued messages on
        // both engines and asks each one to play the home section 100 ms later. The keyguard is
        // marked hidden here without waiting for the monitor callback.
        if (mUnlockReceiver == null) {
            mUnlockReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    Log.d(getTag(), "Received: " + action);

                    if (action != null &&
                            action.equals("com.lge.seamlesswallpaper.action.SUCCESS_TO_UNLOCK")) {
                        if(!mHasLockscreenWallpaper) {
                            if (mVideoEngine != null){
                                mVideoEngine.mPlayerHandler.removeCallbacksAndMessages(null);
                                mVideoEngine.mPlayerHandler.sendEmptyMessageDelayed(MSG_SEEKTOHOME, 100);
                            }
                            if (mVideoEngine2 != null) {
                                mVideoEngine2.mPlayerHandler.removeCallbacksAndMessages(null);
                                mVideoEngine2.mPlayerHandler.sendEmptyMessageDelayed(MSG_SEEKTOHOME, 100);
                            }
                            mIsKeyguardHidden = true;
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lge.seamlesswallpaper.action.SUCCESS_TO_UNLOCK");
            getBaseContext().registerReceiver(mUnlockReceiver, intentFilter);
        }
    }

    private void unregisterUnlockReceiver() {
        Log.d(getTag(), "unregisterUnlockReceiver()");
        if (mUnlockReceiver != null) {
            unregisterReceiver(mUnlockReceiver);
            mUnlockReceiver = null;
        }
    }

    private void registerLGSystemServerReady() {
        // Retries listener registration once the system server announces it is ready, for the case
        // where the monitor was not ready during onCreate.
        Log.d(getTag(), "registerLGSystemServerReady(), mLGSystemServerReadyReceiver: " + mLGSystemServerReadyReceiver);
        if (mLGSystemServerReadyReceiver == null) {
            mLGSystemServerReadyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    Log.d(getTag(), "RECEIVED: " + action);

                    if ("com.lge.android.intent.action.LGSYSTEMSERVER_READY".equals(action)) {
                        registerKeyguardStateMonitor();
                    }
                }
            };
            getBaseContext().registerReceiver(mLGSystemServerReadyReceiver, new IntentFilter("com.lge.android.intent.action.LGSYSTEMSERVER_READY"));
        }
    }

    private void unregisterLGSystemServerReady() {
        Log.d(getTag(), "unregisterLGSystemServerReady(), mLGSystemServerReadyReceiver: " + mLGSystemServerReadyReceiver);
        if (mLGSystemServerReadyReceiver != null) {
            getBaseContext().unregisterReceiver(mLGSystemServerReadyReceiver);
            mLGSystemServerReadyReceiver = null;
            Log.d(getTag(), "unregisterLGSystemServerReady: " + mLGSystemServerReadyReceiver);
        }
    }
    /**
     * Builds the callback stub once and registers it. Nothing happens until the monitor exists and
     * reports ready.
     */
    private void registerKeyguardStateMonitor() {
        Log.d(getTag(), "registerKeyguardStateMonitor(), mKeyguardStateMonitor: " + mKeyguardStateMonitor + ", mKeyguardStateCallback: " + mKeyguardStateCallback);
        if (mKeyguardStateMonitor == null || !KeyguardStateMonitor.isReady()) {
            Log.i(getTag(), "KeyguardStateMonitor is not ready. mKeyguardStateMonitor: " + mKeyguardStateMonitor);
            return;
        }

        if (mKeyguardStateCallback == null) {
            mKeyguardStateCallback = new com.android.internal.policy.IKeyguardStateCallback.Stub() {
                public void onSimSecureStateChanged(boolean simSecure) throws RemoteException {
                    Log.d(getTag(), "onSimSecureStateChanged: " + String.valueOf(simSecure));
                }

                // This is the main source of mIsKeyguardHidden: a showing keyguard sets it to
                // false, and a hidden one sets it to true.
                public void onShowingStateChanged(boolean isShowing) throws RemoteException {
                    if (isShowing) {
                        mIsKeyguardHidden = false;
                    }else {
                        mIsKeyguardHidden = true;
                    }
                    Log.d(getTag(), "onShowingStateChanged: " + String.valueOf(isShowing) + ", mIsKeyguardHidden = " + mIsKeyguardHidden);
                }

                public void onInputRestrictedStateChanged(boolean inputRestricted) throws RemoteException {
                    Log.d(getTag(), "onInputRestrictedStateChanged: " + String.valueOf(inputRestricted));
                }

                public void onTrustedChanged(boolean trusted) {
                    Log.d(getTag(), "onTrustedChanged: " + String.valueOf(trusted));
                }

                // Stored for the engines: a lock screen wallpaper makes onVisibilityChanged skip
                // the lock section and makes the unlock receiver skip the home section.
                public void onHasLockscreenWallpaperChanged(boolean hasLockscreenWallpaper) {
                    Log.d(getTag(), "onHasLockscreenWallpaperChanged: " + String.valueOf(hasLockscreenWallpaper));
                    mHasLockscreenWallpaper = hasLockscreenWallpaper;
                }
            };
        }
        mKeyguardStateMonitor.registerListener(mKeyguardStateCallback);
        Log.d(getTag(), "mKeyguardStateMonitor.registerListener(): " + mKeyguardStateCallback);
    }

    /**
     * Clearing mKeyguardStateCallback means a later registration builds a fresh stub.
     */
    private void unregisterKeyguardStateMonitor() {
        Log.d(getTag(), "unregisterKeyguardStateMonitor(), mKeyguardStateMonitor: " + mKeyguardStateMonitor);
        if (mKeyguardStateMonitor != null) {
            mKeyguardStateMonitor.unregisterListener(mKeyguardStateCallback);
            mKeyguardStateCallback = null;
            Log.d(getTag(), "mKeyguardStateMonitor.unregisterListener(): " + mKeyguardStateCallback);
        }
    }

    /**
     * True when DisplayManagerHelper.getSwivelState returns 1. In that case playSeekToLock starts
     * only display 0 instead of waiting for both displays.
     */
    private boolean isDualScreenDisabled(int displayId) {
        int ret = mDisplayManagerHelper.getSwivelState();
        if (ret == 1) {
            Log.d(getTag(), "isDualScreenDisabled - getSwivelState: SWIVEL_NORMAL");
            return true;
        } else {
            Log.d(getTag(), "isDualScreenDisabled - getSwivelState: " + ret);
            return false;
        }
    }

    /**
     * Same test as isDualScreenDisabled. onVisibilityChanged uses it to release the cover player
     * when the cover is hidden in that state.
     */
    private boolean isCoverOverFlip() {
        int ret = mDisplayManagerHelper.getSwivelState();
        if (ret == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One engine per display. It owns an ExoPlayer, a GL renderer and a GLSurfaceView. Playback
     * changes go through mPlayerHandler messages or the play helpers: each helper seeks to a
     * section, starts playback and schedules the message that ends the section.
     */
    private class VideoEngine extends WallpaperService.Engine {
        private final Context mContext;
        /**
         * firstLaunch is set in the constructor so that the first visible event after a player
         * exists only resumes rendering and starts no section.
         */
        private boolean firstLaunch = false;
        private boolean mIsEngineFirstLaunch = false;
        private boolean isPlayed = false;
        /**
         * Set when the lock screen appears right after a home section. The next color refresh
         * consumes it: reInitMediaPlayer skips one gradient push, and initMediaplayer pushes the
         * gradient only if the screen is interactive.
         */
        private boolean isAodResetSkip = false;
        /**
         * MSG_PLAY_END sets isFromHome when a home section finishes. The next visible lock screen
         * turns that into isFromHomeAOD and records homeOutTime. Going invisible afterwards
         * measures diffHomeOutTime, and a gap under 1000 ms counts as a short home-out that keeps
         * the index.
         */
        private boolean isFromHome = false;
        private boolean isFromHomeAOD = false;
        private long homeOutTime = -1;
        private long diffHomeOutTime = -1;
        public Handler mPlayerHandler;
        private boolean mEngineVisible;
        /**
         * Position in ms at which mPlayLimitHandler pauses the player.
         */
        private int endPosition;
        private Display mDisplay;
        /**
         * The index that was current when playStart last ran. reInitMediaPlayer compares it with
         * index to tell whether the loaded video is stale.
         */
        private int mPlayedIndex = -1;

        private SimpleExoPlayer mediaPlayer = null;
        private MediaSource videoSource = null;
        private DefaultTrackSelector trackSelector = null;
        private GLWallpaperRenderer renderer = null;

        protected GLWallpaperSurfaceView mGlSurfaceView = null;
        private int videoRotation = 0;
        /**
         * Defaults that onSurfaceCreated overwrites with the surface's portrait dimensions.
         */
        private int videoWidth = 1080;
        private int videoHeight = 2460;

        /**
         * While isPlayed is true, it polls every 10 ms and pauses the player once its position
         * reaches endPosition. playPause removes any pending poll.
         */
        private Handler mPlayLimitHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(isPlayed) {
                    if(msg.what == MSG_PLAY_LIMIT) {
                        if(mediaPlayer == null) {
                            return;
                        }

                        if (mediaPlayer.getCurrentPosition() < endPosition) {
                            mPlayLimitHandler.sendEmptyMessageDelayed(MSG_PLAY_LIMIT, 10L);
                        } else {
                            Log.d(getTag(), "PlayLimitHandler - mediaPlayer.pause() curPos=" + mediaPlayer.getCurrentPosition() + ", endPos=" + endPosition);
                            mediaPlayer.setPlayWhenReady(false);
                        }
                    }
                }
            }
        };

        public VideoEngine(Context context) {
            super();
            mContext = context;
            firstLaunch = true;
            // Message loop for this engine. A message is dropped while the GL view is missing. A
            // missing player is rebuilt once before dispatch, and the message is dropped if that
            // rebuild fails.
            mPlayerHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if(mGlSurfaceView == null) {
                        Log.d(getTag(), "fail to mSurface ");
                        return;
                    }

                    if (mediaPlayer == null) {
                        Log.d(getTag(), "reinit mediaPlayer and retry");
                        initMediaplayer();
                        if (mediaPlayer == null) {
                            Log.e(getTag(), "mediaPlayer is null.. finish.");
                            return;
                        }
                    }

                    super.handleMessage(msg);
                    Log.d(getTag(), "msg = " + msg);
                    switch (msg.what) {
                        case MSG_SEEKTOHOME:
                            playSeekToHome();
                            break;
                        case MSG_PAUSE:
                            playPause();
                            break;
                        case MSG_START:
                            playStart();
                            break;
                        case MSG_IDLE:
                            // The idle message is ignored while the keyguard shows, so a queued
                            // idle cannot replace the lock section.
                            if(mIsKeyguardHidden) {
                                playSeekToIdle();
                            }
                            break;
                        case MSG_LOCK:
                            playSeekToLock();
                            break;
                        case MSG_FORCED_START_COVER_ONLY:
                        {
                            // Posted by playSeekToLock on a non-zero display when display 0 has
                            // not asked within 1000 ms. A cover position strictly between 1000 and
                            // 6000 ms is treated as already played. Otherwise the cover pauses and
                            // starts its lock section alone. For example, position 3000 leaves
                            // playback as it is, and position 200 starts the section.
                            long coverPos = mediaPlayer.getCurrentPosition();
                            Log.d(getTag(), "MSG_FORCED_START_COVER_ONLY coverPos = " + coverPos);
                            if( coverPos >1000 && coverPos < 6000) {
                                Log.d(getTag(), "COVER already played...");
                            } else {
                                Log.d(getTag(), "COVER ONLY Play NOW!!");
                                playPause();
                                mVideoCallback.startVideoEngine(4,true);
                                mIsEngineFirstLaunch = false;
                            }
                            break;
                        }
                        case MSG_SEEKTOLOCK_DONE:
                        {
                            // Posted getPeriodToEnterLock ms after a lock section starts. It
                            // clears both rendezvous flags, so the next lock request waits for
                            // both displays again, and then pauses the player.
                            Log.d(getTag(), "MSG_SEEKTOLOCK_DONE");
                            mRequestSeekToLockMain = false;
                            mRequestSeekToLockCover = false;
                            playPause();
                            break;
                        }
                        case MSG_SEEKTO_SWIVEL_START:
                        {
                            // Posted by the posture callback. It drops queued messages and wakes a
                            // paused GL view. If the keyguard shows, it plays the lock section for
                            // swivel value 2 until MSG_SEEKTOLOCK_DONE; otherwise it plays the
                            // home section for 11000 ms until MSG_PLAY_END. Setting mUnlocking
                            // makes the next visible event skip its own start.
                            Log.d(getTag(), "MSG_SEEKTO_SWIVEL_START ");
                            mUnlocking = true;
                            mPlayerHandler.removeCallbacksAndMessages(null);
                            int displayId = getEngineDisplayId();

                            if( !mGlSurfaceView.isActivated()) {
                                Log.d(getTag(), "MSG_SEEKTO_SWIVEL_START - mGlSurfaceView reactivation (" + displayId + ")");
                                mGlSurfaceView.onResume();
                                if(mediaPlayer == null) {
                                    initMediaplayer();
                                }
                            }
                            if(!mIsKeyguardHidden) {
                                mediaPlayer.seekTo(getTimeToEnterLock(2, displayId));
                                Log.d(getTag(), "startVideoEngine - id = " + displayId + ", seekTo = " + getTimeToEnterLock(2, displayId) + "~" + getPeriodToEnterLock(2));
                                playStart();
                                mPlayerHandler.sendEmptyMessageDelayed(MSG_SEEKTOLOCK_DONE, getPeriodToEnterLock(2));
                            } else {
                                mediaPlayer.seekTo(getTimeToEnterHome(2, displayId));
                                Log.d(getTag(), "startVideoEngine - id = " + displayId + ", seekTo = " + getTimeToEnterHome(2, displayId));
                                playStart();
                                mPlayerHandler.sendEmptyMessageDelayed(MSG_PLAY_END, 11000);
                            }

                            break;
                        }
                        case MSG_PLAY_END:
                        {
                            // Ends a home or idle section by releasing the player and pausing GL
                            // rendering. isFromHome tells the next visible lock screen that it
                            // follows a home section.
                            isFromHome = true;
                            mUnlocking = false;
                            clearMediaplayer();
                            Log.d(getTag(), "playSeekToHome - STATE_ENDED : " + isFromHome);
                            mGlSurfaceView.onPause();
                            break;
                        }
                        case MSG_SEEKTO_NONSWIVEL_START:
                        {
                            // Same sequence as MSG_SEEKTO_SWIVEL_START but with swivel value 1.
                            // The posture callback sends it only to visible engines.
                            Log.d(getTag(), "MSG_SEEKTO_NONSWIVEL_START ");
                            mUnlocking = true;
                            mPlayerHandler.removeCallbacksAndMessages(null);
                            int displayId = getEngineDisplayId();

                            if( !mGlSurfaceView.isActivated()) {
                                Log.d(getTag(), "MSG_SEEKTO_NONSWIVEL_START - mGlSurfaceView reactivation");
                                mGlSurfaceView.onResume();
                                if(mediaPlayer == null) {
                                    initMediaplayer();
                                }
                            }
                            if(!mIsKeyguardHidden) {
                                mediaPlayer.seekTo(getTimeToEnterLock(1, displayId));
                                Log.d(getTag(), "startVideoEngine - id = " + displayId + ", seekTo = " + getTimeToEnterLock(1, displayId) + "~" + getPeriodToEnterLock(1));
                                playStart();
                                mPlayerHandler.sendEmptyMessageDelayed(MSG_SEEKTOLOCK_DONE, getPeriodToEnterLock(1));
                            } else {
                                mediaPlayer.seekTo(getTimeToEnterHome(1, displayId));
                                Log.d(getTag(), "startVideoEngine - id = " + displayId + ", seekTo = " + getTimeToEnterHome(1, displayId));
                                playStart();
                                mPlayerHandler.sendEmptyMessageDelayed(MSG_PLAY_END, 11000);
                            }

                            break;
                        }

                    }
                }
            };
        }
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            Log.d(getTag(), "onCreate surfaceHolder = " + surfaceHolder);
            // The display must be resolved here because getEngineDisplayId, and so slot selection
            // and every per-display branch, returns -1 until mDisplay is set.
            initDisplay();
        }

        private void initDisplay() {
            // getDisplayContext returns the context of the display this engine draws on, so
            // getDefaultDisplay here yields that engine's own display.
            WindowManager wm = getDisplayContext().getSystemService(WindowManager.class);
            if(wm != null) {
                mDisplay = wm.getDefaultDisplay();
            }
            Log.d(getTag(), "initDisplay - DisplayId=" + getEngineDisplayId());
        }

        private int getEngineDisplayId() {
            return (mDisplay != null) ? mDisplay.getDisplayId(): -1 ;
        }

        private void initMediaplayer() {
            initMediaplayer(true);
        }
        
        /**
         * Builds a new player for this engine's display. Display 0 loads fids[index] and refreshes
         * colors; any other display loads the cover video, fids[indexSecondary]. The renderer is
         * used, so this must run after createGLSurfaceView. Failures are logged and leave isPlayed
         * false.
         */
        private void initMediaplayer(boolean doColorChange) {
            try {
                if(mDisplay != null) {
                    if(getEngineDisplayId() == Display.DEFAULT_DISPLAY) {
                        Log.d(getTag(), "initMediaplayer::index - " + index);
                        if(doColorChange) {
                            // When isAodResetSkip is set, the flag is consumed and the gradient is
                            // pushed only if the screen is interactive; otherwise the gradient is
                            // pushed every time. The text color is refreshed on display 0 whether
                            // or not doColorChange is set.
                            boolean screenOn = mPowerManager.isInteractive();
                            if( isAodResetSkip ) {
                                isAodResetSkip = false;
                                if (screenOn) {
                                    resetAodGradient();
                                }
                            } else {
                                resetAodGradient();
                            }
                        }
                        setLockTextColor();
                    } else {
                        Log.d(getTag(), "initMediaplayer::indexSecondary - " + indexSecondary);
                    }
                }
                trackSelector = new DefaultTrackSelector();
                mediaPlayer = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector);
                // CLOSEST_SYNC lets a seek land on the nearest sync frame, so a section can start
                // slightly off the requested millisecond. Repeat is off, so playback stops at the
                // end of the file.
                mediaPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC);
                mediaPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);

                if(mDisplay != null) {
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "com.lge.seamlesswallpaper.circular.reactive.space.cayman"));

                    if(getEngineDisplayId() == Display.DEFAULT_DISPLAY) {
                        videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(RawResourceDataSource.buildRawResourceUri(fids[index]));
                    } else {
                        videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(RawResourceDataSource.buildRawResourceUri(fids[indexSecondary]));
                    }
                }
                Log.i(getTag(), "get Video index = " + index + ", width :" + videoWidth + ", height :" + videoHeight + ", roate :" + videoRotation);
                int screenWidth = getSurfaceHolder().getSurfaceFrame().width();
                int screenHeight = getSurfaceHolder().getSurfaceFrame().height();

                // The rotation here comes only from the surface shape: a landscape surface gets 90
                // degrees on display 0 and 270 on other displays. onSurfaceChanged later replaces
                // it using the display rotation.
                if(getEngineDisplayId() == Display.DEFAULT_DISPLAY) {
                    if ( screenWidth > screenHeight) { // LandScape
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 90);
                    } else {
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 0);
                    }
                } else {
                    if ( screenWidth > screenHeight) { // LandScape
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 270);
                    } else {
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 0);
                    }
                }
                renderer.setScreenSize(screenWidth,screenHeight);
                renderer.setSourcePlayer(mediaPlayer);
                mediaPlayer.prepare(videoSource);
            } catch (Exception e) {
                Log.e(getTag(), "MediaPlayer create failed:", e);
            }

            // Reset after the try, so a failed build also leaves isPlayed false and stops
            // mPlayLimitHandler from polling.
            isPlayed = false;
        }

        /**
         * Builds the player the same way as initMediaplayer but leaves the colors alone. It is
         * used when the cover display turns back on with no player.
         */
        private void initMediaplayerCurrentValue() {
            try {
                if(mDisplay != null) {
                    if(getEngineDisplayId() == Display.DEFAULT_DISPLAY) {
                        Log.d(getTag(), "initMediaplayerCurrentValue::index - " + index);
                    } else {
                        Log.d(getTag(), "initMediaplayerCurrentValue::indexSecondary - " + indexSecondary);
                    }
                }
                trackSelector = new DefaultTrackSelector();
                mediaPlayer = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector);
                mediaPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC);
                mediaPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);

                if(mDisplay != null) {
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "com.lge.seamlesswallpaper.circular.reactive.space.cayman"));

                    if(getEngineDisplayId() == Display.DEFAULT_DISPLAY) {
                        videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(RawResourceDataSource.buildRawResourceUri(fids[index]));
                    } else {
                        videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(RawResourceDataSource.buildRawResourceUri(fids[indexSecondary]));
                    }
                }
                Log.i(getTag(), "get Video index = " + index + ", width :" + videoWidth + ", height :" + videoHeight + ", rotate :" + videoRotation);
                int screenWidth = getSurfaceHolder().getSurfaceFrame().width();
                int screenHeight = getSurfaceHolder().getSurfaceFrame().height();

                if(getEngineDisplayId() == Display.DEFAULT_DISPLAY) {
                    if ( screenWidth > screenHeight) { // LandScape
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 90);
                    } else {
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 0);
                    }
                } else {
                    if ( screenWidth > screenHeight) { // LandScape
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 270);
                    } else {
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 0);
                    }
                }
                renderer.setScreenSize(screenWidth,screenHeight);
                renderer.setSourcePlayer(mediaPlayer);
                mediaPlayer.prepare(videoSource);
            } catch (Exception e) {
                Log.e(getTag(), "initMediaplayerCurrentValue::MediaPlayer create failed:", e);
            }

            isPlayed = false;
        }

        /**
         * Stops a player only if it was set to play, then releases it and drops the source and
         * selector. With no player, only the fields are cleared, so repeated calls have no further
         * effect.
         */
        private void clearMediaplayer() {
            Log.d(getTag(), "clearMediaplayer - " + getEngineDisplayId());
            if (mediaPlayer != null) {
                if (mediaPlayer.getPlayWhenReady()) {
                    Utils.debug(getTag(),"Player stopping");
                    mediaPlayer.setPlayWhenReady(false);
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            videoSource = null;
            trackSelector = null;
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.d(getTag(), "onSurfaceCreated holder = " + holder);
            super.onSurfaceCreated(holder);

            createGLSurfaceView();
            int screenWidth = holder.getSurfaceFrame().width();
            int screenHeight = holder.getSurfaceFrame().height();

            // there are two for variable because of min / max
            if ( screenWidth > screenHeight) { // LandScape
                // For example, a 2460 x 1080 landscape surface gives videoWidth 1080 and
                // videoHeight 2460, the same values as a 1080 x 2460 portrait surface.
                videoWidth = screenHeight;
                videoHeight = screenWidth;
            } else {
                videoWidth = screenWidth;
                videoHeight = screenHeight;
            }

            renderer.setScreenSize(screenWidth,screenHeight);
            initMediaplayer();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // A paused GL view is resumed and the player rebuilt unless getSwivelState is 0. In
            // state 0 the surface only receives its size and rotation, and no section is started.
            boolean bActivated = mGlSurfaceView.isActivated();
            int dualDisplayStatus = mDisplayManagerHelper.getSwivelState();

            if( !bActivated && dualDisplayStatus != 0) {
                Log.d(getTag(), "onSurfaceChanged mGlSurfaceView reactivation ");
                mGlSurfaceView.onResume();
                if(mediaPlayer == null) {
                    initMediaplayer();
                }
            }
            // Display rotation 90 maps to a video rotation of 270, and 270 maps to 90,
            // counter-rotating the video against the display; 0 and 180 map to themselves. Both
            // display branches use the same table.
            int rotate = mDisplay.getRotation();

            Log.d(getTag(), "onSurfaceChanged DisplayId = " + getEngineDisplayId() + ", rotate = " + rotate);
            if(getEngineDisplayId() == Display.DEFAULT_DISPLAY) {
                switch (rotate) {
                    case Surface.ROTATION_0:
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 0);
                        break;

                    case Surface.ROTATION_90:
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 270);
                        break;

                    case Surface.ROTATION_270:
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 90);
                        break;
                    case Surface.ROTATION_180:
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 180);
                        break;
                    default:
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 0);
                        break;
                }
            } else {
                switch (rotate) {
                    case Surface.ROTATION_0:
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 0);
                        break;

                    case Surface.ROTATION_90:
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 270);
                        break;

                    case Surface.ROTATION_270:
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 90);
                        break;
                    case Surface.ROTATION_180:
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 180);
                        break;
                    default:
                        renderer.setVideoSizeAndRotation(videoWidth, videoHeight, 0);
                        break;
                }
            }

            renderer.setScreenSize(width,height);
            Log.d (getTag(), "onSurfaceChanged holder = " + holder + " format = " + format + " width = " + width + " height = " + height);

            if (dualDisplayStatus != 0) {
                Log.d(getTag(), "onSurfaceChanged - playSeekToIdle");
                // Setting mUnlocking on display 4 makes that engine's next visible event skip its
                // own start, because this method has already chosen the section.
                if(getEngineDisplayId() == 4) {
                    Log.d(getTag(), "onSurfaceChanged - Cover ignore visibility");
                    mUnlocking = true;
                }
                if( mIsKeyguardHidden) {
                    Log.d(getTag(), "onSurfaceChanged - playing - " + mediaPlayer.getPlayWhenReady() + " // " + mediaPlayer.getPlaybackState());

                    if ( mediaPlayer.getPlayWhenReady()
                            && (mediaPlayer.getPlaybackState() == Player.STATE_READY || mediaPlayer.getPlaybackState() == Player.STATE_BUFFERING)) {
                        int playing = (int) mediaPlayer.getCurrentPosition();
                        int start = getTimeToEnterHome(dualDisplayStatus, getEngineDisplayId());
                        Log.d(getTag(), "onSurfaceChanged - playing = " + playing + ", start = " + start);
                        // Example with start = 20000: position 30700 is 10700 ms into the home
                        // section, past 10500, so the idle tail plays. At 25000 playback
                        // continues. At 5000 or 31500 the position lies outside the 11000 ms
                        // section, so both engines restart home after 100 ms.
                        if (playing >= start && playing - start < 11000) {
                            // near the end of the home part: jump to idle
                            if(playing - start >= 10500) {
                                playSeekToIdle();
                            }
                        } else {
                            // In Case of not Home....
                            if(mVideoEngine != null){
                                mVideoEngine.mPlayerHandler.removeCallbacksAndMessages(null);
                                mVideoEngine.mPlayerHandler.sendEmptyMessageDelayed(MSG_SEEKTOHOME, 100);
                            }
                            if (mVideoEngine2 != null) {
                                mVideoEngine2.mPlayerHandler.removeCallbacksAndMessages(null);
                                mVideoEngine2.mPlayerHandler.sendEmptyMessageDelayed(MSG_SEEKTOHOME, 100);
                            }

                        }
                    } else {
                        playSeekToIdle();
                    }
                } else {
                    // Both flags are set before the call, so on two displays playSeekToLock starts
                    // both at once instead of waiting for the other display.
                    mRequestSeekToLockMain = true;
                    mRequestSeekToLockCover = true;
                    playSeekToLock();
                }
            } else {
                Log.d(getTag(), "onSurfaceChanged - SWIVEL_SWIVELLING");
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            Log.d(getTag(), "onSurfaceDestroyed");
            if (mediaPlayer != null) {
                clearMediaplayer();
                mGlSurfaceView.onDestroy();
            }
            if(mDisplay != null) {
                int id = getEngineDisplayId();
                if(mVideoEngine!= null && mVideoEngine.getEngineDisplayId() == id) {
                    mVideoEngine = null;
                    Log.d(getTag(), "VideoEngine1 destroyed DisplayId:" + id);
                } else if(mVideoEngine2!= null && mVideoEngine2.getEngineDisplayId() == id) {
                    mVideoEngine2 = null;
                    Log.d(getTag(), "VideoEngine2 destroyed DisplayId:" + id);
                }
            }
            mGlSurfaceView.onDestroy();
            mGlSurfaceView = null;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.d(getTag(), "============================================");
            Log.d(getTag(), "onVisibilityChanged : visible = "+visible + ", mIsKeyguardHidden = " + mIsKeyguardHidden + ", DisplayId = " + getEngineDisplayId() + ", mUnlocking = "+mUnlocking);
            Log.d(getTag(), "============================================");
            mEngineVisible = visible;

            // mediaPlayer init case for swivelling case
            if( visible && mediaPlayer == null && mDisplayManagerHelper.getSwivelState() == 0) {
                Log.d(getTag(), "init Mediaplayer during SWIVELLING ");
                initMediaplayer();
                if(mGlSurfaceView != null) {
                    mGlSurfaceView.onResume();
                }
            }

            if (mediaPlayer != null) {
                // A new listener is added on each call while a player exists. On a playback error
                // it detaches itself and rebuilds the player. If the engine is visible it restarts
                // the lock or idle section according to the keyguard; if hidden with the keyguard
                // showing, it pauses.
                mediaPlayer.addListener(new Player.EventListener() {
                    @Override
                    public void onPlayerError(ExoPlaybackException e) {
                        Log.d(getTag(), "MediaPlayer onError + what: " + e);

                        mediaPlayer.removeListener(this);

                        clearMediaplayer();
                        initMediaplayer();
                        if (mediaPlayer != null) {
                            if (mEngineVisible) {
                                if (mGlSurfaceView == null) {
                                    Log.d(getTag(), "mSurface is Not Valid.");
                                    return;
                                }
                                mGlSurfaceView.onResume();
                                if (mediaPlayer != null) {
                                    playPause();
                                    if (!mIsKeyguardHidden) {
                                        mPlayerHandler.removeCallbacksAndMessages(null);
                                        mPlayerHandler.sendEmptyMessage(MSG_LOCK);
                                        registerReceiverCamera();
                                    } else {
                                        mPlayerHandler.removeCallbacksAndMessages(null);
                                        mPlayerHandler.sendEmptyMessage(MSG_IDLE);
                                        unregisterReceiverCamera();
                                    }
                                }
                            } else {
                                if (mediaPlayer != null && mediaPlayer.getPlayWhenReady() && mediaPlayer.getPlaybackState() == Player.STATE_READY) {
                                    if (!mIsKeyguardHidden) {
                                        mPlayerHandler.removeCallbacksAndMessages(null);
                                        playPause();
                                    }
                                }
                            }
                        }
                      }
                });
            }

            // Print homeout diffTime
            boolean isShortHomeOut = false;
            if(visible == false && mIsKeyguardHidden != true && isFromHomeAOD == true) {
                diffHomeOutTime = System.currentTimeMillis() - homeOutTime;
                isFromHomeAOD = false;
                Log.d(getTag(), "diffHomeOutTime = " + diffHomeOutTime);
            }

            // Hiding display 4 while getSwivelState is 1 releases its player and pauses rendering.
            // The next visible event on display 4 rebuilds the player through
            // initMediaplayerCurrentValue.
            if( visible == false && isCoverOverFlip() && getEngineDisplayId() == 4) {
                clearMediaplayer();
                if(mGlSurfaceView != null) {
                    mGlSurfaceView.onPause();
                }
            }
            if (visible && !mIsKeyguardHidden) {
                // A lock screen shown right after a home section starts the home-out timer. It
                // also sets isAodResetSkip so the refresh below skips one gradient push.
                if(isFromHome == true) {
                    homeOutTime = System.currentTimeMillis();
                    isFromHome = false;
                    isFromHomeAOD = true;
                    isAodResetSkip = true;
                    Log.d(getTag(), "isFromHome = " + isFromHome);
                }
                // Both branches resume rendering and refresh the player; the display id only
                // changes the log line.
                if(getEngineDisplayId() == 0 ) {
                    Log.d(getTag(), "Main release!!");
                    if(mGlSurfaceView != null) {
                        mGlSurfaceView.onResume();
                    }
                    reInitMediaPlayer();
                } else {
                    Log.d(getTag(), "Cover release!!");
                    if(mGlSurfaceView != null) {
                        mGlSurfaceView.onResume();
                    }
                    reInitMediaPlayer();
                }
            }
            if (visible == true) {
                // mUnlocking means another path has already chosen the section, so this visible
                // event only clears the flag.
                if(mUnlocking) {
                    mUnlocking = false;
                } else {
                    if (mGlSurfaceView == null) {
                        Log.d(getTag(), "mSurface is Not Valid.");
                        return;
                    }
                    if (mediaPlayer == null) {
                        // A cover engine whose player was released while hidden rebuilds it
                        // without color changes and plays the idle tail. Other displays with no
                        // player just return.
                        if(getEngineDisplayId() == 4) {
                            Log.d(getTag(), "cover display from off to on");
                            initMediaplayerCurrentValue();
                            mGlSurfaceView.onResume();
                            mPlayerHandler.removeCallbacksAndMessages(null);
                            mPlayerHandler.sendEmptyMessage(MSG_IDLE);
                            unregisterReceiverCamera();
                        }
                        return;
                    }
                    mGlSurfaceView.onResume();

                    // The first visible event of an engine that has a player only resumes
                    // rendering and starts no section.
                    if (firstLaunch) {
                        Log.d(getTag(), "Skip firstLaunch");
                        firstLaunch = false;
                        mIsEngineFirstLaunch = true;
                        return;
                    }
                    if ( mediaPlayer != null) {
                        // Pauses before queuing so the chosen section starts from a stopped
                        // player. The camera receiver is kept only while the lock section is the
                        // target.
                        playPause();
                        if (!mIsKeyguardHidden) {
                            if (!mHasLockscreenWallpaper) {
                                Log.d(getTag(), "Original Start play");
                                mPlayerHandler.removeCallbacksAndMessages(null);
                                mPlayerHandler.sendEmptyMessage(MSG_LOCK);
                                registerReceiverCamera();
                            } else {
                                mPlayerHandler.removeCallbacksAndMessages(null);
                                // message 104 has no handler case
                                mPlayerHandler.sendEmptyMessage(104);
                                unregisterReceiverCamera();
                            }
                        } else {
                            mPlayerHandler.removeCallbacksAndMessages(null);
                            mPlayerHandler.sendEmptyMessage(MSG_IDLE);
                            unregisterReceiverCamera();
                        }
                    }
                }
            } else {
                // When the engine is hidden while the keyguard shows and no sequence is running,
                // pending messages are dropped and playback pauses.
                if ( mediaPlayer != null && !mIsKeyguardHidden && !mUnlocking) {
                    mPlayerHandler.removeCallbacksAndMessages(null);
                    playPause();
                }
            }

            if(visible == false) {
                // AOD : initialize homeout variable
                if(diffHomeOutTime != -1 && diffHomeOutTime < 1000) {
                    homeOutTime = -1;
                    diffHomeOutTime = -1;
                    isShortHomeOut = true;
                }
                checkAllDisplayOff(isFromHome, isShortHomeOut);
            }
        }

        /**
         * Because && binds tighter than ||, the player is rebuilt when there are several videos
         * and the index has moved since the last playStart, or whenever a lock screen wallpaper is
         * set. Otherwise the existing player is reused, or built if absent, and display 0
         * refreshes its colors, skipping one gradient push while isAodResetSkip is set.
         */
        private void reInitMediaPlayer() {
            if (!mIsSingleVideo && index != mPlayedIndex || mHasLockscreenWallpaper) {
                Log.d(getTag(), "reInitMediaPlayer - init mediaPlayer");
                clearMediaplayer();
                initMediaplayer();
            } else {
                if (mediaPlayer == null) {
                    initMediaplayer();
                } else {
                    Log.d(getTag(), "reInitMediaPlayer - reuse mediaPlayer");
                    if(getEngineDisplayId() == Display.DEFAULT_DISPLAY) {
                        if( isAodResetSkip ) {
                            isAodResetSkip = false;
                        } else {
                            resetAodGradient();
                        }
                        setLockTextColor();
                    }
                }
            }
        }

        /**
         * Recording the current index as played lets reInitMediaPlayer tell later whether the
         * loaded video is stale.
         */
        private void playStart() {
            if (mediaPlayer != null) {
                Log.d(getTag(), "playStart - DisplayId:" + getEngineDisplayId() + " pos=" + mediaPlayer.getCurrentPosition());
                mediaPlayer.setPlayWhenReady(true);
                isPlayed = true;
                mPlayedIndex = index;
            }
        }

        /**
         * The play-limit poll is cancelled on every call, but only a player that is playing and
         * ready is paused. A buffering or idle player keeps its play flag, and isPlayed stays as
         * it was.
         */
        private void playPause() {
            mPlayLimitHandler.removeCallbacksAndMessages(null);
            if (mediaPlayer != null && mediaPlayer.getPlayWhenReady() && mediaPlayer.getPlaybackState() == Player.STATE_READY) {
                Log.d(getTag(), "playPause - DisplayId:" + getEngineDisplayId() + " pos=" + mediaPlayer.getCurrentPosition());
                mediaPlayer.setPlayWhenReady(false);
                Log.d(getTag(), "playPause - Position:" + mediaPlayer.getCurrentPosition());
                isPlayed = false;
            }
        }

        /**
         * Plays the last periodCheckTime ms of the 11000 ms home section, after which MSG_PLAY_END
         * releases the player. With home start H, swivel state -1 seeks to H + 8000 and ends after
         * 3000 ms; any other state seeks to H + 10500 and ends after 500 ms.
         */
        private void playSeekToIdle() {
            int periodCheckTime;
            int swivelStatus = mDisplayManagerHelper.getSwivelState();
            if(swivelStatus == -1) {
                periodCheckTime = 3000;
            } else {
                periodCheckTime = 500;
            }

            if (mediaPlayer != null) {
                Log.d(getTag(), "playSeekToIdle - DisplayId:" + getEngineDisplayId() + " pos = " + mediaPlayer.getCurrentPosition() + ", status = " + mDisplayManagerHelper.getSwivelState() + ", period = " + periodCheckTime);
                playPause();

                int displayId = getEngineDisplayId();
                mediaPlayer.seekTo(getTimeToEnterHome(swivelStatus, displayId) + 11000 - periodCheckTime);
                Log.d(getTag(), "startVideoEngine - id = " + displayId + ", seekTo = " + (getTimeToEnterHome(swivelStatus, displayId) + 11000 - periodCheckTime));

                playStart();
                mPlayerHandler.removeCallbacksAndMessages(null);
                mPlayerHandler.sendEmptyMessageDelayed(MSG_PLAY_END, periodCheckTime);
            }
        }

        /**
         * Plays the home section from its start and posts MSG_PLAY_END after 10900 ms, 100 ms
         * before the 11000 ms section would end. On display 4, mUnlocking is set so the next
         * visible event does not restart playback.
         */
        private void playSeekToHome() {
            Log.d(getTag(), "playSeekToHome - DisplayId:" + getEngineDisplayId());
            if (mediaPlayer != null) {
                playPause();
                if(getEngineDisplayId() == 4) {
                    mUnlocking = true;
                }
                int swivelStatus = mDisplayManagerHelper.getSwivelState();
                int displayId = getEngineDisplayId();
                mediaPlayer.seekTo(getTimeToEnterHome(swivelStatus, displayId));
                Log.d(getTag(), "startVideoEngine - id = " + displayId + ", seekTo = " + getTimeToEnterHome(swivelStatus, displayId));
                playStart();
                mPlayerHandler.removeCallbacksAndMessages(null);
                mPlayerHandler.sendEmptyMessageDelayed(MSG_PLAY_END, 10900);
            }
        }
        /**
         * Coordinates the lock section across displays through the two request flags: the second
         * display to ask starts both through mVideoCallback. A non-zero display that asks first
         * waits 1000 ms, after which MSG_FORCED_START_COVER_ONLY may start it alone. Display 0
         * asking first starts alone only if its own position is under 100 ms and the cover's lies
         * strictly between 1000 and 6000 ms. When getSwivelState is 1, only display 0 starts.
         */
        private void playSeekToLock() {
            if (mediaPlayer == null) {
                Log.d(getTag(), "mediaPlayer is null");
                return;
            }
            Log.d(getTag(), "playSeekToLock - DisplayId:" + getEngineDisplayId());
            playPause();

            if(isDualScreenDisabled(getEngineDisplayId())) {
                Log.d(getTag(), "playSeekToLock - singleDisplay");
                mVideoCallback.startVideoEngine(0,true);
                mRequestSeekToLockMain = true;

            } else {
                Log.d(getTag(), "playSeekToLock - dualDisplay");
                if (getEngineDisplayId() == 0) {

                    mRequestSeekToLockMain = true;
                    if (mRequestSeekToLockCover) {
                        Log.d(getTag(), "playSeekToLock - DISPLAY_ID_COVER is ready. Play NOW!!");
                        mVideoCallback.startVideoEngine(0,true);
                        mVideoCallback.startVideoEngine(4,true);

                    } else {
                        VideoEngine video = getVideoEngine(4);
                        if(video != null && video.mediaPlayer != null) { // branch for DISPLAY_ID_COVER process is already ended.
                            int coverPos = (int) video.mediaPlayer.getCurrentPosition();
                            int mainPos = (int) mediaPlayer.getCurrentPosition();
                            if ( mainPos < 100 && coverPos > 1000 && coverPos < 6000 ) { // Cover process is alrealy ended,so main screen only play immediately
                                Log.d(getTag(), "COVER is already played... MAIN ONLY Play NOW!!");
                                mVideoCallback.startVideoEngine(0,true);
                            }
                        }
                    }
                } else {
                    mRequestSeekToLockCover = true;
                    if (mRequestSeekToLockMain) {
                        Log.d(getTag(), "playSeekToLock - DISPLAY_ID_MAIN is ready. Play NOW!!");
                        mVideoCallback.startVideoEngine(0,true);
                        mVideoCallback.startVideoEngine(4,true);

                    } else {
                        mPlayerHandler.sendEmptyMessageDelayed(MSG_FORCED_START_COVER_ONLY, 1000);
                    }
                }
            }
        }
        /**
         * getHolder returns the engine's surface holder, so GLSurfaceView renders into the
         * wallpaper surface rather than a view-hierarchy surface. onDestroy calls
         * onDetachedFromWindow to shut down the GL thread, because this view is never attached to
         * a window.
         */
        private class GLWallpaperSurfaceView extends GLSurfaceView {
            public GLWallpaperSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                return VideoEngine.this.getSurfaceHolder();
            }

            void onDestroy() {
                super.onDetachedFromWindow();
            }
        }

        /**
         * Replaces any earlier view, then chooses the renderer from the device's required GLES
         * version. reqGlEsVersion keeps the major version in its upper 16 bits, so 0x00030000
         * means 3.0. Below 2.0 it shows a toast and throws. The EGL context is asked to survive
         * onPause so that pausing and resuming rendering can keep the renderer's GL state.
         */
        private void createGLSurfaceView() {
            /* init glSurfaceView */
            if (mGlSurfaceView != null) {
                mGlSurfaceView.onDestroy();
                mGlSurfaceView = null;
            }

            Log.d(getTag(), "createGLSurfaceView");
            mGlSurfaceView = new GLWallpaperSurfaceView(mContext);
            final ActivityManager activityManager =
                    (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            if (activityManager == null) {
                throw new RuntimeException("Cannot get ActivityManager");
            }
            final ConfigurationInfo configurationInfo =
                    activityManager.getDeviceConfigurationInfo();
            final int reqGlEsVersion = configurationInfo.reqGlEsVersion;
            if (reqGlEsVersion >= 0x00030000) { // the same as 3.0
                Utils.debug(getTag(), "Support GLESv3");
                mGlSurfaceView.setEGLContextClientVersion(3);
                renderer = new GLES30WallpaperRenderer(mContext);

            } else if (reqGlEsVersion >= 0x00020000) { // the same as 2.0
                Utils.debug(getTag(), "Fallback to GLESv2");
                mGlSurfaceView.setEGLContextClientVersion(2);
                renderer = new GLES20WallpaperRenderer(mContext);
            } else {
                Toast.makeText(mContext, R.string.gles_version, Toast.LENGTH_LONG)
                        .show();
                throw new RuntimeException("Needs GLESv2 or higher");
            }
            mGlSurfaceView.setPreserveEGLContextOnPause(true);
            mGlSurfaceView.setRenderer(renderer);
            mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

    /**
     * Looks up an engine by display id, checking mVideoEngine first. It returns null when neither
     * slot shows that display, which includes engines whose onCreate has not yet run.
     */
    private VideoEngine getVideoEngine(int displayId) {
        if (mVideoEngine != null && mVideoEngine.getEngineDisplayId() == displayId) {
            return mVideoEngine;
        } else if (mVideoEngine2 != null && mVideoEngine2.getEngineDisplayId() == displayId) {
            return mVideoEngine2;
        }else {
            return null;
        }
    }

    /**
     * Runs when an engine becomes hidden. The request flag of each hidden display is cleared. When
     * no engine on display 0 or 4 is visible, the index advances unless the home-out was short.
     * Then, with the screen off and the keyguard showing, both players are rewound to 0 and
     * paused; otherwise the new colors are pushed and both slots play the idle tail. If a display
     * is still visible and a home section just ended with the screen off, only display 0 is
     * rewound.
     */
    private void checkAllDisplayOff(boolean isFromHome, boolean isShortHomeOut) {
        boolean screenOn = mPowerManager.isInteractive();
        Log.d(getTag(), "checkAllDisplayOff - isScreenOn="+screenOn);
        boolean ret = false;

        VideoEngine home = getVideoEngine(0);
        if (home != null) {
            ret |= home.mEngineVisible;
            Log.d(getTag(), "checkAllDisplayOff - DISPLAY_ID_MAIN visible="+home.mEngineVisible);
            if(home.mEngineVisible != true) {
                mRequestSeekToLockMain = false;
            }
        }

        VideoEngine cover = getVideoEngine(4);
        if (cover != null) {
            ret |= cover.mEngineVisible;
            Log.d(getTag(), "checkAllDisplayOff - DISPLAY_ID_COVER visible="+cover.mEngineVisible);
            if(cover.mEngineVisible != true) {
                mRequestSeekToLockCover = false;
            }
        }

        if (ret == false) {
            mUnlocking = false;
            if(isShortHomeOut != true) {
                increaseIndex();
            }
            Log.d(getTag(), "checkAllDisplayOff OK");
            if(!screenOn && !mIsKeyguardHidden ) {
                rewindMainSurface(getVideoEngine(0));
                rewindMainSurface(getVideoEngine(4));
            } else {
                resetAodGradient();
                if (mVideoEngine != null) {
                    mVideoEngine.mPlayerHandler.removeCallbacksAndMessages(null);
                    mVideoEngine.playSeekToIdle();
                }
                if (mVideoEngine2 != null) {
                    mVideoEngine2.mPlayerHandler.removeCallbacksAndMessages(null);
                    mVideoEngine2.playSeekToIdle();
                }
            }
        } else {
            if(isFromHome && home != null && !home.mEngineVisible && !screenOn) {
                rewindMainSurface(getVideoEngine(0));
            }
        }
    }

    /**
     * A null argument means there is no engine on that display. With several videos the player is
     * rebuilt without pushing colors, so it loads the video at the current index; with one video
     * an existing player is kept. It then plays, and the listener attached before seekTo(0) pauses
     * the player and GL rendering once that seek is processed, leaving it stopped at position 0.
     */
    private void rewindMainSurface(VideoEngine playView) {
        if(playView!= null) {
            if(mIsSingleVideo) {
                if(playView.mediaPlayer == null) {
                    playView.initMediaplayer(false);
                }
            }else {
                playView.clearMediaplayer();
                playView.initMediaplayer(false);
            }

            if(playView.mGlSurfaceView != null) {
                playView.mGlSurfaceView.onResume();
            }
            playView.mediaPlayer.setPlayWhenReady(true);
            playView.mediaPlayer.addListener(new Player.EventListener() {
                @Override
                public void onSeekProcessed() {
                    playView.mediaPlayer.setPlayWhenReady(false);
                    playView.mediaPlayer.removeListener(this);
                    Log.d(getTag(), "rewindMainSurface - DONE pos="+playView.mediaPlayer.getCurrentPosition());
                    if(playView.mGlSurfaceView != null) {
                        playView.mGlSurfaceView.onPause();
                    }
                 }
            });
            playView.mediaPlayer.seekTo(0);
        }
    }

    /**
     * Does nothing with a single video or while the keyguard is hidden. Both players are released
     * first, so the next init loads the new resource. With 3 videos, index 2 wraps to 0 and
     * indexSecondary becomes 3.
     */
    private void increaseIndex() {
        if( mIsSingleVideo || mIsKeyguardHidden )
            return;

        VideoEngine player1 = getVideoEngine(0);
        if(player1 != null) {
            player1.clearMediaplayer();
        }
        VideoEngine player2 = getVideoEngine(4);
        if(player2 != null) {
            player2.clearMediaplayer();
        }

        index ++;
        if(index>=mVideoCount) {
            index = 0 ;
        }
        indexSecondary = index + mVideoCount;
        Log.d(getTag(), "increaseIndex - index = " + index + ", indexSecondary = " + indexSecondary);
        mTouchStatus = 0xC8;
        Log.d(getTag(), "reset touch status");
    }

    /*
     * Starts the lock part of the video on the engine of the given display
     */
    public IVideoEngineCallBack mVideoCallback =  new IVideoEngineCallBack() {
        @Override
        public void startVideoEngine(int displayId, boolean userTrigger) {
            Log.d(getTag(), "startVideoEngine - id = " + displayId + ", start = " + userTrigger);
            // Calls with userTrigger false do nothing; every call in this class passes true.
            if(userTrigger != true) {
                return;
            }

            // Queued messages are dropped first so a pending home or idle step cannot cut into the
            // lock section, and MSG_SEEKTOLOCK_DONE ends the section after getPeriodToEnterLock
            // ms. An engine without a player is skipped.
            VideoEngine  video = getVideoEngine(displayId);
            if(video != null && video.mediaPlayer != null) {
                video.mPlayerHandler.removeCallbacksAndMessages(null);
                int swivelStatus = mDisplayManagerHelper.getSwivelState();
                video.mediaPlayer.seekTo(getTimeToEnterLock(swivelStatus, displayId));
                Log.d(getTag(), "startVideoEngine - id = " + displayId + ", seekTo = " + getTimeToEnterLock(swivelStatus, displayId) + "~" + getPeriodToEnterLock(swivelStatus));
                video.playStart();
                video.mPlayerHandler.sendEmptyMessageDelayed(MSG_SEEKTOLOCK_DONE, getPeriodToEnterLock(swivelStatus));
            }
        }
    };

    /**
     * Lets playSeekToLock and the message handler start a display's lock section by display id.
     */
    public interface IVideoEngineCallBack {
        void startVideoEngine(int id, boolean start);
    }

    /**
     * Binder stubs receive calls on a binder thread, so this callback only posts messages and
     * leaves the work to each engine's handler. The overflip state posts MSG_SEEKTO_SWIVEL_END
     * while the keyguard shows. The normal state posts MSG_SEEKTO_SWIVEL_START to both engines,
     * and the swivelling state posts MSG_SEEKTO_NONSWIVEL_START to visible engines only.
     */
    private final IPostureStateCallback mPostureStateCallback
            = new IPostureStateCallback.Stub() {

        @Override
        public void onSwivelStateChanged(int swivelState) throws RemoteException {
            Log.d(getTag(), "onSwivelStateChanged " + swivelState + " swivel state : " + mPostureManager.getSwivelState());
            if(swivelState == SWIVEL_OVERFLIP) {
                if (mIsKeyguardHidden == false) {
                    if (mVideoEngine != null) {
                        mVideoEngine.mPlayerHandler.sendEmptyMessage(MSG_SEEKTO_SWIVEL_END);
                    }
                    if (mVideoEngine2 != null) {
                        mVideoEngine2.mPlayerHandler.sendEmptyMessage(MSG_SEEKTO_SWIVEL_END);
                    }
                }
            } else if(swivelState == SWIVEL_NORMAL) {
                if (mVideoEngine != null) {
                    mVideoEngine.mPlayerHandler.sendEmptyMessage(MSG_SEEKTO_SWIVEL_START);
                }
                if (mVideoEngine2 != null) {
                    mVideoEngine2.mPlayerHandler.sendEmptyMessage(MSG_SEEKTO_SWIVEL_START);
                }
            } else if(swivelState == SWIVEL_SWIVELLING) {
                if(mVideoEngine != null && mVideoEngine.mEngineVisible == true) {
                    mVideoEngine.mPlayerHandler.sendEmptyMessage(MSG_SEEKTO_NONSWIVEL_START);
                }
                if(mVideoEngine2 != null && mVideoEngine2.mEngineVisible == true) {
                    mVideoEngine2.mPlayerHandler.sendEmptyMessage(MSG_SEEKTO_NONSWIVEL_START);
                }
            }
        }
    };
}
