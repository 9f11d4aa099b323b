package app.metrics;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TTransportException;

/*
 * Stand-in for the renamed Thrift runtime that app.metrics was generated against (not served by any registry);
 * libthrift 0.9.3 does the encoding.
 */
public abstract class Protocol {

    interface Call<R> {
        R run() throws org.apache.thrift.TException;
    }

    protected final TProtocol protocol;

    protected Protocol(TProtocol protocol) {
        this.protocol = protocol;
    }

    public Class<? extends Scheme> scheme() {
        return StandardScheme.class;
    }

    /** Runs a libthrift call, rethrowing transport failures as ErrorException with their type as the code. */
    static <R> R call(Call<R> call) throws ProtocolException {
        try {
            return call.run();
        } catch (TTransportException e) {
            throw new ErrorException(e.getType(), e.getMessage(), e);
        } catch (org.apache.thrift.TException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }

    public void writeStructBegin(final StructDesc desc) throws ProtocolException {
        call(() -> { protocol.writeStructBegin(new TStruct(desc.name)); return null; });
    }

    public void writeStructEnd() throws ProtocolException {
        call(() -> { protocol.writeStructEnd(); return null; });
    }

    public void writeFieldBegin(final FieldDesc desc) throws ProtocolException {
        call(() -> { protocol.writeFieldBegin(desc); return null; });
    }

    public void writeFieldEnd() throws ProtocolException {
        call(() -> { protocol.writeFieldEnd(); return null; });
    }

    public void writeFieldStop() throws ProtocolException {
        call(() -> { protocol.writeFieldStop(); return null; });
    }

    public void writeI32(final int value) throws ProtocolException {
        call(() -> { protocol.writeI32(value); return null; });
    }

    public void writeString(final String value) throws ProtocolException {
        call(() -> { protocol.writeString(value); return null; });
    }

    public void readStructBegin() throws ProtocolException {
        call(() -> protocol.readStructBegin());
    }

    public void readStructEnd() throws ProtocolException {
        call(() -> { protocol.readStructEnd(); return null; });
    }

    public FieldDesc readFieldBegin() throws ProtocolException {
        TField field = call(() -> protocol.readFieldBegin());
        return new FieldDesc(field.name, field.type, field.id);
    }

    public void readFieldEnd() throws ProtocolException {
        call(() -> { protocol.readFieldEnd(); return null; });
    }

    public int readI32() throws ProtocolException {
        return call(() -> protocol.readI32());
    }

    public String readString() throws ProtocolException {
        return call(() -> protocol.readString());
    }
}
