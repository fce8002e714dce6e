/*
 * Supplies GLSL ES 3.00 shader sources to the shared renderer, which compiles, links and draws
 * with them. The stages and names are the same as in the GLES 2 form, so one set of attribute and
 * uniform lookups serves both.
 */
package com.lge.seamlesswallpaper.transform.wing;

import android.content.Context;

/**
 * GLES 3 form of the wallpaper renderer: GLSL ES 3.00 shaders, which take the external texture
 * through GL_OES_EGL_image_external_essl3.
 */
public class GLES30WallpaperRenderer extends GLWallpaperRenderer {
    /**
     * The in/out names must match the ones the base renderer looks up (aPosition, aTexCoord,
     * uMvpMatrix, uTexMatrix), or those lookups find nothing.
     */
    private static final String VERTEX_SHADER =
            "#version 300 es\n"
            + "in vec4 aPosition;\n"
            + "in vec4 aTexCoord;\n"
            + "uniform mat4 uMvpMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "out vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMvpMatrix * aPosition;\n"
            + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";

    /**
     * "#version 300 es" has to be the very first line. At this version the essl3 extension is the
     * one that allows samplerExternalOES, and texture() takes the place of texture2D().
     */
    private static final String FRAGMENT_SHADER =
            "#version 300 es\n"
            + "#extension GL_OES_EGL_image_external_essl3 : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "in vec2 vTexCoord;\n"
            + "out vec4 fragColor;\n"
            + "void main() {\n"
            + "    fragColor = texture(uTexture, vTexCoord);\n"
            + "}\n";

    public GLES30WallpaperRenderer(Context context) {
        super(context, VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
