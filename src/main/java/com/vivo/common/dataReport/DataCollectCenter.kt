/*
 * Forwards app analytics events to the Tracker SDK and sets that SDK up. reportSingleEvent either
 * sends an event at once or, while the tracker reports itself disabled, keeps it as a
 * SingleEventEntity in an in-memory list held by this singleton. sdkInit enables and initialises
 * TrackerConfig with an identifier provider, and selfInit is the Application-facing entry that
 * just calls it.
 */
package com.vivo.common.dataReport

import android.app.Application
import android.content.Context

import com.vivo.common.dataReport.data.SingleEventEntity
import com.vivo.common.dataReport.data.TraceEventEntity
import com.vivo.common.util.FCWLogUtil
import com.vivo.vcode.Tracker
import com.vivo.vcode.TrackerConfig
import com.vivo.vcode.bean.SingleEvent
import com.vivo.familycare.widget.CommonOperation
import com.vivo.identifier.IdentifierManager
import com.vivo.vcodeimpl.identifier.IIdentifier

import java.util.ArrayList
import java.util.HashMap

object DataCollectCenter {
    private val mPendingSingleEvents: MutableList<SingleEventEntity> = ArrayList()
    private val mPendingTraceEvents: MutableList<TraceEventEntity> = ArrayList()

    fun reportSingleEvent(eventId: String, startTime: Long, endTime: Long, duration: Long, map: Map<String, String>?, delay: Boolean) {
        // Always passes pendingEnable = true, so events reported through this overload are queued
        // rather than sent while the tracker is disabled.
        reportSingleEvent(true, eventId, startTime, endTime, duration, map, delay)
    }

    fun reportSingleEvent(pendingEnable: Boolean, eventId: String, startTime: Long, endTime: Long, duration: Long, mapParam: Map<String, String>?, isDelay: Boolean) {
        // Sends now when pendingEnable is false or the tracker is enabled; only pendingEnable =
        // true with a disabled tracker reaches the queue, e.g. (true, disabled) queues while
        // (false, disabled) sends.
        if (!(pendingEnable && !TrackerConfig.isTrackerEnabled())) {
            FCWLogUtil.d("FCW.DataCollectCenter", "reportSingleEvent eventId = $eventId startTime = $startTime duration = $duration isDelay = $isDelay")
            if (mapParam != null) {
                val set = mapParam.entries
                for ((key, value) in  set) {
                    FCWLogUtil.d("FCW.DataCollectCenter", "key = $key value = $value")
                }
            } else {
                FCWLogUtil.d("FCW.DataCollectCenter", "param is null")
            }
            // A fresh HashMap copy, so later changes to the caller's map do not reach the tracker;
            // a null map becomes an empty one.
            val param = if (mapParam != null) HashMap(mapParam) else HashMap<String, String>()
            FCWLogUtil.d("FCW.DataCollectCenter", "VCode.Companion.getVcodeId(eventId) = $eventId")
            // Only eventId, startTime and the copied params go into the SingleEvent; endTime and
            // duration are kept only for queued events.
            Tracker.onSingleEvent(SingleEvent(eventId, startTime, param))
            return
        }
        // tracker not enabled yet: keep the event for later
        FCWLogUtil.d("FCW.DataCollectCenter", "reportSingleEvent pending eventId = $eventId startTime = $startTime duration = $duration isDelay = $isDelay")
        // The queued entity stores the caller's map as given, along with every other argument.
        mPendingSingleEvents.add(SingleEventEntity(eventId, startTime, endTime, duration, mapParam, isDelay))
    }

    fun sdkInit(application: Context) {
        FCWLogUtil.d("FCW.DataCollectCenter", "DataCollector sdkInit")
        TrackerConfig.setTrackerEnable(true)
        // Of the identifier callbacks, only getVaid performs a lookup, and it uses
        // CommonOperation.applicationContext rather than the context handed to sdkInit.
        TrackerConfig.init(application, false, object : IIdentifier {
            override fun getDid(): String {
                return ""
            }

            override fun getGuid(): String? {
                return null
            }

            override fun getVaid(): String {
                return IdentifierManager.getVAID(CommonOperation.applicationContext)
            }

            override fun getAaid(): String? {
                return null
            }

            override fun getOaid(): String? {
                return null
            }

            override fun getGaid(): String? {
                return null
            }

            override fun getSN(): String? {
                return null
            }

            override fun getAsid(): String? {
                return null
            }

            override fun getEmmcid(): String? {
                return null
            }
        })
    }

    fun selfInit(application: Application) {
        FCWLogUtil.d("FCW.DataCollectCenter", "DataCollector selfInit")
        sdkInit(application)
    }
}
