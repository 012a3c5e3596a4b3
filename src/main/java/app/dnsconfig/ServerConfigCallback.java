/*
 * OkHttp callback for the server config request. The response body is parsed as JSON. When its
 * retcode is 0 and it carries a data object, that object goes to HttpDnsConfigSync.applyConfig
 * along with the DnsConfig given at construction. Failures and missing data are only logged, and
 * the body, when present, is closed on every exit.
 */
package app.dnsconfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.text.TextUtils;

import app.httpdns.DnsConfig;

import sdk.NetworkSdkContext;

import net.zendezo.NetUtils2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConfigCallback implements Callback {
    public final DnsConfig config;

    public ServerConfigCallback(DnsConfig paramDnsConfig)
    {
        this.config = paramDnsConfig;
    }

    @Override
    public void onFailure(Call paramCall, IOException paramIOException)
    {
        // A network failure is only logged; nothing is applied and no retry is made here.
        NetUtils2.logDebug("ServerConfigRequest", paramIOException.toString());
    }

    @Override
    public void onResponse(Call paramCall, Response paramResponse) throws IOException
    {
        try
        {
            if (paramResponse.body() != null)
            {
                DnsConfig config = this.config;
                // string() reads the whole body into memory, and the body can be consumed only
                // once.
                String json = paramResponse.body().string();
                try
                {
                    JSONObject serverConfigJson = new JSONObject(json);
                    if (NetworkSdkContext.optInt(serverConfigJson, "retcode") == 0)
                    {
                        JSONObject configData = null;
                        try
                        {
                            // isNull is true both for a missing key and for JSON null; either way
                            // configData stays null.
                            if (!TextUtils.isEmpty("data") && !serverConfigJson.isNull("data")) {
                                configData = serverConfigJson.getJSONObject("data");
                            }
                        }
                        catch (JSONException localJSONException) {}
                        if (configData != null) {
                            HttpDnsConfigSync.applyConfig(config, configData);
                        } else {
                            NetUtils2.logInfo("ServerConfigRequest", "server config data is null");
                        }
                    }
                    else
                    {
                        NetUtils2.logInfo("ServerConfigRequest", "server config data is null");
                    }
                }
                catch (JSONException e)
                {
                    // Malformed JSON is printed and dropped; nothing is applied.
                    e.printStackTrace();
                }
            }
            return;
        }
        finally
        {
            // Runs on every exit, including an IOException from string() or a runtime exception
            // from applyConfig, so the body is released.
            if (paramResponse.body() != null) {
                paramResponse.body().close();
            }
        }
    }
}
