package app.metrics;

/*
 * Stand-in for the renamed Thrift runtime that app.metrics was generated against (not served by any registry);
 * libthrift 0.9.3 does the encoding.
 */
public abstract class StandardScheme<T extends Struct> implements Scheme<T> {
}
