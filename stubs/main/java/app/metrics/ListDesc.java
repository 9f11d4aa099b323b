package app.metrics;

/*
 * Stand-in for the renamed Thrift runtime that app.metrics was generated against (not served by any registry);
 * libthrift 0.9.3 does the encoding.
 */
public class ListDesc {
    public final byte elemType;
    public final int size;

    public ListDesc(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
    }
}
