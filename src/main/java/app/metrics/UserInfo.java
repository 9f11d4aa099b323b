/*
 * A Thrift struct with four optional fields: gender, age, id and source. Its read and write look
 * up the protocol's scheme class and choose either a field-tagged standard encoding or a compact
 * tuple encoding that starts with a presence mask. Presence is tracked two ways: a null reference
 * means unset for gender, id and source, and bit 0 of a byte bitfield marks age as set. Java
 * serialization is routed through the Thrift binary protocol, and copy, compare, toString and the
 * generic field accessors all build on the same presence checks.
 */
package app.metrics;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implements TBase for generic Thrift handling, Serializable through the custom
 * writeObject/readObject below, and Cloneable alongside copy().
 */
public class UserInfo implements TBase<UserInfo, UserInfo.Field>, Serializable, Cloneable {

    /**
     * The standard scheme passes this to writeStructBegin.
     */
    private static final TStruct STRUCT_DESC = new TStruct("UserInfo");

    /**
     * The wire types here (I32 for the two int fields, STRING for the two string fields) must match
     * the types the read scheme checks for each field id; any other type is skipped on read.
     */
    private static final TField GENDER_FIELD_DESC = new TField("gender", TType.I32, (short) 1);
    private static final TField AGE_FIELD_DESC = new TField("age", TType.I32, (short) 2);
    private static final TField ID_FIELD_DESC = new TField("id", TType.STRING, (short) 3);
    private static final TField SOURCE_FIELD_DESC = new TField("source", TType.STRING, (short) 4);

    /**
     * Only these two scheme classes are registered. read and write look up the factory by the
     * protocol's getScheme(), so a protocol reporting any other scheme class finds no factory.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEME_FACTORIES = new HashMap<>();

    static {
        SCHEME_FACTORIES.put(StandardScheme.class, new UserInfoStandardSchemeFactory());
        SCHEME_FACTORIES.put(TupleScheme.class, new UserInfoTupleSchemeFactory());
    }

    /**
     * Gender is described as ENUM here, while the descriptor above sends it as I32. The scheme
     * writes the enum's numeric value and maps it back with Gender.findByValue. The map is made
     * unmodifiable, then registered with FieldMetaData under UserInfo.class.
     */
    public static final Map<Field, FieldMetaData> metaDataMap;

    static {
        Map<Field, FieldMetaData> tmpMap = new EnumMap<>(Field.class);
        tmpMap.put(Field.GENDER, new FieldMetaData("gender", TFieldRequirementType.OPTIONAL,
                new EnumMetaData(TType.ENUM, Gender.class)));
        tmpMap.put(Field.AGE, new FieldMetaData("age", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.I32)));
        tmpMap.put(Field.ID, new FieldMetaData("id", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.STRING)));
        tmpMap.put(Field.SOURCE, new FieldMetaData("source", TFieldRequirementType.OPTIONAL,
                new FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(UserInfo.class, metaDataMap);
    }

    /**
     * Delegates to Field.findByThriftId, so an unknown id yields null.
     */
    @Override
    public Field fieldForId(int fieldId) {
        return findByThriftId(fieldId);
    }

    // isset id assignments
    private static final int __AGE_ISSET_ID = 0;

    /**
     * Only bit 0 is used. A byte has room for eight such flags.
     */
    private byte __isset_bitfield = 0;
    private Field[] optionals = new Field[]{Field.GENDER, Field.AGE, Field.ID, Field.SOURCE};
    public Gender gender; // optional
    public int age; // optional
    public String id; // optional
    public String source; // optional

    /**
     * Goes through the copy constructor.
     */
    @Override
    public UserInfo deepCopy() {
        return copy();
    }

    public UserInfo() {
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public UserInfo(UserInfo other) {
        __isset_bitfield = other.__isset_bitfield;
        if (other.isSetGender()) {
            this.gender = other.gender;
        }
        this.age = other.age;
        if (other.isSetId()) {
            this.id = other.id;
        }
        if (other.isSetSource()) {
            this.source = other.source;
        }
    }

    public UserInfo copy() {
        return new UserInfo(this);
    }

    /**
     * Clears age's flag and zeroes the value, so getAge returns 0 afterwards. The three reference
     * fields become unset through null.
     */
    @Override
    public void clear() {
        this.gender = null;
        setAgeIsSet(false);
        this.age = 0;
        this.id = null;
        this.source = null;
    }

    /**
     * 
     * @see Gender
     */
    public Gender getGender() {
        return this.gender;
    }

    /**
     * 
     * @see Gender
     */
    public UserInfo setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    /**
     * Gender presence is simply "non-null", so clearing the reference is enough to unset it.
     */
    public void unsetGender() {
        this.gender = null;
    }

    /** Returns true if field gender is set (has been assigned a value) and false otherwise */
    public boolean isSetGender() {
        return this.gender != null;
    }

    /**
     * Passing true has no effect, because gender presence comes from the value itself. The readers
     * call it right after assigning a non-null result.
     */
    public void setGenderIsSet(boolean value) {
        if (!value) {
            this.gender = null;
        }
    }

    public int getAge() {
        return this.age;
    }

    /**
     * Sets the flag as well as the value, so setAge(0) counts as set and is written out, unlike an
     * age that was never assigned.
     */
    public UserInfo setAge(int age) {
        this.age = age;
        setAgeIsSet(true);
        return this;
    }

    /**
     * Only the flag is cleared, so getAge still returns the previous value until something
     * overwrites it.
     */
    public void unsetAge() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __AGE_ISSET_ID);
    }

    /** Returns true if field age is set (has been assigned a value) and false otherwise */
    public boolean isSetAge() {
        return EncodingUtils.testBit(__isset_bitfield, __AGE_ISSET_ID);
    }

    public void setAgeIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __AGE_ISSET_ID, value);
    }

    public String getId() {
        return this.id;
    }

    /**
     * Passing null unsets the field, since isSetId tests only for null.
     */
    public UserInfo setId(String id) {
        this.id = id;
        return this;
    }

    public void unsetId() {
        this.id = null;
    }

    /** Returns true if field id is set (has been assigned a value) and false otherwise */
    public boolean isSetId() {
        return this.id != null;
    }

    /**
     * Like setGenderIsSet, only false has an effect.
     */
    public void setIdIsSet(boolean value) {
        if (!value) {
            this.id = null;
        }
    }

    public String getSource() {
        return this.source;
    }

    /**
     * Passing null unsets the field, since isSetSource tests only for null.
     */
    public UserInfo setSource(String source) {
        this.source = source;
        return this;
    }

    public void unsetSource() {
        this.source = null;
    }

    /** Returns true if field source is set (has been assigned a value) and false otherwise */
    public boolean isSetSource() {
        return this.source != null;
    }

    public void setSourceIsSet(boolean value) {
        if (!value) {
            this.source = null;
        }
    }

    public Field findByThriftId(int fieldId) {
        return Field.findByThriftId(fieldId);
    }

    /** Returns true if the given field is set (has been assigned a value) and false otherwise */
    @Override
    public boolean isSet(Field field) {
        switch (field) {
            case GENDER:
                return isSetGender();
            case AGE:
                return isSetAge();
            case ID:
                return isSetId();
            default:
                return isSetSource();
        }
    }

    /**
     * For AGE the int is boxed to an Integer, and it is returned even when age is unset.
     */
    @Override
    public Object getFieldValue(Field field) {
        switch (field) {
            case GENDER:
                return getGender();
            case AGE:
                return getAge();
            case ID:
                return getId();
            default:
                return getSource();
        }
    }

    /** A null value unsets the field. */
    @Override
    public void setFieldValue(Field field, Object value) {
        switch (field) {
            case GENDER:
                setGender((Gender) value);
                break;
            case AGE:
                if (value == null) {
                    unsetAge();
                } else {
                    setAge((Integer) value);
                }
                break;
            case ID:
                setId((String) value);
                break;
            default:
                setSource((String) value);
        }
    }

    /** Orders by each field in id order: an unset field comes before a set one, set values by their own order. */
    @Override
    public int compareTo(UserInfo other) {
        for (Field field : Field.values()) {
            int lastComparison = Boolean.valueOf(isSet(field)).compareTo(other.isSet(field));
            if (lastComparison == 0 && isSet(field)) {
                lastComparison = TBaseHelper.compareTo(getFieldValue(field), other.getFieldValue(field));
            }
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Both schemes call this: the standard scheme before writing and after reading, so any
     * required-field checks would go here.
     */
    public void validate() throws TException {
        // all fields are optional, nothing to check
    }

    /**
     * Replaces default Java serialization with the Thrift binary encoding of the struct. A
     * TException is rethrown as an IOException that carries only its message, not its cause.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TBinaryProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    /**
     * Field initializers do not run when a Serializable object is deserialized, so the presence
     * byte is cleared explicitly before the read sets bits for the fields found. TBinaryProtocol
     * reports the standard scheme, so this decodes through UserInfoStandardScheme.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            __isset_bitfield = 0;
            read(new TBinaryProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // The protocol's scheme class selects the scheme. For example, TTupleProtocol reports
        // TupleScheme and reaches UserInfoTupleScheme.
        SCHEME_FACTORIES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * Only set fields are listed, comma-separated, in id order. For example, with age 30 and id
     * "u1" set the result is "UserInfo(age:30, id:u1)", and with nothing set it is "UserInfo()".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("UserInfo(");
        boolean first = true;

        if (isSetGender()) {
            sb.append("gender:");
            if (this.gender == null) {
                sb.append("null");
            } else {
                sb.append(this.gender);
            }
            first = false;
        }
        // first tracks whether a separator is needed, so the first listed field has no leading
        // comma whichever fields are present.
        if (isSetAge()) {
            if (!first) sb.append(", ");
            sb.append("age:");
            sb.append(this.age);
            first = false;
        }
        if (isSetId()) {
            if (!first) sb.append(", ");
            sb.append("id:");
            if (this.id == null) {
                sb.append("null");
            } else {
                sb.append(this.id);
            }
            first = false;
        }
        if (isSetSource()) {
            if (!first) sb.append(", ");
            sb.append("source:");
            if (this.source == null) {
                sb.append("null");
            } else {
                sb.append(this.source);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Each getScheme call returns a new UserInfoStandardScheme.
     */
    private static class UserInfoStandardSchemeFactory implements SchemeFactory {

        @Override
        public UserInfoStandardScheme getScheme() {
            return newScheme();
        }

        public UserInfoStandardScheme newScheme() {
            return new UserInfoStandardScheme();
        }
    }

    /**
     * Each field is written with its own id and type tag, which lets read accept fields in any
     * order and skip ones it does not know.
     */
    private static class UserInfoStandardScheme extends StandardScheme<UserInfo> {

        @Override
        public void read(TProtocol iprot, UserInfo struct) throws TException {
            // Reads fields in any order until a stop field (TType.STOP) arrives. Fields with an
            // unknown id or an unexpected type are skipped rather than rejected, so older and
            // newer peers can still read each other's data.
            iprot.readStructBegin();
            while (true) {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == TType.STOP) {
                    break;
                }
                // The id decides which member is filled. A known id with the wrong wire type is
                // skipped like an unknown id, and that member stays unset.
                switch (schemeField.id) {
                    case 1: // GENDER
                        if (schemeField.type == TType.I32) {
                            struct.gender = Gender.findByValue(iprot.readI32());
                            struct.setGenderIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2: // AGE
                        if (schemeField.type == TType.I32) {
                            struct.age = iprot.readI32();
                            struct.setAgeIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3: // ID
                        if (schemeField.type == TType.STRING) {
                            struct.id = iprot.readString();
                            struct.setIdIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4: // SOURCE
                        if (schemeField.type == TType.STRING) {
                            struct.source = iprot.readString();
                            struct.setSourceIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            // This runs only after the STOP marker, so it checks the fully assembled struct.
            struct.validate();
        }

        @Override
        public void write(TProtocol oprot, UserInfo struct) throws TException {
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            // For the reference fields, the null check and the isSet test are the same condition.
            // Fields are written in id order 1–4, and unset ones are left out entirely.
            if (struct.gender != null) {
                if (struct.isSetGender()) {
                    oprot.writeFieldBegin(GENDER_FIELD_DESC);
                    oprot.writeI32(struct.gender.getValue());
                    oprot.writeFieldEnd();
                }
            }
            // Age is written only when its flag is set, so an unset age is omitted even if its int
            // value is non-zero.
            if (struct.isSetAge()) {
                oprot.writeFieldBegin(AGE_FIELD_DESC);
                oprot.writeI32(struct.age);
                oprot.writeFieldEnd();
            }
            if (struct.id != null) {
                if (struct.isSetId()) {
                    oprot.writeFieldBegin(ID_FIELD_DESC);
                    oprot.writeString(struct.id);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.source != null) {
                if (struct.isSetSource()) {
                    oprot.writeFieldBegin(SOURCE_FIELD_DESC);
                    oprot.writeString(struct.source);
                    oprot.writeFieldEnd();
                }
            }
            // The STOP field ends the field list. The reader loops until it sees this marker, so
            // it must come last.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Each getScheme call returns a new UserInfoTupleScheme.
     */
    private static class UserInfoTupleSchemeFactory implements SchemeFactory {

        @Override
        public UserInfoTupleScheme getScheme() {
            return newScheme();
        }

        public UserInfoTupleScheme newScheme() {
            return new UserInfoTupleScheme();
        }
    }

    /**
     * A 4-bit presence mask comes first, then the value of each set field in bit order, with no
     * ids or type tags. Write and read must therefore agree exactly on order and width. The
     * protocol is cast to TTupleProtocol, so any other protocol throws ClassCastException.
     */
    private static class UserInfoTupleScheme extends TupleScheme<UserInfo> {

        @Override
        public void write(TProtocol prot, UserInfo struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            BitSet optionals = new BitSet();
            if (struct.isSetGender()) {
                optionals.set(0);
            }
            if (struct.isSetAge()) {
                optionals.set(1);
            }
            if (struct.isSetId()) {
                optionals.set(2);
            }
            if (struct.isSetSource()) {
                optionals.set(3);
            }
            // For example, with only age and source set, bits 1 and 3 are written, followed by the
            // age I32 and then the source string.
            oprot.writeBitSet(optionals, 4);
            if (struct.isSetGender()) {
                oprot.writeI32(struct.gender.getValue());
            }
            if (struct.isSetAge()) {
                oprot.writeI32(struct.age);
            }
            if (struct.isSetId()) {
                oprot.writeString(struct.id);
            }
            if (struct.isSetSource()) {
                oprot.writeString(struct.source);
            }
        }

        @Override
        public void read(TProtocol prot, UserInfo struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // The width 4 must match the width used by write. Values are then read only for set
            // bits, in the same bit order.
            BitSet incoming = iprot.readBitSet(4);
            if (incoming.get(0)) {
                struct.gender = Gender.findByValue(iprot.readI32());
                struct.setGenderIsSet(true);
            }
            if (incoming.get(1)) {
                struct.age = iprot.readI32();
                struct.setAgeIsSet(true);
            }
            if (incoming.get(2)) {
                struct.id = iprot.readString();
                struct.setIdIsSet(true);
            }
            if (incoming.get(3)) {
                struct.source = iprot.readString();
                struct.setSourceIsSet(true);
            }
        }
    }

    /**
     * Wire ids 1–4 follow declaration order and match the ids used in the descriptors and both
     * schemes.
     */
    public enum Field implements TFieldIdEnum {
        /**
         * 
         * @see Gender
         */
        GENDER((short) 1, "gender"), AGE((short) 2, "age"), ID((short) 3, "id"), SOURCE((short) 4, "source");

        /**
         * Built once from every constant when the enum class is initialized, keyed by the
         * lower-case wire name.
         */
        private static final Map<String, Field> BY_NAME = new HashMap<>();

        static {
            for (Field field : EnumSet.allOf(Field.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the Field constant that matches fieldId, or null if its not found.
         */
        public static Field findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1: // GENDER
                    return GENDER;
                case 2: // AGE
                    return AGE;
                case 3: // ID
                    return ID;
                case 4: // SOURCE
                    return SOURCE;
                default:
                    return null;
            }
        }

        /**
         * Find the Field constant that matches fieldId, throwing an exception if it is not found.
         */
        public static Field findByThriftIdOrThrow(int fieldId) {
            Field field = findByThriftId(fieldId);
            if (field == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            return field;
        }

        /**
         * Find the Field constant that matches name, or null if its not found.
         */
        public static Field findByName(String name) {
            return BY_NAME.get(name);
        }

        /**
         * The short id is what a peer reads from a field header, and fieldName is the key used by
         * findByName.
         */
        private final short thriftId;
        private final String fieldName;

        Field(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        @Override
        public short getThriftFieldId() {
            return thriftId;
        }

        @Override
        public String getFieldName() {
            return fieldName;
        }
    }

}
