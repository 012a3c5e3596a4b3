package com.vivo.vcodecommon;

import com.vivo.vcodeimpl.net.PostEventDataDto;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the analytics (vcode) SDK: writes the set fields of an upload's common parameters as a JSON object.
 */
public final class JsonUtil {
    public static String postEventDataDto2json(PostEventDataDto dto) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : dto.values.entrySet()) {
                if (entry.getValue() != null) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            return null;
        }
        return json.toString();
    }
}
