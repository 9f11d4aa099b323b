package app.metrics;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the renamed Thrift runtime that app.metrics was generated against (not served by any registry);
 * libthrift 0.9.3 does the encoding.
 */
public class FieldMetaData {
    private static final Map<Class<? extends Struct>, Map<? extends FieldIdentifier, FieldMetaData>> STRUCT_MAPS =
            new HashMap<>();

    public final String fieldName;
    public final byte requirementType;
    public final FieldValueMetaData valueMetaData;

    public FieldMetaData(String fieldName, byte requirementType, FieldValueMetaData valueMetaData) {
        this.fieldName = fieldName;
        this.requirementType = requirementType;
        this.valueMetaData = valueMetaData;
    }

    public static synchronized void addStructMetaDataMap(Class<? extends Struct> structClass,
            Map<? extends FieldIdentifier, FieldMetaData> map) {
        STRUCT_MAPS.put(structClass, map);
    }
}
