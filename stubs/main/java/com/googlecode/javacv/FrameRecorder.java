package com.googlecode.javacv;

/**
 * Stand-in for the old com.googlecode.javacv API (not served by any registry): the recorder's exception type.
 */
public abstract class FrameRecorder {

    public static class Exception extends java.lang.Exception {
        private static final long serialVersionUID = 1L;

        public Exception(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
