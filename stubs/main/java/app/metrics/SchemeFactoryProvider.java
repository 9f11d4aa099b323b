package app.metrics;

/*
 * Stand-in for the renamed Thrift scheme types that StatusResponse names: libthrift's own take only TBase structs,
 * and StatusResponse extends a Umeng report type instead.
 */
public interface SchemeFactoryProvider {
    ProtocolScheme getScheme();
}
