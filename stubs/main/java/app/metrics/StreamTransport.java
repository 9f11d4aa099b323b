package app.metrics;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.thrift.transport.TIOStreamTransport;

/*
 * Stand-in for the renamed Thrift runtime that app.metrics was generated against (not served by any registry);
 * libthrift 0.9.3 does the encoding.
 */
public class StreamTransport extends TIOStreamTransport {

    public StreamTransport(InputStream in) {
        super(in);
    }

    public StreamTransport(OutputStream out) {
        super(out);
    }
}
