/*
 * Wraps one shared OkHttpClient for the app's HTTP calls; init must run first, because
 * startRequest reads the lateinit client and Kotlin throws while it is unset. Callers build a
 * Request with buildRequest (JSON body) or buildFileRequest (multipart POST). Both start from
 * OkDefaultBuilder, which adds account headers. The Request then goes to startRequest, which runs
 * the call asynchronously and passes either a network failure or the raw response text to
 * ResponseHandler with the caller's BaseResponse.
 */
package com.vivo.common.net

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import okio.ByteString.Companion.encodeUtf8

import android.app.Application
import android.text.TextUtils

import com.vivo.common.net.response.BaseResponse
import com.vivo.common.net.response.ResponseHandler
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.manager.AccountManager
import com.vivo.familycare.widget.util.CommonUtil
import com.vivo.familycare.widget.util.OkHttpDns

import java.io.File
import java.io.IOException
import java.net.Proxy
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.TimeUnit

import org.json.JSONObject

object OkHttpUtils {
    private val TAG = "FCW.OkHttpUtils"
    val GET = "GET"
    val POST = "POST"
    val FORM =  "form"
    private lateinit var mOkHttpClient: OkHttpClient
    private val JSON_TYPE = "application/json"

    fun init(application: Application) {
        val builder = OkHttpClient.Builder()
        // Each timeout is 60 seconds, connections bypass any system proxy, and names resolve
        // through OkHttpDns; a null instance aborts init with an NPE.
        builder.retryOnConnectionFailure(true)
        builder.connectTimeout(60L, TimeUnit.SECONDS)
        builder.writeTimeout(60L, TimeUnit.SECONDS)
        builder.readTimeout(60L, TimeUnit.SECONDS)
        builder.proxy(Proxy.NO_PROXY)
        val dns = OkHttpDns.getInstance() ?: throw NullPointerException("dns == null")
        builder.dns(dns)
        mOkHttpClient = builder.build()
    }

    fun startRequest(request: Request?, resp: BaseResponse, needEncrypt: Boolean, baseRequestPath: String) {
        // A null request, such as buildRequest returns for an empty url, throws here before
        // anything is enqueued; the callbacks below run on OkHttp's dispatcher threads, not the
        // caller's.
        mOkHttpClient.newCall(request!!).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                FCWLogUtil.d(TAG, "onFailure e: $e")
                // A cancelled call reports nothing to resp.
                if (!call.isCanceled()) {
                    ResponseHandler.sendNetFailureResult(resp)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read once as a string, and content is null when there is no body; it
                // is passed on whatever the HTTP status code.
                val content = response.body?.string()
                FCWLogUtil.d(TAG, "onResponse request: ${baseRequestPath}, result:$content")
                ResponseHandler.sendParserRequest(content, resp, needEncrypt, baseRequestPath)
            }
        })
    }

    fun buildRequest(method: String, url: String,
                     tag: String?, params: Map<String, Any>?, needEncrypt: Boolean): Request? {
        if (TextUtils.isEmpty(url)) {
            return null
        }
        var body: RequestBody? = null
        if (params != null) {
            val `object` = JSONObject(params)
            // A null params map leaves body null; OkHttp's method() rejects a body for GET and
            // requires one for POST, so params must suit the chosen method.
            body = `object`.toString().toRequestBody(JSON_TYPE.toMediaType())
        }
        val builder = OkDefaultBuilder()
                .url(url)
                .method(method, body)
                .tag(tag)
        return builder.build()
    }

    fun buildFileRequest(method: String, url: String?,
                         params: Map<String, Any>?, key: File?, tag: String?): Request {
        var fileBody: RequestBody? = null
        if (key != null) {
            val MEDIA_TYPE_STREAM = "application/octet-stream".toMediaType()
            fileBody = key.asRequestBody(MEDIA_TYPE_STREAM)
        }
        // multipart form body assembled by hand; always sent as POST
        val boundary = UUID.randomUUID().toString().encodeUtf8()
        val parts = ArrayList<MultipartBody.Part>()
        val type = MultipartBody.FORM
        if (type == null) {
            throw NullPointerException("type == null")
        }
        if (type.type != "multipart") {
            throw IllegalArgumentException("multipart != $type")
        }
        if (fileBody != null) {
            parts.add(MultipartBody.Part.createFormData("avatar", "avatar.png", fileBody))
        }
        if (params != null) {
            for ((key1, value) in params) {
                // Each param value must be a String, or the cast throws ClassCastException; these
                // parts follow the avatar part in the map's iteration order.
                parts.add(MultipartBody.Part.createFormData(key1, null, (value as String).toRequestBody(null)))
            }
        }
        val builder = OkDefaultBuilder()
                .url(url!!)
        // With neither a file nor params there are no parts, and this throws instead of sending an
        // empty form.
        if (parts.isEmpty()) {
            throw IllegalStateException("Multipart body must have at least one part.")
        }
        return builder
                .method(POST, MultipartBody.Builder(boundary.utf8()).setType(type).apply { parts.forEach { addPart(it) } }.build())
                .tag(tag)
                .build()
    }

    /**
     * Adds token, openId and User-Agent headers from AccountManager when the builder is created,
     * so they reflect the login state at build time; a null token or openId is skipped, and a
     * logged-out user gets no headers.
     */
    class OkDefaultBuilder : Request.Builder() {
        init {
            val accountManager = AccountManager
            if (accountManager.isLogin) {
                val vduss = accountManager.accountToken
                if (vduss != null) {
                    header("token", vduss)
                }
                val openId = accountManager.accountOpenid
                if (openId != null) {
                    header("openId", openId)
                }
                header("User-Agent", CommonUtil.getUserAgentForWidget())
            }
        }
    }


}
