package standin.networksdk;

import java.net.InetSocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the network SDK's location server (location.do). It answers a request that names
 * its package with the caller's IP address as seen by this server and the location and ISP it
 * was given; a request without a package gets code 1.
 */
public final class LocationServer extends JsonServer {
    private final String location;
    private final String isp;

    public LocationServer(String location, String isp) {
        super("/location.do");
        this.location = location;
        this.isp = isp;
    }

    @Override
    protected JSONObject answer(JSONObject request, InetSocketAddress from) throws JSONException {
        if (request.optString("strAppPackage").isEmpty()) {
            return new JSONObject().put("code", 1);
        }
        JSONObject data = new JSONObject()
                .put("clientIP", from.getAddress().getHostAddress())
                .put("location", location)
                .put("isp", isp);
        return new JSONObject().put("code", 0).put("data", data);
    }
}
