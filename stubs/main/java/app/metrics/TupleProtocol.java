package app.metrics;

import java.util.BitSet;

import org.apache.thrift.protocol.TTupleProtocol;

/*
 * Stand-in for the renamed Thrift runtime that app.metrics was generated against (not served by any registry);
 * libthrift 0.9.3 does the encoding.
 */
public class TupleProtocol extends Protocol {

    public TupleProtocol(StreamTransport transport) {
        super(new TTupleProtocol(transport));
    }

    @Override
    public Class<? extends Scheme> scheme() {
        return TupleScheme.class;
    }

    public void writeBitSet(final BitSet bits, final int width) throws ProtocolException {
        call(() -> { ((TTupleProtocol) protocol).writeBitSet(bits, width); return null; });
    }

    public BitSet readBitSet(final int width) throws ProtocolException {
        return call(() -> ((TTupleProtocol) protocol).readBitSet(width));
    }
}
