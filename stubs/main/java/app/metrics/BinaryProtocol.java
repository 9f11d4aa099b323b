package app.metrics;

import org.apache.thrift.protocol.TBinaryProtocol;

/*
 * Stand-in for the renamed Thrift runtime that app.metrics was generated against (not served by any registry);
 * libthrift 0.9.3 does the encoding.
 */
public class BinaryProtocol extends Protocol {

    public BinaryProtocol(StreamTransport transport) {
        super(new TBinaryProtocol(transport));
    }
}
