package com.nordetix.filter.opengl.filter;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a stored shader resource into its source text.
 */
public interface ShaderDecoder {
    /**
     * Returns the shader source text; throws IOException when the stream cannot be read or
     * decoded.
     */
    String decode(Context context, InputStream in) throws IOException;
}
