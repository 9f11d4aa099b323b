package app.metrics;

/*
 * Stand-in for a renamed Umeng report type that app.metrics uses (not served by any registry).
 */
/** The log structs of a status reply; their content is not known here, so they carry no fields. */
public class LogStruct {

    public void write(BaseTupleScheme oprot) throws ProtocolException {
    }

    public void read(BaseTupleScheme iprot) throws ProtocolException {
    }
}
