package app.metrics;

import org.apache.thrift.protocol.TProtocolUtil;

/*
 * Stand-in for the renamed Thrift runtime that app.metrics was generated against (not served by any registry);
 * libthrift 0.9.3 does the encoding.
 */
public class ProtocolUtil {

    public static void skip(final Protocol prot, final byte type) throws ProtocolException {
        Protocol.call(() -> { TProtocolUtil.skip(prot.protocol, type); return null; });
    }
}
