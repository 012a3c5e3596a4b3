/*
 * Receives the data-usage excess broadcast and forwards its usage, threshold and type values to
 * DataCollector for reporting.
 */
package com.vivo.familycare.widget.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.dataReport.version.DataCollector
import com.vivo.familycare.widget.report.reportDataUsageExcessWarningReceiver

class DataUsageExcessWarningReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        FCWLogUtil.d(TAG, "onReceive intent = $intent")
        // Broadcasts with any other action are ignored.
        if (intent?.action == DATA_USAGE_EXCESS_ACTION) {
            // Without extras there is nothing to report, so the broadcast is dropped after
            // logging.
            val bundle: Bundle = intent.extras ?: run {
                FCWLogUtil.d(TAG, "onReceive intent.extras is null")
                return
            }
            // Each missing extra defaults to 0, so a report is still sent with zeros for absent
            // values.
            val curUsage = bundle.getLong(CUR_USAGE_EXTRA, 0)
            val threshold = bundle.getLong(THRESHOLD_EXTRA, 0)
            val type = bundle.getInt(TYPE_EXTRA, 0)
            FCWLogUtil.d(TAG,"onReceive curUsage = $curUsage, threshold = $threshold, type = $type")
            // reportDataUsageExcessWarningReceiver is an extension on DataCollector and is called
            // on its shared INSTANCE.
            DataCollector.INSTANCE.reportDataUsageExcessWarningReceiver(curUsage,threshold,type)
        }
    }

    companion object {
        private const val TAG = "FCW.DataUsageExcessWarningReceiver"

        private const val DATA_USAGE_EXCESS_ACTION = "com.iqoo.secure.action.DATA_USAGE_EXCESS"
        private const val CUR_USAGE_EXTRA = "cur_usage"
        private const val THRESHOLD_EXTRA = "threshold"
        private const val TYPE_EXTRA = "type"
    }
}
