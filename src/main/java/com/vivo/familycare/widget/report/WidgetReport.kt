/*
 * Builds one analytics event per widget interaction and sends it through
 * DataCollectCenter.reportSingleEvent. Each function is an extension on DataCollector that fills a
 * string map with fixed keys, stamps the call time, and passes that time twice under its own event
 * ID, with 0L and false as the remaining arguments. The functions share no state and can be called
 * in any order.
 */
package com.vivo.familycare.widget.report

import com.vivo.common.dataReport.DataCollectCenter
import com.vivo.familycare.widget.dataReport.version.DataCollector

/**
 * 小部件安装体验
 * EventId : "A677|10002"
 */
fun DataCollector.reportWidgetExposed(status: String, isResourceDownLoad: String,
                isLogin: String, childCount: String, widgetFrom: String) {
    // LinkedHashMap keeps keys in insertion order, status first and source last; the
    // download-dialog and usage reports use HashMap, so their key order is not fixed.
    val params: MutableMap<String, String> = LinkedHashMap()
    params["status"] = status
    params["is_3d"] = isResourceDownLoad
    params["is_account"] = isLogin
    params["is_child"] = childCount
    params["source"] = widgetFrom
    // Read once so that both time arguments below carry the identical value.
    val currentTimeMillis = System.currentTimeMillis()
    DataCollectCenter.reportSingleEvent("A677|10002", currentTimeMillis, currentTimeMillis, 0L, params, false)
}

/**
 * 3d资源下载弹窗曝光数据
 * EventId : "A677|10003"
 */
fun DataCollector.reportResourceDownloadDialogExposure(network: String, widgetFrom: String) {
    val params: MutableMap<String, String> = HashMap()
    // Exposure is always reported as the literal "1"; the caller supplies only network and source.
    params["exp"] = "1"
    params["network"] = network
    params["source"] = widgetFrom
    val currentTimeMillis = System.currentTimeMillis()
    DataCollectCenter.reportSingleEvent("A677|10003", currentTimeMillis, currentTimeMillis, 0L, params, false)
}

/**
 * 3d资源下载弹窗的点击数据
 * EventId : "A677|10004"
 */
fun DataCollector.reportResourceDownloadDialogClick(clickButton: String, network: String, widgetFrom: String) {
    val params: MutableMap<String, String> = HashMap()
    params["click"] = clickButton
    params["network"] = network
    params["source"] = widgetFrom
    val currentTimeMillis = System.currentTimeMillis()
    DataCollectCenter.reportSingleEvent("A677|10004", currentTimeMillis, currentTimeMillis, 0L, params, false)
}

/**
 * 3d资源下载完成结果
 * EventId : "A677|10005"
 */
fun DataCollector.reportResourceDownloadSuccess(isSuccessOnce: String, network: String, widgetFrom: String) {
    val params: MutableMap<String, String> = LinkedHashMap()
    params["3dsucceed"] = isSuccessOnce
    params["network"] = network
    params["source"] = widgetFrom
    val currentTimeMillis = System.currentTimeMillis()
    DataCollectCenter.reportSingleEvent("A677|10005", currentTimeMillis, currentTimeMillis, 0L, params, false)
}

/**
 * 右滑切换卡片
 * EventId : "A677|10006"
 */
fun DataCollector.reportHorizontalSliding(widgetFrom: String) {
    val params: MutableMap<String, String> = LinkedHashMap()
    // Sliding is fixed to "1", so only the source varies between calls.
    params["sliding"] = "1"
    params["source"] = widgetFrom
    val currentTimeMillis = System.currentTimeMillis()
    DataCollectCenter.reportSingleEvent("A677|10006", currentTimeMillis, currentTimeMillis, 0L, params, false)
}

/**
 * 点击卡片上报
 * EventId : "A677|10001"
 */
fun DataCollector.reportWidgetClicked(status: String, widgetFrom: String) {
    val params: MutableMap<String, String> = LinkedHashMap()
    params["status"] = status
    params["source"] = widgetFrom
    val currentTimeMillis = System.currentTimeMillis()
    DataCollectCenter.reportSingleEvent("A677|10001", currentTimeMillis, currentTimeMillis, 0L, params, false)
}

/**
 * Numbers are turned into decimal strings with toString, so a usage of 1536 and a threshold of
 * 1024 are sent as "1536" and "1024", and type goes out as its integer text.
 */
fun DataCollector.reportDataUsageExcessWarningReceiver(curUsage: Long, threshold: Long, type: Int) {
    val params: MutableMap<String, String> = HashMap()
    params["cur_usage"] = curUsage.toString()
    params["threshold"] = threshold.toString()
    params["type"] = type.toString()
    val currentTimeMillis = System.currentTimeMillis()
    DataCollectCenter.reportSingleEvent("A677|10007", currentTimeMillis, currentTimeMillis, 0L, params, false)
}
