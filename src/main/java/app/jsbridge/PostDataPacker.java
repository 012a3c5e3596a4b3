/*
 * Wraps a JSON trace payload from a web page into the body the tracker posts. packPostData decides
 * by page URL. For an https page whose host ends with one of the trustedDomains suffixes, it
 * parses the requested parameter names, has addCommonParams attach a "vcodesdk" object of device
 * and app parameters, and tags the result version "4". Any other page gets the raw data tagged
 * version "1".
 */
package app.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.core.ModuleManager;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.identifier.IdentifierManager;
import com.vivo.vcodeimpl.net.PostEventDataDto;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ParamsUtil;

/**
 * js通过webview逻辑上报trace的数据打包
 */
public final class PostDataPacker {
    public static final String TAG = RuleUtil.genTag(PostDataPacker.class);
    /**
     * Matched with endsWith, and each suffix begins with a dot, so only subdomains match. A host
     * equal to the bare domain lacks the dot and gets version 1 packing.
     */
    public static final ArrayList trustedDomains = new ArrayList();

    static {
        Collections.addAll(trustedDomains, ".group-one.example", ".brand.example", ".brand-cn.example", ".brand-global.example");
        trustedDomains.add(".service-one.example");
        trustedDomains.add(".brand-alt.example");
    }

    /**
     * Returns null for null data. Otherwise it returns the version 4 body, or null when a matched
     * page's enrichment is refused or fails, or the version 1 wrapper.
     */
    public static String packPostData(String url, String data, String args) {
        String ret = null;
        if (data == null) {
            return ret;
        }

        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(PostDataPacker.TAG, "js origin args:" + args);
        }

        // A null or empty url skips the domain check and goes straight to version 1 packing.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();

            for (String domain : (ArrayList<String>) trustedDomains) {
                // An http page or a URL without a host matches no suffix and falls through to
                // version 1.
                if (host != null && "https".equalsIgnoreCase(uri.getScheme()) && host.endsWith(domain)) {
                    if (TrackerConfigImpl.getInstance() == null) {
                        return null;
                    }

                    // Once a suffix matches, the method returns from inside the loop, so a missing
                    // context or empty data yields null rather than version 1.
                    if (TrackerConfigImpl.getInstance().getContext() != null && !TextUtils.isEmpty(data)) {
                        ArrayList<String> dataList;
                        try {
                            // args must be a JSON array of names such as ["did","#@#oaid"]. Text
                            // that fails to parse as an array, or an empty array, returns null.
                            JSONArray jsonArray = new JSONArray(args);
                            if (jsonArray.length() == 0) {
                                LogUtil.d(PostDataPacker.TAG, "js args is null, return!");
                                return ret;
                            }
                            dataList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String string = jsonArray.optString(i);
                                if (string != null) {
                                    dataList.add(string);
                                }
                            }
                        } catch (Exception exception) {
                            LogUtil.e(PostDataPacker.TAG, "add common params exception!", exception);
                            return ret;
                        }
                        try {
                            // addCommonParams returns data unchanged when it is not a JSON object,
                            // so such payloads are still tagged version 4.
                            String packed = addCommonParams(data, dataList);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("data", packed);
                            jsonObject.put("ver", "4");
                            ret = jsonObject.toString();
                        } catch (Exception exception) {
                            LogUtil.e(PostDataPacker.TAG, "js handle data error", exception);
                        }
                    }
                    return ret;
                }
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", data);
            jsonObject.put("ver", "1");
            ret = jsonObject.toString();
        } catch (JSONException e) {
            LogUtil.e(PostDataPacker.TAG, "pack post string error." + e.getMessage());
        }
        return ret;
    }

    /**
     * Adds a "vcodesdk" member holding the serialized PostEventDataDto. Returns data unchanged
     * when it is empty, not a JSON object, or any step throws, and returns null when the DTO
     * serializes to empty text.
     */
    public static String addCommonParams(String data, ArrayList<String> list) {
        String json;
        JSONObject postJsonObject = null;
        Context context;
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        try {
            postJsonObject = new JSONObject(data);
        } catch (Exception ignored) {

        }
        if (postJsonObject == null) {
            return data;
        }

        try {
            PostEventDataDto dto = new PostEventDataDto();
            context = TrackerConfigImpl.getInstance().getContext();
            String moduleId = PackageUtil.getMyModuleId(context);
            VersionInfo versionInfo = ParamsUtil.getVersionInfo(moduleId);
            // fillCommonParams gets the whole name list. The loop below acts only on names
            // containing #@#, with every marker removed to form the key: "#@#oaid" sets the OAID,
            // and an unknown key such as "#@#foo" is ignored.
            ParamsUtil.fillCommonParams(dto, ModuleManager.getModuleConfig(moduleId), versionInfo, list);
            for (String param : list) {
                if (param.contains("#@#")) {
                    switch (param.replace("#@#", "")) {
                        case "e":
                            dto.setE(IdentifierManager.getInstance().getEmmcid());
                            break;
                        case "did":
                            dto.setDid(IdentifierManager.getInstance().getDid());
                            break;
                        case "sn":
                            dto.setSn(IdentifierManager.getInstance().getSn());
                            break;
                        case "vaid":
                            dto.setVaid(IdentifierManager.getInstance().getVaid());
                            break;
                        case "oaid":
                            dto.setOaid(IdentifierManager.getInstance().getOaid());
                            break;
                        case "aaid":
                            dto.setAaid(IdentifierManager.getInstance().getAaid());
                            break;
                        case "gaid":
                            dto.setGaid(IdentifierManager.getInstance().getGaid());
                            break;
                        case "guid":
                            dto.setGuid(IdentifierManager.getInstance().getGuid());
                            break;
                        case "asid":
                            dto.setAsid(IdentifierManager.getInstance().getAsid());
                            break;
                        default:
                            break;
                    }
                }
            }

            // These fields are reset to null after filling, overriding whatever fillCommonParams
            // put there.
            dto.setAdro(null);
            dto.setCm(null);
            dto.setTr(null);
            dto.setMid(null);
            dto.setMvc(null);
            dto.setMvn(null);

            json = JsonUtil.postEventDataDto2json(dto);
            if (TextUtils.isEmpty(json)) {
                LogUtil.e(PostDataPacker.TAG, " js postEvent error");
                return null;
            }
            // The DTO text is parsed back into an object so it nests as JSON rather than a quoted
            // string. An existing vcodesdk key in data is replaced.
            postJsonObject.put("vcodesdk", new JSONObject(json));
            return postJsonObject.toString();
        } catch (Exception exception) {
            LogUtil.e(PostDataPacker.TAG, "add common params exception.", exception);
            return data;
        }
    }
}
