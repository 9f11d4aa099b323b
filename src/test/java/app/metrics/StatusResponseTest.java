/*
 * Checks how StatusResponse reads a parsed JSON object. An ok value under either the success or
 * the status key, in upper or lower case, gives SUCCESS; any other value gives FAIL.
 */
package app.metrics;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class StatusResponseTest {

    private static StatusResponse.Status statusOf(String json) throws Exception {
        return new StatusResponse(new JSONObject(json)).status;
    }

    @Test
    public void okUnderStatusOrSuccessInAnyCaseIsSuccessElseFail() throws Exception {
        assertEquals(StatusResponse.Status.SUCCESS, statusOf("{\"success\":\"OK\"}"));
        assertEquals(StatusResponse.Status.SUCCESS, statusOf("{\"status\":\"ok\"}"));
        assertEquals(StatusResponse.Status.FAIL, statusOf("{\"status\":\"error\"}"));
        // An object with neither key also yields FAIL rather than an exception.
        assertEquals(StatusResponse.Status.FAIL, statusOf("{}"));
    }
}
