package app.metrics;

import org.apache.thrift.protocol.TField;

/*
 * Stand-in for the renamed Thrift runtime that app.metrics was generated against (not served by any registry);
 * libthrift 0.9.3 does the encoding.
 */
public class FieldDesc extends TField {

    public FieldDesc(String name, byte type, short id) {
        super(name, type, id);
    }
}
