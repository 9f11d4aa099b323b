package app.metrics;

import java.util.List;

import org.json.JSONObject;

/*
 * Stand-in for a renamed Umeng report type that app.metrics uses (not served by any registry): the parsed reply and
 * the log structs of a status reply. A struct field counts as set when it is non-null.
 */
public class BaseResponse {
    protected final JSONObject response;

    public ClientStats clientStats;
    public AppInfo appInfo;
    public DeviceInfo deviceInfo;
    public MiscInfo miscInfo;
    public ActivateMsg activateMsg;
    public List<InstantMsg> instantMsgs;
    public List<Session> sessions;
    public Imprint imprint;
    public IdTracking idTracking;
    public ActiveUser activeUser;
    public ControlPolicy controlPolicy;

    public BaseResponse(JSONObject response) {
        this.response = response;
    }

    public void setClientStatsIsSet(boolean value) {
        if (!value) {
            this.clientStats = null;
        }
    }

    public void setAppInfoIsSet(boolean value) {
        if (!value) {
            this.appInfo = null;
        }
    }

    public void setDeviceInfoIsSet(boolean value) {
        if (!value) {
            this.deviceInfo = null;
        }
    }

    public void setMiscInfoIsSet(boolean value) {
        if (!value) {
            this.miscInfo = null;
        }
    }

    public boolean isSetActivateMsg() {
        return this.activateMsg != null;
    }

    public void setActivateMsgIsSet(boolean value) {
        if (!value) {
            this.activateMsg = null;
        }
    }

    public boolean isSetInstantMsgs() {
        return this.instantMsgs != null;
    }

    public void setInstantMsgsIsSet(boolean value) {
        if (!value) {
            this.instantMsgs = null;
        }
    }

    public boolean isSetSessions() {
        return this.sessions != null;
    }

    public void setSessionsIsSet(boolean value) {
        if (!value) {
            this.sessions = null;
        }
    }

    public boolean isSetImprint() {
        return this.imprint != null;
    }

    public void setImprintIsSet(boolean value) {
        if (!value) {
            this.imprint = null;
        }
    }

    public boolean isSetIdTracking() {
        return this.idTracking != null;
    }

    public void setIdTrackingIsSet(boolean value) {
        if (!value) {
            this.idTracking = null;
        }
    }

    public boolean isSetActiveUser() {
        return this.activeUser != null;
    }

    public void setActiveUserIsSet(boolean value) {
        if (!value) {
            this.activeUser = null;
        }
    }

    public boolean isSetControlPolicy() {
        return this.controlPolicy != null;
    }

    public void setControlPolicyIsSet(boolean value) {
        if (!value) {
            this.controlPolicy = null;
        }
    }
}
