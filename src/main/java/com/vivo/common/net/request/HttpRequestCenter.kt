/*
 * Turns a method name, URL and parameter map into an OkHttp Request through OkHttpUtils, then
 * hands it to OkHttpUtils.startRequest with the callback, a GET flag and the unmodified URL. The
 * public getRequest and postRequest differ only in the method constant they pass to the shared
 * private builder. The caller's map is copied first, so later changes to it do not affect the
 * request.
 */
package com.vivo.common.net.request

import okhttp3.Request

import com.vivo.common.net.OkHttpUtils
import com.vivo.common.net.response.BaseResponse

import java.io.File

object HttpRequestCenter {

    /**
     * 根据请求类型,转发给OkHttpUtils进行请求
     * @param requestMethod 请求方式
     * @param url 请求地址
     * @param data 请求体
     * @param response 结果回调
     * @param file 文件上传路径
     */
    private fun stringRequest(
        requestMethod: String,
        url: String,
        data: Map<String, Any>?,
        response: BaseResponse,
        file: File?,
        spId: String?,
    ) {
        //拷贝Map
        val dataCopy: MutableMap<String, Any> = if (data == null) HashMap() else HashMap(data)

        //构造可能用到的请求体数据
        var isGetMethod = true
        var okHttpRequest: Request? = null
        val useUrl = url
        // The builder starts from the bare URL. Only the GET branch appends to it, while POST and
        // FORM send it unchanged and carry the map as body data.
        val parameters = StringBuilder(url)
        when (requestMethod) {
            OkHttpUtils.GET -> {
                // Append GET parameters
                parameters.append("?")
                // Each entry becomes key=value&, so {openId=abc} yields URL?openId=abc&, and an
                // empty map leaves just URL? with nothing after the mark.
                for (key in dataCopy.keys) {
                    parameters.append(key).append("=").append(dataCopy[key]).append("&")
                }
                // The flag passed on stays true only when at least one parameter was appended.
                isGetMethod = !dataCopy.isEmpty()

                //直接一次性构建出Request
                okHttpRequest = OkHttpUtils.buildRequest(
                    requestMethod,
                    parameters.toString(),
                    spId,
                    null,
                    isGetMethod
                )
            }
            OkHttpUtils.POST -> {
                okHttpRequest = OkHttpUtils.buildRequest(
                    requestMethod,
                    parameters.toString(),
                    spId,
                    dataCopy,
                    false
                )
            }
            OkHttpUtils.FORM -> {
                isGetMethod = false
                okHttpRequest = OkHttpUtils.buildFileRequest(
                    requestMethod,
                    parameters.toString(),
                    dataCopy,
                    file,
                    spId
                )
            }
        }

        //开始请求已构建好的Request
        OkHttpUtils.startRequest(okHttpRequest, response, isGetMethod, useUrl)
    }

    fun getRequest(
        url: String,
        response: BaseResponse,
        data: Map<String, Any>? = null,
        spId: String? = null,
    ) {
        stringRequest(OkHttpUtils.GET, url, data, response, null, spId)
    }

    fun postRequest(
        url: String,
        response: BaseResponse,
        data: Map<String, Any>? = null,
        file: File? = null,
        spId: String? = null,
    ) {
        stringRequest(OkHttpUtils.POST, url, data, response, file, spId)
    }

}
