/*
 * An exception type for the Thrift protocol layer that carries an integer code next to the usual
 * message and cause. Constructors that take a code store it. The others leave it at ERROR_0, and
 * getCode returns whichever value was stored.
 */
package app.metrics;

import org.apache.thrift.protocol.TProtocolException;

/**
 * 包含 0 - 4 错误码
 */
public class ErrorException extends TProtocolException {
    private static final long serialVersionUID = 1L;

    public static final int ERROR_0 = 0;

    public static final int ERROR_1 = 1;

    public static final int ERROR_2 = 2;

    public static final int ERROR_3 = 3;

    public static final int ERROR_4 = 4;

    /**
     * This stays 0 for every constructor without an int argument. The constructors that take a
     * code store any int unchanged, so values outside the 0–4 constants above can occur.
     */
    protected int code = ERROR_0;

    public ErrorException() {
        super();
    }

    public ErrorException(int code) {
        super();
        this.code = code;
    }

    public ErrorException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public ErrorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ErrorException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public ErrorException(String message, Throwable cause) {
        super(message, cause);
    }

    public ErrorException(String message) {
        super(message);
    }

    public ErrorException(Throwable cause) {
        super(cause);
    }

    public int getCode() {
        return code;
    }
}
