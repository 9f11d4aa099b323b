/*
 * Exercises the Thrift struct UserInfo, with its gender, age, id and source fields. It covers the
 * set flags, copy and clear, and three ways of writing the struct: Thrift binary, Thrift tuple and
 * Java serialization. The shared helpers build one sample with three fields set and write it with
 * the binary protocol. They also describe an instance as its toString plus two set flags, so each
 * round trip is compared on both the printed values and on which fields count as set. Every test
 * builds its own streams, so no state carries from one test to the next.
 */
package app.metrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;
import org.junit.Test;

public class UserInfoTest {

    /**
     * Age 0 lets the tests tell a set zero from an unset field: toString prints age:0 and isSetAge
     * is true.
     */
    private static UserInfo sample() {
        return new UserInfo().setGender(Gender.FEMALE).setAge(0).setId("abc");
    }

    private static byte[] binary(UserInfo info) throws TException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        info.write(new TBinaryProtocol(new TIOStreamTransport(out)));
        return out.toByteArray();
    }

    /**
     * Appending isSetAge and isSetSource catches a round trip that restores the printed values but
     * loses or invents a set flag, such as source coming back set.
     */
    private static String describe(UserInfo info) {
        return info.toString() + info.isSetAge() + info.isSetSource();
    }

    @Test
    public void setFlagsCopyClearAndToStringFollowTheSetFields() {
        UserInfo info = sample();
        assertEquals("UserInfo(gender:FEMALE, age:0, id:abc)", info.toString());
        assertTrue(info.isSetAge());
        assertFalse(info.isSetSource());

        // The copy is taken before clear, so the later checks show that clear resets only the
        // original while the copy keeps its own values and flags.
        UserInfo copy = info.copy();
        info.clear();
        assertEquals("UserInfo()", info.toString());
        assertFalse(info.isSetAge());
        assertEquals("UserInfo(gender:FEMALE, age:0, id:abc)", copy.toString());
        // Id 3 maps to ID, the third field both in the printed form and in the binary layout
        // below; an unknown name gives null instead of throwing.
        assertEquals(UserInfo.Field.ID, copy.fieldForId(3));
        assertNull(UserInfo.Field.findByName("nickname"));
    }

    @Test
    public void binaryLayoutIsTaggedFieldsEndedByAStopByte() throws Exception {
        // In the Thrift binary form, each set field is written as a one-byte type, a two-byte
        // field id and the value, and a string value carries a four-byte length before its bytes.
        // A single 0 ends the struct. Source is unset, so it is not written at all.
        byte[] expected = {8, 0, 1, 0, 0, 0, 1, 8, 0, 2, 0, 0, 0, 0, 11, 0, 3, 0, 0, 0, 3, 'a', 'b', 'c', 0};
        assertArrayEquals(expected, binary(sample()));

        UserInfo back = new UserInfo();
        back.read(new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(expected))));
        // Comparing describe output checks that the read restores the three values and leaves
        // source unset.
        assertEquals(describe(sample()), describe(back));
    }

    @Test
    public void binaryReadSkipsUnknownIdsAndUnexpectedTypes() throws Exception {
        byte[] known = binary(new UserInfo().setId("abc"));
        // field 9 (an i32 nobody knows) and field 2 sent as a string: both are skipped
        byte[] extra = {8, 0, 9, 0, 0, 0, 7, 11, 0, 2, 0, 0, 0, 1, 'x'};
        // The extra fields go first and the id-only struct follows, so the reader has to step over
        // both extra fields and still find id and the stop byte.
        byte[] stream = new byte[extra.length + known.length];
        System.arraycopy(extra, 0, stream, 0, extra.length);
        System.arraycopy(known, 0, stream, extra.length, known.length);

        UserInfo back = new UserInfo();
        back.read(new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(stream))));
        // Only id is printed: the mismatched field 2 left age unset instead of failing the read.
        assertEquals("UserInfo(id:abc)", back.toString());
    }

    @Test
    public void tupleLayoutIsAPresenceMaskThenThePresentValues() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sample().write(new TTupleProtocol(new TIOStreamTransport(out)));
        // Unlike the binary form, there are no per-field type bytes, ids or stop byte. One leading
        // mask byte records which fields are set and only their values follow, so the reader
        // depends on the field order.
        assertArrayEquals(new byte[]{7, 2, 0, 3, 'a', 'b', 'c'}, out.toByteArray());

        UserInfo back = new UserInfo();
        back.read(new TTupleProtocol(new TIOStreamTransport(new ByteArrayInputStream(out.toByteArray()))));
        assertEquals(describe(sample()), describe(back));
    }

    @Test
    public void javaSerializationCarriesTheSetFields() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream objects = new ObjectOutputStream(out);
        // Setting source as well shows that Java serialization keeps a fourth field that the
        // sample leaves unset.
        objects.writeObject(sample().setSource("store"));
        objects.close();

        UserInfo back = (UserInfo) new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
        assertEquals("UserInfo(gender:FEMALE, age:0, id:abc, source:store)", back.toString());
    }

    @Test
    public void aTruncatedStreamFailsWithTheEndOfFileCode() throws Exception {
        byte[] whole = binary(sample());
        try {
            new UserInfo().read(new TBinaryProtocol(new TIOStreamTransport(
                    new ByteArrayInputStream(Arrays.copyOf(whole, whole.length - 4)))));
            // Reached only if read returned normally on the cut stream.
            fail("a truncated stream was read");
        } catch (TTransportException e) {
            assertEquals(TTransportException.END_OF_FILE, e.getType());
        }
    }
}
