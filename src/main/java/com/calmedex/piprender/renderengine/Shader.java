/*
 * Holds a vertex and a fragment shader id; close deletes only ids above 0 and leaves unset ones
 * alone.
 */
package com.calmedex.piprender.renderengine;

import android.opengl.GLES20;

public class Shader {
    public int vert;
    public int frag;

    public void close() {
        if (vert > 0)
            GLES20.glDeleteShader(vert);
        if (frag > 0)
            GLES20.glDeleteShader(frag);
    }

}
