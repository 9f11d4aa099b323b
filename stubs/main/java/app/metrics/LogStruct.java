package app.metrics;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;

/*
 * Stand-in for a renamed Umeng report type that app.metrics uses (not served by any registry).
 */
/** The log structs of a status reply; their content is not known here, so they carry no fields. */
public class LogStruct {

    public void write(TProtocol oprot) throws TException {
    }

    public void read(TProtocol iprot) throws TException {
    }
}
