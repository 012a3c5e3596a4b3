package response;

import org.json.JSONException;
import org.json.JSONObject;

/** The HTTP DNS server's answer for one host, as JSON (null when the body is not JSON). */
public final class DnsResponse {
    private final JSONObject data;

    public DnsResponse(String body) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            json = null;
        }
        this.data = json;
    }

    public JSONObject getData() {
        return data;
    }
}
