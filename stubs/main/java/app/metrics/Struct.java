package app.metrics;

/*
 * Stand-in for the renamed Thrift runtime that app.metrics was generated against (not served by any registry);
 * libthrift 0.9.3 does the encoding.
 */
public interface Struct {
    FieldIdentifier fieldForId(int fieldId);

    Struct deepCopy();

    void clear();

    void read(Protocol iprot) throws TException;

    void write(Protocol oprot) throws TException;
}
