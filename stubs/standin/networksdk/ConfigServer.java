package standin.networksdk;

import java.net.InetSocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the network SDK's config server (multiget.do). Its data maps each config code
 * (BC1010, BC1012, BC1013) to {"dataVersion": ..., "data": [...]}. A request names the codes in
 * "code" and the versions it holds in "dataVersion" (both comma-separated, same order); each
 * requested code is answered from the data, with retcode 1 for a code it has no data for.
 */
public final class ConfigServer extends JsonServer {
    private final JSONObject data;

    public ConfigServer(JSONObject data) {
        super("/v1/multiget.do");
        this.data = data;
    }

    @Override
    protected JSONObject answer(JSONObject request, InetSocketAddress from) throws JSONException {
        JSONObject sections = new JSONObject();
        for (String code : request.getString("code").split(",")) {
            JSONObject stored = data.optJSONObject(code);
            JSONObject section = new JSONObject();
            if (stored == null) {
                section.put("retcode", 1);
            } else {
                section.put("retcode", 0);
                section.put("dataVersion", stored.getString("dataVersion"));
                section.put("data", stored.getJSONArray("data"));
            }
            sections.put(code, section);
        }
        return new JSONObject().put("retcode", 0).put("data", sections);
    }
}
