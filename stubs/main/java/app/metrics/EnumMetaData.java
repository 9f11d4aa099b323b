package app.metrics;

/*
 * Stand-in for the renamed Thrift runtime that app.metrics was generated against (not served by any registry);
 * libthrift 0.9.3 does the encoding.
 */
public class EnumMetaData extends FieldValueMetaData {
    public final Class<? extends Enum<?>> enumClass;

    public EnumMetaData(byte type, Class<? extends Enum<?>> enumClass) {
        super(type);
        this.enumClass = enumClass;
    }
}
