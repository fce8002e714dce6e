/*
 * Sets up a shader program, an external texture and its SurfaceTexture on the GL thread, then
 * hands the matching Surface to the player on the main thread. Screen and video sizes come from
 * other threads and are combined into one MVP matrix under the object's lock. Each frame reads
 * that matrix under the same lock, latches the newest video frame and draws a four-vertex strip. A
 * new GL context makes a new texture and surface, and the previous ones are released only after
 * the player has switched to the new surface.
 */
package com.lge.seamlesswallpaper.transform.wing;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the source player's video into the wallpaper surface. On the GL thread the video goes to
 * a SurfaceTexture on an external OES texture; each frame takes the newest video frame and draws
 * it on a full-screen quad, turned by the video rotation and scaled so that the video fills the
 * screen and keeps its aspect. The GLES forms differ only in their shaders. The GLES 2 calls used
 * here work on a GLES 3 context too.
 */
public abstract class GLWallpaperRenderer implements GLSurfaceView.Renderer {
    /** x, y, u, v of a triangle strip that covers the viewport. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    /**
     * The main-thread handler that onSurfaceCreated uses to hand the new surface to the player.
     */
    private final Handler mMainHandler;
    private final String mVertexShader;
    private final String mFragmentShader;
    /**
     * A direct buffer in native byte order, because GL reads the vertex data from native memory
     * and not from the Java array.
     */
    private final FloatBuffer mQuad;
    /**
     * The matrix is written by the size setters and read by onDrawFrame, always while holding this
     * object's lock. Until both sizes are known it stays the identity.
     */
    private final float[] mMvpMatrix = new float[16];
    /**
     * Refilled every frame from the SurfaceTexture, so that the crop and flip of each video frame
     * reach the shader.
     */
    private final float[] mTexMatrix = new float[16];

    private SimpleExoPlayer mPlayer;
    /**
     * mSurface is read and replaced under the lock, because the GL thread swaps it while the main
     * thread passes it to the player.
     */
    private Surface mSurface;
    private SurfaceTexture mSurfaceTexture;
    private int mProgram;
    private int mTextureId;
    private int mPositionHandle;
    private int mTexCoordHandle;
    private int mMvpMatrixHandle;
    private int mTexMatrixHandle;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoRotation;

    protected GLWallpaperRenderer(Context context, String vertexShader, String fragmentShader) {
        mMainHandler = new Handler(context.getMainLooper());
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
        // Four vertices of four floats at four bytes each give 64 bytes.
        mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuad.put(QUAD).position(0);
        Matrix.setIdentityM(mMvpMatrix, 0);
    }

    /**
     * The player whose video is drawn from now on. It gets the video surface at once when GL has
     * made it, else as soon as GL makes it.
     */
    public void setSourcePlayer(SimpleExoPlayer player) {
        // Only the field store is locked. attachSurface takes its own snapshot, so the player call
        // happens outside the lock.
        synchronized (this) {
            mPlayer = player;
        }
        attachSurface();
    }

    /**
     * Width and height of zero or less keep the matrix at identity until a real size arrives.
     */
    public synchronized void setScreenSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        updateMvpMatrix();
    }

    /**
     * @param rotation 0, 90, 180 or 270 degrees
     */
    public synchronized void setVideoSizeAndRotation(int width, int height, int rotation) {
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoRotation = rotation;
        updateMvpMatrix();
    }

    /** Runs on the player's thread, as ExoPlayer asks. */
    private void attachSurface() {
        SimpleExoPlayer player;
        Surface surface;
        // Player and surface are copied together under the lock, so they form one consistent pair
        // even while the GL thread replaces mSurface.
        synchronized (this) {
            player = mPlayer;
            surface = mSurface;
        }
        // Whichever of setSourcePlayer and onSurfaceCreated runs second is the call that connects
        // the two; the first one finds a null and does nothing.
        if (player != null && surface != null) {
            player.setVideoSurface(surface);
        }
    }

    /** Turns the quad by the rotation, then stretches it past the screen on one axis. */
    private void updateMvpMatrix() {
        // Resetting first means that any missing size leaves a plain identity, not a matrix built
        // from stale values.
        Matrix.setIdentityM(mMvpMatrix, 0);
        if (mScreenWidth <= 0 || mScreenHeight <= 0 || mVideoWidth <= 0 || mVideoHeight <= 0) {
            return;
        }
        boolean turned = mVideoRotation == 90 || mVideoRotation == 270;
        // For a 90 or 270 rotation the width and height swap roles. A 1920x1080 video turned by 90
        // has an aspect of 1080/1920 = 0.5625.
        float videoAspect = turned ? (float) mVideoHeight / mVideoWidth : (float) mVideoWidth / mVideoHeight;
        float screenAspect = (float) mScreenWidth / mScreenHeight;
        float[] scale = new float[16];
        float[] rotation = new float[16];
        Matrix.setIdentityM(scale, 0);
        // Only the axis where the video is relatively wider grows. Example: a 1080x2460 screen
        // gives 0.439, and a video aspect of 0.5625 gives x = 0.5625/0.439 ≈ 1.28 and y = max(1,
        // 0.78) = 1, so the sides go past the screen and nothing is squashed.
        Matrix.scaleM(scale, 0, Math.max(1f, videoAspect / screenAspect), Math.max(1f, screenAspect / videoAspect), 1f);
        Matrix.setRotateM(rotation, 0, mVideoRotation, 0f, 0f, 1f);
        // With scale on the left, the quad is turned first and stretched afterwards, so the
        // stretch follows the screen axes and not the video axes.
        Matrix.multiplyMM(mMvpMatrix, 0, scale, 0, rotation, 0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, mVertexShader));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, mFragmentShader));
        GLES20.glLinkProgram(mProgram);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link throws on the GL thread. No program is used afterwards.
        if (status[0] == 0) {
            throw new RuntimeException("Program link failed: " + GLES20.glGetProgramInfoLog(mProgram));
        }
        // The handles come from the names in the subclass shaders. A name missing there makes the
        // lookup return -1.
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        mMvpMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMvpMatrix");
        mTexMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        // External OES textures accept only these filter and clamp modes.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // A new EGL context gets a new texture: the old surface goes once the player has the new one.
        SurfaceTexture oldSurfaceTexture = mSurfaceTexture;
        Surface oldSurface;
        // The SurfaceTexture is tied to the texture of the current context, so every new context
        // needs its own.
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        synchronized (this) {
            oldSurface = mSurface;
            mSurface = new Surface(mSurfaceTexture);
        }
        // The main thread first gives the player the new surface and only then releases the old
        // pair, so the player never keeps a surface that is already released. The two are null
        // together only on the first creation.
        mMainHandler.post(() -> {
            attachSurface();
            if (oldSurface != null) {
                oldSurface.release();
                oldSurfaceTexture.release();
            }
        });
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            throw new RuntimeException("Shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // updateTexImage has to run on the GL thread and before getTransformMatrix, so that the
        // matrix belongs to the frame just latched.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTexMatrix);

        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        mQuad.position(0);
        // Stride 16 is four floats per vertex. Position 0 gives the x, y pair.
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Moving the buffer to position 2 makes the same vertices start at u, v for the second
        // attribute.
        mQuad.position(2);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        // The lock keeps a size setter from rewriting the matrix halfway through the upload.
        synchronized (this) {
            GLES20.glUniformMatrix4fv(mMvpMatrixHandle, 1, false, mMvpMatrix, 0);
        }
        GLES20.glUniformMatrix4fv(mTexMatrixHandle, 1, false, mTexMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
