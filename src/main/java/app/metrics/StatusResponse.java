package app.metrics;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.json.JSONObject;

/**
 * Builds a SUCCESS or FAIL status from a JSON reply. Also defines a tuple-protocol encoding for a
 * struct with four always-present members and seven optional ones, and a Field enum that maps wire
 * ids 1–11 to snake_case names. Each scheme factory returns a new scheme object on each request.
 * The tuple scheme writes the four fixed members, then a 7-bit presence mask, then each present
 * optional in mask order, and read must consume the data in exactly that sequence.
 */
public class StatusResponse extends BaseResponse {

    public Status status;

    /**
     * The result is SUCCESS when either the "status" or the "success" key equals "ok" in any
     * letter case. For example, {"status":"OK"} gives SUCCESS, while {"success":"true"} gives
     * FAIL. org.json's optString returns an empty string for a missing key, so a reply with
     * neither key gives FAIL.
     */
    public StatusResponse(JSONObject response) {
        super(response);
        if ("ok".equalsIgnoreCase(response.optString("status")) || "ok".equalsIgnoreCase(response.optString("success"))) {
            status = Status.SUCCESS;
        } else {
            status = Status.FAIL;
        }
    }

    public enum Status {
        SUCCESS, FAIL;
    }

    /**
     * Each getScheme call returns a fresh StatusStandardScheme.
     */
    private static class StatusStandardSchemeFactory implements SchemeFactoryProvider {

        @Override
        public ProtocolScheme getScheme() {
            return newScheme();
        }

        public StatusStandardScheme newScheme() {
            return new StatusStandardScheme();
        }
    }

    /**
     * The protocol is cast to TTupleProtocol, so any other protocol type throws
     * ClassCastException. The tuple format has no field ids or type tags, so write and read must
     * agree field by field on order and presence.
     */
    private static class StatusTupleScheme extends BaseStandardScheme<StatusResponse> {

        public void write(TProtocol prot, StatusResponse struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // The four leading members have no presence bit and are always written, so all four
            // must be non-null before writing.
            struct.clientStats.write(oprot);
            struct.appInfo.write(oprot);
            struct.deviceInfo.write(oprot);
            struct.miscInfo.write(oprot);
            // Bit positions 0–6 follow the optional fields in id order 5–11. For example, a struct
            // with only sessions and imprint set yields bits 2 and 3.
            BitSet optionals = new BitSet();
            if (struct.isSetActivateMsg()) {
                optionals.set(0);
            }
            if (struct.isSetInstantMsgs()) {
                optionals.set(1);
            }
            if (struct.isSetSessions()) {
                optionals.set(2);
            }
            if (struct.isSetImprint()) {
                optionals.set(3);
            }
            if (struct.isSetIdTracking()) {
                optionals.set(4);
            }
            if (struct.isSetActiveUser()) {
                optionals.set(5);
            }
            if (struct.isSetControlPolicy()) {
                optionals.set(6);
            }
            // The width 7 must equal the width passed to readBitSet in read, or the mask and every
            // value after it are misread.
            oprot.writeBitSet(optionals, 7);
            if (struct.isSetActivateMsg()) {
                struct.activateMsg.write(oprot);
            }
            if (struct.isSetInstantMsgs()) {
                // A list is written as an I32 element count followed by the elements, with no
                // element-type header.
                oprot.writeI32(struct.instantMsgs.size());
                for (InstantMsg msg : struct.instantMsgs) {
                    msg.write(oprot);
                }
            }
            if (struct.isSetSessions()) {
                oprot.writeI32(struct.sessions.size());
                for (Session session : struct.sessions) {
                    session.write(oprot);
                }
            }
            if (struct.isSetImprint()) {
                struct.imprint.write(oprot);
            }
            if (struct.isSetIdTracking()) {
                struct.idTracking.write(oprot);
            }
            if (struct.isSetActiveUser()) {
                struct.activeUser.write(oprot);
            }
            if (struct.isSetControlPolicy()) {
                struct.controlPolicy.write(oprot);
            }
        }

        /**
         * The four fixed members are always created, read and marked set before the mask is read,
         * in the same order write used.
         */
        public void read(TProtocol prot, StatusResponse struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            struct.clientStats = new ClientStats();
            struct.clientStats.read(iprot);
            struct.setClientStatsIsSet(true);
            struct.appInfo = new AppInfo();
            struct.appInfo.read(iprot);
            struct.setAppInfoIsSet(true);
            struct.deviceInfo = new DeviceInfo();
            struct.deviceInfo.read(iprot);
            struct.setDeviceInfoIsSet(true);
            struct.miscInfo = new MiscInfo();
            struct.miscInfo.read(iprot);
            struct.setMiscInfoIsSet(true);
            // Only bits set in this mask are followed by data. Reading anything for an unset bit
            // would shift every later value.
            BitSet incoming = iprot.readBitSet(7);
            if (incoming.get(0)) {
                struct.activateMsg = new ActivateMsg();
                struct.activateMsg.read(iprot);
                struct.setActivateMsgIsSet(true);
            }
            if (incoming.get(1)) {
                // The TList is built locally only to carry the count, with the element type
                // assumed to be STRUCT. The ArrayList is presized to that count, so a negative
                // count makes its constructor throw IllegalArgumentException.
                TList list = new TList(TType.STRUCT, iprot.readI32());
                struct.instantMsgs = new ArrayList<>(list.size);
                for (int index = 0; index < list.size; index++) {
                    InstantMsg msg = new InstantMsg();
                    msg.read(iprot);
                    struct.instantMsgs.add(msg);
                }
                struct.setInstantMsgsIsSet(true);
            }
            if (incoming.get(2)) {
                TList list = new TList(TType.STRUCT, iprot.readI32());
                struct.sessions = new ArrayList<>(list.size);
                for (int index = 0; index < list.size; index++) {
                    Session session = new Session();
                    session.read(iprot);
                    struct.sessions.add(session);
                }
                struct.setSessionsIsSet(true);
            }
            if (incoming.get(3)) {
                struct.imprint = new Imprint();
                struct.imprint.read(iprot);
                struct.setImprintIsSet(true);
            }
            if (incoming.get(4)) {
                struct.idTracking = new IdTracking();
                struct.idTracking.read(iprot);
                struct.setIdTrackingIsSet(true);
            }
            if (incoming.get(5)) {
                struct.activeUser = new ActiveUser();
                struct.activeUser.read(iprot);
                struct.setActiveUserIsSet(true);
            }
            if (incoming.get(6)) {
                struct.controlPolicy = new ControlPolicy();
                struct.controlPolicy.read(iprot);
                struct.setControlPolicyIsSet(true);
            }
        }
    }

    /**
     * Each getScheme call returns a fresh StatusTupleScheme.
     */
    private static class StatusTupleSchemeFactory implements SchemeFactoryProvider {

        @Override
        public ProtocolScheme getScheme() {
            return newScheme();
        }

        public StatusTupleScheme newScheme() {
            return new StatusTupleScheme();
        }
    }

    /**
     * Wire ids run from 1 to 11 in declaration order. The names are the snake_case wire names, not
     * the Java member names.
     */
    public static enum Field implements TFieldIdEnum {
        CLIENT_STATS((short) 1, "client_stats"), APP_INFO((short) 2, "app_info"), DEVICE_INFO((short) 3, "device_info"), MISC_INFO((short) 4, "misc_info"), ACTIVATE_MSG((short) 5, "activate_msg"), INSTANT_MSGS((short) 6, "instant_msgs"), SESSIONS((short) 7, "sessions"), IMPRINT((short) 8, "imprint"), ID_TRACKING((short) 9, "id_tracking"), ACTIVE_USER((short) 10, "active_user"), CONTROL_POLICY((short) 11, "control_policy");

        /**
         * Filled once from every constant when the enum class is initialized, and only read
         * afterwards.
         */
        private static final Map<String, StatusResponse.Field> BY_NAME = new HashMap<>();

        static {
            for (StatusResponse.Field field : EnumSet.allOf(StatusResponse.Field.class)) {
                BY_NAME.put(field.getFieldName(), field);
            }
        }

        /**
         * Any id outside 1–11 returns null rather than throwing.
         */
        public static StatusResponse.Field findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return CLIENT_STATS;
                case 2:
                    return APP_INFO;
                case 3:
                    return DEVICE_INFO;
                case 4:
                    return MISC_INFO;
                case 5:
                    return ACTIVATE_MSG;
                case 6:
                    return INSTANT_MSGS;
                case 7:
                    return SESSIONS;
                case 8:
                    return IMPRINT;
                case 9:
                    return ID_TRACKING;
                case 10:
                    return ACTIVE_USER;
                case 11:
                    return CONTROL_POLICY;
                default:
                    return null;
            }
        }

        /**
         * Turns the null from findByThriftId into an IllegalArgumentException that names the
         * missing id.
         */
        public static StatusResponse.Field findByThriftIdOrThrow(int fieldId) {
            StatusResponse.Field field = findByThriftId(fieldId);
            if (field == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            return field;
        }

        /**
         * The match is exact and case-sensitive against the snake_case names: "client_stats" finds
         * CLIENT_STATS, while "clientStats" returns null.
         */
        public static StatusResponse.Field findByName(String name) {
            return BY_NAME.get(name);
        }

        private final short thriftId;
        private final String fieldName;

        Field(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return thriftId;
        }

        @Override
        public String getFieldName() {
            return fieldName;
        }
    }

}
