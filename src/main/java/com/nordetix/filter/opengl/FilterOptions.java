/*
 * Options are made only through the Builder, which may leave the decoder null.
 */
package com.nordetix.filter.opengl;

import com.nordetix.filter.opengl.filter.ShaderDecoder;

import java.io.Serializable;

/**
 * Options for loading packaged filters: the decoder that turns a stored shader into its source.
 */
public class FilterOptions implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so a serialized copy comes back with a null decoder.
     */
    private transient ShaderDecoder mShaderDecoder;

    private FilterOptions(Builder builder) {
        mShaderDecoder = builder.mShaderDecoder;
    }

    public ShaderDecoder getShaderDecoder() {
        return mShaderDecoder;
    }

    public static class Builder {
        private ShaderDecoder mShaderDecoder;

        /**
         * Returns the builder so calls can be chained; build copies the current reference, so
         * setter calls after build do not change options already built.
         */
        public Builder setShaderDecoder(ShaderDecoder decoder) {
            mShaderDecoder = decoder;
            return this;
        }

        public FilterOptions build() {
            return new FilterOptions(this);
        }
    }
}
