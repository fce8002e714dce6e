/*
 * Supplies GLSL ES 1.00 shader sources to the shared renderer, which compiles, links and draws
 * with them. The vertex shader places the quad by uMvpMatrix and maps its texture coordinates
 * through uTexMatrix. The fragment shader samples the external video texture.
 */
package com.lge.seamlesswallpaper.transform.wing;

import android.content.Context;

/**
 * GLES 2 form of the wallpaper renderer: GLSL ES 1.00 shaders.
 */
public class GLES20WallpaperRenderer extends GLWallpaperRenderer {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uMvpMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMvpMatrix * aPosition;\n"
            + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";

    /**
     * The extension line has to come before the other statements, because the samplerExternalOES
     * type only exists once it is enabled.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    public GLES20WallpaperRenderer(Context context) {
        // The base constructor only stores the sources; they are compiled later, on the GL thread,
        // in onSurfaceCreated.
        super(context, VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
