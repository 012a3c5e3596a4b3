/*
 * Turns the raw server body into an HttpBaseResponseBean on the calling thread, then switches to
 * the main dispatcher to route it. Code 0 or 1000005004 clears the retry count for that URL and
 * goes to onResponse, and any other code goes through preParseSpecialError and then onError.
 * Special codes are forwarded to the one listener set by registerSpecialErrorListener, and code
 * 1000005009 is limited per base URL through the reAccessTime map. While no listener is set, those
 * listener calls are skipped by the safe calls.
 */
package com.vivo.common.net.response

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.service.FcWidgetViewServiceModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

object ResponseHandler {
    private const val TAG = "FCW.ResponseHandler"

    /**
     * Gson 对字段有默认的命名风格，这里将默认的字段名称策略改为IDENTITY
     */
    private val globalGson: Gson? = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
        .create()

    /**
     * 判断重复访问时间
     */
    private var reAccessTime = HashMap<String, Int>()

    private var preErrorListener: SpecialErrorListener? = null

    private fun decryptResponse(src: String?): String? {
        return src
    }

    /**
     * Returns the live map itself, so callers see and can change the same counts this object uses.
     */
    fun getReAccessTime(): HashMap<String, Int> {
        return reAccessTime
    }

    private fun parseBase(dataStr: String?): HttpBaseResponseBean {
        return try {
            globalGson!!.fromJson(dataStr, HttpBaseResponseBean::class.java)
        } catch (jsonSyntaxException: JsonSyntaxException) {
            FCWLogUtil.d(TAG, "can not handle the data")
            HttpBaseResponseBean(-100, false, null, null)
        }
    }

    /**
     * 获取响应体对应的实体
     *
     * @param dataStr 待解析的数据源
     * @param isKysy 是够加密
     */
    private fun parseData(dataStr: String?, isKysy: Boolean): HttpBaseResponseBean? {
        return try {
            var realDate = dataStr
            if (isKysy) {
                try {
                    val resJson = JSONObject(dataStr)
                    // For the encrypted form, the payload is read from the jvq_response field. If
                    // the body is not a JSON object or lacks that field, JSONObject throws and the
                    // whole body is used instead.
                    val responseData = resJson["jvq_response"] as String
                    realDate = decryptResponse(responseData)
                } catch (jsonException: JSONException) {
                    realDate = decryptResponse(dataStr)
                }
            }
            FCWLogUtil.d(TAG, "parseData realDate: $realDate")
            // Gson returns null for null or empty input, which sendParserRequest reports as error
            // -2000. Malformed JSON falls back to parseBase on the original body, which yields
            // code -100 if that also fails.
            globalGson!!.fromJson(realDate, HttpBaseResponseBean::class.java)
        } catch (jsonSyntaxException: JsonSyntaxException) {
            FCWLogUtil.d(TAG, "content response decryptResponse failed")
            parseBase(dataStr)
        }
    }

    fun preParseSpecialError(resultCode: Int, baseUrl: String) {
        if (preErrorListener == null) {
            FcWidgetViewServiceModel.getInstance().init();
        }
        when (resultCode) {
            // Retry counting works per base URL. The first hit stores 1 and requests access, and
            // later hits raise the count while it is below 3. Access is therefore requested at
            // counts 1, 2 and 3, and a fourth hit does nothing until a successful response removes
            // the entry.
            1000005009 -> if (reAccessTime.containsKey(baseUrl)) {
                var reAccess = reAccessTime[baseUrl]
                if (reAccess != null && reAccess < 3) {
                    reAccess++
                    reAccessTime[baseUrl] = reAccess
                    preErrorListener?.requestAccess()
                }
            } else {
                reAccessTime[baseUrl] = 1
                preErrorListener?.requestAccess()
            }

            1000003018 -> {
                preErrorListener?.displayChildHasLoginDialog()
            }

            1000003019 -> {
                preErrorListener?.displayChildClearDataDialog()
            }

            1000005010 -> {
                preErrorListener?.displayOtherDeviceHasLoginDialog()
            }

            else -> {}
        }
    }

    fun registerSpecialErrorListener(listener: SpecialErrorListener) {
        preErrorListener = listener
    }

    /**
     * 网络正常，但是请求失败了；
     * 在主线程进行操作，返回错误结果
     *
     * @param resp 请求用到的基类
     */
    fun sendNetFailureResult(resp: BaseResponse) {
        GlobalScope.launch(Dispatchers.Main) {
            resp.onError(-100, "connect to network, but failed")
        }
    }

    /**
     * 解析服务端返回的数据
     *
     * @param data 服务端返回的数据
     * @param resp 基类
     * @param isKysy 是否需要解密
     */
    fun sendParserRequest(data: String?, resp: BaseResponse, isKysy: Boolean, baseUrl: String) {
        // Parsing runs on the caller's thread, and only the result handling is posted to the main
        // dispatcher, so reAccessTime updates from this path happen on the main thread.
        val httpBaseResponseBean = parseData(data, isKysy)
        //解析在当前线程完成，结果回调切换到主线程
        GlobalScope.launch(Dispatchers.Main) {
            if (httpBaseResponseBean != null) {
                FCWLogUtil.d(TAG, "entity resultCode = ${httpBaseResponseBean.code}")
                if (httpBaseResponseBean.code == 0) {
                    reAccessTime.remove(baseUrl)
                    resp.onResponse(httpBaseResponseBean.data)
                } else if (httpBaseResponseBean.code == 1000005004) {
                    reAccessTime.remove(baseUrl)
                    // For this code the whole bean, not its data field, is passed to onResponse.
                    resp.onResponse(httpBaseResponseBean)
                } else {
                    preParseSpecialError(httpBaseResponseBean.code, baseUrl)
                    resp.onError(httpBaseResponseBean.code, httpBaseResponseBean.msg)
                }
            } else {
                resp.onError(-2000, "The result of parsing server data is null")
            }
        }
    }
}
